package com.soldenix.common;

/**
 * Contract for the component living across activity recreation.
 */
public abstract class ActivityRetainedComponentBase implements uj.b_2, dagger.hilt.android.internal.managers.a_2.a_3, dagger.hilt.android.internal.managers.b_2.d_2, bk.a_2 {
}
