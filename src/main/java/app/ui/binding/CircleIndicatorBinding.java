/*
 * Wraps a ConstraintLayout root that holds ten dot images, a circles container, a title and a
 * subtitle, and gives a typed field for each of them. The only entry point is bind, which takes a
 * view already inflated elsewhere because this class has no inflate. bind casts the root, looks up
 * every child by id in a fixed order and passes them all to the private constructor. If any lookup
 * returns null, the labelled block is left early and a NullPointerException naming the missing
 * resource is thrown, so a returned binding always has every field set.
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

public final class CircleIndicatorBinding
    implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView imageDot1;

  /**
   * Sits between imageDot1 and imageDot2 in both the field list and the lookup order, which follow
   * the text order of the names rather than the numbers.
   */
  @NonNull
  public final AppCompatImageView imageDot10;

  @NonNull
  public final AppCompatImageView imageDot2;

  @NonNull
  public final AppCompatImageView imageDot3;

  @NonNull
  public final AppCompatImageView imageDot4;

  @NonNull
  public final AppCompatImageView imageDot5;

  @NonNull
  public final AppCompatImageView imageDot6;

  @NonNull
  public final AppCompatImageView imageDot7;

  @NonNull
  public final AppCompatImageView imageDot8;

  @NonNull
  public final AppCompatImageView imageDot9;

  @NonNull
  public final ConstraintLayout layoutCircles;

  @NonNull
  public final ItsMeTextView textSubtitle;

  @NonNull
  public final ItsMeTextView textTitle;

  /**
   * Only reached from bind after every lookup has succeeded, so no argument is null when it runs.
   */
  private CircleIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatImageView imageDot1,
      @NonNull AppCompatImageView imageDot10, @NonNull AppCompatImageView imageDot2,
      @NonNull AppCompatImageView imageDot3, @NonNull AppCompatImageView imageDot4,
      @NonNull AppCompatImageView imageDot5, @NonNull AppCompatImageView imageDot6,
      @NonNull AppCompatImageView imageDot7, @NonNull AppCompatImageView imageDot8,
      @NonNull AppCompatImageView imageDot9, @NonNull ConstraintLayout layoutCircles,
      @NonNull ItsMeTextView textSubtitle, @NonNull ItsMeTextView textTitle) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.imageDot1 = imageDot1;
    this.imageDot10 = imageDot10;
    this.imageDot2 = imageDot2;
    this.imageDot3 = imageDot3;
    this.imageDot4 = imageDot4;
    this.imageDot5 = imageDot5;
    this.imageDot6 = imageDot6;
    this.imageDot7 = imageDot7;
    this.imageDot8 = imageDot8;
    this.imageDot9 = imageDot9;
    this.layoutCircles = layoutCircles;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CircleIndicatorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any child is searched, so a root that is not a ConstraintLayout fails
      // with ClassCastException and never reaches the missing-id message.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.imageDot1;
      // findChildViewById returns null rather than throwing when no view with this id is found
      // under the root, which is why each result is checked before the next lookup.
      AppCompatImageView imageDot1 = ViewBindings.findChildViewById(rootView, R.id.imageDot1);
      if (imageDot1 == null) {
        break missingId;
      }

      // Example: if both imageDot10 and imageDot2 are absent, the break happens here and the
      // message names imageDot10, because it is checked first.
      id = R.id.imageDot10;
      AppCompatImageView imageDot10 = ViewBindings.findChildViewById(rootView, R.id.imageDot10);
      if (imageDot10 == null) {
        break missingId;
      }

      id = R.id.imageDot2;
      AppCompatImageView imageDot2 = ViewBindings.findChildViewById(rootView, R.id.imageDot2);
      if (imageDot2 == null) {
        break missingId;
      }

      id = R.id.imageDot3;
      AppCompatImageView imageDot3 = ViewBindings.findChildViewById(rootView, R.id.imageDot3);
      if (imageDot3 == null) {
        break missingId;
      }

      id = R.id.imageDot4;
      AppCompatImageView imageDot4 = ViewBindings.findChildViewById(rootView, R.id.imageDot4);
      if (imageDot4 == null) {
        break missingId;
      }

      id = R.id.imageDot5;
      AppCompatImageView imageDot5 = ViewBindings.findChildViewById(rootView, R.id.imageDot5);
      if (imageDot5 == null) {
        break missingId;
      }

      id = R.id.imageDot6;
      AppCompatImageView imageDot6 = ViewBindings.findChildViewById(rootView, R.id.imageDot6);
      if (imageDot6 == null) {
        break missingId;
      }

      id = R.id.imageDot7;
      AppCompatImageView imageDot7 = ViewBindings.findChildViewById(rootView, R.id.imageDot7);
      if (imageDot7 == null) {
        break missingId;
      }

      id = R.id.imageDot8;
      AppCompatImageView imageDot8 = ViewBindings.findChildViewById(rootView, R.id.imageDot8);
      if (imageDot8 == null) {
        break missingId;
      }

      id = R.id.imageDot9;
      AppCompatImageView imageDot9 = ViewBindings.findChildViewById(rootView, R.id.imageDot9);
      if (imageDot9 == null) {
        break missingId;
      }

      id = R.id.layoutCircles;
      // Searched under the root like the dots; the root and contentLayout are the same view here,
      // so either could be used as the search base.
      ConstraintLayout layoutCircles = ViewBindings.findChildViewById(rootView, R.id.layoutCircles);
      if (layoutCircles == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      ItsMeTextView textSubtitle = ViewBindings.findChildViewById(rootView, R.id.textSubtitle);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, R.id.textTitle);
      if (textTitle == null) {
        break missingId;
      }

      // The root is cast a second time here; this cannot fail, because the same cast already
      // succeeded at the top of the block.
      return new CircleIndicatorBinding((ConstraintLayout) rootView, contentLayout, imageDot1,
          imageDot10, imageDot2, imageDot3, imageDot4, imageDot5, imageDot6, imageDot7, imageDot8,
          imageDot9, layoutCircles, textSubtitle, textTitle);
    }
    // Reached only through a break, so id holds the last value assigned, which is the id whose
    // lookup failed; getResourceName turns it into the full package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on failure, so callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
