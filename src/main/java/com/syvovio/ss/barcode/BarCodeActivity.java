/*
 * Runs when the share screen opens. It picks a fresh hotspot name and password and starts the
 * hotspot, then writes the chosen paths to a hidden list file. It encodes the hotspot, the server
 * address and the list-file path as a QR code through ShareInfo.toText. The same paths then fill
 * the list below the code, each with its file size.
 */
package com.syvovio.ss.barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.libevent2.UpdateDownloadPress;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvovio.adapter.serverAdapter;
import com.syvovio.alljoyn.simpleservice.FC_GetDeviceInfo;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.wifi.ShareWifi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers up to five files to a nearby phone: opens a hotspot, writes the list file and shows a
 * QR code that tells the receiver how to join and where to download from.
 */
public class BarCodeActivity extends Activity {
	private static final String TAG = "BarCodeActivity";
	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_create);
		@SuppressWarnings("unchecked")
		ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("share_urls");

		// Name and password go into the shared SSApplication fields first, so the hotspot and the
		// QR code are built from the same pair.
		SSApplication.ap_ssid = ShareWifi.radomWifiName();
		SSApplication.ap_pwd = ShareWifi.radomWifiPwd();
		ShareWifi.createWifiAP(this, SSApplication.ap_ssid, SSApplication.ap_pwd);

		File listFile = new File(SSApplication.download_folder, ".share.txt");
		// A failed write is only logged; the QR code is still shown and still names this path.
		try {
			ShareSettingInfo.writeSDFile(listFile, paths);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + listFile, e);
		}
		ShareInfo info = new ShareInfo(SSApplication.ap_ssid, SSApplication.ap_pwd,
				"http://" + FC_GetDeviceInfo.getIP(this) + ":" + SSApplication.service_port, listFile.getAbsolutePath());
		((ImageView) findViewById(R.id.img_barcode_created)).setImageBitmap(qrCode(info.toText()));

		List<UpdateDownloadPress> rows = new ArrayList<UpdateDownloadPress>();
		for (String path : paths) {
			UpdateDownloadPress row = new UpdateDownloadPress();
			row.uriString = path;
			// File.length() returns 0 for a path that does not exist, so such a row gets a total
			// of 0.
			row.total = new File(path).length();
			rows.add(row);
		}
		((ListView) findViewById(R.id.serverListView)).setAdapter(new serverAdapter(this, rows));
	}

	private static Bitmap qrCode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			// Pixels are row-major: module (x=3, y=2) lands at 2 * 400 + 3 = 803; set modules
			// become black, all others white.
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			// An encoding failure surfaces as an unchecked exception out of onCreate instead of a
			// blank image.
			throw new IllegalArgumentException(e);
		}
	}
}
