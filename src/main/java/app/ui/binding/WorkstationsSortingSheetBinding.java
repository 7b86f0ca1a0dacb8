/*
 * Gives typed access to the bottom_sheet_workstations_sorting layout: a LinearLayout root with a
 * title and three option texts for computer name, OS type and user name. inflate builds the sheet
 * and passes its root to bind. bind casts the root to serve as container, then looks up the four
 * text views by id. It returns an instance only if all exist and otherwise throws naming the first
 * missing id.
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

public final class WorkstationsSortingSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * Found under tv_computer_name. It shares no id with the settings sheet, though tv_title appears
   * in both layouts.
   */
  @NonNull
  public final ItsMeTextView computerNameText;

  @NonNull
  public final ItsMeTextView osTypeText;

  @NonNull
  public final ItsMeTextView titleText;

  @NonNull
  public final ItsMeTextView userNameText;

  private WorkstationsSortingSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ItsMeTextView computerNameText,
      @NonNull ItsMeTextView osTypeText, @NonNull ItsMeTextView titleText,
      @NonNull ItsMeTextView userNameText) {
    this.rootView = rootView;
    this.container = container;
    this.computerNameText = computerNameText;
    this.osTypeText = osTypeText;
    this.titleText = titleText;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkstationsSortingSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so the only attach is the explicit addView. attachToParent
    // true needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.bottom_sheet_workstations_sorting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout. The cast comes first, so a wrong type throws
   * ClassCastException before any lookup runs.
   */
  @NonNull
  public static WorkstationsSortingSheetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Check order is tv_computer_name, tv_os_type, tv_title, tv_user_name. When several are
    // missing, only the earliest in this order is reported.
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tv_computer_name;
      ItsMeTextView computerNameText = ViewBindings.findChildViewById(rootView, id);
      if (computerNameText == null) {
        break missingId;
      }

      id = R.id.tv_os_type;
      ItsMeTextView osTypeText = ViewBindings.findChildViewById(rootView, id);
      if (osTypeText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      ItsMeTextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      return new WorkstationsSortingSheetBinding((LinearLayout) rootView, container,
          computerNameText, osTypeText, titleText, userNameText);
    }
    // Example: with tv_computer_name and tv_os_type found but tv_title missing, id is
    // R.id.tv_title and the message ends with its full resource name; tv_user_name is never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
