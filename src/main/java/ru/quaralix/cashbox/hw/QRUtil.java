package ru.quaralix.cashbox.hw;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRUtil {
    /**
     * The code drawn black on white by zxing at that size; type is the format's place in
     * BarcodeFormat (4 CODE_128, 10 PDF_417, 11 QR_CODE).
     */
    public static Bitmap getBarcodeBmp(String code, int width, int height, int type) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(code, BarcodeFormat.values()[type], width, height);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // zxing may make the code larger than asked (PDF_417 with its margins): it is fitted to
        // the size.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = matrix.get(x * matrix.getWidth() / width, y * matrix.getHeight() / height);
                pixels[y * width + x] = black ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }
}
