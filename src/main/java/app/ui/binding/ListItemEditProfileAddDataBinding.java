/*
 * Binds a LinearLayout row with a single text child: inflate builds it from
 * list_item_edit_profile_add_data and delegates to bind, which finds textAddDataSection and stores
 * it with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenix.style.ItsMeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class ListItemEditProfileAddDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeTextView textAddDataSection;

  private ListItemEditProfileAddDataBinding(@NonNull LinearLayout rootView,
      @NonNull ItsMeTextView textAddDataSection) {
    this.rootView = rootView;
    this.textAddDataSection = textAddDataSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemEditProfileAddDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach forced to false the inflater returns the new row. The addView call below does
    // the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_edit_profile_add_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemEditProfileAddDataBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so the error code after it can still read it. Here it can
    // only hold R.id.textAddDataSection.
    int id;
    missingId: {
      id = R.id.textAddDataSection;
      ItsMeTextView textAddDataSection = ViewBindings.findChildViewById(rootView, id);
      if (textAddDataSection == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root is not a LinearLayout.
      return new ListItemEditProfileAddDataBinding((LinearLayout) rootView, textAddDataSection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
