/*
 * Gives typed access to a profile card: three buttons, a shield image, three nested layouts and
 * six text views, all under a ConstraintLayout root. bind resolves these thirteen children one by
 * one in declaration order and builds the binding only when every one is found. The first absent
 * id ends the search and is turned into an exception message. Callers read and change the views
 * through the public final fields; the binding itself stores nothing else.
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

public final class ProfileCardBinding implements ViewBinding {
  /**
   * Returned by getRoot; set only from the cast made in the constructor call at the end of bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnDevices;

  @NonNull
  public final ItsMeButton btnEditProfile;

  @NonNull
  public final ItsMeButton btnToggle;

  @NonNull
  public final AppCompatImageView imageShield;

  /**
   * Found under id layoutProfileContainer. The three layout fields drop the layout prefix of their
   * ids, so error messages use the id names, not these field names.
   */
  @NonNull
  public final ConstraintLayout profileContainer;

  @NonNull
  public final ConstraintLayout profileInfo;

  @NonNull
  public final ConstraintLayout profileStrength;

  @NonNull
  public final ItsMeTextView textAuthProfile;

  @NonNull
  public final ItsMeTextView textEmail;

  @NonNull
  public final ItsMeTextView textName;

  @NonNull
  public final ItsMeTextView textPercentage;

  @NonNull
  public final ItsMeTextView textPercentageChar;

  @NonNull
  public final ItsMeTextView textStrength;

  /**
   * Private, and called only after all thirteen lookups succeed, so no field is ever null in a
   * built binding.
   */
  private ProfileCardBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnDevices,
      @NonNull ItsMeButton btnEditProfile, @NonNull ItsMeButton btnToggle,
      @NonNull AppCompatImageView imageShield, @NonNull ConstraintLayout profileContainer,
      @NonNull ConstraintLayout profileInfo, @NonNull ConstraintLayout profileStrength,
      @NonNull ItsMeTextView textAuthProfile, @NonNull ItsMeTextView textEmail,
      @NonNull ItsMeTextView textName, @NonNull ItsMeTextView textPercentage,
      @NonNull ItsMeTextView textPercentageChar, @NonNull ItsMeTextView textStrength) {
    this.rootView = rootView;
    this.btnDevices = btnDevices;
    this.btnEditProfile = btnEditProfile;
    this.btnToggle = btnToggle;
    this.imageShield = imageShield;
    this.profileContainer = profileContainer;
    this.profileInfo = profileInfo;
    this.profileStrength = profileStrength;
    this.textAuthProfile = textAuthProfile;
    this.textEmail = textEmail;
    this.textName = textName;
    this.textPercentage = textPercentage;
    this.textPercentageChar = textPercentageChar;
    this.textStrength = textStrength;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in this fixed order; reordering them changes which id is reported when several
      // views are missing at once.
      id = R.id.btnDevices;
      ItsMeButton btnDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnDevices == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      ItsMeButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnToggle;
      ItsMeButton btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.imageShield;
      // The generic lookup casts to the declared type at assignment, so a view with this id but of
      // another class throws ClassCastException instead of breaking out.
      AppCompatImageView imageShield = ViewBindings.findChildViewById(rootView, id);
      if (imageShield == null) {
        break missingId;
      }

      id = R.id.layoutProfileContainer;
      ConstraintLayout profileContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileContainer == null) {
        break missingId;
      }

      id = R.id.layoutProfileInfo;
      ConstraintLayout profileInfo = ViewBindings.findChildViewById(rootView, id);
      if (profileInfo == null) {
        break missingId;
      }

      id = R.id.layoutProfileStrength;
      ConstraintLayout profileStrength = ViewBindings.findChildViewById(rootView, id);
      if (profileStrength == null) {
        break missingId;
      }

      id = R.id.textAuthProfile;
      ItsMeTextView textAuthProfile = ViewBindings.findChildViewById(rootView, id);
      if (textAuthProfile == null) {
        break missingId;
      }

      id = R.id.textEmail;
      ItsMeTextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.textName;
      ItsMeTextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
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

      id = R.id.textStrength;
      ItsMeTextView textStrength = ViewBindings.findChildViewById(rootView, id);
      if (textStrength == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root of the wrong type is detected
      // last.
      return new ProfileCardBinding((ConstraintLayout) rootView, btnDevices, btnEditProfile,
          btnToggle, imageShield, profileContainer, profileInfo, profileStrength, textAuthProfile,
          textEmail, textName, textPercentage, textPercentageChar, textStrength);
    }
    // With btnDevices through textEmail present but textName absent, id is R.id.textName, and
    // getResourceName turns it into the full resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
