package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.google.android.material.textfield.TextInputLayout;

import secureauth.android.token.R;

/**
 * Binds fragment_totp_edit: the title, account and key fields with their TextInputLayouts, plus
 * the save button, on a LinearLayout root.
 */
public final class FragmentTotpEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editAccount;

  @NonNull
  public final EditText editKey;

  @NonNull
  public final EditText editTitle;

  @NonNull
  public final TextInputLayout keyLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextInputLayout titleLayout;

  @NonNull
  public final TextInputLayout usernameLayout;

  private FragmentTotpEditBinding(
      @NonNull LinearLayout rootView,
      @NonNull EditText editAccount,
      @NonNull EditText editKey,
      @NonNull EditText editTitle,
      @NonNull TextInputLayout keyLayout,
      @NonNull Button saveButton,
      @NonNull TextInputLayout titleLayout,
      @NonNull TextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.editAccount = editAccount;
    this.editKey = editKey;
    this.editTitle = editTitle;
    this.keyLayout = keyLayout;
    this.saveButton = saveButton;
    this.titleLayout = titleLayout;
    this.usernameLayout = usernameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflation with no parent, so the root's layout params are not resolved against any
   * container.
   */
  @NonNull
  public static FragmentTotpEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTotpEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here; attaching happens only through addView below, after
    // inflation.
    View root = inflater.inflate(R.layout.fragment_totp_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTotpEditBinding bind(@NonNull View rootView) {
    int id;
    // Looks up the seven views in declaration order; id tracks the current one, so the message
    // names the first view missing.
    missingId: {
      id = R.id.editAccount;
      EditText editAccount = ViewBindings.findChildViewById(rootView, id);
      if (editAccount == null) {
        break missingId;
      }

      id = R.id.editKey;
      EditText editKey = ViewBindings.findChildViewById(rootView, id);
      if (editKey == null) {
        break missingId;
      }

      id = R.id.editTitle;
      EditText editTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTitle == null) {
        break missingId;
      }

      id = R.id.keyLayout;
      TextInputLayout keyLayout = ViewBindings.findChildViewById(rootView, id);
      if (keyLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      TextInputLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentTotpEditBinding((LinearLayout) rootView, editAccount, editKey, editTitle, keyLayout, saveButton, titleLayout, usernameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
