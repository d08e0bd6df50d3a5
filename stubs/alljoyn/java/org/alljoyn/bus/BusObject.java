/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

/** Marks an object that can be registered at a path on a bus. */
public interface BusObject {
}
