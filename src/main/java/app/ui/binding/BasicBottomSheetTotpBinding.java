/*
 * Inflates or binds a layout with a LinearLayout root and three required text views, and returns a
 * binding whose fields point at those views. inflate builds the view tree without attaching it,
 * adds it to the parent only when asked, and then calls bind. Both entry points therefore share
 * the same lookups and the same failure rule.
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

public final class BasicBottomSheetTotpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ItsMeTextView tvDelete;

  @NonNull
  public final ItsMeTextView tvSubtitle;

  @NonNull
  public final ItsMeTextView tvTitle;

  private BasicBottomSheetTotpBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull ItsMeTextView tvDelete,
      @NonNull ItsMeTextView tvSubtitle, @NonNull ItsMeTextView tvTitle) {
    this.rootView = rootView;
    this.content = content;
    this.tvDelete = tvDelete;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasicBottomSheetTotpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. The view is added below only on request, so attachToParent
    // true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.basic_bottom_sheet_totp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasicBottomSheetTotpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // content is the root itself, not a separate child, so content and getRoot() refer to the
      // same view. This cast runs before any lookup, so a root that is not a LinearLayout fails
      // with ClassCastException before any id is checked.
      LinearLayout content = (LinearLayout) rootView;

      id = R.id.tv_delete;
      ItsMeTextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      ItsMeTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ItsMeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BasicBottomSheetTotpBinding((LinearLayout) rootView, content, tvDelete, tvSubtitle,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
