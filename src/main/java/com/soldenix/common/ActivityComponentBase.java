/*
 * Declares the activity-level component type: Hilt's activity component plus the app's activity
 * injector contracts and the entry points for view-model factories and fragment builders, with the
 * implementation left to a subclass.
 */
package com.soldenix.common;

import com.soldenix.common.ui.ActivityInjector;
import com.soldenix.common.ui.notification.NotificationActivityComponent;
import com.soldenix.common.ui.pair.security.AuthBeforePairComponent;

public abstract class ActivityComponentBase implements ActivityInjector, NotificationActivityComponent, AuthBeforePairComponent, dagger.hilt.android.components.ActivityComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
