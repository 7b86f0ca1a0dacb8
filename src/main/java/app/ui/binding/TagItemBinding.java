/*
 * Binds list_item_tag, a row with a ConstraintLayout root and one tag text view, via inflate or
 * bind; bind throws naming tv_tag when that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class TagItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeTextView tvTag;

  private TagItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ItsMeTextView tvTag) {
    this.rootView = rootView;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attachToRoot false returns the row root itself; addView below attaches it
    // only on request, and then parent must be non-null.
    final View root = inflater.inflate(R.layout.list_item_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagItemBinding bind(@NonNull final View rootView) {
    // Single lookup, so the missing-view throw sits inline instead of behind a labeled break.
    final int id = R.id.tv_tag;
    final ItsMeTextView tvTag = ViewBindings.findChildViewById(rootView, id);
    if (tvTag == null) {
      final String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a ConstraintLayout, or this cast throws ClassCastException.
    return new TagItemBinding((ConstraintLayout) rootView, tvTag);
  }
}
