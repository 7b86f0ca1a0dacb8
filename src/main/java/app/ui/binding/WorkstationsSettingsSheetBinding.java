/*
 * Gives typed access to the bottom_sheet_workstations_settings layout: a LinearLayout root with a
 * title and two option texts, pin and unpair. inflate builds the sheet from that layout and passes
 * its root to bind. bind takes the root as container, then finds the three text views by id in
 * order. It throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class WorkstationsSettingsSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ItsMeTextView pinText;

  @NonNull
  public final ItsMeTextView titleText;

  @NonNull
  public final ItsMeTextView unpairText;

  private WorkstationsSettingsSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ItsMeTextView pinText,
      @NonNull ItsMeTextView titleText, @NonNull ItsMeTextView unpairText) {
    this.rootView = rootView;
    this.container = container;
    this.pinText = pinText;
    this.titleText = titleText;
    this.unpairText = unpairText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkstationsSettingsSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps attaching to the addView below, while a non-null parent still gives the root
    // layout params. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_workstations_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The caller must pass a LinearLayout root. Here the cast is the first step, so a wrong root
   * type throws ClassCastException before any child is looked up.
   */
  @NonNull
  public static WorkstationsSettingsSheetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Children are checked as tv_pin, tv_title, tv_unpair. A break leaves id at the failing one
    // and skips the rest.
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tv_pin;
      ItsMeTextView pinText = ViewBindings.findChildViewById(rootView, id);
      if (pinText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_unpair;
      ItsMeTextView unpairText = ViewBindings.findChildViewById(rootView, id);
      if (unpairText == null) {
        break missingId;
      }

      return new WorkstationsSettingsSheetBinding((LinearLayout) rootView, container, pinText,
          titleText, unpairText);
    }
    // Example: if tv_pin exists but tv_title does not, id is R.id.tv_title, the message ends with
    // its full resource name, and tv_unpair is not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
