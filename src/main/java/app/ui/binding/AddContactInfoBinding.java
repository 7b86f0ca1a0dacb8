/*
 * Wraps an already inflated layout whose root is a LinearLayout and exposes its four required
 * buttons as typed final fields. bind looks up each button by id in a fixed order and builds the
 * instance only when all four are present; otherwise it throws, naming the first id it could not
 * find. There is no inflate method, so the caller inflates the layout before binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;

import secureauth.android.token.R;

public final class AddContactInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItsMeButton btnAddAdditionalEmails;

  @NonNull
  public final ItsMeButton btnAddPhoneNumber;

  @NonNull
  public final ItsMeButton btnAddPrimaryEmail;

  @NonNull
  public final ItsMeButton btnAddQuestion;

  private AddContactInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ItsMeButton btnAddAdditionalEmails, @NonNull ItsMeButton btnAddPhoneNumber,
      @NonNull ItsMeButton btnAddPrimaryEmail, @NonNull ItsMeButton btnAddQuestion) {
    this.rootView = rootView;
    this.btnAddAdditionalEmails = btnAddAdditionalEmails;
    this.btnAddPhoneNumber = btnAddPhoneNumber;
    this.btnAddPrimaryEmail = btnAddPrimaryEmail;
    this.btnAddQuestion = btnAddQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddContactInfoBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so whichever break fires, it still holds the id of the lookup
    // that failed.
    int id;
    missingId: {
      id = R.id.btnAddAdditionalEmails;
      ItsMeButton btnAddAdditionalEmails = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAdditionalEmails == null) {
        break missingId;
      }

      id = R.id.btnAddPhoneNumber;
      ItsMeButton btnAddPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhoneNumber == null) {
        break missingId;
      }

      id = R.id.btnAddPrimaryEmail;
      ItsMeButton btnAddPrimaryEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPrimaryEmail == null) {
        break missingId;
      }

      id = R.id.btnAddQuestion;
      ItsMeButton btnAddQuestion = ViewBindings.findChildViewById(rootView, id);
      if (btnAddQuestion == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups succeed, so a root that is not a
      // LinearLayout throws ClassCastException instead of the missing-view error.
      return new AddContactInfoBinding((LinearLayout) rootView, btnAddAdditionalEmails,
          btnAddPhoneNumber, btnAddPrimaryEmail, btnAddQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // This point is reached only through a break; getResourceName turns the numeric id into a name
    // of the form package:id/entry for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
