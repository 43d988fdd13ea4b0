/*
 * Renders a string as a square QR code bitmap. ZXing encodes it into a bit matrix using UTF-8 and
 * low error correction. The matrix is then copied pixel by pixel into an ARGB bitmap, with the
 * foreground colour for set modules and the background colour for the rest.
 */
package com.privilia.android.allmylocations.pay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class Qrcode {
	private int codeSize;
	private int foregroundColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;

	
	/**
	 * Lowest ZXing correction level, passed as a hint on every encode.
	 */
	private ErrorCorrectionLevel baseErrorCorrectionLevel = ErrorCorrectionLevel.L;
	
	public Qrcode(int codeSize) {
		this.codeSize = codeSize;
	}

    /**
     * Returns null when the encoder rejects the input with IllegalArgumentException; a
     * WriterException is passed on to the caller.
     */
    public Bitmap getBitmapFrom(String thisStringCode) throws WriterException {
    	BitMatrix bitMatrix;
    	try
		{
			Map<EncodeHintType,Object> hint = new EnumMap<EncodeHintType,Object>(
					EncodeHintType.class);
			hint.put(EncodeHintType.ERROR_CORRECTION, baseErrorCorrectionLevel);
			hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
	        
			MultiFormatWriter writer = new MultiFormatWriter();
			bitMatrix = writer.encode(thisStringCode, BarcodeFormat.QR_CODE,
					codeSize, codeSize,hint);
		}catch(IllegalArgumentException ex)
		{
			Log.e("AllMyLocations", "IllegalArgumentException:",ex);
			return null;
		}
			
		// Dimensions are read from the matrix rather than from codeSize, because the encoder can
		// return a larger matrix than requested.
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			// Row-major layout: module (x, y) lands at y*width + x, which matches the stride of
			// width passed to setPixels.
			int offset = y * width;
			for (int x = 0; x < width; x++)
			{
				pixels[offset + x] = bitMatrix.get(x, y) ?
						foregroundColor:backgroundColor;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
    }
    
    
    
}
