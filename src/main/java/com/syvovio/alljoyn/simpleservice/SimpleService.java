/*
 * Publishes this device as an AllJoyn bus object at /SimpleService. Other devices call it to check
 * and list shared folders, fetch picture thumbnails, learn this device's HTTP address, and push
 * path lists to it. start registers the object, binds session port 42, requests the service name
 * and advertises it, stopping at the first step that fails; stop releases these in reverse order.
 * Folder listings are zipped before return, and thumbnails go back as a SendImage call on the
 * caller's /SimpleClient.
 */
package com.syvovio.alljoyn.simpleservice;

import android.content.Context;

import com.syvovio.alljoyn.simpleclient.Interface_Signals;
import com.syvovio.synergystorage.javadata.JavaControl;
import com.zaltenix.corestorage.CoreUtils;

import java.util.List;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.MessageContext;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusMethod;

/**
 * This device's side of the bus: answers other devices' requests for its shared folders, their
 * thumbnails, its HTTP address, and resources pushed to it. Registered at /SimpleService and
 * reached through session port 42 under the device's service name.
 */
public class SimpleService implements Interface_SimpleInterface, BusObject {
	private static final short CONTACT_PORT = 42;
	private final BusAttachment mBus;
	private final Context mContext;
	private final String mServiceName;
	/**
	 * Written by the setters and read inside bus method calls; it is zero until setHttpPort runs,
	 * so GetHttpURL would report port 0 before then.
	 */
	private volatile int mHttpPort;
	private volatile Interface_ReceivePushResources mPushReceiver;

	public SimpleService(BusAttachment bus, Context context, String serviceName) {
		mBus = bus;
		mContext = context;
		mServiceName = serviceName;
	}

	/**
	 * Returns OK only when all four steps succeed; otherwise it returns the first non-OK status,
	 * and the later steps are skipped.
	 */
	public Status start() {
		Status status = mBus.registerBusObject(this, "/SimpleService");
		if (status == Status.OK) {
			// Message traffic, not multipoint, any proximity, any transport.
			status = mBus.bindSessionPort(new Mutable.ShortValue(CONTACT_PORT), new SessionOpts(
					SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY),
					new SessionPortListener() {
						@Override
						public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
							// Any joiner is accepted, as long as it asks for this port.
							return sessionPort == CONTACT_PORT;
						}
					});
		}
		if (status == Status.OK) {
			// DO_NOT_QUEUE makes the request fail at once, rather than wait in line, when another
			// attachment already owns the name.
			status = mBus.requestName(mServiceName, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
		}
		if (status == Status.OK) {
			status = mBus.advertiseName(mServiceName, SessionOpts.TRANSPORT_ANY);
		}
		return status;
	}

	/**
	 * Runs every release step in the reverse of start's order.
	 */
	public void stop() {
		mBus.cancelAdvertiseName(mServiceName, SessionOpts.TRANSPORT_ANY);
		mBus.unbindSessionPort(CONTACT_PORT);
		mBus.releaseName(mServiceName);
		mBus.unregisterBusObject(this);
	}

	/** The port the HTTP server reported when it started. */
	public void setHttpPort(int port) {
		mHttpPort = port;
	}

	public void setPushReceiver(Interface_ReceivePushResources receiver) {
		mPushReceiver = receiver;
	}

	@Override
	@BusMethod
	public String GetHttpURL() throws BusException {
		// The address combines the IP from FC_GetDeviceInfo with the stored port; with port 8080
		// set, the URL ends in :8080.
		return "http://" + FC_GetDeviceInfo.getIP(mContext) + ":" + mHttpPort;
	}

	@Override
	@BusMethod(signature = "s")
	public boolean GetCheckShareFile(String folderPath) throws BusException {
		return FC_GetShareFile.checkRequestPathHasBeenShared(folderPath);
	}

	@Override
	@BusMethod
	public byte[] GetShareFileFolder(String folderPath) throws BusException {
		// The listing is serialised by toReturnData and compressed by CoreUtils.zip before going
		// back over the bus.
		return CoreUtils.zip(FC_GetShareFile.normalgetfolderShareData(folderPath).toReturnData());
	}

	@Override
	@BusMethod
	public byte[] GetShareFileFolderRefresh(String folderPath) throws BusException {
		return CoreUtils.zip(FC_GetShareFile.getfolderShareDataRefresh(folderPath).toReturnData());
	}

	@Override
	@BusMethod
	public byte[] GetShareFileListInit() throws BusException {
		return CoreUtils.zip(FC_GetShareFile.normalgetInitShareData().toReturnData());
	}

	/** Answers by sending the thumbnail to the caller's /SimpleClient. */
	@Override
	@BusMethod(signature = "ssi")
	public void NotifyGetShareFileImage(String imagePath, String clientUUID, int maxIndex) throws BusException {
		// The message context must be read during this call; its sender and session id address the
		// reply to the same caller. When no bytes are found, the caller receives nothing.
		MessageContext mc = mBus.getMessageContext();
		byte[] bytes = FC_GetShareFile.getshareimage(imagePath, mContext);
		if (bytes != null) {
			mBus.getProxyBusObject(mc.sender, "/SimpleClient", mc.sessionId,
					new Class<?>[] { Interface_Signals.class }).getInterface(Interface_Signals.class)
					.SendImage(imagePath, bytes);
		}
	}

	@Override
	@BusMethod
	public boolean PushResourcesToDevice(byte[] pathlistbyte) throws BusException {
		// The received bytes are decoded into a path list, and true is returned whether or not a
		// receiver is set; with no receiver, the paths are dropped.
		JavaControl control = new JavaControl();
		control.fromReceiveData(pathlistbyte);
		List<String> paths = control.getCharList();
		// The volatile field is read once, so the null check and the call use the same receiver.
		Interface_ReceivePushResources receiver = mPushReceiver;
		if (receiver != null) {
			receiver.recivePushResources(paths);
		}
		return true;
	}
}
