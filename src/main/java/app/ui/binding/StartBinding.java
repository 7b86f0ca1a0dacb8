package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class StartBinding implements ViewBinding {
  private StartBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnTryConnect,
                       @NonNull FrameLayout fragmentContainer,
                       @NonNull AppCompatImageView imageLogo,
                       @NonNull ConstraintLayout layoutLoading, @NonNull ConstraintLayout container,
                       @NonNull ItsMeProgressBar progressLoading,
                       @NonNull ItsMeProgressBar progressLoadingSmall,
                       @NonNull ItsMeTextView textCopyright, @NonNull ItsMeTextView textViewVersion) {
    this.rootView = rootView;
    this.btnTryConnect = btnTryConnect;
    this.fragmentContainer = fragmentContainer;
    this.imageLogo = imageLogo;
    this.layoutLoading = layoutLoading;
    this.container = container;
    this.progressLoading = progressLoading;
    this.progressLoadingSmall = progressLoadingSmall;
    this.textCopyright = textCopyright;
    this.textViewVersion = textViewVersion;
  }

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnTryConnect;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final ConstraintLayout layoutLoading;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeProgressBar progressLoading;

  @NonNull
  public final ItsMeProgressBar progressLoadingSmall;

  @NonNull
  public final ItsMeTextView textCopyright;

  @NonNull
  public final ItsMeTextView textViewVersion;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching. The root's layout_* attributes are therefore not
    // applied, and addView is never reached with a null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartBinding inflate(@NonNull LayoutInflater inflater,
                                     @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself, which bind needs. Attaching,
    // when requested, is done by the addView below, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      id = R.id.btnTryConnect;
      ItsMeButton btnTryConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnTryConnect == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imageLogoItsMeVertical;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      // The two progress bars are found from the root, not from layoutLoading, so they are matched
      // whether or not they sit inside it.
      id = R.id.layoutLoading;
      ConstraintLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout passes the first four lookups and then throws
      // ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.progressLoadingSmall;
      ItsMeProgressBar progressLoadingSmall = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadingSmall == null) {
        break missingId;
      }

      id = R.id.textCopyright;
      ItsMeTextView textCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textCopyright == null) {
        break missingId;
      }

      id = R.id.textViewVersion;
      ItsMeTextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      return new StartBinding((ConstraintLayout) rootView, btnTryConnect, fragmentContainer,
          imageLogo, layoutLoading, container, progressLoading, progressLoadingSmall,
          textCopyright, textViewVersion);
    }
    // The block exits at the first null, so the message names one id only. For example, if both
    // progressLoadingSmall and textCopyright are missing, progressLoadingSmall is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
