package com.soldenix.common.ui;

/**
 * Hilt component contract that performs member injection into a BaseFragment.
 */
public interface FragmentInjector {
    void inject(BaseFragment fragment);
}
