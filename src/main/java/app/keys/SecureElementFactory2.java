/*
 * Declares a MobileKeysFactory that also keeps a list of secure elements, exposes the active one,
 * accepts new elements and registers detectors for finding them.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.detector.SecureElementDetector;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import java.util.List;

public interface SecureElementFactory2 extends MobileKeysFactory {

    SecureElement getActiveSecureElement();

    void addSecureElement(SecureElement secureElement);

    List<SecureElement> getSecureElements();

    /**
     * Registers a SecureElementDetector.
     */
    void registerDetector(SecureElementDetector secureElementDetector);

}
