/*
 * Binds list_item_profile_strength, whose root holds two included layouts, by delegating each to
 * its own binding class. inflate builds the tree and passes it to bind. bind finds each include
 * root by id and binds it before moving on; if an include root is missing, the method throws with
 * that id's name.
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

public final class ProfileStrengthBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding for the view found under layoutChild, built by AddContactInfoBinding.bind.
   */
  @NonNull
  public final AddContactInfoBinding childItem;

  @NonNull
  public final DeviceProfileBinding groupItem;

  private ProfileStrengthBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AddContactInfoBinding childItem, @NonNull DeviceProfileBinding groupItem) {
    this.rootView = rootView;
    this.childItem = childItem;
    this.groupItem = groupItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileStrengthBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; parent must be non-null when
    // attachToParent is true.
    View view = inflater.inflate(R.layout.list_item_profile_strength, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ProfileStrengthBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing included layout.
    int id;
    missingId: {
      id = R.id.layoutChild;
      View _layoutChild = ViewBindings.findChildViewById(rootView, id);
      if (_layoutChild == null) {
        break missingId;
      }
      // Bound before layoutGroup is looked up, so this call runs even when the later include turns
      // out to be missing.
      AddContactInfoBinding _childItem = AddContactInfoBinding.bind(_layoutChild);

      id = R.id.layoutGroup;
      View _layoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (_layoutGroup == null) {
        break missingId;
      }
      DeviceProfileBinding _groupItem = DeviceProfileBinding.bind(_layoutGroup);

      return new ProfileStrengthBinding2((ConstraintLayout) rootView, _childItem, _groupItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
