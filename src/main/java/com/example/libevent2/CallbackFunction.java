/*
 * Turns numeric status codes into Android Message objects and relays them through one static
 * Handler to whichever client and server listeners are stored in the two static fields.
 * Change_the_progress builds the message. mHandler.handleMessage unpacks it on the handler's
 * thread and calls the matching listener method. Redirect_to_find and onTransportUpdata skip the
 * handler and call the server listener directly on the caller's thread, so the redirect answer
 * comes back synchronously. The listener fields must be set, as HttpDownload's setters do, before
 * any event for them arrives.
 */
package com.example.libevent2;

import android.os.Handler;
import android.os.Message;

public class CallbackFunction {
	/**
	 * Codes 101 to 108 serve both as the returnmessage argument of Change_the_progress and as the
	 * Message.what value read by mHandler, so the two switches must stay in step.
	 */
	private static final int HTTP_DOWNLOAD_STOP = 101;		//下载被停止
    private static final int HTTP_DOWNLOAD_CANCLE = 102;	//下载被取消
    private static final int HTTP_DOWNLOAD_OK = 103;		//下载完成
    private static final int HTTP_DOWNLOAD_FAILT = 104;		//下载失败
    private static final int HTTP_DOWNLOAD_CONECTION_ERROR = 105;//网络连接错误   
    private static final int HTTP_DOWNLOAD_UPDATE = 106;	//下载进度更新
    
    private static final int HTTP_SERVER_START = 107;	//http服务器开启
    private static final int HTTP_SERVER_STOP = 108;	//http服务器被关闭
    
    /**
     * Shared by every caller and every HttpDownload instance; if a listener is null, the matching
     * handler branch throws NullPointerException.
     */
    public static InterFaceHttpdownloadClient clientmessagecallbackinterface;
    public static InterFaceHttpDownloadServer servermessagecallbackinterface;
  //用来改变进度
  	public static void Change_the_progress(String argcString,int returnmessage,long argv1,long argv2){
        // For code 106 the three arguments are packed into an UpdateDownloadPress, e.g. (uri, 512,
        // 2048) becomes uriString=uri, part=512, total=2048; the other codes carry only the
        // string.
        Message message = new Message();

        //判断message   
        switch (returnmessage) {
        case HTTP_DOWNLOAD_UPDATE:    
        	message.what = HTTP_DOWNLOAD_UPDATE;
        	UpdateDownloadPress pressupdateDownloadPress = new UpdateDownloadPress();
        	pressupdateDownloadPress.uriString = argcString;
        	pressupdateDownloadPress.part = argv1;
        	pressupdateDownloadPress.total = argv2;
        	message.obj = pressupdateDownloadPress;
        	break;
        case HTTP_DOWNLOAD_OK:
        	message.what = HTTP_DOWNLOAD_OK;
        	message.obj = argcString;
			break;
		case HTTP_DOWNLOAD_CONECTION_ERROR:
			message.what = HTTP_DOWNLOAD_CONECTION_ERROR;
			message.obj = argcString;
			break;
		case HTTP_DOWNLOAD_FAILT:
			message.what = HTTP_DOWNLOAD_FAILT;
			message.obj = argcString;
			break;
		case HTTP_DOWNLOAD_CANCLE:
			message.what = HTTP_DOWNLOAD_CANCLE;
			message.obj = argcString;
			break;
		case HTTP_DOWNLOAD_STOP:
			message.what = HTTP_DOWNLOAD_STOP;
			message.obj = argcString;
			break;
		case HTTP_SERVER_START:
			message.what = HTTP_SERVER_START;
			message.obj = argcString;
			// The port travels in arg1, so argv1 is narrowed to int; 8080 passes unchanged, and
			// only values beyond int range would wrap.
			message.arg1 = (int)argv1;
			break;
		case HTTP_SERVER_STOP:
			message.what = HTTP_SERVER_STOP;
			break;
        // An unknown code still sends a message with what 0, which handleMessage ignores.
        default:
        	break;
        }

        mHandler.sendMessage(message);
	}
	
	/**
	 * Runs synchronously on the calling thread and returns the server listener's answer as is.
	 */
	public static String Redirect_to_find(String argcString) {
		return servermessagecallbackinterface.onRedirectFind(argcString);
	}
	
	public static void onTransportUpdata(String dev,String filename,long start,long end,long total) {
		
		servermessagecallbackinterface.onTransportUpdata(dev, filename, start, end, total);
	}
  



   //定义Handler接受消息
	public static Handler mHandler = new Handler(){
        // Created in the static initializer, so the Handler binds to the Looper of the thread that
        // first loads this class, and every listener call below runs on that thread.
        @Override
        public void handleMessage(Message msg){
        	switch (msg.what) {
            case HTTP_DOWNLOAD_UPDATE:
            	clientmessagecallbackinterface.onDownloadUpdate((UpdateDownloadPress)msg.obj);
                break;
            case HTTP_DOWNLOAD_OK:
            	clientmessagecallbackinterface.onDownloadOk((String)msg.obj);
				 break;
            case HTTP_DOWNLOAD_CONECTION_ERROR:
            	clientmessagecallbackinterface.onDownloadConnectionError((String)msg.obj);
            	break;
            case HTTP_DOWNLOAD_FAILT:
            	clientmessagecallbackinterface.onDownloadFailt((String)msg.obj);
            	break;
            case HTTP_DOWNLOAD_CANCLE:
            	clientmessagecallbackinterface.onDownloadCancle((String)msg.obj);
            	break;
            case HTTP_DOWNLOAD_STOP:
            	clientmessagecallbackinterface.onDownloadStop((String)msg.obj);
            	break;
            case HTTP_SERVER_START:
            	servermessagecallbackinterface.onHttpServerStart((String)msg.obj,msg.arg1);
            	break;
            case HTTP_SERVER_STOP:
            	servermessagecallbackinterface.onHttpServerStop();
            	break;
            default:
            	break;
        	}
        }
	};
}
