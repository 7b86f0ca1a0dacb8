/*
 * Binds list_item_transaction_flag, a ConstraintLayout root holding a tag background
 * ConstraintLayout and a tag text view. inflate builds the view unattached, adds it to parent only
 * when attachToParent is true, and then calls bind. bind finds both children by id and throws a
 * NullPointerException naming the first one missing.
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

public final class TransactionFlagBinding
    implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found as a child of the root, so it is a separate view from the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintTagBackground;

  @NonNull
  public final ItsMeTextView textViewTag;

  private TransactionFlagBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintTagBackground, @NonNull ItsMeTextView textViewTag) {
    this.rootView = rootView;
    this.constraintTagBackground = constraintTagBackground;
    this.textViewTag = textViewTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionFlagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even though attach is false, so layout params come from parent; with
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.list_item_transaction_flag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionFlagBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Checked before textViewTag, so if both are absent the message names
      // constraintTagBackground.
      id = R.id.constraintTagBackground;
      ConstraintLayout constraintTagBackground = ViewBindings.findChildViewById(rootView, R.id.constraintTagBackground);
      if (constraintTagBackground == null) {
        break missingId;
      }

      id = R.id.textViewTag;
      ItsMeTextView textViewTag = ViewBindings.findChildViewById(rootView, R.id.textViewTag);
      if (textViewTag == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a root of another type passes the id checks and
      // then fails with ClassCastException.
      return new TransactionFlagBinding((ConstraintLayout) rootView, constraintTagBackground,
          textViewTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
