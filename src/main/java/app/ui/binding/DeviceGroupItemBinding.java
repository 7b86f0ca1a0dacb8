/*
 * Gives typed access to a LinearLayout row with an image and a title. bind looks up the image
 * first, then the title, and builds the binding only if both are found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class DeviceGroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imageDeviceGroup;

  @NonNull
  public final ItsMeTextView textTitle;

  /**
   * Private, so bind is the only way to get an instance.
   */
  private DeviceGroupItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView imageDeviceGroup, @NonNull ItsMeTextView textTitle) {
    this.rootView = rootView;
    this.imageDeviceGroup = imageDeviceGroup;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceGroupItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // This binding has no container field, so the root is not cast until construction; a wrong
      // root type surfaces only after both lookups succeed.
      id = R.id.imageDeviceGroup;
      AppCompatImageView imageDeviceGroup = ViewBindings.findChildViewById(rootView, id);
      if (imageDeviceGroup == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new DeviceGroupItemBinding((LinearLayout) rootView, imageDeviceGroup, textTitle);
    }
    // When the image is missing, the title is never looked up and the message names
    // imageDeviceGroup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
