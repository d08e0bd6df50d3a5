/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

public enum Status {
    OK, FAIL, BUS_NOT_CONNECTED, BUS_OBJ_ALREADY_EXISTS, DBUS_REQUEST_NAME_REPLY_EXISTS,
    JOIN_SESSION_REPLY_UNREACHABLE, JOIN_SESSION_REPLY_NO_SESSION, JOIN_SESSION_REPLY_REJECTED,
    ALLJOYN_LEAVESESSION_REPLY_NO_SESSION
}
