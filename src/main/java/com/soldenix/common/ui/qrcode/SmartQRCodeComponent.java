/*
 * Component contract whose single method fills a SmartQRCodeFragment's injected fields.
 */
package com.soldenix.common.ui.qrcode;

public interface SmartQRCodeComponent {
  void inject(SmartQRCodeFragment smartQRCodeFragment);
}
