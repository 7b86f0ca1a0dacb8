/*
 * Installs, creates and looks up applets by AID, and opens or closes sessions on them. It also
 * sets the status, resets and closes the manager.
 */
package app.keys;

import javacard.framework.AID;
import javacard.framework.Applet;

public interface AppletManager {

    /**
     * Personalization data is passed as a buffer with a short offset and a byte length, in Java
     * Card style.
     */
    AID installApplet(AID appletAid, AppletData applet, byte[] personalization, short bOffset, byte bLength);

    AID createApplet(AID appletAid, AppletData applet);
    Applet getApplet(AID appletAid);
    AID findAid(byte bytes[], short bOffset, byte bLength);

    AppletSession openSession(AppletParams params);
    AppletSession closeSession(AppletParams params);
    AppletSession openSessionFor(AID appletAid);

    void setStatus(byte status);
    void reset();
    void close();
}
