/*
 * Binds the workstation_totp_view layout, a ConstraintLayout holding a progress bar and three text
 * views for a code, a description and a time. inflate creates the tree and passes it to bind,
 * which checks the four children by id in order. It throws a NullPointerException naming the first
 * absent one. The root is exposed both through getRoot() and through workstationTotpView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class WorkstationTotpViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names differ from the layout ids: progressBar is progressTotp, codeText is textTotpCode,
   * descriptionText is textTotpDescription and timeText is textTotpTime.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ItsMeTextView codeText;

  @NonNull
  public final ItsMeTextView descriptionText;

  @NonNull
  public final ItsMeTextView timeText;

  @NonNull
  public final ConstraintLayout workstationTotpView;

  private WorkstationTotpViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull ItsMeTextView codeText,
      @NonNull ItsMeTextView descriptionText, @NonNull ItsMeTextView timeText,
      @NonNull ConstraintLayout workstationTotpView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.codeText = codeText;
    this.descriptionText = descriptionText;
    this.timeText = timeText;
    this.workstationTotpView = workstationTotpView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkstationTotpViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root itself for bind. Attaching is done with addView
    // only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.workstation_totp_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkstationTotpViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.progressTotp;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textTotpCode;
      ItsMeTextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.textTotpDescription;
      ItsMeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.textTotpTime;
      ItsMeTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Taken from the root by cast after all lookups succeed, so a wrong root type surfaces as
      // ClassCastException only once every child was found.
      ConstraintLayout workstationTotpView = (ConstraintLayout) rootView;

      return new WorkstationTotpViewBinding((ConstraintLayout) rootView, progressBar, codeText,
          descriptionText, timeText, workstationTotpView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
