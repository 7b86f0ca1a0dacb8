/*
 * Wraps an already inflated screen root in typed references to its child views, so callers can
 * reach them without repeated ID lookups. The static bind method is the only way to build an
 * instance. It finds six children by ID under the root, casts the root itself, and passes
 * everything to the private constructor, which only stores the references. There is no inflate
 * method, so the caller inflates the matching layout and hands its root to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class AccountListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnAddAccount;

  @NonNull
  public final ItsMeButton btnClose;

  /**
   * Not found by ID: bind fills it by casting the root, so it is the same object that getRoot()
   * returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout layoutNoData;

  @NonNull
  public final RecyclerView recyclerTotp;

  @NonNull
  public final ItsMeTextView text1;

  @NonNull
  public final ItsMeTextView text2;

  /**
   * Arguments are positional and several share a type, so swapping btnAddAccount and btnClose, or
   * text1 and text2, would still compile but wire the fields to the wrong views.
   */
  private AccountListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton btnAddAccount, @NonNull ItsMeButton btnClose,
      @NonNull LinearLayout layoutNoData, @NonNull RecyclerView recyclerTotp,
      @NonNull ItsMeTextView text1, @NonNull ItsMeTextView text2,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.btnAddAccount = btnAddAccount;
    this.btnClose = btnClose;
    this.layoutNoData = layoutNoData;
    this.recyclerTotp = recyclerTotp;
    this.text1 = text1;
    this.text2 = text2;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    // id always holds the ID currently being sought, so after a break it names the first missing
    // view. For example, if btnAddAccount is found but btnClose is not, id equals R.id.btnClose
    // when the error is built.
    missingId: {
      id = R.id.btnAddAccount;
      ItsMeButton btnAddAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAccount == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ItsMeButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.layoutNoData;
      LinearLayout layoutNoData = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoData == null) {
        break missingId;
      }

      id = R.id.recyclerTotp;
      RecyclerView recyclerTotp = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTotp == null) {
        break missingId;
      }

      id = R.id.text1;
      ItsMeTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      ItsMeTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      return new AccountListBinding((ConstraintLayout) rootView, btnAddAccount, btnClose,
          layoutNoData, recyclerTotp, text1, text2, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
