/*
 * Gives typed access to a CardView whose two text children, a subtitle/date line and a title, are
 * located by id. It has no inflate method, so callers pass an already built tree to bind. bind
 * either returns a filled instance or throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class CardSubtitleTitleBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ItsMeTextView subtitleDateText;

  @NonNull
  public final ItsMeTextView titleText;

  private CardSubtitleTitleBinding(@NonNull CardView rootView,
      @NonNull ItsMeTextView subtitleDateText, @NonNull ItsMeTextView titleText) {
    this.rootView = rootView;
    this.subtitleDateText = subtitleDateText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * The root must be a CardView. The cast at the return runs only after both text views were
   * found, so a missing child is reported before a wrong root type.
   */
  @NonNull
  public static CardSubtitleTitleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // textSubtitleDate is checked before textTitle, so when both are absent the error names
    // textSubtitleDate.
    missingId: {
      id = R.id.textSubtitleDate;
      ItsMeTextView subtitleDateText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleDateText == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CardSubtitleTitleBinding((CardView) rootView, subtitleDateText, titleText);
    }
    // id still holds whichever lookup failed, and getResourceName turns it into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
