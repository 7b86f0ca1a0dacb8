/*
 * Gives typed access to the views of the activity_account layout so callers reach them without
 * repeated lookups. The inflate overloads build the tree from that layout and hand its root to
 * bind. bind finds each required child by id and wraps the nested toolbar in its own binding. It
 * then returns a filled instance, or throws naming the first id it could not find. The root itself
 * is exposed twice, as getRoot and as contentLayout, so no lookup is made for it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class AccountActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ItsMeProgressBar progressLoading;

  @NonNull
  public final ToolbarBinding toolbar;

  private AccountActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout contentLayout,
      @NonNull ItsMeProgressBar progressLoading, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.contentLayout = contentLayout;
    this.progressLoading = progressLoading;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root has no container to resolve its layout_* attributes against, so
    // they are not applied, and the result is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so attaching happens only in the step below, while a non-null
    // parent still supplies layout params for the root. Passing attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block with id still set to the view just tried, so only
    // the first missing view is reported. The order of the lookups decides which one that is.
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root doubles as the content layout. The cast throws ClassCastException if bind is
      // given a view that is not a ConstraintLayout, and it runs only after fragmentContainer was
      // found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // toolbarContainer is the root of a nested layout, and its own bind checks that layout's
      // children. A missing child there throws from inside this call.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AccountActivityBinding((ConstraintLayout) rootView, fragmentContainer,
          contentLayout, progressLoading, binding_toolbar);
    }
    // Reached only through a break. Example: if fragmentContainer is found but progressLoading is
    // not, id is R.id.progressLoading and the message ends with that id's full resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
