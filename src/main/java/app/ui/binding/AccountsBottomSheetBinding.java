/*
 * Turns the bottom_sheet_account layout into typed references to its root, list and two text
 * views. inflate builds the tree and hands it to bind. bind looks up each required child in a
 * fixed order and either returns a filled binding or throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class AccountsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind casts the root once and passes it twice.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView rvAccounts;

  @NonNull
  public final ItsMeTextView tvSubtitle;

  @NonNull
  public final ItsMeTextView tvTitle;

  private AccountsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull RecyclerView rvAccounts,
      @NonNull ItsMeTextView tvSubtitle, @NonNull ItsMeTextView tvTitle) {
    this.rootView = rootView;
    this.container = container;
    this.rvAccounts = rvAccounts;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new layout root rather than parent, so bind
    // always receives the layout root; attaching is done by hand below.
    View root = inflater.inflate(R.layout.bottom_sheet_account, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountsBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.rv_accounts;
      RecyclerView rvAccounts = ViewBindings.findChildViewById(rootView, id);
      if (rvAccounts == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      ItsMeTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ItsMeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new AccountsBottomSheetBinding((LinearLayout) rootView, container, rvAccounts,
          tvSubtitle, tvTitle);
    }
    // id still holds the value set before the failed lookup: if rv_accounts is found but
    // tv_subtitle is not, the message names tv_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
