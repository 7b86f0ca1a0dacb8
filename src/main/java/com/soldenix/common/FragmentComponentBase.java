/*
 * Declares the fragment-level component type, joining the injector contracts of the pairing, QR
 * code, account and transaction fragments with Hilt's fragment component and view-model factory
 * entry point.
 */
package com.soldenix.common;

import com.soldenix.common.ui.FragmentInjector;
import com.soldenix.common.ui.pair.PairActivityComponent;

public abstract class FragmentComponentBase implements FragmentInjector, account.ui.FragmentInjector, PairActivityComponent, com.soldenix.common.ui.pair.PairFragmentComponent, com.soldenix.common.ui.pair.PairWebViewComponent, com.soldenix.common.ui.qrcode.SmartQRCodeComponent, com.soldenix.common.ui.transaction.TransactionDetailInjector, dagger.hilt.android.components.FragmentComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
