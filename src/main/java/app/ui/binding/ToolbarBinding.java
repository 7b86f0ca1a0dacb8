package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Binding for the included toolbar layout: an app bar holding the toolbar with its title and
 * subtitle.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ItsMeTextView toolbarSubtitle;

  @NonNull
  public final ItsMeTextView toolbarTitle;

  private ToolbarBinding(@NonNull final AppBarLayout rootView, @NonNull final MaterialToolbar toolbar,
      @NonNull final ItsMeTextView toolbarSubtitle, @NonNull final ItsMeTextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  /**
   * Detached toolbar with no parent; the caller adds it to a container itself.
   */
  @NonNull
  public static ToolbarBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also used on the included toolbar of fragment_profile, so rootView can be an include's root
   * rather than a freshly inflated one.
   */
  @NonNull
  public static ToolbarBinding bind(@NonNull final View rootView) {
    int id;
    // Checks toolbar, subtitle and title in that order and reports only the first one missing.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarSubtitle;
      ItsMeTextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      ItsMeTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root must be an AppBarLayout or this cast throws ClassCastException.
      return new ToolbarBinding((AppBarLayout) rootView, toolbar, toolbarSubtitle, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
