package com.zaltenix.corestorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compression of the bus replies and thumbnail helpers.
 */
public class CoreUtils {
	/** Largest thumbnail that fits in one bus message. */
	private static final int MAX_THUMBNAIL_BYTES = 128 * 1024;

	public static byte[] zip(byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** The inverse of zip; null for data that is not zipped. */
	public static byte[] unzip(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap getImageThumbnailBitmap(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The picture scaled down to fit width x height, or null when it cannot be decoded. */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) width / options.outWidth, (float) height / options.outHeight));
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, (int) (1 / scale));
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, Math.max(1, (int) (options.outWidth * scale)),
				Math.max(1, (int) (options.outHeight * scale)));
	}

	/** JPEG bytes of the bitmap, lowered in quality until they fit in one bus message. */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int quality = 90; ; quality -= 20) {
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(quality, 5), bytes);
			if (bytes.size() < MAX_THUMBNAIL_BYTES || quality <= 5) {
				return bytes.toByteArray();
			}
		}
	}
}
