package com.soldenix.common;

/**
 * Root application component contract, implemented by AppComponentImpl.
 */
public abstract class AppComponentBase implements ApplicationInjector, vj.a_2.a_3, dagger.hilt.android.internal.managers.b_2.b_3, dagger.hilt.android.internal.managers.g_2.a_2, bk.a_2 {
}
