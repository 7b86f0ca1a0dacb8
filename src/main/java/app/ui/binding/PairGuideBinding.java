/*
 * Binds an already inflated ConstraintLayout screen to its pager, page indicator, button area and
 * pair button. bind finds btnPairDevice, circleIndicator, layoutButtons and viewPagerGuide by ID,
 * casts the root so it also serves as container, and passes everything to the private constructor.
 * There is no inflate method, so the caller inflates the layout first.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import me.relex.circleindicator.CircleIndicator3;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class PairGuideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnPairDevice;

  @NonNull
  public final CircleIndicator3 circleIndicator;

  /**
   * The root itself, not a child found by ID.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * A child ConstraintLayout found by ID, distinct from the root-level container above.
   */
  @NonNull
  public final ConstraintLayout layoutButtons;

  @NonNull
  public final ViewPager2 viewPagerGuide;

  private PairGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnPairDevice, @NonNull CircleIndicator3 circleIndicator,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout layoutButtons,
      @NonNull ViewPager2 viewPagerGuide) {
    this.rootView = rootView;
    this.btnPairDevice = btnPairDevice;
    this.circleIndicator = circleIndicator;
    this.container = container;
    this.layoutButtons = layoutButtons;
    this.viewPagerGuide = viewPagerGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairGuideBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.btnPairDevice;
      MaterialButton btnPairDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnPairDevice == null) {
        break missingId;
      }

      id = R.id.circleIndicator;
      CircleIndicator3 circleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (circleIndicator == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      ConstraintLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      // This cast sits between lookups. With a wrong root type it throws ClassCastException after
      // three children are found and before viewPagerGuide is searched, so no missing-view error
      // can follow.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.viewPagerGuide;
      ViewPager2 viewPagerGuide = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerGuide == null) {
        break missingId;
      }

      return new PairGuideBinding((ConstraintLayout) rootView, btnPairDevice, circleIndicator,
          container, layoutButtons, viewPagerGuide);
    }
    // If only viewPagerGuide is absent, id is R.id.viewPagerGuide here and the message carries
    // that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
