/*
 * Binds a pairing screen laid out in a ConstraintLayout, with a button, a server URL edit text, a
 * logo image and an instruction text. bind is the only factory; it looks up those four children by
 * id in order and throws a NullPointerException naming the first id it cannot find. Otherwise it
 * returns a holder whose main field and getRoot() are both the root view.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class PairUrlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnUrlPair;

  @NonNull
  public final ItsMeEditText etUrlServer;

  @NonNull
  public final AppCompatImageView imageLogoItsMe;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ItsMeTextView pairUrlInstructions;

  private PairUrlBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnUrlPair,
      @NonNull ItsMeEditText etUrlServer, @NonNull AppCompatImageView imageLogoItsMe,
      @NonNull ConstraintLayout main, @NonNull ItsMeTextView pairUrlInstructions) {
    this.rootView = rootView;
    this.btnUrlPair = btnUrlPair;
    this.etUrlServer = etUrlServer;
    this.imageLogoItsMe = imageLogoItsMe;
    this.main = main;
    this.pairUrlInstructions = pairUrlInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairUrlBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // The labelled block lets each null check leave early without nesting. The return is reached
    // only when all four lookups succeed.
    missingId: {
      id = R.id.btn_url_pair;
      ItsMeButton btnUrlPair = ViewBindings.findChildViewById(rootView, id);
      if (btnUrlPair == null) {
        break missingId;
      }

      id = R.id.et_url_server;
      ItsMeEditText etUrlServer = ViewBindings.findChildViewById(rootView, id);
      if (etUrlServer == null) {
        break missingId;
      }

      id = R.id.imageLogoItsMe;
      AppCompatImageView imageLogoItsMe = ViewBindings.findChildViewById(rootView, id);
      if (imageLogoItsMe == null) {
        break missingId;
      }

      // main is the root view cast, not a child lookup, so it adds no missing-id case. A root of
      // another type throws ClassCastException here, after the first three lookups but before the
      // last.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.pair_url_instructions;
      ItsMeTextView pairUrlInstructions = ViewBindings.findChildViewById(rootView, id);
      if (pairUrlInstructions == null) {
        break missingId;
      }

      // Both the rootView field and main receive the same ConstraintLayout.
      return new PairUrlBinding((ConstraintLayout) rootView, btnUrlPair, etUrlServer,
          imageLogoItsMe, main, pairUrlInstructions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
