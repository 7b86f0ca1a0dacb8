/*
 * Binds a ConstraintLayout-rooted screen with an enable button, an image, a RecyclerView, a
 * swipe-to-refresh view and four text views. Only bind is offered, so the caller must inflate the
 * layout and pass its root. The constructor stores the views bind found, and getRoot returns that
 * root. Unlike several sibling bindings, this one has no field aliasing the root: clEnableFido is
 * a separate child found by its own id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class EnableFidoBinding implements ViewBinding {
  /**
   * The constructor sits above the field declarations. Java allows this because each final field
   * only needs to be assigned once before the constructor ends, and each is assigned exactly once
   * here.
   */
  private EnableFidoBinding(@NonNull ConstraintLayout rootView,
                            @NonNull ItsMeButton btnEnableFido, @NonNull ConstraintLayout clEnableFido,
                            @NonNull ImageView ivFidoHome, @NonNull RecyclerView rvFido,
                            @NonNull SwipeRefreshLayout swipeRefresh,
                            @NonNull ItsMeTextView tvAcceptoTitle,
                            @NonNull ItsMeTextView tvEnableDescription,
                            @NonNull ItsMeTextView tvFidoDescription,
                            @NonNull ItsMeTextView tvFidoTitle) {
    this.rootView = rootView;
    this.btnEnableFido = btnEnableFido;
    this.clEnableFido = clEnableFido;
    this.ivFidoHome = ivFidoHome;
    this.rvFido = rvFido;
    this.swipeRefresh = swipeRefresh;
    this.tvAcceptoTitle = tvAcceptoTitle;
    this.tvEnableDescription = tvEnableDescription;
    this.tvFidoDescription = tvFidoDescription;
    this.tvFidoTitle = tvFidoTitle;
  }

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnEnableFido;

  @NonNull
  public final ConstraintLayout clEnableFido;

  @NonNull
  public final ImageView ivFidoHome;

  @NonNull
  public final RecyclerView rvFido;

  /**
   * Found by id like the other views, so bind does not depend on whether rvFido sits inside
   * swipeRefresh or beside it. Moving views between parents in the layout leaves this code
   * unaffected.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ItsMeTextView tvAcceptoTitle;

  @NonNull
  public final ItsMeTextView tvEnableDescription;

  @NonNull
  public final ItsMeTextView tvFidoDescription;

  @NonNull
  public final ItsMeTextView tvFidoTitle;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Views are matched purely by id, at any depth below the root. If an id occurs more than once in
   * the tree, the first match in child order is used. Checks run btn_enable_fido, cl_enable_fido,
   * iv_fido_home, rv_fido, swipe_refresh, then the four text ids. With several views missing, the
   * earliest in this order is the one named.
   */
  @NonNull
  public static EnableFidoBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      id = R.id.btn_enable_fido;
      ItsMeButton btnEnableFido = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableFido == null) {
        break missingId;
      }

      id = R.id.cl_enable_fido;
      ConstraintLayout clEnableFido = ViewBindings.findChildViewById(rootView, id);
      if (clEnableFido == null) {
        break missingId;
      }

      id = R.id.iv_fido_home;
      ImageView ivFidoHome = ViewBindings.findChildViewById(rootView, id);
      if (ivFidoHome == null) {
        break missingId;
      }

      id = R.id.rv_fido;
      RecyclerView rvFido = ViewBindings.findChildViewById(rootView, id);
      if (rvFido == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The id is tv_acceptto_title while the field is tvAcceptoTitle. Both spellings must be kept
      // as they are for the lookup and the public field to keep matching.
      id = R.id.tv_acceptto_title;
      ItsMeTextView tvAcceptoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAcceptoTitle == null) {
        break missingId;
      }

      id = R.id.tv_enable_description;
      ItsMeTextView tvEnableDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableDescription == null) {
        break missingId;
      }

      id = R.id.tv_fido_description;
      ItsMeTextView tvFidoDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFidoDescription == null) {
        break missingId;
      }

      id = R.id.tv_fido_title;
      ItsMeTextView tvFidoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFidoTitle == null) {
        break missingId;
      }

      // The cast of the root happens only after all nine lookups succeed. A root of another type
      // passes every id check and then throws ClassCastException here.
      return new EnableFidoBinding((ConstraintLayout) rootView, btnEnableFido, clEnableFido,
          ivFidoHome, rvFido, swipeRefresh, tvAcceptoTitle, tvEnableDescription, tvFidoDescription,
          tvFidoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
