/*
 * Binds the views of a dialog layout made of a cancel button, a search field, an image, a
 * RecyclerView and a title under a ConstraintLayout root. inflate creates the tree detached,
 * optionally attaches it and defers to bind. bind resolves the five children in a fixed order and
 * builds the binding only after all of them are found; otherwise it throws with the absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class CountriesDialogBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final ItsMeButton btnCancel;

@NonNull
public final ItsMeEditText editSearch;

@NonNull
public final RecyclerView recyclerView;

@NonNull
public final ItsMeTextView textTitle;

@NonNull
public final AppCompatImageView imgMag;

/**
 * The constructor takes imgMag before recyclerView, although the fields are declared the other way
 * round; arguments must follow this parameter order.
 */
private CountriesDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnCancel,
      @NonNull ItsMeEditText editSearch, @NonNull AppCompatImageView imgMag,
      @NonNull RecyclerView recyclerView,
      @NonNull ItsMeTextView textTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.editSearch = editSearch;
    this.imgMag = imgMag;
    this.recyclerView = recyclerView;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountriesDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever attachToParent says, so the returned View is the
    // inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_countries_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountriesDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      ItsMeButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.editSearch;
      ItsMeEditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      // The id constant is named img_mag while the field is imgMag; a failure here shows the
      // underscore name in the message.
      id = R.id.img_mag;
      AppCompatImageView imgMag = ViewBindings.findChildViewById(rootView, id);
      if (imgMag == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all children are found, so a wrong root type
      // surfaces as ClassCastException rather than the missing-view message.
      return new CountriesDialogBinding((ConstraintLayout) rootView, btnCancel, editSearch, imgMag,
          recyclerView, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
