/*
 * Binds a list item layout made of six repeated rows and two header views, with each row an
 * included subtree wrapped in its own EmptyWorkstationItemBinding. inflate builds the tree from
 * the list item layout and passes the root to bind. bind finds each row container by id and
 * immediately binds its contents, then finds the two headers. A failure anywhere, including inside
 * a row, stops the whole bind with an exception.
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

/**
 * All eight public fields are non-null after a successful bind. The six row fields are bindings,
 * so row views are reached as layoutEmptyWorkstation1.imageCircle and so on, rather than as direct
 * fields.
 */
public final class WorkstationLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyWorkstationItemBinding layoutEmptyWorkstation1;

  @NonNull
  public final EmptyWorkstationItemBinding layoutEmptyWorkstation2;

  @NonNull
  public final EmptyWorkstationItemBinding layoutEmptyWorkstation3;

  @NonNull
  public final EmptyWorkstationItemBinding layoutEmptyWorkstation4;

  @NonNull
  public final EmptyWorkstationItemBinding layoutEmptyWorkstation5;

  @NonNull
  public final EmptyWorkstationItemBinding layoutEmptyWorkstation6;

  /**
   * The two headers share one view type and differ only in the id bind finds them under.
   */
  @NonNull
  public final HeaderCenteredView layoutLoggedInHeader;

  @NonNull
  public final HeaderCenteredView layoutLoggedOutHeader;

  private WorkstationLoadingBinding(@NonNull final LinearLayout rootView,
      @NonNull final EmptyWorkstationItemBinding layoutEmptyWorkstation1,
      @NonNull final EmptyWorkstationItemBinding layoutEmptyWorkstation2,
      @NonNull final EmptyWorkstationItemBinding layoutEmptyWorkstation3,
      @NonNull final EmptyWorkstationItemBinding layoutEmptyWorkstation4,
      @NonNull final EmptyWorkstationItemBinding layoutEmptyWorkstation5,
      @NonNull final EmptyWorkstationItemBinding layoutEmptyWorkstation6,
      @NonNull final HeaderCenteredView layoutLoggedInHeader,
      @NonNull final HeaderCenteredView layoutLoggedOutHeader) {
    this.rootView = rootView;
    this.layoutEmptyWorkstation1 = layoutEmptyWorkstation1;
    this.layoutEmptyWorkstation2 = layoutEmptyWorkstation2;
    this.layoutEmptyWorkstation3 = layoutEmptyWorkstation3;
    this.layoutEmptyWorkstation4 = layoutEmptyWorkstation4;
    this.layoutEmptyWorkstation5 = layoutEmptyWorkstation5;
    this.layoutEmptyWorkstation6 = layoutEmptyWorkstation6;
    this.layoutLoggedInHeader = layoutLoggedInHeader;
    this.layoutLoggedOutHeader = layoutLoggedOutHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkstationLoadingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates detached so that the returned root is the item's own LinearLayout, which bind
    // casts; a true attachToParent then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.list_item_workstation_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkstationLoadingBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each row is found by its own id and then handed to EmptyWorkstationItemBinding.bind, which
      // looks up imageCircle, viewRight and viewTitle inside it. If row 3 lacks viewRight, rows 1
      // and 2 bind, then that nested bind throws its own exception naming viewRight, and this
      // method's id-based message is never built.
      id = R.id.layoutEmptyWorkstation1;
      View layoutEmptyWorkstation1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWorkstation1 == null) {
        break missingId;
      }
      // The row bindings are created in order from one to six, each before the next row is looked
      // up, so an error in an early row hides problems in later ones.
      EmptyWorkstationItemBinding binding_layoutEmptyWorkstation1 = EmptyWorkstationItemBinding.bind(layoutEmptyWorkstation1);

      id = R.id.layoutEmptyWorkstation2;
      View layoutEmptyWorkstation2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWorkstation2 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_layoutEmptyWorkstation2 = EmptyWorkstationItemBinding.bind(layoutEmptyWorkstation2);

      id = R.id.layoutEmptyWorkstation3;
      View layoutEmptyWorkstation3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWorkstation3 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_layoutEmptyWorkstation3 = EmptyWorkstationItemBinding.bind(layoutEmptyWorkstation3);

      id = R.id.layoutEmptyWorkstation4;
      View layoutEmptyWorkstation4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWorkstation4 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_layoutEmptyWorkstation4 = EmptyWorkstationItemBinding.bind(layoutEmptyWorkstation4);

      id = R.id.layoutEmptyWorkstation5;
      View layoutEmptyWorkstation5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWorkstation5 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_layoutEmptyWorkstation5 = EmptyWorkstationItemBinding.bind(layoutEmptyWorkstation5);

      id = R.id.layoutEmptyWorkstation6;
      View layoutEmptyWorkstation6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWorkstation6 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_layoutEmptyWorkstation6 = EmptyWorkstationItemBinding.bind(layoutEmptyWorkstation6);

      // Headers are checked only after all six rows have bound successfully.
      id = R.id.layoutLoggedInHeader;
      HeaderCenteredView layoutLoggedInHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoggedInHeader == null) {
        break missingId;
      }

      id = R.id.layoutLoggedOutHeader;
      HeaderCenteredView layoutLoggedOutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoggedOutHeader == null) {
        break missingId;
      }

      // The root is cast last, after every lookup, so a root that is not a LinearLayout fails here
      // with ClassCastException.
      return new WorkstationLoadingBinding((LinearLayout) rootView,
          binding_layoutEmptyWorkstation1, binding_layoutEmptyWorkstation2,
          binding_layoutEmptyWorkstation3, binding_layoutEmptyWorkstation4,
          binding_layoutEmptyWorkstation5, binding_layoutEmptyWorkstation6, layoutLoggedInHeader,
          layoutLoggedOutHeader);
    }
    // Only a null lookup of one of the eight ids searched directly here reaches this line;
    // failures inside a row's bind throw from that call instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
