/*
 * Runs an AllJoyn client on the looper passed to the constructor. It discovers peers advertising
 * names under SERVICE_NAME, joins a session with one of them, and fetches shared-folder listings,
 * the remote HTTP URL and images through a proxy interface. Work arrives as Messages carrying the
 * public what codes. Results go to the UI as private codes posted to mHandler, which forwards them
 * to the callbacks installed by the setters. Discovered peers live in the static List_DeviceInfo,
 * which the bus-listener callbacks change under rwl's write lock. CONNECT must run before
 * JOIN_SESSION, and the GET_* codes need a successful JOIN_SESSION because they call
 * mSimpleInterface; DISCONNECT quits the looper.
 */
package com.syvovio.alljoyn.simpleclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvovio.alljoyn.simpleservice.FC_GetDeviceInfo;
import com.syvovio.alljoyn.simpleservice.Interface_SimpleInterface;
import com.syvovio.synergystorage.javadata.JavaControl;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.zaltenix.corestorage.CacheHelpBitmap;
import com.zaltenix.corestorage.CacheHelpDeviceData;
import com.zaltenix.corestorage.CoreUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;
import org.alljoyn.bus.annotation.BusMethod;

public class ClientBusHandler extends Handler {
    /*
     * Name used as the well-known name and the advertised name.
     */
    private static final String SERVICE_NAME = "synergystorage.server";

    /*
     * Messages handled by this handler.
     */
    public static final int CONNECT = 1;
    /**
     * JOIN_SESSION expects a DeviceInfo in obj and the transport mask in arg1; the GET_* codes
     * that follow call mSimpleInterface, which only a successful JOIN_SESSION assigns.
     */
    public static final int JOIN_SESSION = 2;
    public static final int DISCONNECT = 3;
    public static final int TESTPING = 4;
    public static final int DIS_SESSION = 5;
    public static final int GET_SHAREFILE_ROOT = 6;
    public static final int GET_SHAREFILE_FOLDER = 7;
    public static final int GET_SHAREFILE_IMAGE = 8;
    public static final int REFRESH_GET_SHAREFILE_FOLDER = 9;
    /**
     * Unlike the other UI codes this one is public, and it is handled only by mHandler, not by
     * handleMessage; its value 10 does not clash with the bus codes because the two handlers
     * dispatch separately.
     */
    public static final int MESSAGE_SHAREFILE_UPDATE_IMAGE_ICON = 10;
    public static final int GET_HTTP_SERVER_URL=11;		//得到服务器httpurl
    public static final int PUSH_RESOURCES=12;		//推送资源给其它设备

    /*
     * Port used as the contact port for the SimpleService.
     */
    private static final short CONTACT_PORT = 42;
    /**
     * Static, so every instance shares the same discovered peers; the listener callbacks add and
     * remove entries only while holding rwl's write lock.
     */
    public static List<DeviceInfo> List_DeviceInfo=new ArrayList<DeviceInfo>();
    /**
     * The listener callbacks take the write lock, and GetdeviceList takes the read lock.
     */
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * These three prefixes are skipped by length, not compared, when GetNewDevice splits an
     * advertised name into device id, name and type.
     */
    private static final String deviceidString="DEVICE_ID";
    private static final String nameString="NAME";
    private static final String typeString="TYPE";

    /* Application context passed to handler. */
    private Context ctx;

    /**
     * Registered at "/SimpleClient" in CONNECT so remote peers can call its SendImage bus method.
     */
    public SimpleClient mSimpleClient;
    /**
     * Proxy interface for the session opened by JOIN_SESSION; GET_* cases and CheckShareFile call
     * through it.
     */
    public Interface_SimpleInterface mSimpleInterface;
    /**
     * mIsConnected and mIsInASession are both set true after a join succeeds, and sessionLost
     * clears both.
     */
    private boolean mIsConnected;
    private ProxyBusObject mProxyObj;
    private boolean mIsInASession;
    /**
     * Session id of the current join; used to leave the session and sent to the peer with image
     * requests.
     */
    private int mSessionId;
    /* Device of the current session. */
    private DeviceInfo tmpDeviceInfo;
    /**
     * Static, so all instances share one attachment; CONNECT builds it only while it is null and
     * DISCONNECT nulls it so a later CONNECT rebuilds it.
     */
    public static BusAttachment mBus = null;

    /**
     * The no-argument Handler constructor binds this to the looper of the thread that constructs
     * ClientBusHandler, so UI callbacks run there and not on the bus or worker thread; each case
     * skips its callback while that callback is null.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_POST_TOAST:
                	if(updateDeviceInterfacecb!=null){
                	updateDeviceInterfacecb.showMessage((String)msg.obj);
                	}
                    break;
                case MESSAGE_DEVICE_STOP_PROGRESS_DIALOG:
                	if(updateDeviceInterfacecb!=null){
                		updateDeviceInterfacecb.stopWaiting();
                	}
                    break;
                case MESSAGE_UPDATE_DEVICE_LIST:
                	if(updateDeviceInterfacecb!=null){
        				updateDeviceInterfacecb.updateDeviceList(List_DeviceInfo);
                	}
                    break;
                case MESSAGE_SHAREFILE_STOP_PROGRESS_DIALOG:
                	if(updateShareFileInterface!=null){
                		updateShareFileInterface.stopWaiting();
                	}
                    break;
                case MESSAGE_SHAREFILE_START_PROGRESS_DIALOG:
                	if(updateShareFileInterface!=null){
                		updateShareFileInterface.startWaiting();
                	}
                	break;
                case MESSAGE_DEVICE_START_PROGRESS_DIALOG:
                	if(updateDeviceInterfacecb!=null){
                		updateDeviceInterfacecb.startWaiting();
                	}
                    break;
                case MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST:
        			if(updateShareFileInterface!=null){
        				updateShareFileInterface.updateShareContent((JavaFolder)msg.obj);
        			}
                	break;
                case MESSAGE_SHAREFILE_UPDATE_IMAGE_ICON:
					if(updateShareFileInterface!=null){
						updateShareFileInterface.updateImageThumbNails((Bitmap)msg.obj);
					}
					break;


            }
        }
    };
    /**
     * Installed through the setters; either may stay null, and mHandler drops the matching
     * messages then.
     */
    private Interface_UpdateDeviceInfo updateDeviceInterfacecb;
    private Interface_UpdateShareFile updateShareFileInterface;



	/**
	 * The looper picks the thread that handleMessage runs on, so blocking bus calls happen off
	 * whatever thread posts the messages.
	 */
	public ClientBusHandler(Looper looper, Context context) {
        super(looper);
        ctx = context;
        mIsInASession = false;
        mIsConnected = false;
    }

    private static final String TAG = "SimpleClient";
    private static final int MESSAGE_PING = 1;
    private static final int MESSAGE_PING_REPLY = 2;
    /**
     * These UI codes go only to mHandler, so their values may repeat the public bus codes above
     * without conflict.
     */
    private static final int MESSAGE_POST_TOAST = 3;
    private static final int MESSAGE_DEVICE_START_PROGRESS_DIALOG = 4;
    private static final int MESSAGE_DEVICE_STOP_PROGRESS_DIALOG = 5;
    private static final int MESSAGE_UPDATE_DEVICE_LIST = 6;
    private static final int MESSAGE_SHAREFILE_START_PROGRESS_DIALOG = 7;
    private static final int MESSAGE_SHAREFILE_STOP_PROGRESS_DIALOG = 8;
    private static final int MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST = 9;

    /**
     * Each case runs to completion on this handler's looper, so a message queued from inside a
     * case, as JOIN_SESSION does, waits until the current case returns.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        /* Connect to the bus and start discovering the service. */
            case CONNECT: {
                // mBus is static, so only the first CONNECT across all instances builds the
                // attachment, the listener and the client object, until DISCONNECT drops it.
                // Other CONNECTs do nothing.
                if(mBus==null)
                {
                    // Prepares the AllJoyn daemon for this app context before any BusAttachment is
                    // created.
                    DaemonInit.PrepareDaemon(ctx);
                    // RemoteMessage.Receive lets the attachment accept messages from other
                    // devices, which the SendImage bus method needs.
                    mBus = new BusAttachment(ctx.getPackageName(), BusAttachment.RemoteMessage.Receive);
                    mBus.enableConcurrentCallbacks();
                    mSimpleClient = new SimpleClient();
                    // The client object is registered before connect so it is reachable as soon as
                    // the bus is up.
                    Status status = mBus.registerBusObject(mSimpleClient, "/SimpleClient");
                    if (status != Status.OK) {
                        // A failed registration terminates the whole process, so the break after
                        // it is never reached.
                        System.exit(0);
                        break;
                    }

                    /*
                    * Create a bus listener class
                    */
                    mBus.registerBusListener(new BusListener() {
                        // Runs on an AllJoyn callback thread for each name matching the
                        // SERVICE_NAME prefix, and adds the peer to List_DeviceInfo at most once.
                        @Override
                        public void foundAdvertisedName(String name, short transport, String namePrefix) {
                            //service name should not be same as local name because local name will announce too
                            mBus.enableConcurrentCallbacks();
                            logInfo(String.format("MyBusListener.foundAdvertisedName(%s, 0x%04x, %s)", name, transport, namePrefix));
                            // This device also advertises under the same prefix, so its own
                            // service name is skipped.
                            String myalljoynservicename=FC_GetDeviceInfo.GetDeviceServicename(ctx);
                            if(!myalljoynservicename.equals(name)){
                                boolean inlist=false;
                                // The duplicate check and the add are both done under the write
                                // lock so two concurrent callbacks cannot add the same name twice.
                                rwl.writeLock().lock();
                                for(DeviceInfo listtmp : List_DeviceInfo){
                                    String listnameString=listtmp.getM_alljoynservicename();
                                    if(listnameString.equals(name)){
                                        inlist=true;
                                        break;
                                    }
                                }
                                if(!inlist){
                                    //add device to list
                                    DeviceInfo tmpdevice=GetNewDevice(name, transport, namePrefix);
                                    if(tmpdevice!=null){
                                    // The caches are attached before the device enters the list,
                                    // since the GET_SHAREFILE_* cases read them from the
                                    // DeviceInfo they are given.
                                    tmpdevice.setM_devicedatacachehelp(new CacheHelpDeviceData(tmpdevice));
                                    tmpdevice.setM_bitmapdiskcachehelp(new CacheHelpBitmap(ctx, tmpdevice.getM_deviceid()));
                                    List_DeviceInfo.add(tmpdevice);

                                    sendUiMessage(MESSAGE_DEVICE_STOP_PROGRESS_DIALOG, null);
                                    sendUiMessage(MESSAGE_UPDATE_DEVICE_LIST, null);
                                    }

                                }
                                rwl.writeLock().unlock();
                            }
                        }

                        // Removes at most the first entry whose service name matches the lost
                        // name, then refreshes the UI list.
                        @Override
                        public void lostAdvertisedName(String name, short transport, String namePrefix) {
                            super.lostAdvertisedName(name, transport, namePrefix);
                            logInfo(String.format("MyBusListener.lostAdvertisedName(%s, 0x%04x, %s)", name, transport, namePrefix));
                            rwl.writeLock().lock();
                            int i=0;
                            Iterator<DeviceInfo> iterator=List_DeviceInfo.iterator();
                            while(iterator.hasNext()){
                                DeviceInfo deviceInfo=iterator.next();
                                if(deviceInfo.getM_alljoynservicename().equals(name))
                                {
                                    // Removes by the index i, which counts entries alongside the
                                    // iterator; the loop breaks right after, so the iterator is
                                    // not advanced past a changed list.
                                    List_DeviceInfo.remove(i);
                                    //refresh list
                                    sendUiMessage(MESSAGE_UPDATE_DEVICE_LIST, null);
                                    break;
                                }
                                i++;
                            }
                            // When no peers remain, the device progress dialog is shown again;
                            // this check runs even when no entry matched.
                            if(List_DeviceInfo.size()==0){
                                //there is no device
                                sendUiMessage(MESSAGE_DEVICE_START_PROGRESS_DIALOG, null);
                            }
                            rwl.writeLock().unlock();
                        }
                    });
                    // Connecting after the listener is registered means a listener is already in
                    // place when discovery starts.
                    status = mBus.connect();
                    logStatus("BusAttachment.connect()", status);
                    // Discovery starts only after a successful connect; a failing status is
                    // reported only as a toast through logStatus.
                    if (Status.OK == status) {
                    /*
                     * Now find the advertised name of the service. This is not required but it is
                     * convenient for the client to know the name of the service which the client is
                     * interested in.
                     */
                        status = mBus.findAdvertisedName(SERVICE_NAME);
                        logStatus(String.format("BusAttachement.findAdvertisedName(%s)", SERVICE_NAME), status);
                        if (Status.OK != status) {
                            return;
                        }
                    }

                }
                break;
            }

            /* Connect to a remote instance of an object implementing the SimpleInterface. */
            case JOIN_SESSION: {
            	// This local shadows the field; the line after copies it into the field so
            	// GET_HTTP_SERVER_URL and SendImage later see this device.
            	DeviceInfo tmpDeviceInfo=(DeviceInfo)msg.obj;
            	String join_session_nameString=tmpDeviceInfo.getM_alljoynservicename();
            	//tmpDeviceInfo for join session and report the current session device Info
            	this.tmpDeviceInfo=tmpDeviceInfo;

            	// When a session is already open no join is attempted, yet the field above has
            	// already been switched to the new device.
            	if (!mIsInASession) {
					/*
					* Join the session we have previously discovered.
					*/
					short contactPort = CONTACT_PORT;
					SessionOpts sessionOpts = new SessionOpts();
					// The transport mask comes from the message's arg1, narrowed to a short as
					// SessionOpts requires.
					sessionOpts.transports = (short) msg.arg1;

					Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
					// joinSession blocks until the peer accepts or refuses; the listener only
					// clears the flags and shows the share-file progress dialog if the session
					// drops later.
					Status status = mBus.joinSession(join_session_nameString, contactPort, sessionId, sessionOpts, new SessionListener() {
						@Override
						public void sessionLost(int sessionId, int reason) {
							mIsConnected = false;
							mIsInASession = false;
							logInfo(String.format("MyBusListener.sessionLost(sessionId = %d, reason = %d)", sessionId, reason));
							//when connect to service and then service is disconnected ,show it
                            sendUiMessage(MESSAGE_SHAREFILE_START_PROGRESS_DIALOG, null);
						}

                        @Override
                        public void sessionMemberAdded(int sessionId, String uniqueName) {
                            super.sessionMemberAdded(sessionId, uniqueName);
                        }

                    });

                    logStatus("BusAttachment.joinSession() - sessionId: " + sessionId.value, status);

                    if (status == Status.OK) {
                        /*
                         * To communicate with an AllJoyn object, we create a ProxyBusObject.
                         * A ProxyBusObject is composed of a name, path, sessionID and interfaces.
                         *
                         * This ProxyBusObject is located at the joined service name, under path
                         * "/SimpleService", uses the sessionID of the joined session, and implements the SimpleInterface.
                         */
                        mProxyObj =  mBus.getProxyBusObject(join_session_nameString,
                                "/SimpleService",
                                sessionId.value,
                                new Class<?>[] { Interface_SimpleInterface.class });

                        /* We make calls to the methods of the AllJoyn object through one of its interfaces. */
                        mSimpleInterface =  mProxyObj.getInterface(Interface_SimpleInterface.class);

                        // The flags are set only after the proxy and interface exist, so GET_*
                        // messages processed after this case find a usable mSimpleInterface.
                        mSessionId = sessionId.value;
                        mIsConnected = true;
                        mIsInASession = true;

                        //update root GetShareFileListInit
                        Message smsg=new Message();
                        // Both follow-up requests are queued to this same handler, so they run
                        // after this case returns and in this order: root listing first, then the
                        // HTTP URL.
                        smsg.what=ClientBusHandler.GET_SHAREFILE_ROOT;
                        smsg.obj=tmpDeviceInfo;
                        sendMessage(smsg);

                        Message smsggeturl=new Message();
                        smsggeturl.what=ClientBusHandler.GET_HTTP_SERVER_URL;
                        smsggeturl.obj=tmpDeviceInfo;
                        sendMessage(smsggeturl);

                    }
                }
            	break;
            }

            case GET_HTTP_SERVER_URL:
            {
            //得到远端设备的httpserverurl路径并保存到设备对象中
            	//get http server url getHttpUrl
            	String m_httpserverurl=null;
				// Stores the peer's HTTP server URL on the device of the last JOIN_SESSION;
				// msg.obj is not read here.
				try {
					m_httpserverurl = mSimpleInterface.GetHttpURL();
				} catch (BusException e) {
					e.printStackTrace();
				}
				Log.v("GET_HTTP_SERVER_URL", "----------"+m_httpserverurl);
				// After a BusException the URL is still null and null is stored, replacing any
				// earlier value.
				tmpDeviceInfo.setM_httpserverurl(m_httpserverurl);

            	break;
            }
            case GET_SHAREFILE_ROOT: {

                DeviceInfo tmpDeviceInfo = (DeviceInfo) msg.obj;
                //get cached root device data
                CacheHelpDeviceData help = tmpDeviceInfo.getM_devicedatacachehelp();
                try {
                    // The root listing is read from the device's cache first, so only the first
                    // request for a device goes over the bus.
                    JavaFolder javaFolderRec = help.getCacheShareFileRoot();
                    //java folder is null from cache read
                    if (javaFolderRec == null) {
                        javaFolderRec = new JavaFolder();
                        // The peer returns the listing zipped; it is unzipped, deserialized into
                        // JavaFolder and cached. When the reply is null, an empty JavaFolder
                        // reaches the UI and nothing is cached.
                        byte[] getby = mSimpleInterface.GetShareFileListInit();
                        if (getby != null) {
                            byte[] depress = CoreUtils.unzip(getby);
                            javaFolderRec.fromReceiveData(depress);
                            //put the java folder into cached help
                            help.putcacheFolderMap(javaFolderRec);
                        }
                    }
                    // The dialog is stopped before the list is delivered; on BusException only the
                    // stop is sent and the UI gets no listing.
                    sendUiMessage(MESSAGE_SHAREFILE_STOP_PROGRESS_DIALOG, null);
                    sendUiMessage(MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST, javaFolderRec);
                } catch (BusException e) {
                    // On a BusException only the progress dialog is taken down.
                    sendUiMessage(MESSAGE_SHAREFILE_STOP_PROGRESS_DIALOG, null);
                    e.printStackTrace();
                }
                break;
            }

            case GET_SHAREFILE_FOLDER: {
                // Expects a Bundle with "DeviceInfo", "JavaFolder" (the folder to open) and
                // "parentFolder".
                Bundle bundle = (Bundle) msg.obj;
                DeviceInfo tmpDeviceInfo = (DeviceInfo) bundle.get("DeviceInfo");
                JavaFolder reFolder = (JavaFolder) bundle.getSerializable("JavaFolder");
                JavaFolder parent = (JavaFolder) bundle.getSerializable("parentFolder");
                CacheHelpDeviceData help = tmpDeviceInfo.getM_devicedatacachehelp();

                try {
                    //从缓存中读取该目录的内容
                	//try to get java folder from cache
                    JavaFolder javaFolderRec = help.getCacheFolderData(reFolder.getLocation());
                    // The cache is keyed by the folder's location, so a location already fetched
                    // is served without a bus call.
                    if (javaFolderRec == null) {
                        //java folder is null from cache read
                        javaFolderRec = new JavaFolder();
                        //远端服务返回共享目录序化后的字节流
                        byte[] getby = mSimpleInterface.GetShareFileFolder(reFolder.getLocation());		//remote service data
                        if (getby != null) {
                            byte[] depress = CoreUtils.unzip(getby);
                            javaFolderRec.fromReceiveData(depress);
                            // The root level and parent from the request are copied onto the
                            // fetched folder before it is cached, so later cache hits carry them
                            // as well.
                            javaFolderRec.mRootLevel = reFolder.getRootLevel();
                            javaFolderRec.setParent(parent);
                            //put the java folder into cached help
                            help.putcacheFolderMap(javaFolderRec);
                        }
                    }
                    sendUiMessage(MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST, javaFolderRec);
                } catch (BusException e) {
                	// On a BusException the UI receives a null listing.
                	sendUiMessage(MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST, null);
                    e.printStackTrace();
                }


                break;
            }
            case GET_SHAREFILE_IMAGE: {
                Bundle bundle = (Bundle) msg.obj;
                DeviceInfo tmpDeviceInfo = (DeviceInfo) bundle.getSerializable("DeviceInfo");
                // Expects a Bundle with "DeviceInfo" and "path".
                String pathString=bundle.getString("path");
              /*
                远程调用服务端获取图片函数
                 */
                try {
                    // The call sends the path, the device id and the session id and reads no image
                    // back; image bytes reach this class through the SendImage bus method of
                    // SimpleClient.
                    mSimpleInterface.NotifyGetShareFileImage(pathString, tmpDeviceInfo.getM_deviceid(),mSessionId);
				} catch (BusException e) {
					e.printStackTrace();
				}
                break;
            }
            case REFRESH_GET_SHAREFILE_FOLDER: {

                Bundle bundle = (Bundle) msg.obj;
                // Expects a Bundle with "JavaFolder" and "Device"; the cache is never read here,
                // the refresh call always goes to the peer and its result overwrites the cached
                // entry.
                JavaFolder refreFolder = (JavaFolder) bundle.getSerializable("JavaFolder");
                DeviceInfo deviceInfo = (DeviceInfo) bundle.getSerializable("Device");
                CacheHelpDeviceData help = deviceInfo.getM_devicedatacachehelp();
                // With rootLevel -1 the fetched folder is cached without setting a parent;
                // otherwise it takes the parent of the folder being refreshed.
                if (refreFolder.getRootLevel() == -1) {
                    try {
                        JavaFolder javaFolderRec = new JavaFolder();
                        //远端服务返回共享目录序化后的字节流
                        byte[] getby = mSimpleInterface.GetShareFileFolderRefresh(refreFolder.getLocation());
                        if (getby != null) {

                            byte[] depress = CoreUtils.unzip(getby);
                            javaFolderRec.fromReceiveData(depress);

                            //put the java folder into cached help
                            help.putcacheFolderMap(javaFolderRec);
                            sendUiMessage(MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST, javaFolderRec);
                        }
                    } catch (BusException e) {
                        // In both branches a null reply or a BusException sends nothing to the UI,
                        // so the previous listing stays shown.
                        e.printStackTrace();
                    }

                }else{
                    JavaFolder javaFolderRec = new JavaFolder();
                    try {
                    	//远端服务返回共享目录序化后的字节流
						byte[] getby = mSimpleInterface.GetShareFileFolderRefresh(refreFolder.getLocation());
						if (getby != null) {
							byte[] depress = CoreUtils.unzip(getby);
	                        javaFolderRec.fromReceiveData(depress);
	                        javaFolderRec.setParent(refreFolder.getParent());
	                        //put the java folder into cached help
	                        help.putcacheFolderMap(javaFolderRec);
	                        sendUiMessage(MESSAGE_SHAREFILE_UPDATE_SHAREFILE_LIST, javaFolderRec);
						}
					} catch (BusException e) {
						e.printStackTrace();
					}
                }
                break;

            }

            /* Release all resources acquired in the connect. */
        case DISCONNECT: {
                /*
                 * Leave the current session if there is one, then disconnect from the bus
                 * and stop this handler's looper.
                 */

                if (mIsConnected && mIsInASession) {
                        /*
                         * Leave the session by sending a leaveSession method call on the
                         * DBus bus controller object.
                         */

                        Status status = mBus.leaveSession(mSessionId);
                        logStatus("BusAttachment.leaveSession()", status);
                        mIsInASession = false;
                }

                // The bus is disconnected even when no session was open.
                mBus.disconnect();
                // Clearing the static reference lets the next CONNECT, from any instance, build a
                // fresh attachment.
                mBus = null;
                // Quitting the looper stops this handler, so messages sent after DISCONNECT are
                // not processed.
                getLooper().quit();
                break;
            }

            // Leaves the session but keeps the bus connection; with no break it falls into
            // default, which only breaks.
            case DIS_SESSION: {
                if (mIsInASession) {
                    Status status = mBus.leaveSession(mSessionId);
                    logStatus("BusAttachment.leaveSession()", status);
                    mIsInASession = false;
                }
            }

            default:
                break;
        }
    }

    /**
     * Runs on the caller's thread and asks the peer of the current session; it returns false when
     * the remote call throws a BusException.
     */
    public  boolean CheckShareFile(DeviceInfo device,String sharefilepath){
        boolean result=false;
        try {
            result = mSimpleInterface.GetCheckShareFile(sharefilepath);
        } catch (BusException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把资源列表推送到pushtoDeviceInfo设备
     * @return true if the remote device accepted the resources
     */
    public boolean PushResourceToDevice(DeviceInfo pushtoDeviceInfo,List<String> resourcepathlist){
        //service name
		String	join_session_nameString = pushtoDeviceInfo.getM_alljoynservicename();

		      /*
		        * Join the session we have previously discovered.
		        */
		        short contactPort = CONTACT_PORT;
		        SessionOpts sessionOpts = new SessionOpts();
		        // Opens a separate session to the target device using the transport stored when it
		        // was discovered, leaving the main session and its fields untouched.
		        sessionOpts.transports = pushtoDeviceInfo.getM_transport();
		        Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
		        // This listener ignores session loss, since the session lives only for the single
		        // push below.
		        Status status = mBus.joinSession(join_session_nameString, contactPort, sessionId, sessionOpts, new SessionListener() {

		            @Override
		            public void sessionLost(int sessionId, int reason) {
					}

		            @Override
		            public void sessionMemberAdded(int sessionId, String uniqueName) {
		                super.sessionMemberAdded(sessionId, uniqueName);
		            }


		        });

		        logStatus("BusAttachment.joinSession() - sessionId: " + sessionId.value, status);

		        if (status == Status.OK) {
		            /*
		             * To communicate with an AllJoyn object, we create a ProxyBusObject.
		             * A ProxyBusObject is composed of a name, path, sessionID and interfaces.
		             *
		             * This ProxyBusObject is located at the joined service name, under path
		             * "/SimpleService", uses the sessionID of the joined session, and implements the SimpleInterface.
		             */
		             ProxyBusObject	pushProxyObj =  mBus.getProxyBusObject(join_session_nameString,
		                    "/SimpleService",
		                    sessionId.value,
		                    new Class<?>[] { Interface_SimpleInterface.class });

		            /* We make calls to the methods of the AllJoyn object through one of its interfaces. */
		             Interface_SimpleInterface	pushInterface =  pushProxyObj.getInterface(Interface_SimpleInterface.class);

		             // Final copy of the id so the finally block can leave this session.
		             final int	pushSessionId = sessionId.value;

					try {
						JavaControl pushControl = new JavaControl();
						pushControl.mCharList=resourcepathlist;
						// The path list is serialized through JavaControl and sent as one byte
						// array; the method returns the peer's boolean answer.
						byte[] senddata = pushControl.toSendData();
						Log.i("ClientBusHandler", "PushResourceToDevice true " + senddata.length);
						//send data
						if(pushInterface.PushResourcesToDevice(senddata))
						{
				     		 Log.i("ClientBusHandler", "PushResourceToDevice true " + senddata.length);
				     		 return true;
						}
						Log.i("ClientBusHandler", "PushResourceToDevice false");
						return false;
					} catch (BusException e) {
						e.printStackTrace();
					} finally {
						// Runs on every exit from the try, whether it returns true, returns false
						// or throws, so the temporary session is always left after a successful
						// join.
						mBus.leaveSession(pushSessionId);
					}
                   }else{
                       Log.i("ClientBusHandler", "PushResourceToDevice join session false");
                   }
        // Reached on a failed join or after a BusException, so both return false.
        return false;
    }
	/**
	 * Returns the static list itself, not a copy; the read lock is held only while the reference
	 * is taken.
	 */
	public List<DeviceInfo> GetdeviceList(){
		List<DeviceInfo> devicelist=null;
    	rwl.readLock().lock();
    	devicelist=List_DeviceInfo;
        rwl.readLock().unlock();
    	return devicelist;
	}

    /**
     * Get one device by parameters
     */
    private DeviceInfo GetNewDevice(String servicename,short transport,String nameprefix){
        //获取信息  device_id NAME deviceype
        DeviceInfo tmpDeviceInfo=new DeviceInfo();
        tmpDeviceInfo.setM_alljoynservicename(servicename);
        tmpDeviceInfo.setM_transport(transport);
        // Example: prefix "synergystorage.server" has length 21, so for
        // "synergystorage.server.DEVICE_IDabc.NAMEphone.TYPEtablet" the text from index 22 is
        // "DEVICE_IDabc.NAMEphone.TYPEtablet".
        int begin=nameprefix.length();
        if(servicename.length()<begin+1){
            return null;
        }
        // The +1 skips the dot after the prefix; the prefix characters themselves are not checked,
        // only its length.
        String tempString=servicename.substring(begin+1, servicename.length());
        int idex=tempString.indexOf(".");
        // indexOf returns -1 when no dot is left, which is below the prefix length, so names
        // without the expected fields give null; in the example the dot is at 12, which passes.
        if(idex<deviceidString.length()){
            return null;
        }

        String tmp=tempString.substring(0, idex);
        // Drops the 9 characters of "DEVICE_ID", giving "abc"; the id therefore cannot contain a
        // dot.
        tmp=tmp.substring(deviceidString.length());
        //device id
        tmpDeviceInfo.setM_deviceid(tmp);
        tempString=tempString.substring(idex+1);
        idex=tempString.indexOf(".");
        if(idex<nameString.length()){
            return null;
        }
        tmp=tempString.substring(0, idex);
        tmp=tmp.substring(nameString.length());
        //device name
        tmpDeviceInfo.setM_devicename(tmp);
        tempString= tempString.substring(idex+1);
        // The type is the whole remainder, so it may contain dots; "TYPEtablet" yields "tablet",
        // and the name field above yields "phone" the same way.
        if(tempString.length()<typeString.length()){
            return null;
        }
        tmp=tempString.substring(typeString.length());
        //device type
        tmpDeviceInfo.setM_type(tmp);
		return tmpDeviceInfo;
	}

    /**
     * All UI updates go through mHandler so callbacks run on its thread rather than on bus or
     * worker threads.
     */
    private void sendUiMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * Only non-OK statuses are shown, as toasts; an OK status produces no output.
     */
    private void logStatus(String msg, Status status) {
        String log = String.format("%s: %s", msg, status);
        if (status != Status.OK) {
        Message toastMsg = mHandler.obtainMessage(MESSAGE_POST_TOAST, log);
            mHandler.sendMessage(toastMsg);
        }
    }

    /**
     * Always posts a toast, combining the message and the exception text.
     */
    private void logException(String msg, BusException ex) {
        String log = String.format("%s: %s", msg, ex);
        Message toastMsg = mHandler.obtainMessage(MESSAGE_POST_TOAST, log);
        mHandler.sendMessage(toastMsg);
    }

    private void logInfo(String msg) {
    }

    private void printlist(){
    }
    
    public Interface_UpdateDeviceInfo getUpdateDeviceInterfacecb() {
		return updateDeviceInterfacecb;
	}



	public void setUpdateDeviceInterfacecb(
			Interface_UpdateDeviceInfo updateDeviceInterfacecb) {
		this.updateDeviceInterfacecb = updateDeviceInterfacecb;
	}



	public Interface_UpdateShareFile getUpdateShareFileInterface() {
		return updateShareFileInterface;
	}



	public void setUpdateShareFileInterface(
			Interface_UpdateShareFile updateShareFileInterface) {
		this.updateShareFileInterface = updateShareFileInterface;
	}

    /**
     * Registered as a bus object in CONNECT; remote peers call SendImage on it.
     */
    private class  SimpleClient implements Interface_Signals, BusObject{
        @Override
        @BusMethod
        public void SendImage(String path, byte[] row) throws BusException {
            Log.v("SimpleClient","SendImage SendImage SendImage SendImage    "+path+"   "+row.length);

            // The bus callback hands the bytes to a new thread, which is given mHandler and the
            // device of the last JOIN_SESSION, so images are tied to whichever device that was.
            new ThreadGetImage(mHandler,tmpDeviceInfo,row,path).start();
            }
    }

}
