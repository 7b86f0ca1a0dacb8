/*
 * Wraps a ConstraintLayout root holding lock and logout buttons, an inner buttons layout, a
 * divider and a WorkstationTotpView. bind finds the children in a fixed order, throws with the
 * resource name of the first missing id, and casts the root after the two button lookups.
 * WorkstationItemBinding calls this bind on its layoutChild view, so this holder is also built as
 * part of that larger row.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.WorkstationTotpView;
import com.google.android.material.button.MaterialButton;

import secureauth.android.token.R;

public final class WorkstationButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton lockButton;

  @NonNull
  public final MaterialButton logoutButton;

  /**
   * This is the same object as rootView, not a looked-up child. buttonsLayout is the separate
   * inner layout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout buttonsLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final WorkstationTotpView totpView;

  private WorkstationButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton lockButton, @NonNull MaterialButton logoutButton,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout buttonsLayout,
      @NonNull View dividerView, @NonNull WorkstationTotpView totpView) {
    this.rootView = rootView;
    this.lockButton = lockButton;
    this.logoutButton = logoutButton;
    this.container = container;
    this.buttonsLayout = buttonsLayout;
    this.dividerView = dividerView;
    this.totpView = totpView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no inflate method, so the root is either passed in directly or, as in
   * WorkstationItemBinding, found inside a larger layout.
   */
  @NonNull
  public static WorkstationButtonsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnLock;
      MaterialButton lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      // Placed after the button lookups, so a missing btnLock or btnLogout is reported before a
      // wrong root type is detected.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layoutContainerButtons;
      ConstraintLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.v_divider1;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.workstationTotpView;
      // This is the last lookup, so reaching the return below means all five children were found.
      WorkstationTotpView totpView = ViewBindings.findChildViewById(rootView, id);
      if (totpView == null) {
        break missingId;
      }

      return new WorkstationButtonsBinding((ConstraintLayout) rootView, lockButton, logoutButton,
          container, buttonsLayout, dividerView, totpView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
