/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

public class BusException extends Exception {
    public BusException(String message) {
        super(message);
    }

    public BusException(String message, Throwable cause) {
        super(message, cause);
    }
}
