/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only once both the
 * camera and the preview surface exist, so whichever of onResume and surfaceCreated comes second
 * starts it. Each preview frame is decoded as a QR code. The first text that ShareInfo.fromText
 * accepts stops frame delivery, stores the sender's server address and hands the ShareInfo to the
 * receive screen.
 */
package com.syvovio.ss.barcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvovio.childactivity.ReceiveActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.widget.SSToast;

import java.io.IOException;

/**
 * Scans a sender's QR code with the camera and starts receiving its files.
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final String TAG = "MipcaActivityCapture";
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Last text that was read but rejected, so the failure toast appears once per distinct code
	 * instead of on every frame.
	 */
	private String mLastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before stop and release, so no frame is delivered for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "no preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the holder cleared, a later onResume waits for surfaceCreated instead of using a
		// destroyed surface.
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text;
		try {
			// The whole frame is scanned, from the top-left corner at the full preview size,
			// without mirroring.
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException | IllegalArgumentException e) {
			return; // no QR code in this frame
		}
		ShareInfo info = ShareInfo.fromText(text);
		if (info == null) {
			if (!text.equals(mLastText)) {
				SSToast.makeText(this, getString(R.string.scan_failed)).showShort();
			}
			mLastText = text;
			return;
		}
		// Stopping frames here keeps a second receive screen from starting before finish takes
		// effect; onPause then releases the camera.
		camera.setPreviewCallback(null);
		SSApplication.service_url = info.getRemoteUrl();
		Intent intent = new Intent(this, ReceiveActivity.class);
		intent.putExtra("download", true);
		intent.putExtra("download_file", info);
		startActivity(intent);
		finish();
	}
}
