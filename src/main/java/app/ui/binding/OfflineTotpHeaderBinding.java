/*
 * Binds list_item_offline_totp_header: a header text between two line views on a ConstraintLayout
 * root. inflate builds the tree and calls bind, and bind checks three ids before building the
 * binding. The public layout field and the private rootView end up holding the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class OfflineTotpHeaderBinding implements ViewBinding {
  private OfflineTotpHeaderBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ConstraintLayout layout, @NonNull ItsMeTextView textHeader,
                                   @NonNull View viewLineLeft, @NonNull View viewLineRight) {
    this.rootView = rootView;
    this.layout = layout;
    this.textHeader = textHeader;
    this.viewLineLeft = viewLineLeft;
    this.viewLineRight = viewLineRight;
  }

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ItsMeTextView textHeader;

  @NonNull
  public final View viewLineLeft;

  @NonNull
  public final View viewLineRight;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineTotpHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the layout root, which bind expects. Attaching, when
    // requested, is done by the addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_offline_totp_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineTotpHeaderBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      // The cast comes before any lookup. A root of the wrong type fails with ClassCastException
      // before any id is checked, and every break below is reached only after id has been
      // assigned.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.tv_header;
      ItsMeTextView textHeader = ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      // Both line views are typed as plain View, so any view class placed in the layout under
      // these ids satisfies the lookup.
      id = R.id.v_line_left;
      View viewLineLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewLineLeft == null) {
        break missingId;
      }

      id = R.id.v_line_right;
      View viewLineRight = ViewBindings.findChildViewById(rootView, id);
      if (viewLineRight == null) {
        break missingId;
      }

      return new OfflineTotpHeaderBinding((ConstraintLayout) rootView, layout, textHeader,
          viewLineLeft, viewLineRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
