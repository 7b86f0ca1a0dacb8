/*
 * Binds an already inflated settings screen, rooted in a ConstraintLayout, to nineteen typed
 * children: a list, a button, an inner layout, headers, rows, switches, text views and a toolbar.
 * bind searches for each one by ID in field order, and wraps the view found at toolbarContainer in
 * a nested ToolbarBinding. Only then does it cast the root and call the private constructor, which
 * stores every reference. Any missing child stops the scan and becomes a NullPointerException
 * naming that ID. No inflate method exists, so the caller must inflate the layout and pass its
 * root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.common.ui.views.RowView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class SettingsScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView accountRowList;

  @NonNull
  public final ItsMeButton btnDeleteDevice;

  /**
   * A child found by ID, not the root, so it is a different view from the one getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout clProfile;

  @NonNull
  public final HeaderView headerAccounts;

  @NonNull
  public final HeaderView headerEmpty;

  @NonNull
  public final HeaderView headerGeneral;

  @NonNull
  public final HeaderView headerPreference;

  @NonNull
  public final HeaderView headerSecurity;

  /**
   * Its ID is row_language, unlike the camelCase IDs of the other rows.
   */
  @NonNull
  public final RowView rowLanguage;

  @NonNull
  public final RowView rowProfile;

  @NonNull
  public final RowView rowQuickAccess;

  @NonNull
  public final SwitchMaterial switchInAppSound;

  @NonNull
  public final SwitchMaterial switchInAppVibrate;

  @NonNull
  public final SwitchMaterial switchItsMeLite;

  @NonNull
  public final ItsMeTextView textAbout;

  @NonNull
  public final ItsMeTextView textAccountAdd;

  @NonNull
  public final ItsMeTextView textHelp;

  @NonNull
  public final ItsMeTextView textPolicies;

  /**
   * A nested binding built on the view with ID toolbarContainer; the field name and the ID differ.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Arguments are positional and many share a type (five HeaderViews, three RowViews, three
   * switches and four text views), so a reordered call still compiles but points fields at the
   * wrong views.
   */
  private SettingsScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView accountRowList, @NonNull ItsMeButton btnDeleteDevice,
      @NonNull ConstraintLayout clProfile, @NonNull HeaderView headerAccounts,
      @NonNull HeaderView headerEmpty, @NonNull HeaderView headerGeneral,
      @NonNull HeaderView headerPreference, @NonNull HeaderView headerSecurity,
      @NonNull RowView rowLanguage, @NonNull RowView rowProfile, @NonNull RowView rowQuickAccess,
      @NonNull SwitchMaterial switchInAppSound, @NonNull SwitchMaterial switchInAppVibrate,
      @NonNull SwitchMaterial switchItsMeLite, @NonNull ItsMeTextView textAbout,
      @NonNull ItsMeTextView textAccountAdd, @NonNull ItsMeTextView textHelp,
      @NonNull ItsMeTextView textPolicies, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.accountRowList = accountRowList;
    this.btnDeleteDevice = btnDeleteDevice;
    this.clProfile = clProfile;
    this.headerAccounts = headerAccounts;
    this.headerEmpty = headerEmpty;
    this.headerGeneral = headerGeneral;
    this.headerPreference = headerPreference;
    this.headerSecurity = headerSecurity;
    this.rowLanguage = rowLanguage;
    this.rowProfile = rowProfile;
    this.rowQuickAccess = rowQuickAccess;
    this.switchInAppSound = switchInAppSound;
    this.switchInAppVibrate = switchInAppVibrate;
    this.switchItsMeLite = switchItsMeLite;
    this.textAbout = textAbout;
    this.textAccountAdd = textAccountAdd;
    this.textHelp = textHelp;
    this.textPolicies = textPolicies;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a filled binding or throws; it never returns null. The root must be a
   * ConstraintLayout, and the cast is done only after all lookups succeed.
   */
  @NonNull
  public static SettingsScreenBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // The scan order matches the field order, so when several views are missing only the first
      // one in this order is reported. For example, with headerEmpty and textHelp both absent, the
      // error names headerEmpty.
      id = R.id.accountRowList;
      RecyclerView accountRowList = ViewBindings.findChildViewById(rootView, id);
      if (accountRowList == null) {
        break missingId;
      }

      id = R.id.btnDeleteDevice;
      ItsMeButton btnDeleteDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDevice == null) {
        break missingId;
      }

      id = R.id.clProfile;
      // Found among the root's descendants; findChildViewById does not match the root itself, so
      // this ID must belong to an inner view.
      ConstraintLayout clProfile = ViewBindings.findChildViewById(rootView, id);
      if (clProfile == null) {
        break missingId;
      }

      id = R.id.headerAccounts;
      HeaderView headerAccounts = ViewBindings.findChildViewById(rootView, id);
      if (headerAccounts == null) {
        break missingId;
      }

      id = R.id.headerEmpty;
      HeaderView headerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (headerEmpty == null) {
        break missingId;
      }

      id = R.id.headerGeneral;
      HeaderView headerGeneral = ViewBindings.findChildViewById(rootView, id);
      if (headerGeneral == null) {
        break missingId;
      }

      id = R.id.headerPreference;
      HeaderView headerPreference = ViewBindings.findChildViewById(rootView, id);
      if (headerPreference == null) {
        break missingId;
      }

      id = R.id.headerSecurity;
      HeaderView headerSecurity = ViewBindings.findChildViewById(rootView, id);
      if (headerSecurity == null) {
        break missingId;
      }

      // The lookup uses R.id.row_language, so renaming the field does not touch it, and renaming
      // the ID requires changing this line.
      id = R.id.row_language;
      RowView rowLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowLanguage == null) {
        break missingId;
      }

      id = R.id.rowProfile;
      RowView rowProfile = ViewBindings.findChildViewById(rootView, id);
      if (rowProfile == null) {
        break missingId;
      }

      id = R.id.rowQuickAccess;
      RowView rowQuickAccess = ViewBindings.findChildViewById(rootView, id);
      if (rowQuickAccess == null) {
        break missingId;
      }

      id = R.id.switchInAppSound;
      SwitchMaterial switchInAppSound = ViewBindings.findChildViewById(rootView, id);
      if (switchInAppSound == null) {
        break missingId;
      }

      id = R.id.switchInAppVibrate;
      SwitchMaterial switchInAppVibrate = ViewBindings.findChildViewById(rootView, id);
      if (switchInAppVibrate == null) {
        break missingId;
      }

      id = R.id.switchItsMeLite;
      SwitchMaterial switchItsMeLite = ViewBindings.findChildViewById(rootView, id);
      if (switchItsMeLite == null) {
        break missingId;
      }

      id = R.id.textAbout;
      ItsMeTextView textAbout = ViewBindings.findChildViewById(rootView, id);
      if (textAbout == null) {
        break missingId;
      }

      id = R.id.textAccountAdd;
      ItsMeTextView textAccountAdd = ViewBindings.findChildViewById(rootView, id);
      if (textAccountAdd == null) {
        break missingId;
      }

      id = R.id.textHelp;
      ItsMeTextView textHelp = ViewBindings.findChildViewById(rootView, id);
      if (textHelp == null) {
        break missingId;
      }

      id = R.id.textPolicies;
      ItsMeTextView textPolicies = ViewBindings.findChildViewById(rootView, id);
      if (textPolicies == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      // Found as a plain View because only ToolbarBinding needs its inner children.
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Runs last, so anything ToolbarBinding.bind throws can only occur once the other eighteen
      // children have been found.
      ToolbarBinding toolbar = ToolbarBinding.bind(toolbarContainer);

      // Only reached when all nineteen children exist; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new SettingsScreenBinding((ConstraintLayout) rootView, accountRowList, btnDeleteDevice,
          clProfile, headerAccounts, headerEmpty, headerGeneral, headerPreference, headerSecurity,
          rowLanguage, rowProfile, rowQuickAccess, switchInAppSound, switchInAppVibrate,
          switchItsMeLite, textAbout, textAccountAdd, textHelp, textPolicies, toolbar);
    }
    // If every view up to textPolicies exists but toolbarContainer does not, id is
    // R.id.toolbarContainer here and the message carries that full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
