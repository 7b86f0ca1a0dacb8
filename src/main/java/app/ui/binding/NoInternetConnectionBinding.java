/*
 * Builds a typed holder for the no_internet_connection layout. inflate creates the views, then
 * bind finds the offline image and the last-updated and offline-message text views under the root.
 * The holder is returned only when all three are present; otherwise a NullPointerException names
 * the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class NoInternetConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivOffline;

  @NonNull
  public final ItsMeTextView tvLastUpdated;

  @NonNull
  public final ItsMeTextView tvOfflineMessage;

  private NoInternetConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivOffline, @NonNull ItsMeTextView tvLastUpdated,
      @NonNull ItsMeTextView tvOfflineMessage) {
    this.rootView = rootView;
    this.ivOffline = ivOffline;
    this.tvLastUpdated = tvLastUpdated;
    this.tvOfflineMessage = tvOfflineMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use the parent's layout parameters without
    // attaching the root. Attaching happens next, only on request, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.no_internet_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static NoInternetConnectionBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      id = R.id.iv_offline;
      ImageView ivOffline = ViewBindings.findChildViewById(rootView, id);
      if (ivOffline == null) {
        break missingId;
      }

      id = R.id.tv_last_updated;
      ItsMeTextView tvLastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdated == null) {
        break missingId;
      }

      id = R.id.tv_offline_message;
      ItsMeTextView tvOfflineMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineMessage == null) {
        break missingId;
      }

      // The root becomes rootView only by cast, so the layout's top element must be a
      // ConstraintLayout.
      return new NoInternetConnectionBinding((ConstraintLayout) rootView, ivOffline, tvLastUpdated,
          tvOfflineMessage);
    }
    // The name comes from the id of the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
