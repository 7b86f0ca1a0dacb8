/*
 * Binds a ConstraintLayout row made of two included sub-layouts, each exposed through its own
 * binding. inflate builds the tree from list_item_profile_strength_no_ws and calls bind. bind
 * finds layoutChild and then layoutGroup, and wraps them with AddContactInfoBinding and
 * ProfileCardBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class ListItemProfileStrengthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding rather than the raw view; the view with ID layoutChild is that
   * binding's root.
   */
  @NonNull
  public final AddContactInfoBinding layoutChild;

  @NonNull
  public final ProfileCardBinding layoutGroup;

  private ListItemProfileStrengthBinding(@NonNull ConstraintLayout rootView,
      @NonNull AddContactInfoBinding layoutChild, @NonNull ProfileCardBinding layoutGroup) {
    this.rootView = rootView;
    this.layoutChild = layoutChild;
    this.layoutGroup = layoutGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemProfileStrengthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_profile_strength_no_ws, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemProfileStrengthBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.layoutChild;
      View layoutChild = ViewBindings.findChildViewById(rootView, id);
      if (layoutChild == null) {
        break missingId;
      }
      // The local layoutChild is the raw view, so the nested binding takes the _binding suffix to
      // avoid a name clash. That binding is what the field stores.
      AddContactInfoBinding layoutChild_binding = AddContactInfoBinding.bind(layoutChild);

      id = R.id.layoutGroup;
      View layoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutGroup == null) {
        break missingId;
      }
      // Bound before the root cast, so a root that is not a ConstraintLayout is only caught after
      // both sub-layouts have been found.
      ProfileCardBinding layoutGroup_binding = ProfileCardBinding.bind(layoutGroup);

      return new ListItemProfileStrengthBinding((ConstraintLayout) rootView, layoutChild_binding,
          layoutGroup_binding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
