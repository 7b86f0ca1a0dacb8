/*
 * Maps the list_item_country layout onto typed fields. inflate builds the view tree and passes its
 * root to bind. bind finds each required child by id, and the constructor stores what bind found.
 * The LinearLayout root is exposed through getRoot and also as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class CountryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imageFlag;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ItsMeTextView textCountryName;

  private CountryItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView imageFlag, @NonNull LinearLayout container,
      @NonNull ItsMeTextView textCountryName) {
    this.rootView = rootView;
    this.imageFlag = imageFlag;
    this.container = container;
    this.textCountryName = textCountryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the parent is used only to build layout params. The call therefore
    // returns the layout's own root rather than the parent, which is the view bind needs.
    // Attaching is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryItemBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      id = R.id.imageFlag;
      AppCompatImageView imageFlag = ViewBindings.findChildViewById(rootView, id);
      if (imageFlag == null) {
        break missingId;
      }

      // The root is cast instead of looked up, because findChildViewById searches only the root's
      // descendants and never the root itself. A root that is not a LinearLayout throws
      // ClassCastException here, but only after imageFlag has passed its check.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.textCountryName;
      ItsMeTextView textCountryName = ViewBindings.findChildViewById(rootView, id);
      if (textCountryName == null) {
        break missingId;
      }

      return new CountryItemBinding((LinearLayout) rootView, imageFlag, container, textCountryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
