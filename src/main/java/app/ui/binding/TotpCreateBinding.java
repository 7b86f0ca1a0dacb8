package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.LinearLayout;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Binds totp_create: a title, a description and the scanWithQrCode and enterManually buttons, on a
 * LinearLayout root.
 */
public final class TotpCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeTextView title;

  @NonNull
  public final ItsMeTextView description;

  @NonNull
  public final ItsMeButton scanWithQrCode;

  @NonNull
  public final ItsMeButton enterManually;

  private TotpCreateBinding(
      @NonNull LinearLayout rootView,
      @NonNull ItsMeTextView title,
      @NonNull ItsMeTextView description,
      @NonNull ItsMeButton scanWithQrCode,
      @NonNull ItsMeButton enterManually) {
    this.rootView = rootView;
    this.title = title;
    this.description = description;
    this.scanWithQrCode = scanWithQrCode;
    this.enterManually = enterManually;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflation with no parent; the root's layout params are not set from any container.
   */
  @NonNull
  public static TotpCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TotpCreateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.totp_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TotpCreateBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first absent view ends the block and is named in the
    // exception.
    missingId: {
      id = R.id.title;
      ItsMeTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      ItsMeTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.scanWithQrCode;
      ItsMeButton scanWithQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanWithQrCode == null) {
        break missingId;
      }

      id = R.id.enterManually;
      ItsMeButton enterManually = ViewBindings.findChildViewById(rootView, id);
      if (enterManually == null) {
        break missingId;
      }

      // Fails with ClassCastException unless the root is a LinearLayout.
      return new TotpCreateBinding((LinearLayout) rootView, title, description, scanWithQrCode, enterManually);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
