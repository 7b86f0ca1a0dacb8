/*
 * Binds a workstation list item whose LinearLayout root holds two sections. layoutChild is wrapped
 * by WorkstationButtonsBinding and layoutGroup by WorkstationItemBinding2. inflate builds
 * R.layout.list_item_workstation and passes the root to bind. bind finds each section by id and
 * delegates to that holder's own bind, so the result is a holder of two nested holders.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class WorkstationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WorkstationButtonsBinding child;

  @NonNull
  public final WorkstationItemBinding2 group;

  private WorkstationItemBinding(@NonNull LinearLayout rootView,
      @NonNull WorkstationButtonsBinding child, @NonNull WorkstationItemBinding2 group) {
    this.rootView = rootView;
    this.child = child;
    this.group = group;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkstationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here. When attachToParent is true, parent must be
    // non-null for the add below.
    View root = inflater.inflate(R.layout.list_item_workstation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkstationItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.layoutChild;
      View child = ViewBindings.findChildViewById(rootView, id);
      if (child == null) {
        break missingId;
      }
      // Any exception from this nested bind escapes before layoutGroup is searched. That includes
      // its missing-view NullPointerException, or a ClassCastException if layoutChild is not a
      // ConstraintLayout.
      WorkstationButtonsBinding childBinding = WorkstationButtonsBinding.bind(child);

      id = R.id.layoutGroup;
      View group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }
      WorkstationItemBinding2 groupBinding = WorkstationItemBinding2.bind(group);

      return new WorkstationItemBinding((LinearLayout) rootView, childBinding, groupBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
