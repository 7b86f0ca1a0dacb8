/*
 * Wraps an already inflated screen with a verify button, two edit fields, a logo image and a
 * title, all inside a ConstraintLayout root. bind searches for the five children in a fixed order
 * and throws with the resource name of the first missing one. The root is cast to ConstraintLayout
 * midway, after the logo lookup.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class SecurityQuestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton verifyButton;

  @NonNull
  public final ItsMeEditText answerEdit;

  @NonNull
  public final ItsMeEditText createQuestionEdit;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView questionTitle;

  private SecurityQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton verifyButton, @NonNull ItsMeEditText answerEdit,
      @NonNull ItsMeEditText createQuestionEdit, @NonNull AppCompatImageView logo,
      @NonNull ConstraintLayout container, @NonNull ItsMeTextView questionTitle) {
    this.rootView = rootView;
    this.verifyButton = verifyButton;
    this.answerEdit = answerEdit;
    this.createQuestionEdit = createQuestionEdit;
    this.logo = logo;
    this.container = container;
    this.questionTitle = questionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Example: for a root missing both editCreateQuestion and textQuestionTitle, the message names
   * only editCreateQuestion, because the block is left at the first null.
   */
  @NonNull
  public static SecurityQuestionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnVerify;
      ItsMeButton verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      id = R.id.editAnswerQuestion;
      // answerEdit and createQuestionEdit share a type, so only their ids keep them apart.
      // Swapping the two ids would still compile and would bind each field to the other view.
      ItsMeEditText answerEdit = ViewBindings.findChildViewById(rootView, id);
      if (answerEdit == null) {
        break missingId;
      }

      id = R.id.editCreateQuestion;
      ItsMeEditText createQuestionEdit = ViewBindings.findChildViewById(rootView, id);
      if (createQuestionEdit == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // This cast happens after four successful lookups, so a root of another type fails only once
      // those children exist. The field refers to the same object as rootView.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.textQuestionTitle;
      ItsMeTextView questionTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. The two edit fields are adjacent
      // and have the same type, so swapping them here would still compile.
      return new SecurityQuestionBinding((ConstraintLayout) rootView, verifyButton, answerEdit,
          createQuestionEdit, logo, container, questionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
