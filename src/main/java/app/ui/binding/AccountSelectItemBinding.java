/*
 * Gives typed access to the views of the list_item_account_select layout. inflate builds the view
 * tree and bind looks up the icon, the left accessory image and three text views under the root. A
 * holder comes back only when every one of them is found. The root must be a ConstraintLayout,
 * since bind casts it, and getRoot returns that same root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class AccountSelectItemBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so the root handed out is the view that was
   * passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageIcon;

  @NonNull
  public final AppCompatImageView imageLeftAccessory;

  @NonNull
  public final ItsMeTextView textRightAccessory;

  @NonNull
  public final ItsMeTextView textSecondary;

  @NonNull
  public final ItsMeTextView textTitle;

  private AccountSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageIcon, @NonNull AppCompatImageView imageLeftAccessory,
      @NonNull ItsMeTextView textRightAccessory, @NonNull ItsMeTextView textSecondary,
      @NonNull ItsMeTextView textTitle) {
    this.rootView = rootView;
    this.imageIcon = imageIcon;
    this.imageLeftAccessory = imageLeftAccessory;
    this.textRightAccessory = textRightAccessory;
    this.textSecondary = textSecondary;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters.
    // Attaching is done by hand below, which means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_account_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSelectItemBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first missing view. If textSecondary and
      // textTitle were both absent, only textSecondary would be named in the exception.
      id = R.id.imageIcon;
      AppCompatImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.imageLeftAccessory;
      AppCompatImageView imageLeftAccessory = ViewBindings.findChildViewById(rootView, id);
      if (imageLeftAccessory == null) {
        break missingId;
      }

      id = R.id.textRightAccessory;
      ItsMeTextView textRightAccessory = ViewBindings.findChildViewById(rootView, id);
      if (textRightAccessory == null) {
        break missingId;
      }

      id = R.id.textSecondary;
      ItsMeTextView textSecondary = ViewBindings.findChildViewById(rootView, id);
      if (textSecondary == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, before any
      // holder is built.
      return new AccountSelectItemBinding((ConstraintLayout) rootView, imageIcon, imageLeftAccessory,
          textRightAccessory, textSecondary, textTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
