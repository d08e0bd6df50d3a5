package com.syvovio.alljoyn.simpleservice;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "org.alljoyn.bus.samples.simple.SimpleInterface")
public interface Interface_SimpleInterface
{
    /**
     * AllJoyn methods always throw a BusException in addition to 
     * any other exceptions declared by the method.
     *
     * @return a string 
     * @throws BusException
     */
    @BusMethod 
    public String GetHttpURL() throws BusException;
    
    
    /**
     * 检查是否有分享文件目录
     * @return 是否有回话成功与否
     * @throws BusException
     */
    @BusMethod(signature = "s")
    boolean GetCheckShareFile(String folderPath) throws BusException;
    
    /**
     * from the client ,to start get shareFileFolder dir
     * @param folderPath
     * @return
     */
    @BusMethod
	byte[] GetShareFileFolder(String folderPath) throws BusException;
    
    @BusMethod
	byte[] GetShareFileFolderRefresh(String folderPath) throws BusException;
    
    
    @BusMethod
	byte[] GetShareFileListInit() throws BusException;
    
    
    @BusMethod(signature = "ssi")
	void NotifyGetShareFileImage(String imagePath, String clientUUID,int maxIndex) throws BusException;
    
        
    @BusMethod
	boolean PushResourcesToDevice(byte[] pathlistbyte) throws BusException;
}
