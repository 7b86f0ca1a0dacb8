/*
 * Binds the list_item_edit_profile_footer row, a LinearLayout root with a single header text view;
 * inflate ends in bind, which throws if that child is absent.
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

public final class EditProfileFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeTextView textHeaderSection;

  private EditProfileFooterBinding(@NonNull final LinearLayout rootView,
      @NonNull final ItsMeTextView textHeaderSection) {
    this.rootView = rootView;
    this.textHeaderSection = textHeaderSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditProfileFooterBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // false keeps the inflated root as the return value; parent only supplies layout params, and
    // attaching is done below when asked.
    final View root = inflater.inflate(R.layout.list_item_edit_profile_footer, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditProfileFooterBinding bind(@NonNull final View rootView) {
    // With only one required child, no labeled block is needed; the check and throw sit inline.
    final int id = R.id.textHeaderSection;
    final ItsMeTextView textHeaderSection = ViewBindings.findChildViewById(rootView, id);
    if (textHeaderSection == null) {
      final String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes the layout root is a LinearLayout; another type throws ClassCastException
    // here.
    return new EditProfileFooterBinding((LinearLayout) rootView, textHeaderSection);
  }
}
