/*
 * Gives typed access to the four child views of an inflated list item whose root is a card view.
 * inflate creates the tree unattached, optionally adds it to the parent and passes it to bind.
 * bind looks up each child in a fixed order and calls the private constructor only when all of
 * them are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class ApplicationItemBinding implements ViewBinding {
@NonNull
private final CardView rootView;

@NonNull
public final ItsMeTextView labelLastTransaction;

@NonNull
public final ItsMeTextView textDateLastTransaction;

@NonNull
public final ItsMeTextView textTitle;

@NonNull
public final View viewColor;

private ApplicationItemBinding(@NonNull CardView rootView,
      @NonNull ItsMeTextView labelLastTransaction,
      @NonNull ItsMeTextView textDateLastTransaction, @NonNull ItsMeTextView textTitle,
      @NonNull View viewColor) {
    this.rootView = rootView;
    this.labelLastTransaction = labelLastTransaction;
    this.textDateLastTransaction = textDateLastTransaction;
    this.textTitle = textTitle;
    this.viewColor = viewColor;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplicationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is the view bind expects.
    View root = inflater.inflate(R.layout.list_item_application, parent, false);
    // Asking for attachment with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplicationItemBinding bind(@NonNull View rootView) {
    // id holds the id of the latest lookup, so after a break it names the child that was absent.
    int id;
    missingId: {
      id = R.id.labelLastTransaction;
      ItsMeTextView labelLastTransaction = ViewBindings.findChildViewById(rootView, id);
      if (labelLastTransaction == null) {
        break missingId;
      }

      id = R.id.textDateLastTransaction;
      ItsMeTextView textDateLastTransaction = ViewBindings.findChildViewById(rootView, id);
      if (textDateLastTransaction == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.viewColor;
      View viewColor = ViewBindings.findChildViewById(rootView, id);
      if (viewColor == null) {
        break missingId;
      }

      return new ApplicationItemBinding((CardView) rootView, labelLastTransaction,
          textDateLastTransaction, textTitle, viewColor);
    }
    // A missing textTitle, for example, gives a message ending in its resource name in
    // package:type/entry form, such as ...:id/textTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
