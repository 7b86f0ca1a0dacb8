/*
 * Binds a layout with two buttons, a logo image, and title and description text views. Only bind
 * is offered, so the caller supplies an already inflated tree. bind checks each child in turn,
 * treats the root as the base layout, and either returns the binding or throws naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class OutOfBandAuthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnChooseAnotherMethod;

  @NonNull
  public final ItsMeButton btnResendOutOfBandCode;

  /**
   * bind fills this field from a view whose id name differs from the field's name, so searching
   * the layout for this field's name will not find it.
   */
  @NonNull
  public final AppCompatImageView imageLogo;

  /**
   * The root itself, not a child; bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout layoutBase;

  @NonNull
  public final ItsMeTextView textDescription;

  @NonNull
  public final ItsMeTextView textTitle;

  private OutOfBandAuthBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ItsMeButton btnChooseAnotherMethod,
      @NonNull final ItsMeButton btnResendOutOfBandCode,
      @NonNull final AppCompatImageView imageLogo, @NonNull final ConstraintLayout layoutBase,
      @NonNull final ItsMeTextView textDescription, @NonNull final ItsMeTextView textTitle) {
    this.rootView = rootView;
    this.btnChooseAnotherMethod = btnChooseAnotherMethod;
    this.btnResendOutOfBandCode = btnResendOutOfBandCode;
    this.imageLogo = imageLogo;
    this.layoutBase = layoutBase;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutOfBandAuthBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order is btnChooseAnotherMethod, btnResendOutOfBandCode, the logo, textDescription,
      // textTitle. For instance, if both buttons and the logo resolve but textDescription does
      // not, the root cast still runs before the break and the message names textDescription.
      id = R.id.btnChooseAnotherMethod;
      ItsMeButton btnChooseAnotherMethod = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseAnotherMethod == null) {
        break missingId;
      }

      id = R.id.btnResendOutOfBandCode;
      ItsMeButton btnResendOutOfBandCode = ViewBindings.findChildViewById(rootView, id);
      if (btnResendOutOfBandCode == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      // Placed after the first three lookups, so a missing button or logo is reported before a
      // root of the wrong type is detected.
      final ConstraintLayout layoutBase = (ConstraintLayout) rootView;

      id = R.id.textDescription;
      ItsMeTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new OutOfBandAuthBinding((ConstraintLayout) rootView, btnChooseAnotherMethod,
          btnResendOutOfBandCode, imageLogo, layoutBase, textDescription, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
