/*
 * Binds the list_item_attachment layout, whose FrameLayout root holds an action image and a
 * screenshot button. inflate creates the tree, and bind checks both children by id before building
 * the holder; it throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class AttachmentItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView attachmentAction;

  @NonNull
  public final ImageButton screenshot;

  private AttachmentItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView attachmentAction, @NonNull ImageButton screenshot) {
    this.rootView = rootView;
    this.attachmentAction = attachmentAction;
    this.screenshot = screenshot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the inflated root. With attachToParent
    // true it is added to parent by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.ib_attachment_action;
      // The generic lookup casts to the declared type, so the view with this id must be an
      // ImageView or a subclass.
      ImageView attachmentAction = ViewBindings.findChildViewById(rootView, id);
      if (attachmentAction == null) {
        break missingId;
      }

      id = R.id.iv_screenshot;
      ImageButton screenshot = ViewBindings.findChildViewById(rootView, id);
      if (screenshot == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new AttachmentItemBinding((FrameLayout) rootView, attachmentAction, screenshot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
