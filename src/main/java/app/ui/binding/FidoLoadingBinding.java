/*
 * Binds a LinearLayout list item holding two header views and six sub-layouts, each wrapped in its
 * own CircleImageBinding. inflate creates the tree detached, optionally attaches it and passes it
 * to bind. bind looks up the headers and then the six sub-layouts in numbered order, building each
 * nested binding right after its view is found. It constructs this binding only when all eight
 * lookups succeed, and the first absent id is reported in a NullPointerException.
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

import com.soldenix.common.ui.views.HeaderCenteredView;

import secureauth.android.token.R;

public final class FidoLoadingBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final HeaderCenteredView headerFidoPending;

@NonNull
public final HeaderCenteredView headerFidoRecent;

/**
 * The six layoutEmptyFido fields hold nested bindings rather than views, so callers reach those
 * children through the bindings.
 */
@NonNull
public final CircleImageBinding layoutEmptyFido1;

@NonNull
public final CircleImageBinding layoutEmptyFido2;

@NonNull
public final CircleImageBinding layoutEmptyFido3;

@NonNull
public final CircleImageBinding layoutEmptyFido4;

@NonNull
public final CircleImageBinding layoutEmptyFido5;

@NonNull
public final CircleImageBinding layoutEmptyFido6;

private FidoLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderCenteredView headerFidoPending,
      @NonNull HeaderCenteredView headerFidoRecent,
      @NonNull CircleImageBinding layoutEmptyFido1,
      @NonNull CircleImageBinding layoutEmptyFido2,
      @NonNull CircleImageBinding layoutEmptyFido3,
      @NonNull CircleImageBinding layoutEmptyFido4,
      @NonNull CircleImageBinding layoutEmptyFido5,
      @NonNull CircleImageBinding layoutEmptyFido6) {
    this.rootView = rootView;
    this.headerFidoPending = headerFidoPending;
    this.headerFidoRecent = headerFidoRecent;
    this.layoutEmptyFido1 = layoutEmptyFido1;
    this.layoutEmptyFido2 = layoutEmptyFido2;
    this.layoutEmptyFido3 = layoutEmptyFido3;
    this.layoutEmptyFido4 = layoutEmptyFido4;
    this.layoutEmptyFido5 = layoutEmptyFido5;
    this.layoutEmptyFido6 = layoutEmptyFido6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FidoLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item's own root; when attachToParent is true
    // the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.list_item_fido_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FidoLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_fido_pending;
      HeaderCenteredView headerFidoPending = ViewBindings.findChildViewById(rootView, id);
      if (headerFidoPending == null) {
        break missingId;
      }

      id = R.id.header_fido_recent;
      HeaderCenteredView headerFidoRecent = ViewBindings.findChildViewById(rootView, id);
      if (headerFidoRecent == null) {
        break missingId;
      }

      // Each sub-layout is first found as a plain View, and its binding is created only after the
      // null check.
      id = R.id.layoutEmptyFido1;
      View layoutEmptyFido1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyFido1 == null) {
        break missingId;
      }
      // The nested bind runs before the next lookup. If layoutEmptyFido4 is absent, the bindings
      // for 1 to 3 have already been built and are dropped when the exception is thrown.
      CircleImageBinding binding_layoutEmptyFido1 = CircleImageBinding.bind(layoutEmptyFido1);

      id = R.id.layoutEmptyFido2;
      View layoutEmptyFido2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyFido2 == null) {
        break missingId;
      }
      CircleImageBinding binding_layoutEmptyFido2 = CircleImageBinding.bind(layoutEmptyFido2);

      id = R.id.layoutEmptyFido3;
      View layoutEmptyFido3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyFido3 == null) {
        break missingId;
      }
      CircleImageBinding binding_layoutEmptyFido3 = CircleImageBinding.bind(layoutEmptyFido3);

      id = R.id.layoutEmptyFido4;
      View layoutEmptyFido4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyFido4 == null) {
        break missingId;
      }
      CircleImageBinding binding_layoutEmptyFido4 = CircleImageBinding.bind(layoutEmptyFido4);

      id = R.id.layoutEmptyFido5;
      View layoutEmptyFido5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyFido5 == null) {
        break missingId;
      }
      CircleImageBinding binding_layoutEmptyFido5 = CircleImageBinding.bind(layoutEmptyFido5);

      id = R.id.layoutEmptyFido6;
      View layoutEmptyFido6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyFido6 == null) {
        break missingId;
      }
      // After this step every lookup has succeeded, so the remaining code only casts the root to
      // LinearLayout and constructs the binding.
      CircleImageBinding binding_layoutEmptyFido6 = CircleImageBinding.bind(layoutEmptyFido6);

      return new FidoLoadingBinding((LinearLayout) rootView, headerFidoPending, headerFidoRecent,
          binding_layoutEmptyFido1, binding_layoutEmptyFido2, binding_layoutEmptyFido3,
          binding_layoutEmptyFido4, binding_layoutEmptyFido5, binding_layoutEmptyFido6);
    }
    // Example: with header_fido_recent absent, id still holds that id here and the message ends
    // with its resource name, such as ...:id/header_fido_recent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
