/*
 * Wraps an already inflated permissions screen. Its ConstraintLayout root holds an authorize
 * button, a content layout, four headers, three linear layouts, a warning image, a progress bar, a
 * scroll view, two switches, six text views and a WebView. bind looks up these twenty-one children
 * in a fixed order, stops at the first missing one and throws with its resource name. The root
 * itself is cast only when the holder is built. Every field is final, so a holder never changes
 * which views it refers to.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import secureauth.android.token.R;

public final class PermissionsBinding implements ViewBinding {
  /**
   * Kept private and returned only by getRoot. It is the view passed to bind, not a child found by
   * id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton authorizeButton;

  /**
   * A child found under R.id.contentConstraintLayout, distinct from the root even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final HeaderView dataHeader;

  @NonNull
  public final HeaderView emptyHeader;

  @NonNull
  public final HeaderView permissionsHeader;

  @NonNull
  public final HeaderView trustMapHeader;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final LinearLayout dataAnonymizedLayout;

  @NonNull
  public final LinearLayout locationPermissionLayout;

  @NonNull
  public final LinearLayout trustedMapLayout;

  @NonNull
  public final ItsMeProgressBar loadingProgress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwitchMaterial solratoSwitch;

  @NonNull
  public final SwitchMaterial anonymizedSwitch;

  @NonNull
  public final ItsMeTextView juridicText;

  @NonNull
  public final ItsMeTextView locationDisabledText;

  @NonNull
  public final ItsMeTextView sendDataDescription;

  @NonNull
  public final ItsMeTextView anonymizationTitle;

  @NonNull
  public final ItsMeTextView locationTitle;

  @NonNull
  public final ItsMeTextView trustLocationFooter;

  @NonNull
  public final WebView loaWebView;

  /**
   * This constructor takes twenty-two parameters, many of the same type. Swapping two same-typed
   * arguments here or in the call in bind still compiles, so argument order must be checked
   * against field order by hand.
   */
  private PermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton authorizeButton, @NonNull ConstraintLayout contentLayout,
      @NonNull HeaderView dataHeader, @NonNull HeaderView emptyHeader,
      @NonNull HeaderView permissionsHeader, @NonNull HeaderView trustMapHeader,
      @NonNull ImageView warningImage, @NonNull LinearLayout dataAnonymizedLayout,
      @NonNull LinearLayout locationPermissionLayout, @NonNull LinearLayout trustedMapLayout,
      @NonNull ItsMeProgressBar loadingProgress, @NonNull ScrollView scrollView,
      @NonNull SwitchMaterial solratoSwitch, @NonNull SwitchMaterial anonymizedSwitch,
      @NonNull ItsMeTextView juridicText, @NonNull ItsMeTextView locationDisabledText,
      @NonNull ItsMeTextView sendDataDescription, @NonNull ItsMeTextView anonymizationTitle,
      @NonNull ItsMeTextView locationTitle, @NonNull ItsMeTextView trustLocationFooter,
      @NonNull WebView loaWebView) {
    this.rootView = rootView;
    this.authorizeButton = authorizeButton;
    this.contentLayout = contentLayout;
    this.dataHeader = dataHeader;
    this.emptyHeader = emptyHeader;
    this.permissionsHeader = permissionsHeader;
    this.trustMapHeader = trustMapHeader;
    this.warningImage = warningImage;
    this.dataAnonymizedLayout = dataAnonymizedLayout;
    this.locationPermissionLayout = locationPermissionLayout;
    this.trustedMapLayout = trustedMapLayout;
    this.loadingProgress = loadingProgress;
    this.scrollView = scrollView;
    this.solratoSwitch = solratoSwitch;
    this.anonymizedSwitch = anonymizedSwitch;
    this.juridicText = juridicText;
    this.locationDisabledText = locationDisabledText;
    this.sendDataDescription = sendDataDescription;
    this.anonymizationTitle = anonymizationTitle;
    this.locationTitle = locationTitle;
    this.trustLocationFooter = trustLocationFooter;
    this.loaWebView = loaWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup runs only if all earlier ones succeeded, so when several views are missing the
   * message names only the first. For example, for a layout lacking both headerEmpty and
   * webViewLoa, the message names headerEmpty and webViewLoa is never searched.
   */
  @NonNull
  public static PermissionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAuthorize;
      // Each search looks among descendants of rootView, not at rootView itself. A found view of
      // another class fails at this assignment with ClassCastException rather than the
      // missing-view message.
      ItsMeButton authorizeButton = ViewBindings.findChildViewById(rootView, id);
      if (authorizeButton == null) {
        break missingId;
      }

      id = R.id.contentConstraintLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.headerData;
      HeaderView dataHeader = ViewBindings.findChildViewById(rootView, id);
      if (dataHeader == null) {
        break missingId;
      }

      id = R.id.headerEmpty;
      HeaderView emptyHeader = ViewBindings.findChildViewById(rootView, id);
      if (emptyHeader == null) {
        break missingId;
      }

      id = R.id.headerPermissions;
      HeaderView permissionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (permissionsHeader == null) {
        break missingId;
      }

      id = R.id.headerTrustMap;
      HeaderView trustMapHeader = ViewBindings.findChildViewById(rootView, id);
      if (trustMapHeader == null) {
        break missingId;
      }

      id = R.id.imageSolratoWarning;
      ImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.layoutDataAnonymized;
      LinearLayout dataAnonymizedLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataAnonymizedLayout == null) {
        break missingId;
      }

      id = R.id.layoutLocationPermission;
      LinearLayout locationPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionLayout == null) {
        break missingId;
      }

      id = R.id.layoutTrustedMap;
      LinearLayout trustedMapLayout = ViewBindings.findChildViewById(rootView, id);
      if (trustedMapLayout == null) {
        break missingId;
      }

      id = R.id.progressLoaPageLoading;
      ItsMeProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.scroll_view_wrapper;
      // Children placed inside the scroll view or any other container are still found, because
      // each child's search covers its whole subtree.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.switchSolrato;
      // Two lookups of the same type follow one another, so only the distinct ids keep
      // solratoSwitch and anonymizedSwitch from being bound the wrong way round.
      SwitchMaterial solratoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (solratoSwitch == null) {
        break missingId;
      }

      id = R.id.switchSolratoAnonymized;
      SwitchMaterial anonymizedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (anonymizedSwitch == null) {
        break missingId;
      }

      id = R.id.textDescriptionLoaMapJuridicText;
      ItsMeTextView juridicText = ViewBindings.findChildViewById(rootView, id);
      if (juridicText == null) {
        break missingId;
      }

      id = R.id.textDescriptionLocationDisabled;
      ItsMeTextView locationDisabledText = ViewBindings.findChildViewById(rootView, id);
      if (locationDisabledText == null) {
        break missingId;
      }

      id = R.id.textDescriptionSendDataAnonymized;
      ItsMeTextView sendDataDescription = ViewBindings.findChildViewById(rootView, id);
      if (sendDataDescription == null) {
        break missingId;
      }

      id = R.id.textTitleAnonymization;
      ItsMeTextView anonymizationTitle = ViewBindings.findChildViewById(rootView, id);
      if (anonymizationTitle == null) {
        break missingId;
      }

      id = R.id.textTitleLocationPermission;
      ItsMeTextView locationTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationTitle == null) {
        break missingId;
      }

      id = R.id.textTrustLocationFooter;
      ItsMeTextView trustLocationFooter = ViewBindings.findChildViewById(rootView, id);
      if (trustLocationFooter == null) {
        break missingId;
      }

      id = R.id.webViewLoa;
      // This is the last lookup. Control reaches the return only if it succeeds, so reaching the
      // constructor means all twenty-one children were found.
      WebView loaWebView = ViewBindings.findChildViewById(rootView, id);
      if (loaWebView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only here, after every lookup. A root of another type
      // therefore passes all the id checks before failing with ClassCastException.
      return new PermissionsBinding((ConstraintLayout) rootView, authorizeButton,
          contentLayout, dataHeader, emptyHeader, permissionsHeader, trustMapHeader, warningImage,
          dataAnonymizedLayout, locationPermissionLayout, trustedMapLayout, loadingProgress,
          scrollView, solratoSwitch, anonymizedSwitch, juridicText, locationDisabledText,
          sendDataDescription, anonymizationTitle, locationTitle, trustLocationFooter, loaWebView);
    }
    // Reached only through a break, while id still holds the lookup that returned null.
    // getResourceName turns that id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws here rather than returning null, so it never yields a partly filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
