/*
 * Binds a LinearLayout row to nine nested bindings, one for each included sub-layout. For N from 1
 * to 9, bind finds the view with ID layoutEmptyDeviceN, wraps it with CircleTitleBinding.bind and
 * keeps the result. Only after all nine succeed does it cast the root and call the private
 * constructor. inflate builds the tree from list_item_device_loading and then delegates to bind,
 * so both routes end in the same checks.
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

public final class ListItemDeviceLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each emptyDeviceN wraps the view with ID layoutEmptyDeviceN. The field drops the layout
   * prefix, so when editing the layout, search by the ID rather than the field name.
   */
  @NonNull
  public final CircleTitleBinding emptyDevice1;

  @NonNull
  public final CircleTitleBinding emptyDevice2;

  @NonNull
  public final CircleTitleBinding emptyDevice3;

  @NonNull
  public final CircleTitleBinding emptyDevice4;

  @NonNull
  public final CircleTitleBinding emptyDevice5;

  @NonNull
  public final CircleTitleBinding emptyDevice6;

  @NonNull
  public final CircleTitleBinding emptyDevice7;

  @NonNull
  public final CircleTitleBinding emptyDevice8;

  @NonNull
  public final CircleTitleBinding emptyDevice9;

  /**
   * All nine arguments share one type and are positional, so a reordered call still compiles but
   * maps the fields to the wrong sub-layouts.
   */
  private ListItemDeviceLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull CircleTitleBinding emptyDevice1, @NonNull CircleTitleBinding emptyDevice2,
      @NonNull CircleTitleBinding emptyDevice3, @NonNull CircleTitleBinding emptyDevice4,
      @NonNull CircleTitleBinding emptyDevice5, @NonNull CircleTitleBinding emptyDevice6,
      @NonNull CircleTitleBinding emptyDevice7, @NonNull CircleTitleBinding emptyDevice8,
      @NonNull CircleTitleBinding emptyDevice9) {
    this.rootView = rootView;
    this.emptyDevice1 = emptyDevice1;
    this.emptyDevice2 = emptyDevice2;
    this.emptyDevice3 = emptyDevice3;
    this.emptyDevice4 = emptyDevice4;
    this.emptyDevice5 = emptyDevice5;
    this.emptyDevice6 = emptyDevice6;
    this.emptyDevice7 = emptyDevice7;
    this.emptyDevice8 = emptyDevice8;
    this.emptyDevice9 = emptyDevice9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDeviceLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. With attach set to false the inflater returns
    // the new root, which is what bind must receive.
    View root = inflater.inflate(R.layout.list_item_device_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDeviceLoadingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.layoutEmptyDevice1;
      // Found as a plain View because only the nested binding below needs its inner children.
      View layoutEmptyDevice1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice1 == null) {
        break missingId;
      }
      // Each nested bind runs right after its own lookup, so sub-layouts are processed strictly
      // from 1 to 9, and anything a nested bind throws stops the remaining lookups.
      CircleTitleBinding emptyDevice1 = CircleTitleBinding.bind(layoutEmptyDevice1);

      id = R.id.layoutEmptyDevice2;
      View layoutEmptyDevice2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice2 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice2 = CircleTitleBinding.bind(layoutEmptyDevice2);

      id = R.id.layoutEmptyDevice3;
      View layoutEmptyDevice3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice3 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice3 = CircleTitleBinding.bind(layoutEmptyDevice3);

      id = R.id.layoutEmptyDevice4;
      View layoutEmptyDevice4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice4 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice4 = CircleTitleBinding.bind(layoutEmptyDevice4);

      id = R.id.layoutEmptyDevice5;
      View layoutEmptyDevice5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice5 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice5 = CircleTitleBinding.bind(layoutEmptyDevice5);

      id = R.id.layoutEmptyDevice6;
      View layoutEmptyDevice6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice6 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice6 = CircleTitleBinding.bind(layoutEmptyDevice6);

      id = R.id.layoutEmptyDevice7;
      View layoutEmptyDevice7 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice7 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice7 = CircleTitleBinding.bind(layoutEmptyDevice7);

      id = R.id.layoutEmptyDevice8;
      View layoutEmptyDevice8 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice8 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice8 = CircleTitleBinding.bind(layoutEmptyDevice8);

      id = R.id.layoutEmptyDevice9;
      View layoutEmptyDevice9 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDevice9 == null) {
        break missingId;
      }
      CircleTitleBinding emptyDevice9 = CircleTitleBinding.bind(layoutEmptyDevice9);

      // The root cast comes last, so a wrong root type is only detected after all nine sub-layouts
      // have been found and bound.
      return new ListItemDeviceLoadingBinding((LinearLayout) rootView, emptyDevice1, emptyDevice2,
          emptyDevice3, emptyDevice4, emptyDevice5, emptyDevice6, emptyDevice7, emptyDevice8,
          emptyDevice9);
    }
    // If layouts 1 to 4 exist and layoutEmptyDevice5 does not, id holds R.id.layoutEmptyDevice5 at
    // the break and the message names that entry; devices 6 to 9 are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
