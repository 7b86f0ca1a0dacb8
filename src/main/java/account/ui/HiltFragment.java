/*
 * Base fragment that builds a component-aware context wrapper and performs one-time member
 * injection of AccountFragment when attached. Both onAttach overloads build the wrapper and then
 * call inject. inject casts this fragment to GeneratedComponentManagerHolder and passes it to the
 * FragmentInjector from its generated component. getContext and the layout inflater hand out the
 * wrapper instead of the raw host context.
 */
package account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import com.soldenix.common.ui.BaseFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class HiltFragment extends BaseFragment {

  /**
   * Guards inject so that repeated attach calls inject only once.
   */
  private boolean injected = false;

  HiltFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  private ContextWrapper componentContext;
  private boolean usesApplicationContext;

  /**
   * Builds the wrapper only on the first call, so later calls keep the context from the first
   * attach.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // When this flag is true, getContext keeps returning the wrapper even after the fragment's
      // own context becomes null.
      usesApplicationContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Returns null once detached, unless the flag recorded in initializeComponentContext says to
    // keep returning the wrapper.
    if (super.getContext() == null && !usesApplicationContext) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((FragmentInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
          .inject((AccountFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater with a wrapper lets views inflated by this fragment see the fragment's
    // component context.
    return layoutInflater.cloneInContext(
        FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A second attach is allowed only if it comes from the same activity the existing wrapper was
    // created for.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
