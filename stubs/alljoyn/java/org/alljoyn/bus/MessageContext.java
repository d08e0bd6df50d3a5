/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

/** Who sent the bus call being handled, and in which session. */
public class MessageContext {
    public String sender;
    public int sessionId;

    MessageContext(String sender, int sessionId) {
        this.sender = sender;
        this.sessionId = sessionId;
    }
}
