package com.syvovio.alljoyn.simpleclient;

import android.graphics.Bitmap;

import com.syvovio.synergystorage.javadata.JavaFolder;

/**
 * from the UI update methond, to update the frontUI interface 
 *
 */
public interface Interface_UpdateShareFile 
{
	public void updateImageThumbNails(Bitmap bitmap);

	public void updateShareContent(JavaFolder javashare);
	public void startWaiting();
	public void stopWaiting();
}
