package com.syvovio.alljoyn.simpleclient;

import android.graphics.Bitmap;
import android.os.Handler;

import com.zaltenix.corestorage.CacheHelpBitmap;
import com.zaltenix.corestorage.CoreUtils;

/**
 * When send the request, should get the image bytes and load image in the thread.
 *
 */
public class ThreadGetImage extends Thread
{
	
	byte[] imageBytes;
	String pathString;
	DeviceInfo deviceInfo;
	Handler handler;
	
	public ThreadGetImage(Handler handler, DeviceInfo deviceInfo,byte[] imagebyte,String path)
	{
		this.imageBytes = imagebyte;
		this.pathString = path;
		this.deviceInfo = deviceInfo;
		this.handler = handler;
	}
	
	@Override
	public void run() 
	{
		CacheHelpBitmap help = this.deviceInfo.getM_bitmapdiskcachehelp();
		if(this.imageBytes!=null)
		{
			help.putDiskCacheMap(this.pathString, this.imageBytes);
			//get a thumbnail bitmap
			Bitmap bitmap = CoreUtils.getImageThumbnailBitmap(this.imageBytes);
			
			
			if(bitmap!=null)
			{
				help.putBitmapCacheMap(this.pathString, bitmap);//cache the bitmap in the memory
				handler.sendMessage(this.handler.obtainMessage(ClientBusHandler.MESSAGE_SHAREFILE_UPDATE_IMAGE_ICON, bitmap));
			}
		}
	}
}
