/*
 * Turns the basic_bottom_sheet_workstations layout into typed references to its root and five text
 * views. inflate creates the tree unattached, optionally adds it to parent, and hands the layout
 * root to bind. bind checks the five text views in a fixed order and builds the binding only when
 * all exist; otherwise it throws naming the first missing id.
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

public final class WorkstationsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root itself; bind casts it once and passes it as both rootView and container.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ItsMeTextView tvLock;

  @NonNull
  public final ItsMeTextView tvLogout;

  @NonNull
  public final ItsMeTextView tvSubtitle;

  @NonNull
  public final ItsMeTextView tvTitle;

  @NonNull
  public final ItsMeTextView tvUnpair;

  private WorkstationsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ItsMeTextView tvLock,
      @NonNull ItsMeTextView tvLogout, @NonNull ItsMeTextView tvSubtitle,
      @NonNull ItsMeTextView tvTitle, @NonNull ItsMeTextView tvUnpair) {
    this.rootView = rootView;
    this.container = container;
    this.tvLock = tvLock;
    this.tvLogout = tvLogout;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvUnpair = tvUnpair;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkstationsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the new layout root, not parent; this root is what
    // bind receives.
    View root = inflater.inflate(R.layout.basic_bottom_sheet_workstations, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkstationsBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
      // even when all children exist.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tv_lock;
      ItsMeTextView tvLock = ViewBindings.findChildViewById(rootView, id);
      if (tvLock == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      ItsMeTextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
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

      id = R.id.tv_unpair;
      ItsMeTextView tvUnpair = ViewBindings.findChildViewById(rootView, id);
      if (tvUnpair == null) {
        break missingId;
      }

      return new WorkstationsBottomSheetBinding((LinearLayout) rootView, container, tvLock,
          tvLogout, tvSubtitle, tvTitle, tvUnpair);
    }
    // For example, with tv_lock and tv_logout present and tv_subtitle absent, id is
    // R.id.tv_subtitle and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
