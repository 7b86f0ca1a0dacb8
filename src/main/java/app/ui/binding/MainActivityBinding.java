/*
 * Binds the top-level screen layout: a drawer layout, a content area and a toolbar, with the last
 * two each wrapped in a nested binding. inflate creates the tree from the main screen layout and
 * calls bind. bind checks the content area first, then the drawer, then the toolbar, building each
 * nested binding as soon as its view is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the content subtree; its views are reached through this object rather than
   * as fields of this class.
   */
  @NonNull
  public final NavigationScreenBinding contentContainer;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ToolbarBinding toolbarContainer;

  private MainActivityBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final NavigationScreenBinding contentContainer,
      @NonNull final DrawerLayout drawerLayout, @NonNull final ConstraintLayout mainContainer,
      @NonNull final ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.drawerLayout = drawerLayout;
    this.mainContainer = mainContainer;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.contentContainer;
      View contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }
      // Built before the drawer is looked up, so a failure inside NavigationScreenBinding.bind
      // surfaces ahead of a missing drawerLayout or toolbarContainer.
      NavigationScreenBinding binding_contentContainer = NavigationScreenBinding.bind(contentContainer);

      // The drawer is found by id as a descendant of the root, so it must be a DrawerLayout below
      // the root, or the lookup returns null or the assignment throws.
      id = R.id.drawerLayout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      // mainContainer is the cast root, so it is the same object getRoot returns. This cast comes
      // after the first two lookups, so a missing child there is reported before a wrongly typed
      // root.
      final ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      return new MainActivityBinding((ConstraintLayout) rootView, binding_contentContainer, drawerLayout, mainContainer, binding_toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
