/*
 * Binds a pre-inflated layout with a ConstraintLayout root and exposes twenty-five required
 * descendants: a button, image views, nested ConstraintLayouts, text views and two plain dividers.
 * bind does one id lookup per field in declaration order and stops at the first miss, so the
 * binding is either fully populated or never created. Each lookup searches the subtree beneath the
 * root, so views nested inside the inner ConstraintLayouts are found just as direct children are.
 * The class holds only these references and has no inflate method, so inflation is left to the
 * caller.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class DeviceProfileBinding implements ViewBinding {
  /**
   * rootView is private and reached through getRoot, which returns the ConstraintLayout type so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnToggle;

  /**
   * constraintWrapper, layoutDevices, layoutProfile, layoutProfileContainer, layoutProfileStrength
   * and layoutWorkstations are all container views found by id beneath the root; the root itself
   * is held separately in rootView.
   */
  @NonNull
  public final ConstraintLayout constraintWrapper;

  /**
   * The image fields are typed as AppCompatImageView, so each matching view in the layout must be
   * that class or a subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView imageDevice;

  @NonNull
  public final AppCompatImageView imageShield;

  @NonNull
  public final AppCompatImageView imageViewProfile;

  @NonNull
  public final AppCompatImageView imageWorkstation;

  @NonNull
  public final AppCompatImageView ivWsLed;

  @NonNull
  public final ConstraintLayout layoutDevices;

  @NonNull
  public final ConstraintLayout layoutProfile;

  @NonNull
  public final ConstraintLayout layoutProfileContainer;

  @NonNull
  public final ConstraintLayout layoutProfileStrength;

  @NonNull
  public final ConstraintLayout layoutWorkstations;

  /**
   * Eleven text view fields follow. Each must be present and of a matching type, and they are
   * declared in the same order in which bind checks them.
   */
  @NonNull
  public final ItsMeTextView textAuthProfile;

  @NonNull
  public final ItsMeTextView textDeviceCount;

  @NonNull
  public final ItsMeTextView textDeviceX;

  @NonNull
  public final ItsMeTextView textDevices;

  @NonNull
  public final ItsMeTextView textPercentage;

  @NonNull
  public final ItsMeTextView textPercentageChar;

  @NonNull
  public final ItsMeTextView textProfile;

  @NonNull
  public final ItsMeTextView textStrength;

  @NonNull
  public final ItsMeTextView textWorkstationCount;

  @NonNull
  public final ItsMeTextView textWorkstationX;

  @NonNull
  public final ItsMeTextView textWorkstations;

  /**
   * vDivider1 and viewDivider2 are typed as plain View, so a view of any class with the right id
   * satisfies the lookup.
   */
  @NonNull
  public final View vDivider1;

  @NonNull
  public final View viewDivider2;

  /**
   * The constructor is private, so instances come only from bind, which has already made sure that
   * every argument is non-null.
   */
  private DeviceProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton btnToggle, @NonNull ConstraintLayout constraintWrapper,
      @NonNull AppCompatImageView imageDevice, @NonNull AppCompatImageView imageShield,
      @NonNull AppCompatImageView imageViewProfile,
      @NonNull AppCompatImageView imageWorkstation, @NonNull AppCompatImageView ivWsLed,
      @NonNull ConstraintLayout layoutDevices, @NonNull ConstraintLayout layoutProfile,
      @NonNull ConstraintLayout layoutProfileContainer,
      @NonNull ConstraintLayout layoutProfileStrength,
      @NonNull ConstraintLayout layoutWorkstations, @NonNull ItsMeTextView textAuthProfile,
      @NonNull ItsMeTextView textDeviceCount, @NonNull ItsMeTextView textDeviceX,
      @NonNull ItsMeTextView textDevices, @NonNull ItsMeTextView textPercentage,
      @NonNull ItsMeTextView textPercentageChar, @NonNull ItsMeTextView textProfile,
      @NonNull ItsMeTextView textStrength, @NonNull ItsMeTextView textWorkstationCount,
      @NonNull ItsMeTextView textWorkstationX, @NonNull ItsMeTextView textWorkstations,
      @NonNull View vDivider1, @NonNull View viewDivider2) {
    // Plain field copies with no validation, because bind has already checked every reference.
    this.rootView = rootView;
    this.btnToggle = btnToggle;
    this.constraintWrapper = constraintWrapper;
    this.imageDevice = imageDevice;
    this.imageShield = imageShield;
    this.imageViewProfile = imageViewProfile;
    this.imageWorkstation = imageWorkstation;
    this.ivWsLed = ivWsLed;
    this.layoutDevices = layoutDevices;
    this.layoutProfile = layoutProfile;
    this.layoutProfileContainer = layoutProfileContainer;
    this.layoutProfileStrength = layoutProfileStrength;
    this.layoutWorkstations = layoutWorkstations;
    this.textAuthProfile = textAuthProfile;
    this.textDeviceCount = textDeviceCount;
    this.textDeviceX = textDeviceX;
    this.textDevices = textDevices;
    this.textPercentage = textPercentage;
    this.textPercentageChar = textPercentageChar;
    this.textProfile = textProfile;
    this.textStrength = textStrength;
    this.textWorkstationCount = textWorkstationCount;
    this.textWorkstationX = textWorkstationX;
    this.textWorkstations = textWorkstations;
    this.vDivider1 = vDivider1;
    this.viewDivider2 = viewDivider2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceProfileBinding bind(@NonNull View rootView) {
    // id always holds the resource id of the lookup in progress, so when a break leaves the
    // labelled block, the code after it knows which view was missing.
    int id;
    missingId: {
      // Lookups run in field order. For example, if layoutProfile is absent, id is
      // R.id.layoutProfile at the break, the remaining sixteen lookups are skipped, and the
      // exception names layoutProfile.
      id = R.id.btnToggle;
      ItsMeButton btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.constraintWrapper;
      // The generic return type is inferred from the variable, so a view with this id that is not
      // a ConstraintLayout throws ClassCastException here rather than being reported as missing.
      ConstraintLayout constraintWrapper = ViewBindings.findChildViewById(rootView, id);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imageDevice;
      AppCompatImageView imageDevice = ViewBindings.findChildViewById(rootView, id);
      if (imageDevice == null) {
        break missingId;
      }

      id = R.id.imageShield;
      AppCompatImageView imageShield = ViewBindings.findChildViewById(rootView, id);
      if (imageShield == null) {
        break missingId;
      }

      id = R.id.imageViewProfile;
      AppCompatImageView imageViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProfile == null) {
        break missingId;
      }

      id = R.id.imageWorkstation;
      AppCompatImageView imageWorkstation = ViewBindings.findChildViewById(rootView, id);
      if (imageWorkstation == null) {
        break missingId;
      }

      id = R.id.iv_ws_led;
      AppCompatImageView ivWsLed = ViewBindings.findChildViewById(rootView, id);
      if (ivWsLed == null) {
        break missingId;
      }

      id = R.id.layoutDevices;
      ConstraintLayout layoutDevices = ViewBindings.findChildViewById(rootView, id);
      if (layoutDevices == null) {
        break missingId;
      }

      id = R.id.layoutProfile;
      ConstraintLayout layoutProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfile == null) {
        break missingId;
      }

      // layoutProfileContainer and layoutProfile are looked up separately, and both are found even
      // if one sits inside the other, because the search covers the whole subtree.
      id = R.id.layoutProfileContainer;
      ConstraintLayout layoutProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileContainer == null) {
        break missingId;
      }

      id = R.id.layoutProfileStrength;
      ConstraintLayout layoutProfileStrength = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileStrength == null) {
        break missingId;
      }

      id = R.id.layoutWorkstations;
      ConstraintLayout layoutWorkstations = ViewBindings.findChildViewById(rootView, id);
      if (layoutWorkstations == null) {
        break missingId;
      }

      id = R.id.textAuthProfile;
      ItsMeTextView textAuthProfile = ViewBindings.findChildViewById(rootView, id);
      if (textAuthProfile == null) {
        break missingId;
      }

      id = R.id.textDeviceCount;
      ItsMeTextView textDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceCount == null) {
        break missingId;
      }

      id = R.id.textDeviceX;
      ItsMeTextView textDeviceX = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceX == null) {
        break missingId;
      }

      id = R.id.textDevices;
      ItsMeTextView textDevices = ViewBindings.findChildViewById(rootView, id);
      if (textDevices == null) {
        break missingId;
      }

      id = R.id.textPercentage;
      ItsMeTextView textPercentage = ViewBindings.findChildViewById(rootView, id);
      if (textPercentage == null) {
        break missingId;
      }

      id = R.id.textPercentageChar;
      ItsMeTextView textPercentageChar = ViewBindings.findChildViewById(rootView, id);
      if (textPercentageChar == null) {
        break missingId;
      }

      id = R.id.textProfile;
      ItsMeTextView textProfile = ViewBindings.findChildViewById(rootView, id);
      if (textProfile == null) {
        break missingId;
      }

      id = R.id.textStrength;
      ItsMeTextView textStrength = ViewBindings.findChildViewById(rootView, id);
      if (textStrength == null) {
        break missingId;
      }

      id = R.id.textWorkstationCount;
      ItsMeTextView textWorkstationCount = ViewBindings.findChildViewById(rootView, id);
      if (textWorkstationCount == null) {
        break missingId;
      }

      id = R.id.textWorkstationX;
      ItsMeTextView textWorkstationX = ViewBindings.findChildViewById(rootView, id);
      if (textWorkstationX == null) {
        break missingId;
      }

      id = R.id.textWorkstations;
      ItsMeTextView textWorkstations = ViewBindings.findChildViewById(rootView, id);
      if (textWorkstations == null) {
        break missingId;
      }

      id = R.id.v_divider1;
      // The null check still applies even though the type is plain View; only the id has to exist.
      View vDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider1 == null) {
        break missingId;
      }

      id = R.id.viewDivider2;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      // The root is cast only after all twenty-five lookups pass, so a root of another type fails
      // with ClassCastException here.
      return new DeviceProfileBinding((ConstraintLayout) rootView, btnToggle, constraintWrapper,
          imageDevice, imageShield, imageViewProfile, imageWorkstation, ivWsLed, layoutDevices,
          layoutProfile, layoutProfileContainer, layoutProfileStrength, layoutWorkstations,
          textAuthProfile, textDeviceCount, textDeviceX, textDevices, textPercentage,
          textPercentageChar, textProfile, textStrength, textWorkstationCount, textWorkstationX,
          textWorkstations, vDivider1, viewDivider2);
    }
    // Reached only through a break; getResourceName yields a name like package:id/entry, which is
    // appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
