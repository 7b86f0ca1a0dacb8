/*
 * Binds the views of a list item layout: a check image, a move image button, and title and
 * subtitle text views. inflate creates the tree from the list item layout and delegates to bind.
 * bind finds each child by id and either builds the binding or throws with the name of the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Fields are public and final, so callers read views straight off an instance, and a successful
 * bind guarantees that all four are non-null.
 */
public final class FidoAuthenticatorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final AppCompatImageButton ivMove;

  @NonNull
  public final ItsMeTextView tvSubtitle;

  @NonNull
  public final ItsMeTextView tvTitle;

  private FidoAuthenticatorItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView ivCheck, @NonNull final AppCompatImageButton ivMove,
      @NonNull final ItsMeTextView tvSubtitle, @NonNull final ItsMeTextView tvTitle) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivMove = ivMove;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FidoAuthenticatorItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // When parent is given, it supplies layout parameters during inflation, but the view is
    // attached only if attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.list_item_fido_authenticators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is iv_check, iv_move, tv_subtitle, tv_title; if only tv_title is missing, the
   * first three lookups succeed and the exception names tv_title.
   */
  @NonNull
  public static FidoAuthenticatorItemBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_move;
      AppCompatImageButton ivMove = ViewBindings.findChildViewById(rootView, id);
      if (ivMove == null) {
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

      return new FidoAuthenticatorItemBinding((ConstraintLayout) rootView, ivCheck, ivMove,
          tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
