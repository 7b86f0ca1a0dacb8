/*
 * Ties the views of the activity_about layout to typed, non-null fields so callers reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * overloads or passes an existing view to bind, and both paths end in bind. bind looks up each
 * required child in a fixed order and either builds the object or throws, naming the first absent
 * id. The resulting object keeps no state beyond those final references, and getRoot returns the
 * view they were all found under.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class AboutActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnPrivacyPolicy;

  @NonNull
  public final ConstraintLayout centerLayout;

  @NonNull
  public final AppCompatImageView imageLogoItsMe;

  /**
   * Holds the same object as rootView, because bind assigns it by casting the root rather than by
   * an id lookup.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final ItsMeTextView textAcceptto;

  @NonNull
  public final ItsMeTextView textBuild;

  @NonNull
  public final ItsMeTextView textCopyright;

  @NonNull
  public final ItsMeTextView textUsername;

  @NonNull
  public final ItsMeTextView textVersion;

  /**
   * Nested binding for the included toolbar layout, built from the view with id toolbarContainer
   * rather than kept as a plain view reference.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final View verticalLine;

  /**
   * Private, so bind is the only way to create an instance, and every field has been found
   * non-null before this runs.
   */
  private AboutActivityBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ItsMeButton btnPrivacyPolicy, @NonNull final ConstraintLayout centerLayout,
      @NonNull final AppCompatImageView imageLogoItsMe,
      @NonNull final ConstraintLayout rootContainer, @NonNull final ItsMeTextView textAcceptto,
      @NonNull final ItsMeTextView textBuild, @NonNull final ItsMeTextView textCopyright,
      @NonNull final ItsMeTextView textUsername, @NonNull final ItsMeTextView textVersion,
      @NonNull final ToolbarBinding toolbar, @NonNull final View verticalLine) {
    this.rootView = rootView;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.centerLayout = centerLayout;
    this.imageLogoItsMe = imageLogoItsMe;
    this.rootContainer = rootContainer;
    this.textAcceptto = textAcceptto;
    this.textBuild = textBuild;
    this.textCopyright = textCopyright;
    this.textUsername = textUsername;
    this.textVersion = textVersion;
    this.toolbar = toolbar;
    this.verticalLine = verticalLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is returned
   * unattached.
   */
  @NonNull
  public static AboutActivityBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutActivityBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the return value as the inflated root rather than the parent, while the
    // parent is still used to build layout params; attaching happens separately below.
    final View root = inflater.inflate(R.layout.activity_about, parent, false);
    // When attachToParent is true, parent must be non-null or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutActivityBinding bind(@NonNull final View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_privacy_policy;
      final ItsMeButton btnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.center_layout;
      final ConstraintLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.imageLogoItsMe;
      final AppCompatImageView imageLogoItsMe = ViewBindings.findChildViewById(rootView, id);
      if (imageLogoItsMe == null) {
        break missingId;
      }

      // No id is looked up for rootContainer, so id keeps its previous value, and a root of the
      // wrong type throws ClassCastException instead of the missing-view error.
      final ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.textAcceptto;
      final ItsMeTextView textAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (textAcceptto == null) {
        break missingId;
      }

      id = R.id.textBuild;
      final ItsMeTextView textBuild = ViewBindings.findChildViewById(rootView, id);
      if (textBuild == null) {
        break missingId;
      }

      id = R.id.textCopyright;
      final ItsMeTextView textCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textCopyright == null) {
        break missingId;
      }

      id = R.id.textUsername;
      final ItsMeTextView textUsername = ViewBindings.findChildViewById(rootView, id);
      if (textUsername == null) {
        break missingId;
      }

      id = R.id.textVersion;
      final ItsMeTextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Any exception raised inside ToolbarBinding.bind surfaces before verticalLine is checked.
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.verticalLine;
      final View verticalLine = ViewBindings.findChildViewById(rootView, id);
      if (verticalLine == null) {
        break missingId;
      }

      return new AboutActivityBinding((ConstraintLayout) rootView, btnPrivacyPolicy, centerLayout,
          imageLogoItsMe, rootContainer, textAcceptto, textBuild, textCopyright, textUsername,
          textVersion, binding_toolbar, verticalLine);
    }
    // Example: if btn_privacy_policy and center_layout are found but imageLogoItsMe is not, id
    // still holds R.id.imageLogoItsMe here, and getResourceName turns it into a name of the form
    // package:id/imageLogoItsMe for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
