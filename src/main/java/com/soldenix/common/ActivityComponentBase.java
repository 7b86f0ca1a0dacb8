package com.soldenix.common;

import com.soldenix.common.ui.ActivityInjector;
import com.soldenix.common.ui.notification.NotificationActivityComponent;
import com.soldenix.common.ui.pair.security.AuthBeforePairComponent;

/**
 * Activity component contract; ActivityComponentImpl below must implement every inject method
 * these interfaces declare.
 */
public abstract class ActivityComponentBase implements ActivityInjector, NotificationActivityComponent, AuthBeforePairComponent, uj.a_2, yj.a_2.a_3, dagger.hilt.android.internal.managers.f_2.a_2, bk.a_2 {
}
