package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

/**
 * Binds a menu row (list_item_dynamic_menu): icon on its background, title, description, right
 * accessory text and images, divider. Used by RowView and the menu/language lists.
 */
public final class DynamicMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout iconBackground;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatImageView imageLeftAccessory;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView rightAccessoryText;

  @NonNull
  public final AppCompatImageView imageRightAccessory;

  @NonNull
  public final AppCompatImageView imageTrailing;

  @NonNull
  public final View divider;

  private DynamicMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout iconBackground,
      @NonNull AppCompatImageView icon,
      @NonNull AppCompatImageView imageLeftAccessory,
      @NonNull TextView title,
      @NonNull TextView titleText,
      @NonNull TextView descriptionText,
      @NonNull TextView rightAccessoryText,
      @NonNull AppCompatImageView imageRightAccessory,
      @NonNull AppCompatImageView imageTrailing,
      @NonNull View divider) {
    this.rootView = rootView;
    this.iconBackground = iconBackground;
    this.icon = icon;
    this.imageLeftAccessory = imageLeftAccessory;
    this.title = title;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.rightAccessoryText = rightAccessoryText;
    this.imageRightAccessory = imageRightAccessory;
    this.imageTrailing = imageTrailing;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the row to parent by hand when attachToParent is set, so
   * bind always sees the same tree.
   */
  @NonNull
  public static DynamicMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_dynamic_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view among the descendants of rootView, in field order, and stops at
   * the first one that is absent.
   */
  @NonNull
  public static DynamicMenuBinding bind(@NonNull View rootView) {
    // Holds the id last looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.iconBackground;
      FrameLayout iconBackground = ViewBindings.findChildViewById(rootView, id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.imageLeftAccessory;
      AppCompatImageView imageLeftAccessory = ViewBindings.findChildViewById(rootView, id);
      if (imageLeftAccessory == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.rightAccessoryText;
      TextView rightAccessoryText = ViewBindings.findChildViewById(rootView, id);
      if (rightAccessoryText == null) {
        break missingId;
      }

      id = R.id.imageRightAccessory;
      AppCompatImageView imageRightAccessory = ViewBindings.findChildViewById(rootView, id);
      if (imageRightAccessory == null) {
        break missingId;
      }

      id = R.id.imageTrailing;
      AppCompatImageView imageTrailing = ViewBindings.findChildViewById(rootView, id);
      if (imageTrailing == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // rootView must be the layout's ConstraintLayout root; any other root type fails this cast
      // with ClassCastException.
      return new DynamicMenuBinding((ConstraintLayout) rootView, iconBackground, icon, imageLeftAccessory, title, titleText, descriptionText, rightAccessoryText, imageRightAccessory, imageTrailing, divider);
    }
    // Turns the missing id into its full resource name, in the package:id/entry form, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown whenever any required view is missing; a partial binding is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
