/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

/** Decides on joiners of a bound session port; by default nobody may join. */
public class SessionPortListener {
    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
        return false;
    }

    public void sessionJoined(short sessionPort, int id, String joiner) {
    }
}
