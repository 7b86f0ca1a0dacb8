/*
 * Binds list_item_policy_application: a title text and a color view on a LinearLayout root.
 * inflate creates the row and calls bind, which checks both ids before building the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class PolicyItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeTextView textTitle;

  @NonNull
  public final View viewColor;

  private PolicyItemBinding(@NonNull LinearLayout rootView, @NonNull ItsMeTextView textTitle,
      @NonNull View viewColor) {
    this.rootView = rootView;
    this.textTitle = textTitle;
    this.viewColor = viewColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PolicyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params because attachToRoot is false, so the layout root
    // is what reaches bind. A true attachToParent then adds the root by hand and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_policy_application, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PolicyItemBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.viewColor;
      View viewColor = ViewBindings.findChildViewById(rootView, id);
      if (viewColor == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass. A root that is not a LinearLayout fails
      // here with ClassCastException rather than with the missing-id message.
      return new PolicyItemBinding((LinearLayout) rootView, textTitle, viewColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
