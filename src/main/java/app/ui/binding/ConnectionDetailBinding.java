/*
 * Gives typed access to a ConstraintLayout row showing connection details: an inner container, an
 * accessory image, five text fields and a divider. bind is the only entry point. It looks up the
 * seven children in a fixed order and reuses the root as contentLayout. It builds the instance
 * only when every lookup succeeds; the first null ends the search and becomes the id named in the
 * thrown exception.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class ConnectionDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An inner layout found by cl_container, distinct from the root, unlike contentLayout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView accessoryImage;

  @NonNull
  public final ItsMeTextView descriptionText;

  @NonNull
  public final ItsMeTextView ipText;

  @NonNull
  public final ItsMeTextView outOfBandText;

  @NonNull
  public final ItsMeTextView sourceText;

  @NonNull
  public final ItsMeTextView titleChildText;

  /**
   * Typed as plain View, so any view class under v_divider is accepted.
   */
  @NonNull
  public final View divider;

  private ConnectionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatImageView accessoryImage, @NonNull ItsMeTextView descriptionText,
      @NonNull ItsMeTextView ipText, @NonNull ItsMeTextView outOfBandText,
      @NonNull ItsMeTextView sourceText, @NonNull ItsMeTextView titleChildText,
      @NonNull View divider) {
    this.rootView = rootView;
    this.container = container;
    this.contentLayout = contentLayout;
    this.accessoryImage = accessoryImage;
    this.descriptionText = descriptionText;
    this.ipText = ipText;
    this.outOfBandText = outOfBandText;
    this.sourceText = sourceText;
    this.titleChildText = titleChildText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only bind is offered, so the caller inflates the layout and passes its root in.
   */
  @NonNull
  public static ConnectionDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Lookups run in the order cl_container, iv_accessory, textDescription, textIP, textOutOfBand,
    // textSource, textTitleChild, v_divider. A break at any of them skips the rest.
    missingId: {
      id = R.id.cl_container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. This cast runs after cl_container was found and
      // throws ClassCastException otherwise.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.iv_accessory;
      AppCompatImageView accessoryImage = ViewBindings.findChildViewById(rootView, id);
      if (accessoryImage == null) {
        break missingId;
      }

      id = R.id.textDescription;
      ItsMeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.textIP;
      ItsMeTextView ipText = ViewBindings.findChildViewById(rootView, id);
      if (ipText == null) {
        break missingId;
      }

      id = R.id.textOutOfBand;
      ItsMeTextView outOfBandText = ViewBindings.findChildViewById(rootView, id);
      if (outOfBandText == null) {
        break missingId;
      }

      id = R.id.textSource;
      ItsMeTextView sourceText = ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
        break missingId;
      }

      id = R.id.textTitleChild;
      ItsMeTextView titleChildText = ViewBindings.findChildViewById(rootView, id);
      if (titleChildText == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new ConnectionDetailBinding((ConstraintLayout) rootView, container, contentLayout,
          accessoryImage, descriptionText, ipText, outOfBandText, sourceText, titleChildText,
          divider);
    }
    // Example: if all views up to textSource exist but textTitleChild does not, id is
    // R.id.textTitleChild and the message ends with its full resource name; v_divider is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
