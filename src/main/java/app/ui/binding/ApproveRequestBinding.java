/*
 * Gives typed, non-null access to the views of an approval screen root: accept and decline image
 * buttons, four symbol buttons plus a deny label, a Lottie animation, a timer progress bar and
 * text, and a set of text fields and containers. Only bind is offered, so the caller must already
 * have inflated or found the root view and pass it in. bind checks each required child in a fixed
 * sequence, stops at the first absent one and throws with its resource name; otherwise it passes
 * all references to the private constructor. Nothing beyond those final references is kept, and
 * getRoot hands back the root they were found under.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;
import com.airbnb.lottie.LottieAnimationView;

import secureauth.android.token.R;

/**
 * Instances are immutable: every field is final and set once by the constructor.
 */
public final class ApproveRequestBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; layoutProcess refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First lookup in bind; if this child is absent, no other child is looked up and the message
   * names btn_accept.
   */
  @NonNull
  public final AppCompatImageButton btnAccept;

  @NonNull
  public final AppCompatImageButton btnDecline;

  /**
   * btnSymbol1 through btnSymbol4 are four separate lookups, each required, checked in numeric
   * order right after the decline button.
   */
  @NonNull
  public final AppCompatButton btnSymbol1;

  @NonNull
  public final AppCompatButton btnSymbol2;

  @NonNull
  public final AppCompatButton btnSymbol3;

  @NonNull
  public final AppCompatButton btnSymbol4;

  /**
   * Typed as ItsMeTextView, not as a button, even though it is checked alongside the symbol
   * buttons.
   */
  @NonNull
  public final ItsMeTextView btnSymbolDeny;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ConstraintLayout clWnmTag;

  @NonNull
  public final LottieAnimationView ivLottieAnimation;

  @NonNull
  public final AppCompatImageView ivMfaIcon;

  /**
   * A plain ImageView, unlike ivMfaIcon which is an AppCompatImageView; the declared type here
   * must fit the view in the layout.
   */
  @NonNull
  public final ImageView ivWnmTag;

  @NonNull
  public final ConstraintLayout layoutActionButtons;

  /**
   * Not a separate child: bind fills it with the root itself.
   */
  @NonNull
  public final ConstraintLayout layoutProcess;

  @NonNull
  public final ConstraintLayout layoutSymbolButtons;

  @NonNull
  public final ConstraintLayout layoutTextInfo;

  @NonNull
  public final LinearLayoutCompat linearTags;

  /**
   * Looked up after tv_timestamp in bind even though it is declared earlier here, so its absence
   * is only reported once every text view checked before it was found.
   */
  @NonNull
  public final ConstraintLayout passcodePickerView;

  @NonNull
  public final ItsMeTextView passcodeText;

  @NonNull
  public final ProgressBar pbTimer;

  @NonNull
  public final ItsMeTextView tvAccountName;

  @NonNull
  public final ItsMeTextView tvAuthenticateTo;

  @NonNull
  public final ItsMeTextView tvFocusText;

  @NonNull
  public final ItsMeTextView tvLocation;

  @NonNull
  public final ItsMeTextView tvMfaDescription;

  @NonNull
  public final ItsMeTextView tvMfaTitle;

  @NonNull
  public final ItsMeTextView tvMfaType;

  @NonNull
  public final ItsMeTextView tvStatus;

  @NonNull
  public final ItsMeTextView tvTimer;

  @NonNull
  public final ItsMeTextView tvTimestamp;

  @NonNull
  public final ItsMeTextView tvWnmTag;

  @NonNull
  public final View vDivider2;

  /**
   * Argument order must match the call at the end of bind exactly; since most parameters share a
   * type, a swap would still compile and tie the wrong view to a field.
   */
  private ApproveRequestBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatImageButton btnAccept,
      @NonNull final AppCompatImageButton btnDecline, @NonNull final AppCompatButton btnSymbol1,
      @NonNull final AppCompatButton btnSymbol2, @NonNull final AppCompatButton btnSymbol3,
      @NonNull final AppCompatButton btnSymbol4, @NonNull final ItsMeTextView btnSymbolDeny,
      @NonNull final ConstraintLayout clContainer, @NonNull final ConstraintLayout clWnmTag,
      @NonNull final LottieAnimationView ivLottieAnimation,
      @NonNull final AppCompatImageView ivMfaIcon, @NonNull final ImageView ivWnmTag,
      @NonNull final ConstraintLayout layoutActionButtons,
      @NonNull final ConstraintLayout layoutProcess,
      @NonNull final ConstraintLayout layoutSymbolButtons,
      @NonNull final ConstraintLayout layoutTextInfo, @NonNull final LinearLayoutCompat linearTags,
      @NonNull final ConstraintLayout passcodePickerView, @NonNull final ItsMeTextView passcodeText,
      @NonNull final ProgressBar pbTimer, @NonNull final ItsMeTextView tvAccountName,
      @NonNull final ItsMeTextView tvAuthenticateTo, @NonNull final ItsMeTextView tvFocusText,
      @NonNull final ItsMeTextView tvLocation, @NonNull final ItsMeTextView tvMfaDescription,
      @NonNull final ItsMeTextView tvMfaTitle, @NonNull final ItsMeTextView tvMfaType,
      @NonNull final ItsMeTextView tvStatus, @NonNull final ItsMeTextView tvTimer,
      @NonNull final ItsMeTextView tvTimestamp, @NonNull final ItsMeTextView tvWnmTag,
      @NonNull final View vDivider2) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.btnSymbol1 = btnSymbol1;
    this.btnSymbol2 = btnSymbol2;
    this.btnSymbol3 = btnSymbol3;
    this.btnSymbol4 = btnSymbol4;
    this.btnSymbolDeny = btnSymbolDeny;
    this.clContainer = clContainer;
    this.clWnmTag = clWnmTag;
    this.ivLottieAnimation = ivLottieAnimation;
    this.ivMfaIcon = ivMfaIcon;
    this.ivWnmTag = ivWnmTag;
    this.layoutActionButtons = layoutActionButtons;
    this.layoutProcess = layoutProcess;
    this.layoutSymbolButtons = layoutSymbolButtons;
    this.layoutTextInfo = layoutTextInfo;
    this.linearTags = linearTags;
    this.passcodePickerView = passcodePickerView;
    this.passcodeText = passcodeText;
    this.pbTimer = pbTimer;
    this.tvAccountName = tvAccountName;
    this.tvAuthenticateTo = tvAuthenticateTo;
    this.tvFocusText = tvFocusText;
    this.tvLocation = tvLocation;
    this.tvMfaDescription = tvMfaDescription;
    this.tvMfaTitle = tvMfaTitle;
    this.tvMfaType = tvMfaType;
    this.tvStatus = tvStatus;
    this.tvTimer = tvTimer;
    this.tvTimestamp = tvTimestamp;
    this.tvWnmTag = tvWnmTag;
    this.vDivider2 = vDivider2;
  }

  /**
   * Returns the same object as layoutProcess.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each findChildViewById result is assigned to a variable of its declared view type, which is
   * where the generic result is cast; a child whose class does not fit throws ClassCastException
   * instead of taking the missing-view path.
   */
  @NonNull
  public static ApproveRequestBinding bind(@NonNull final View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    // All lookups live inside this labeled block so one break can skip the successful return and
    // fall through to the shared throw below.
    missingId: {
      id = R.id.btn_accept;
      // A null result here, meaning no view below the root carries this id, is what triggers each
      // break.
      final AppCompatImageButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_decline;
      final AppCompatImageButton btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.btn_symbol_1;
      final AppCompatButton btnSymbol1 = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbol1 == null) {
        break missingId;
      }

      id = R.id.btn_symbol_2;
      final AppCompatButton btnSymbol2 = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbol2 == null) {
        break missingId;
      }

      id = R.id.btn_symbol_3;
      final AppCompatButton btnSymbol3 = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbol3 == null) {
        break missingId;
      }

      id = R.id.btn_symbol_4;
      final AppCompatButton btnSymbol4 = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbol4 == null) {
        break missingId;
      }

      id = R.id.btn_symbol_deny;
      final ItsMeTextView btnSymbolDeny = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbolDeny == null) {
        break missingId;
      }

      id = R.id.cl_container;
      final ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.cl_wnm_tag;
      final ConstraintLayout clWnmTag = ViewBindings.findChildViewById(rootView, id);
      if (clWnmTag == null) {
        break missingId;
      }

      id = R.id.iv_lottie_animation;
      final LottieAnimationView ivLottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (ivLottieAnimation == null) {
        break missingId;
      }

      id = R.id.iv_mfa_icon;
      final AppCompatImageView ivMfaIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMfaIcon == null) {
        break missingId;
      }

      id = R.id.iv_wnm_tag;
      final ImageView ivWnmTag = ViewBindings.findChildViewById(rootView, id);
      if (ivWnmTag == null) {
        break missingId;
      }

      id = R.id.layoutActionButtons;
      final ConstraintLayout layoutActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionButtons == null) {
        break missingId;
      }

      // The root is cast only after thirteen children were found, so a root that is not a
      // ConstraintLayout but also lacks an earlier child reports the missing child rather than the
      // cast failure.
      final ConstraintLayout layoutProcess = (ConstraintLayout) rootView;

      id = R.id.layoutSymbolButtons;
      final ConstraintLayout layoutSymbolButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutSymbolButtons == null) {
        break missingId;
      }

      id = R.id.layoutTextInfo;
      final ConstraintLayout layoutTextInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextInfo == null) {
        break missingId;
      }

      id = R.id.linearTags;
      final LinearLayoutCompat linearTags = ViewBindings.findChildViewById(rootView, id);
      if (linearTags == null) {
        break missingId;
      }

      id = R.id.pb_timer;
      final ProgressBar pbTimer = ViewBindings.findChildViewById(rootView, id);
      if (pbTimer == null) {
        break missingId;
      }

      id = R.id.tv_account_name;
      final ItsMeTextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      id = R.id.tv_authenticate_to;
      final ItsMeTextView tvAuthenticateTo = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthenticateTo == null) {
        break missingId;
      }

      id = R.id.tv_focus_text;
      final ItsMeTextView tvFocusText = ViewBindings.findChildViewById(rootView, id);
      if (tvFocusText == null) {
        break missingId;
      }

      id = R.id.tv_location;
      final ItsMeTextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_mfa_description;
      final ItsMeTextView tvMfaDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvMfaDescription == null) {
        break missingId;
      }

      id = R.id.tv_mfa_title;
      final ItsMeTextView tvMfaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMfaTitle == null) {
        break missingId;
      }

      id = R.id.tv_mfa_type;
      final ItsMeTextView tvMfaType = ViewBindings.findChildViewById(rootView, id);
      if (tvMfaType == null) {
        break missingId;
      }

      id = R.id.tv_status;
      final ItsMeTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      final ItsMeTextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      final ItsMeTextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      // passcode_picker_view and passcode_text come late in the sequence, after the timer and
      // timestamp views.
      id = R.id.passcode_picker_view;
      final ConstraintLayout passcodePickerView = ViewBindings.findChildViewById(rootView, id);
      if (passcodePickerView == null) {
        break missingId;
      }

      id = R.id.passcode_text;
      final ItsMeTextView passcodeText = ViewBindings.findChildViewById(rootView, id);
      if (passcodeText == null) {
        break missingId;
      }

      id = R.id.tv_wnm_tag;
      final ItsMeTextView tvWnmTag = ViewBindings.findChildViewById(rootView, id);
      if (tvWnmTag == null) {
        break missingId;
      }

      // Last check; reaching the return means all thirty-one id lookups succeeded.
      id = R.id.v_divider2;
      final View vDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider2 == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field; the earlier cast for layoutProcess
      // has already succeeded by now.
      return new ApproveRequestBinding((ConstraintLayout) rootView, btnAccept, btnDecline,
          btnSymbol1, btnSymbol2, btnSymbol3, btnSymbol4, btnSymbolDeny, clContainer, clWnmTag,
          ivLottieAnimation, ivMfaIcon, ivWnmTag, layoutActionButtons, layoutProcess,
          layoutSymbolButtons, layoutTextInfo, linearTags, passcodePickerView, passcodeText, pbTimer, tvAccountName, tvAuthenticateTo,
          tvFocusText, tvLocation, tvMfaDescription, tvMfaTitle, tvMfaType, tvStatus, tvTimer,
          tvTimestamp, tvWnmTag, vDivider2);
    }
    // Example: if every view up to tv_status is present but tv_timer is absent, id holds
    // R.id.tv_timer here and the message ends with a name of the form package:id/tv_timer.
    final String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so bind declares no checked exception and
    // callers need no try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
