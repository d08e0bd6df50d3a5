package com.syvovio.alljoyn.simpleclient;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "org.alljoyn.bus.samples.simple.SignalsInterface")
public interface Interface_Signals  
{
	/**
     * sends an image path and its bytes
     *
     * @throws BusException
     */
    @BusMethod
    public void SendImage(String imagepath,byte[] imagebytes) throws BusException;
}
