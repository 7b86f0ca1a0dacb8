package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Holds the views of the bottom_sheet_unpair layout.
 */
public final class UnpairBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeTextView textTitle;

  @NonNull
  public final ItsMeTextView textDescription;

  @NonNull
  public final ItsMeButton btnUnpair;

  @NonNull
  public final ItsMeTextView textFullUnpair;

  private UnpairBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull ItsMeTextView textTitle,
      @NonNull ItsMeTextView textDescription, @NonNull ItsMeButton btnUnpair,
      @NonNull ItsMeTextView textFullUnpair) {
    this.rootView = rootView;
    this.textTitle = textTitle;
    this.textDescription = textDescription;
    this.btnUnpair = btnUnpair;
    this.textFullUnpair = textFullUnpair;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates bottom_sheet_unpair detached; it is added to parent only when attachToParent is set,
   * otherwise the caller places it.
   */
  @NonNull
  public static UnpairBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_unpair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnpairBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // textTitle, textDescription, btnUnpair and textFullUnpair must all exist; the first one
    // missing is reported and nothing is bound.
    missingId: {
      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textDescription;
      ItsMeTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.btnUnpair;
      ItsMeButton btnUnpair = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpair == null) {
        break missingId;
      }

      id = R.id.textFullUnpair;
      ItsMeTextView textFullUnpair = ViewBindings.findChildViewById(rootView, id);
      if (textFullUnpair == null) {
        break missingId;
      }

      // Throws ClassCastException if the sheet's root is not a LinearLayout.
      return new UnpairBottomSheetBinding((LinearLayout) rootView, textTitle, textDescription,
          btnUnpair, textFullUnpair);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
