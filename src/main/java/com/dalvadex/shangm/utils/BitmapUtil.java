package com.dalvadex.shangm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap helpers: scaling and turning photos upright, JPEG compression, thumbnails and QR codes.
 */
public class BitmapUtil {

	private static final int QR_SIZE = 500;

	/** A QR code of the text, QR_SIZE pixels square, black on white; null if it cannot be encoded. */
	public static Bitmap createQRCodeByString(String content) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Name of the bundled 200-pixel copy of a picture, looked up under "pic/" on the class path:
	 * the last path segment of the URL without its query, with "_ll" turned into "_x200". Null
	 * when the URL has no "_ll" or no such copy is bundled.
	 */
	public static String getImageUrlWithX200(String url) {
		String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.contains("_ll")) {
			return null;
		}
		name = name.replace("_ll", "_x200");
		return BitmapUtil.class.getClassLoader().getResource("pic/" + name) != null ? name : null;
	}

	/** The centre square of the bitmap, scaled to size x size pixels. */
	public static Bitmap imageCrop(Bitmap bitmap, int size) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	/** Writes the bitmap to the file as a JPEG of the given quality (0–100). */
	public static void qualityCompress(Bitmap bitmap, File file, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bitmap as a JPEG of at most maxKb kilobytes: the quality is lowered in steps of 10 from
	 * 100 until the data fits (or quality 10 is reached), and that JPEG is decoded back.
	 */
	public static Bitmap qualityCompress(double maxKb, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024.0 > maxKb && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Decodes the picture file so that its longer side is at most maxSize pixels and turns it
	 * upright by its EXIF orientation. Null when the file cannot be decoded.
	 */
	public static Bitmap resizeAndRotateImage(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longer / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1f) {
			matrix.postScale(scale, scale);
		}
		matrix.postRotate(exifDegrees(path));
		if (matrix.isIdentity()) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	private static int exifDegrees(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
