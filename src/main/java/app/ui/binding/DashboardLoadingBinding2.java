/*
 * Binds list_item_dashboard_loading: one header view plus eleven included sub-layouts, each
 * wrapped in its own nested binding. inflate creates the tree and calls bind. bind finds each
 * include's root by id in a fixed order and hands that view to the include's own bind. The
 * constructor stores the results, so callers reach the sub-layouts' children through these nested
 * bindings without searching the tree themselves. A missing view anywhere in this sequence aborts
 * the whole bind.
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

public final class DashboardLoadingBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderCenteredView headerTransactions;

  /**
   * Bound from the view with id layoutEmptyProfileDashboard. The field name and the id differ, so
   * search by the id when editing the layout XML.
   */
  @NonNull
  public final ProfileSummaryBinding emptyProfileDashboard;

  @NonNull
  public final ProfileStrengthBinding emptyProfileNoDashboard;

  /**
   * All nine emptyTransaction fields share one binding type, each bound to its own root,
   * layoutEmptyTransaction1 through layoutEmptyTransaction9. A change to that item layout
   * therefore affects all nine slots at once.
   */
  @NonNull
  public final TagColorItemBinding emptyTransaction1;

  @NonNull
  public final TagColorItemBinding emptyTransaction2;

  @NonNull
  public final TagColorItemBinding emptyTransaction3;

  @NonNull
  public final TagColorItemBinding emptyTransaction4;

  @NonNull
  public final TagColorItemBinding emptyTransaction5;

  @NonNull
  public final TagColorItemBinding emptyTransaction6;

  @NonNull
  public final TagColorItemBinding emptyTransaction7;

  @NonNull
  public final TagColorItemBinding emptyTransaction8;

  @NonNull
  public final TagColorItemBinding emptyTransaction9;

  private DashboardLoadingBinding2(@NonNull LinearLayout rootView,
      @NonNull HeaderCenteredView headerTransactions,
      @NonNull ProfileSummaryBinding emptyProfileDashboard,
      @NonNull ProfileStrengthBinding emptyProfileNoDashboard,
      @NonNull TagColorItemBinding emptyTransaction1,
      @NonNull TagColorItemBinding emptyTransaction2,
      @NonNull TagColorItemBinding emptyTransaction3,
      @NonNull TagColorItemBinding emptyTransaction4,
      @NonNull TagColorItemBinding emptyTransaction5,
      @NonNull TagColorItemBinding emptyTransaction6,
      @NonNull TagColorItemBinding emptyTransaction7,
      @NonNull TagColorItemBinding emptyTransaction8,
      @NonNull TagColorItemBinding emptyTransaction9) {
    this.rootView = rootView;
    this.headerTransactions = headerTransactions;
    this.emptyProfileDashboard = emptyProfileDashboard;
    this.emptyProfileNoDashboard = emptyProfileNoDashboard;
    this.emptyTransaction1 = emptyTransaction1;
    this.emptyTransaction2 = emptyTransaction2;
    this.emptyTransaction3 = emptyTransaction3;
    this.emptyTransaction4 = emptyTransaction4;
    this.emptyTransaction5 = emptyTransaction5;
    this.emptyTransaction6 = emptyTransaction6;
    this.emptyTransaction7 = emptyTransaction7;
    this.emptyTransaction8 = emptyTransaction8;
    this.emptyTransaction9 = emptyTransaction9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardLoadingBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the returned view is the layout root and not the
    // parent. When attachToParent is true, the root is added by hand, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.list_item_dashboard_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardLoadingBinding2 bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      id = R.id.headerTransactions;
      HeaderCenteredView headerTransactions = ViewBindings.findChildViewById(rootView, id);
      if (headerTransactions == null) {
        break missingId;
      }

      id = R.id.layoutEmptyProfileDashboard;
      // An included layout is found as a plain View and only then wrapped. The null check must
      // come first because the nested bind is given a non-null root. Any exception thrown inside a
      // nested bind leaves this method directly and skips the missing-id report at the bottom.
      View layoutEmptyProfileDashboard = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyProfileDashboard == null) {
        break missingId;
      }
      ProfileSummaryBinding emptyProfileDashboard = ProfileSummaryBinding.bind(layoutEmptyProfileDashboard);

      id = R.id.layoutEmptyProfileNoDashboard;
      View layoutEmptyProfileNoDashboard = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyProfileNoDashboard == null) {
        break missingId;
      }
      ProfileStrengthBinding emptyProfileNoDashboard = ProfileStrengthBinding.bind(layoutEmptyProfileNoDashboard);

      // Lookups run in declaration order. For example, if layoutEmptyTransaction3 and
      // layoutEmptyTransaction7 are both absent, id still holds layoutEmptyTransaction3 when the
      // block exits, so only that name appears in the message.
      id = R.id.layoutEmptyTransaction1;
      View layoutEmptyTransaction1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction1 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction1 = TagColorItemBinding.bind(layoutEmptyTransaction1);

      id = R.id.layoutEmptyTransaction2;
      View layoutEmptyTransaction2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction2 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction2 = TagColorItemBinding.bind(layoutEmptyTransaction2);

      id = R.id.layoutEmptyTransaction3;
      View layoutEmptyTransaction3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction3 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction3 = TagColorItemBinding.bind(layoutEmptyTransaction3);

      id = R.id.layoutEmptyTransaction4;
      View layoutEmptyTransaction4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction4 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction4 = TagColorItemBinding.bind(layoutEmptyTransaction4);

      id = R.id.layoutEmptyTransaction5;
      View layoutEmptyTransaction5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction5 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction5 = TagColorItemBinding.bind(layoutEmptyTransaction5);

      id = R.id.layoutEmptyTransaction6;
      View layoutEmptyTransaction6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction6 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction6 = TagColorItemBinding.bind(layoutEmptyTransaction6);

      id = R.id.layoutEmptyTransaction7;
      View layoutEmptyTransaction7 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction7 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction7 = TagColorItemBinding.bind(layoutEmptyTransaction7);

      id = R.id.layoutEmptyTransaction8;
      View layoutEmptyTransaction8 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction8 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction8 = TagColorItemBinding.bind(layoutEmptyTransaction8);

      id = R.id.layoutEmptyTransaction9;
      View layoutEmptyTransaction9 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyTransaction9 == null) {
        break missingId;
      }
      TagColorItemBinding emptyTransaction9 = TagColorItemBinding.bind(layoutEmptyTransaction9);

      // The root is cast only here, after every lookup has passed. A root that is not a
      // LinearLayout gets through all eleven include checks and the header check, then fails with
      // ClassCastException.
      return new DashboardLoadingBinding2((LinearLayout) rootView, headerTransactions,
          emptyProfileDashboard, emptyProfileNoDashboard, emptyTransaction1, emptyTransaction2,
          emptyTransaction3, emptyTransaction4, emptyTransaction5, emptyTransaction6,
          emptyTransaction7, emptyTransaction8, emptyTransaction9);
    }
    // getResourceName turns the int id back into its package:type/entry form, such as
    // "<package>:id/headerTransactions". This makes the exception name the exact layout id that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
