/*
 * Gives typed access to a profile summary panel with a ConstraintLayout root: a wrapper, five
 * nested ConstraintLayout sections, four images, eleven text views and three plain views. There is
 * no inflate, so callers pass a view already inflated elsewhere to bind. bind finds the
 * twenty-four children by id in a fixed order and hands them, with the root, to the private
 * constructor. The first id whose lookup returns null ends the search and is named in a
 * NullPointerException, so a returned binding never has a null field. Nothing here sets text,
 * images or visibility.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class ProfileSummaryBinding
    implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final AppCompatImageView imageDevice;

  @NonNull
  public final AppCompatImageView imageShield;

  @NonNull
  public final AppCompatImageView imageViewProfile;

  @NonNull
  public final AppCompatImageView imageWorkstation;

  @NonNull
  public final ConstraintLayout layoutDevices;

  @NonNull
  public final ConstraintLayout layoutProfile;

  @NonNull
  public final ConstraintLayout layoutProfileStrength;

  @NonNull
  public final ConstraintLayout layoutProfileTop;

  @NonNull
  public final ConstraintLayout layoutWorkstations;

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

  @NonNull
  public final View vDivider1;

  @NonNull
  public final View viewButtonToggle;

  @NonNull
  public final View viewDivider2;

  private ProfileSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintWrapper, @NonNull AppCompatImageView imageDevice,
      @NonNull AppCompatImageView imageShield, @NonNull AppCompatImageView imageViewProfile,
      @NonNull AppCompatImageView imageWorkstation, @NonNull ConstraintLayout layoutDevices,
      @NonNull ConstraintLayout layoutProfile,
      @NonNull ConstraintLayout layoutProfileStrength,
      @NonNull ConstraintLayout layoutProfileTop,
      @NonNull ConstraintLayout layoutWorkstations, @NonNull ItsMeTextView textAuthProfile,
      @NonNull ItsMeTextView textDeviceCount, @NonNull ItsMeTextView textDeviceX,
      @NonNull ItsMeTextView textDevices, @NonNull ItsMeTextView textPercentage,
      @NonNull ItsMeTextView textPercentageChar, @NonNull ItsMeTextView textProfile,
      @NonNull ItsMeTextView textStrength, @NonNull ItsMeTextView textWorkstationCount,
      @NonNull ItsMeTextView textWorkstationX, @NonNull ItsMeTextView textWorkstations,
      @NonNull View vDivider1, @NonNull View viewButtonToggle, @NonNull View viewDivider2) {
    this.rootView = rootView;
    this.constraintWrapper = constraintWrapper;
    this.imageDevice = imageDevice;
    this.imageShield = imageShield;
    this.imageViewProfile = imageViewProfile;
    this.imageWorkstation = imageWorkstation;
    this.layoutDevices = layoutDevices;
    this.layoutProfile = layoutProfile;
    this.layoutProfileStrength = layoutProfileStrength;
    this.layoutProfileTop = layoutProfileTop;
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
    this.viewButtonToggle = viewButtonToggle;
    this.viewDivider2 = viewDivider2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileSummaryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Example: if textDevices and viewDivider2 are both absent, the first thirteen checks pass,
      // the fourteenth breaks at textDevices, and the message names that id, not viewDivider2.
      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = ViewBindings.findChildViewById(rootView, R.id.constraintWrapper);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imageDevice;
      AppCompatImageView imageDevice = ViewBindings.findChildViewById(rootView, R.id.imageDevice);
      if (imageDevice == null) {
        break missingId;
      }

      id = R.id.imageShield;
      AppCompatImageView imageShield = ViewBindings.findChildViewById(rootView, R.id.imageShield);
      if (imageShield == null) {
        break missingId;
      }

      id = R.id.imageViewProfile;
      AppCompatImageView imageViewProfile = ViewBindings.findChildViewById(rootView, R.id.imageViewProfile);
      if (imageViewProfile == null) {
        break missingId;
      }

      id = R.id.imageWorkstation;
      AppCompatImageView imageWorkstation = ViewBindings.findChildViewById(rootView, R.id.imageWorkstation);
      if (imageWorkstation == null) {
        break missingId;
      }

      id = R.id.layoutDevices;
      ConstraintLayout layoutDevices = ViewBindings.findChildViewById(rootView, R.id.layoutDevices);
      if (layoutDevices == null) {
        break missingId;
      }

      id = R.id.layoutProfile;
      ConstraintLayout layoutProfile = ViewBindings.findChildViewById(rootView, R.id.layoutProfile);
      if (layoutProfile == null) {
        break missingId;
      }

      id = R.id.layoutProfileStrength;
      ConstraintLayout layoutProfileStrength = ViewBindings.findChildViewById(rootView, R.id.layoutProfileStrength);
      if (layoutProfileStrength == null) {
        break missingId;
      }

      id = R.id.layoutProfileTop;
      ConstraintLayout layoutProfileTop = ViewBindings.findChildViewById(rootView, R.id.layoutProfileTop);
      if (layoutProfileTop == null) {
        break missingId;
      }

      id = R.id.layoutWorkstations;
      ConstraintLayout layoutWorkstations = ViewBindings.findChildViewById(rootView, R.id.layoutWorkstations);
      if (layoutWorkstations == null) {
        break missingId;
      }

      id = R.id.textAuthProfile;
      // The generic result is assigned without an explicit cast, so a view of another class under
      // this id fails with ClassCastException here rather than with the missing-id message.
      ItsMeTextView textAuthProfile = ViewBindings.findChildViewById(rootView, R.id.textAuthProfile);
      if (textAuthProfile == null) {
        break missingId;
      }

      id = R.id.textDeviceCount;
      ItsMeTextView textDeviceCount = ViewBindings.findChildViewById(rootView, R.id.textDeviceCount);
      if (textDeviceCount == null) {
        break missingId;
      }

      id = R.id.textDeviceX;
      ItsMeTextView textDeviceX = ViewBindings.findChildViewById(rootView, R.id.textDeviceX);
      if (textDeviceX == null) {
        break missingId;
      }

      id = R.id.textDevices;
      ItsMeTextView textDevices = ViewBindings.findChildViewById(rootView, R.id.textDevices);
      if (textDevices == null) {
        break missingId;
      }

      id = R.id.textPercentage;
      ItsMeTextView textPercentage = ViewBindings.findChildViewById(rootView, R.id.textPercentage);
      if (textPercentage == null) {
        break missingId;
      }

      id = R.id.textPercentageChar;
      ItsMeTextView textPercentageChar = ViewBindings.findChildViewById(rootView, R.id.textPercentageChar);
      if (textPercentageChar == null) {
        break missingId;
      }

      id = R.id.textProfile;
      ItsMeTextView textProfile = ViewBindings.findChildViewById(rootView, R.id.textProfile);
      if (textProfile == null) {
        break missingId;
      }

      id = R.id.textStrength;
      ItsMeTextView textStrength = ViewBindings.findChildViewById(rootView, R.id.textStrength);
      if (textStrength == null) {
        break missingId;
      }

      id = R.id.textWorkstationCount;
      ItsMeTextView textWorkstationCount = ViewBindings.findChildViewById(rootView, R.id.textWorkstationCount);
      if (textWorkstationCount == null) {
        break missingId;
      }

      id = R.id.textWorkstationX;
      ItsMeTextView textWorkstationX = ViewBindings.findChildViewById(rootView, R.id.textWorkstationX);
      if (textWorkstationX == null) {
        break missingId;
      }

      id = R.id.textWorkstations;
      ItsMeTextView textWorkstations = ViewBindings.findChildViewById(rootView, R.id.textWorkstations);
      if (textWorkstations == null) {
        break missingId;
      }

      id = R.id.v_divider1;
      // The resource id is v_divider1 while the field is vDivider1; a failure here reports the
      // resource name.
      View vDivider1 = ViewBindings.findChildViewById(rootView, R.id.v_divider1);
      if (vDivider1 == null) {
        break missingId;
      }

      id = R.id.viewButtonToggle;
      View viewButtonToggle = ViewBindings.findChildViewById(rootView, R.id.viewButtonToggle);
      if (viewButtonToggle == null) {
        break missingId;
      }

      id = R.id.viewDivider2;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, R.id.viewDivider2);
      if (viewDivider2 == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a root that has every child but is not a
      // ConstraintLayout still throws ClassCastException at this point.
      return new ProfileSummaryBinding((ConstraintLayout) rootView, constraintWrapper, imageDevice,
          imageShield, imageViewProfile, imageWorkstation, layoutDevices, layoutProfile,
          layoutProfileStrength, layoutProfileTop, layoutWorkstations, textAuthProfile,
          textDeviceCount, textDeviceX, textDevices, textPercentage, textPercentageChar,
          textProfile, textStrength, textWorkstationCount, textWorkstationX, textWorkstations,
          vDivider1, viewButtonToggle, viewDivider2);
    }
    // Reached only through a break; id then holds the id of the lookup that returned null, which
    // getResourceName turns into a package:type/entry string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
