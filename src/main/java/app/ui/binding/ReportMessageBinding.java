/*
 * Binds an already inflated form rooted in a LinearLayoutCompat to its continue button, message
 * field, screenshot list and two text views. bind looks them up by ID in field order and stops at
 * the first one missing; otherwise it casts the root and builds the instance. No inflate method is
 * provided, so the caller supplies an inflated root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class ReportMessageBinding implements ViewBinding {
  /**
   * Unlike several sibling bindings, this class has no container field that aliases the root.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ItsMeButton btContinue;

  @NonNull
  public final ItsMeEditText etMessage;

  @NonNull
  public final RecyclerView rvScreenshot;

  @NonNull
  public final ItsMeTextView tvAddPictureTitle;

  @NonNull
  public final ItsMeTextView tvMessageInputInstruction;

  /**
   * Two ItsMeTextView arguments sit next to each other, so swapping them compiles but mislabels
   * the fields.
   */
  private ReportMessageBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ItsMeButton btContinue, @NonNull ItsMeEditText etMessage,
      @NonNull RecyclerView rvScreenshot, @NonNull ItsMeTextView tvAddPictureTitle,
      @NonNull ItsMeTextView tvMessageInputInstruction) {
    this.rootView = rootView;
    this.btContinue = btContinue;
    this.etMessage = etMessage;
    this.rvScreenshot = rvScreenshot;
    this.tvAddPictureTitle = tvAddPictureTitle;
    this.tvMessageInputInstruction = tvMessageInputInstruction;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // Resource IDs here are snake_case while fields are camelCase, so btContinue maps to
      // R.id.bt_continue.
      id = R.id.bt_continue;
      ItsMeButton btContinue = ViewBindings.findChildViewById(rootView, id);
      if (btContinue == null) {
        break missingId;
      }

      id = R.id.et_message;
      ItsMeEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.rv_screenshot;
      RecyclerView rvScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (rvScreenshot == null) {
        break missingId;
      }

      id = R.id.tv_add_picture_title;
      ItsMeTextView tvAddPictureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPictureTitle == null) {
        break missingId;
      }

      id = R.id.tv_message_input_instruction;
      ItsMeTextView tvMessageInputInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageInputInstruction == null) {
        break missingId;
      }

      // The LinearLayoutCompat cast runs only after all five children are found.
      return new ReportMessageBinding((LinearLayoutCompat) rootView, btContinue, etMessage,
          rvScreenshot, tvAddPictureTitle, tvMessageInputInstruction);
    }
    // getResourceName gives the full package:type/entry form, so a missing et_message is reported
    // with its whole resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
