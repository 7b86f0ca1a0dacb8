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

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView textCopyright;

  @NonNull
  public final ItsMeTextView textViewVersion;

  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageLogo,
      @NonNull ConstraintLayout container, @NonNull ItsMeTextView textCopyright,
      @NonNull ItsMeTextView textViewVersion) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.container = container;
    this.textCopyright = textCopyright;
    this.textViewVersion = textViewVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's own
    // layout_* attributes are not applied. Passing false also keeps the three-argument method from
    // calling addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      // The id is imageLogoItsMeVertical while the field is imageLogo, so editing the logo in the
      // layout means keeping that id.
      id = R.id.imageLogoItsMeVertical;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      // The cast comes after the logo check, so a missing logo is reported before a wrong root
      // type. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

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

      return new SplashBinding((ConstraintLayout) rootView, imageLogo, container, textCopyright,
          textViewVersion);
    }
    // The message names the first missing id in full resource form, such as
    // "<package>:id/textViewVersion".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
