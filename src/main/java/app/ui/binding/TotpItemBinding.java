/*
 * Gives typed access to one list row from list_item_totp: a CardView with delete and edit buttons,
 * two images, an inner layout, three text views and a totpView. inflate builds the row from the
 * layout and hands its root to bind. bind finds the nine children by id in a fixed order and
 * builds the instance only if all exist. Otherwise it throws naming the first missing id. The row
 * root is kept as given and returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.TotpView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class TotpItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageButton deleteButton;

  @NonNull
  public final ItsMeButton editAccountButton;

  @NonNull
  public final AppCompatImageView handlerImage;

  @NonNull
  public final AppCompatImageView osImage;

  /**
   * Inner layout found under layoutTotp, separate from the CardView root.
   */
  @NonNull
  public final ConstraintLayout totpLayout;

  @NonNull
  public final ItsMeTextView accountText;

  @NonNull
  public final ItsMeTextView titleText;

  /**
   * Found under totp_view; the tree must hold a view of the TotpView type at that id.
   */
  @NonNull
  public final TotpView totpView;

  @NonNull
  public final ItsMeTextView licenseNameText;

  private TotpItemBinding(@NonNull CardView rootView, @NonNull AppCompatImageButton deleteButton,
      @NonNull ItsMeButton editAccountButton, @NonNull AppCompatImageView handlerImage,
      @NonNull AppCompatImageView osImage, @NonNull ConstraintLayout totpLayout,
      @NonNull ItsMeTextView accountText, @NonNull ItsMeTextView titleText,
      @NonNull TotpView totpView, @NonNull ItsMeTextView licenseNameText) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.editAccountButton = editAccountButton;
    this.handlerImage = handlerImage;
    this.osImage = osImage;
    this.totpLayout = totpLayout;
    this.accountText = accountText;
    this.titleText = titleText;
    this.totpView = totpView;
    this.licenseNameText = licenseNameText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists. A RecyclerView row would typically pass its parent with
   * attachToParent false, since the list attaches rows itself.
   */
  @NonNull
  public static TotpItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false lets the row pick up layout params from the list while
    // attaching stays at the explicit addView. attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.list_item_totp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Check order: btnDelete, btnEditAccount, imageHandler, img_ws_os, layoutTotp, textAccount,
   * textTitle, totp_view, tv_license_name. The CardView cast happens only at the return, after all
   * nine succeed.
   */
  @NonNull
  public static TotpItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A null at any step breaks here with id naming that step, and later views are not searched.
    missingId: {
      id = R.id.btnDelete;
      AppCompatImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.btnEditAccount;
      ItsMeButton editAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (editAccountButton == null) {
        break missingId;
      }

      id = R.id.imageHandler;
      AppCompatImageView handlerImage = ViewBindings.findChildViewById(rootView, id);
      if (handlerImage == null) {
        break missingId;
      }

      id = R.id.img_ws_os;
      AppCompatImageView osImage = ViewBindings.findChildViewById(rootView, id);
      if (osImage == null) {
        break missingId;
      }

      id = R.id.layoutTotp;
      ConstraintLayout totpLayout = ViewBindings.findChildViewById(rootView, id);
      if (totpLayout == null) {
        break missingId;
      }

      id = R.id.textAccount;
      ItsMeTextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.totp_view;
      TotpView totpView = ViewBindings.findChildViewById(rootView, id);
      if (totpView == null) {
        break missingId;
      }

      id = R.id.tv_license_name;
      ItsMeTextView licenseNameText = ViewBindings.findChildViewById(rootView, id);
      if (licenseNameText == null) {
        break missingId;
      }

      return new TotpItemBinding((CardView) rootView, deleteButton, editAccountButton, handlerImage,
          osImage, totpLayout, accountText, titleText, totpView, licenseNameText);
    }
    // Example: if every view up to textTitle is found but totp_view is missing, the message ends
    // with the full resource name of R.id.totp_view and tv_license_name is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
