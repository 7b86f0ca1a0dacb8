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

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Binds one editable profile row (list_item_edit_profile): the value, its verified and edit marks,
 * the error and waiting texts and the resend and action buttons.
 */
public final class ProfileEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeEditText editValue;

  @NonNull
  public final AppCompatImageView ivVerified;

  @NonNull
  public final AppCompatImageView ivEdit;

  @NonNull
  public final ItsMeTextView tvError;

  @NonNull
  public final ItsMeTextView tvWaiting;

  @NonNull
  public final ItsMeButton btnResend;

  @NonNull
  public final ItsMeButton btnAction;

  private ProfileEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeEditText editValue,
      @NonNull AppCompatImageView ivVerified,
      @NonNull AppCompatImageView ivEdit,
      @NonNull ItsMeTextView tvError,
      @NonNull ItsMeTextView tvWaiting,
      @NonNull ItsMeButton btnResend,
      @NonNull ItsMeButton btnAction) {
    this.rootView = rootView;
    this.editValue = editValue;
    this.ivVerified = ivVerified;
    this.ivEdit = ivEdit;
    this.tvError = tvError;
    this.tvWaiting = tvWaiting;
    this.btnResend = btnResend;
    this.btnAction = btnAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates list_item_edit_profile detached and adds it to parent only when attachToParent is
   * set; bind sees the same tree either way.
   */
  @NonNull
  public static ProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All seven views are required: a row layout lacking any of them, for example btnResend, fails
   * here rather than later on first use.
   */
  @NonNull
  public static ProfileEditBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that was not
    // found.
    missingId: {
      id = R.id.editValue;
      ItsMeEditText editValue = ViewBindings.findChildViewById(rootView, id);
      if (editValue == null) {
        break missingId;
      }

      id = R.id.ivVerified;
      AppCompatImageView ivVerified = ViewBindings.findChildViewById(rootView, id);
      if (ivVerified == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.tvError;
      ItsMeTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvWaiting;
      ItsMeTextView tvWaiting = ViewBindings.findChildViewById(rootView, id);
      if (tvWaiting == null) {
        break missingId;
      }

      id = R.id.btnResend;
      ItsMeButton btnResend = ViewBindings.findChildViewById(rootView, id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.btnAction;
      ItsMeButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      // rootView must be the ConstraintLayout root of the row; a different root type throws
      // ClassCastException.
      return new ProfileEditBinding((ConstraintLayout) rootView, editValue, ivVerified, ivEdit, tvError, tvWaiting, btnResend, btnAction);
    }
    // Resource name of the missing id, put into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
