/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

public class SessionListener {
    public void sessionLost(int sessionId, int reason) {
    }

    public void sessionMemberAdded(int sessionId, String uniqueName) {
    }
}
