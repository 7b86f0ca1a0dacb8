/*
 * Binds a bottom sheet layout whose LinearLayout root holds a title, a subtitle and two action
 * texts, reachable through inflate or bind. inflate ends in bind, which checks the four text
 * children in order and throws naming the first absent id; the root itself fills the container
 * field.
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

public final class WasNotMeSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, assigned from the root in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ItsMeTextView textBlock;

  @NonNull
  public final ItsMeTextView textDeny;

  @NonNull
  public final ItsMeTextView tvSubtitle;

  @NonNull
  public final ItsMeTextView tvTitle;

  private WasNotMeSheetBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout container, @NonNull final ItsMeTextView textBlock,
      @NonNull final ItsMeTextView textDeny, @NonNull final ItsMeTextView tvSubtitle,
      @NonNull final ItsMeTextView tvTitle) {
    this.rootView = rootView;
    this.container = container;
    this.textBlock = textBlock;
    this.textDeny = textDeny;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WasNotMeSheetBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // false keeps the sheet root as the returned view, attaching it only if requested below, which
    // then needs a non-null parent.
    final View root = inflater.inflate(R.layout.bottom_sheet_was_not_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WasNotMeSheetBinding bind(@NonNull final View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // The cast comes before any id is set and contains no break, so id is definitely assigned at
      // every break below, and a root that is not a LinearLayout throws ClassCastException before
      // any child is checked.
      final LinearLayout container = (LinearLayout) rootView;

      id = R.id.textBlock;
      final ItsMeTextView textBlock = ViewBindings.findChildViewById(rootView, id);
      if (textBlock == null) {
        break missingId;
      }

      id = R.id.textDeny;
      final ItsMeTextView textDeny = ViewBindings.findChildViewById(rootView, id);
      if (textDeny == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      final ItsMeTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      final ItsMeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new WasNotMeSheetBinding((LinearLayout) rootView, container, textBlock, textDeny,
          tvSubtitle, tvTitle);
    }
    // Example: if textBlock and textDeny exist but tv_subtitle does not, id holds R.id.tv_subtitle
    // and the message ends with a name of the form package:id/tv_subtitle.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
