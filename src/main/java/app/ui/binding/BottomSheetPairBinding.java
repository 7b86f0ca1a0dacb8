/*
 * Binds a sheet layout rooted in a LinearLayout to its title and two text items. inflate creates
 * the tree from bottom_sheet_pair and, on request, adds it to the parent before calling bind. bind
 * looks up textPairQR, textPairURL and tv_title in that order and builds the instance, reusing the
 * root as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenix.style.ItsMeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class BottomSheetPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ItsMeTextView textPairQR;

  @NonNull
  public final ItsMeTextView textPairURL;

  @NonNull
  public final ItsMeTextView tvTitle;

  private BottomSheetPairBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull ItsMeTextView textPairQR, @NonNull ItsMeTextView textPairURL,
      @NonNull ItsMeTextView tvTitle) {
    this.rootView = rootView;
    this.container = container;
    this.textPairQR = textPairQR;
    this.textPairURL = textPairURL;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPairBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // rather than with a missing-view error.
      LinearLayout container = (LinearLayout) rootView;
      id = R.id.textPairQR;
      ItsMeTextView textPairQR = ViewBindings.findChildViewById(rootView, id);
      if (textPairQR == null) {
        break missingId;
      }

      id = R.id.textPairURL;
      ItsMeTextView textPairURL = ViewBindings.findChildViewById(rootView, id);
      if (textPairURL == null) {
        break missingId;
      }

      // tv_title is searched only below this root, so the same ID used in other layouts cannot be
      // picked up here.
      id = R.id.tv_title;
      ItsMeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BottomSheetPairBinding((LinearLayout) rootView, container, textPairQR, textPairURL,
          tvTitle);
    }
    // If both text items exist but tv_title does not, id is R.id.tv_title here and the message
    // ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
