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

/**
 * Binds list_item_question: a LinearLayout root holding one question text.
 */
public final class QuestionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeTextView questionText;

  private QuestionItemBinding(@NonNull LinearLayout rootView, @NonNull ItsMeTextView questionText) {
    this.rootView = rootView;
    this.questionText = questionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single required view there is no labelled block; a missing questionText throws at once,
   * naming its resource.
   */
  @NonNull
  public static QuestionItemBinding bind(@NonNull View rootView) {
    int id = R.id.questionText;
    ItsMeTextView questionText = ViewBindings.findChildViewById(rootView, id);
    if (questionText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Throws ClassCastException if the root is not a LinearLayout.
    return new QuestionItemBinding((LinearLayout) rootView, questionText);
  }
}
