/*
 * Wraps the views of the list_item_application_loading layout in a typed holder. inflate builds
 * the view tree and hands it to bind, which finds six child views by id and wraps each one in a
 * CardViewBarBinding before calling the private constructor. Lookup stops at the first id not
 * found and throws a NullPointerException naming that id, so a holder is returned only when all
 * six parts are present. Every field is final and set once.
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

public final class ApplicationLoadingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the six slot fields holds the CardViewBarBinding made from one child view, numbered
   * after the ids layoutEmptyApplication1 to layoutEmptyApplication6.
   */
  @NonNull
  public final CardViewBarBinding layoutEmptyApplication1;

  @NonNull
  public final CardViewBarBinding layoutEmptyApplication2;

  @NonNull
  public final CardViewBarBinding layoutEmptyApplication3;

  @NonNull
  public final CardViewBarBinding layoutEmptyApplication4;

  @NonNull
  public final CardViewBarBinding layoutEmptyApplication5;

  @NonNull
  public final CardViewBarBinding layoutEmptyApplication6;

  private ApplicationLoadingItemBinding(@NonNull LinearLayout rootView,
      @NonNull CardViewBarBinding layoutEmptyApplication1,
      @NonNull CardViewBarBinding layoutEmptyApplication2,
      @NonNull CardViewBarBinding layoutEmptyApplication3,
      @NonNull CardViewBarBinding layoutEmptyApplication4,
      @NonNull CardViewBarBinding layoutEmptyApplication5,
      @NonNull CardViewBarBinding layoutEmptyApplication6) {
    this.rootView = rootView;
    this.layoutEmptyApplication1 = layoutEmptyApplication1;
    this.layoutEmptyApplication2 = layoutEmptyApplication2;
    this.layoutEmptyApplication3 = layoutEmptyApplication3;
    this.layoutEmptyApplication4 = layoutEmptyApplication4;
    this.layoutEmptyApplication5 = layoutEmptyApplication5;
    this.layoutEmptyApplication6 = layoutEmptyApplication6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplicationLoadingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout parameters and attachToRoot false, so it returns
    // the inflated root itself rather than parent. The root is added by hand when attachToParent
    // is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_application_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplicationLoadingItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below and skips
    // construction. Lookups run in slot order, so if slots 1 and 4 are both absent the error names
    // slot 1.
    missingId: {
      id = R.id.layoutEmptyApplication1;
      View layoutEmptyApplication1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyApplication1 == null) {
        break missingId;
      }
      CardViewBarBinding binding_layoutEmptyApplication1 = CardViewBarBinding.bind(layoutEmptyApplication1);

      id = R.id.layoutEmptyApplication2;
      View layoutEmptyApplication2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyApplication2 == null) {
        break missingId;
      }
      CardViewBarBinding binding_layoutEmptyApplication2 = CardViewBarBinding.bind(layoutEmptyApplication2);

      id = R.id.layoutEmptyApplication3;
      View layoutEmptyApplication3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyApplication3 == null) {
        break missingId;
      }
      CardViewBarBinding binding_layoutEmptyApplication3 = CardViewBarBinding.bind(layoutEmptyApplication3);

      id = R.id.layoutEmptyApplication4;
      View layoutEmptyApplication4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyApplication4 == null) {
        break missingId;
      }
      CardViewBarBinding binding_layoutEmptyApplication4 = CardViewBarBinding.bind(layoutEmptyApplication4);

      id = R.id.layoutEmptyApplication5;
      View layoutEmptyApplication5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyApplication5 == null) {
        break missingId;
      }
      CardViewBarBinding binding_layoutEmptyApplication5 = CardViewBarBinding.bind(layoutEmptyApplication5);

      id = R.id.layoutEmptyApplication6;
      View layoutEmptyApplication6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyApplication6 == null) {
        break missingId;
      }
      CardViewBarBinding binding_layoutEmptyApplication6 = CardViewBarBinding.bind(layoutEmptyApplication6);

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with a
      // ClassCastException.
      return new ApplicationLoadingItemBinding((LinearLayout) rootView,
          binding_layoutEmptyApplication1, binding_layoutEmptyApplication2,
          binding_layoutEmptyApplication3, binding_layoutEmptyApplication4,
          binding_layoutEmptyApplication5, binding_layoutEmptyApplication6);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
