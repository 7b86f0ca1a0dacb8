/*
 * Declares the view-model component type, exposing Hilt's view-model map entry point through its
 * interfaces.
 */
package com.soldenix.common;

public abstract class ViewModelComponentBase implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
