/*
 * Builds a binding for a row layout whose LinearLayout root contains two sub-layouts. Each is
 * found by its container id and bound by its own binding class. The result exposes these nested
 * bindings as child and group rather than as raw views, and inflate reaches the same bind path
 * after optionally attaching the row to the parent.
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

public final class ListItemDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DescriptionItemBinding child;

  @NonNull
  public final DeviceGroupItemBinding group;

  private ListItemDeviceBinding(@NonNull LinearLayout rootView, @NonNull DescriptionItemBinding child,
      @NonNull DeviceGroupItemBinding group) {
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
  public static ListItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because the view is added with
    // parent.addView below.
    View root = inflater.inflate(R.layout.list_item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutChild;
      View layoutChild = ViewBindings.findChildViewById(rootView, id);
      if (layoutChild == null) {
        break missingId;
      }
      // The nested bind runs as soon as its container is found, before layoutGroup is checked. Any
      // exception from DescriptionItemBinding.bind therefore comes out of this call before a
      // missing layoutGroup could be reported.
      DescriptionItemBinding binding_child = DescriptionItemBinding.bind(layoutChild);

      id = R.id.layoutGroup;
      View layoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutGroup == null) {
        break missingId;
      }
      DeviceGroupItemBinding binding_group = DeviceGroupItemBinding.bind(layoutGroup);

      return new ListItemDeviceBinding((LinearLayout) rootView, binding_child, binding_group);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
