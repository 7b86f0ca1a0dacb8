package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Binding for fragment_totp. bind throws if any of these views is missing from the layout.
 */
public final class FragmentTotpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnAddAccount;

  @NonNull
  public final ItsMeButton btnClose;

  @NonNull
  public final LinearLayout layoutNoData;

  @NonNull
  public final RecyclerView recyclerTotp;

  @NonNull
  public final ItsMeTextView text1;

  @NonNull
  public final ItsMeTextView text2;

  @NonNull
  public final ConstraintLayout totpContainer;

  private FragmentTotpBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton btnAddAccount,
      @NonNull ItsMeButton btnClose,
      @NonNull LinearLayout layoutNoData,
      @NonNull RecyclerView recyclerTotp,
      @NonNull ItsMeTextView text1,
      @NonNull ItsMeTextView text2,
      @NonNull ConstraintLayout totpContainer) {
    this.rootView = rootView;
    this.btnAddAccount = btnAddAccount;
    this.btnClose = btnClose;
    this.layoutNoData = layoutNoData;
    this.recyclerTotp = recyclerTotp;
    this.text1 = text1;
    this.text2 = text2;
    this.totpContainer = totpContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTotpBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTotpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached and added by hand only when asked. Passing attachToParent
    // true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_totp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTotpBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id set to the view that was missing.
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

      id = R.id.totpContainer;
      ConstraintLayout totpContainer = ViewBindings.findChildViewById(rootView, id);
      if (totpContainer == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws.
      return new FragmentTotpBinding((ConstraintLayout) rootView, btnAddAccount, btnClose, layoutNoData, recyclerTotp, text1, text2, totpContainer);
    }
    // The error names only the first missing view, by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
