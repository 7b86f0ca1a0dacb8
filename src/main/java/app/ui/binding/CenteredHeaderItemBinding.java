/*
 * Binds the list_item_header_centered layout, a ConstraintLayout holding a header text, two line
 * views and a toggle image. inflate produces the tree and hands it to bind, which checks the four
 * children by id in order. It stops with a NullPointerException naming the first one absent. The
 * root is exposed twice, through getRoot() and through layoutRoot, which point at the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class CenteredHeaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutRoot;

  /**
   * headerText uses the ItsMeTextView type, so the tv_header view must be of that type or a
   * subclass.
   */
  @NonNull
  public final ItsMeTextView headerText;

  @NonNull
  public final View lineLeft;

  @NonNull
  public final View lineRight;

  @NonNull
  public final ImageView viewToggle;

  private CenteredHeaderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutRoot, @NonNull ItsMeTextView headerText,
      @NonNull View lineLeft, @NonNull View lineRight, @NonNull ImageView viewToggle) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.headerText = headerText;
    this.lineLeft = lineLeft;
    this.lineRight = lineRight;
    this.viewToggle = viewToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CenteredHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root itself. Attaching is then done
    // by addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_header_centered, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CenteredHeaderItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      // layoutRoot is the root view itself rather than a child lookup, so it cannot be missing.
      // The cast throws ClassCastException if the layout root is not a ConstraintLayout, before
      // any child lookup runs.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      id = R.id.tv_header;
      ItsMeTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.v_line_left;
      View lineLeft = ViewBindings.findChildViewById(rootView, id);
      if (lineLeft == null) {
        break missingId;
      }

      id = R.id.v_line_right;
      View lineRight = ViewBindings.findChildViewById(rootView, id);
      if (lineRight == null) {
        break missingId;
      }

      id = R.id.viewToggle;
      ImageView viewToggle = ViewBindings.findChildViewById(rootView, id);
      if (viewToggle == null) {
        break missingId;
      }

      return new CenteredHeaderItemBinding((ConstraintLayout) rootView, layoutRoot, headerText,
          lineLeft, lineRight, viewToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
