/*
 * Binds a ConstraintLayout view holding a lock image, a progress bar, two text views and two
 * content views. inflate creates the tree detached, optionally attaches it and passes it to bind.
 * bind resolves the six children and only then casts the root, which also serves as the container
 * field, before calling the private constructor. The first absent id stops the lookups and is
 * reported in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class TotpViewBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

/**
 * container and the root are the same object, both taken from rootView in bind.
 */
@NonNull
public final ConstraintLayout container;

@NonNull
public final ImageView ivLocked;

@NonNull
public final ProgressBar progressTotp;

@NonNull
public final ItsMeTextView textTotpCode;

@NonNull
public final ItsMeTextView textTotpTime;

@NonNull
public final View editableContent;

@NonNull
public final View readOnlyContent;

private TotpViewBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull ImageView ivLocked, @NonNull ProgressBar progressTotp,
      @NonNull ItsMeTextView textTotpCode, @NonNull ItsMeTextView textTotpTime,
      @NonNull View editableContent, @NonNull View readOnlyContent) {
    this.rootView = rootView;
    this.container = container;
    this.ivLocked = ivLocked;
    this.progressTotp = progressTotp;
    this.textTotpCode = textTotpCode;
    this.textTotpTime = textTotpTime;
    this.editableContent = editableContent;
    this.readOnlyContent = readOnlyContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TotpViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the layout's root rather than the parent; a
    // true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.totp_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TotpViewBinding bind(@NonNull View rootView) {
    // id always names the most recent lookup, so after a break it identifies the absent child for
    // the message below.
    int id;
    missingId: {
      // The children are looked up in field order, and the first one missing ends the lookup.
      id = R.id.ivLocked;
      ImageView ivLocked = ViewBindings.findChildViewById(rootView, id);
      if (ivLocked == null) {
        break missingId;
      }

      id = R.id.progressTotp;
      // A view under this id of another type throws ClassCastException at the assignment instead
      // of breaking to the missing-id path.
      ProgressBar progressTotp = ViewBindings.findChildViewById(rootView, id);
      if (progressTotp == null) {
        break missingId;
      }

      id = R.id.textTotpCode;
      ItsMeTextView textTotpCode = ViewBindings.findChildViewById(rootView, id);
      if (textTotpCode == null) {
        break missingId;
      }

      id = R.id.textTotpTime;
      ItsMeTextView textTotpTime = ViewBindings.findChildViewById(rootView, id);
      if (textTotpTime == null) {
        break missingId;
      }

      id = R.id.editableContent;
      View editableContent = ViewBindings.findChildViewById(rootView, id);
      if (editableContent == null) {
        break missingId;
      }

      id = R.id.readOnlyContent;
      View readOnlyContent = ViewBindings.findChildViewById(rootView, id);
      if (readOnlyContent == null) {
        break missingId;
      }

      // Unlike in the other bindings this cast comes last, so a root that is not a
      // ConstraintLayout is detected only once all six children were found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new TotpViewBinding((ConstraintLayout) rootView, container, ivLocked, progressTotp,
          textTotpCode, textTotpTime, editableContent, readOnlyContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
