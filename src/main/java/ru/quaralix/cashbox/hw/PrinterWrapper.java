/*
 * Drives the device printer library for receipt printing: startDocument opens and configures the
 * printer, the print methods queue text, barcodes, QR codes or bitmaps, and finishDocument ends
 * printing, waits and closes. Each item's styling comes from one packed int of flags holding gray
 * level, line spacing, font size, alignment and style bits. Status is read by calling PrnStart_Api
 * and mapping its code through PrinterState, and results are kept in mLastErrorCode for
 * lastErrorCode. The barcode, QR and bitmap methods start printing and busy-wait themselves, while
 * printTextLine only queues text.
 */
package ru.quaralix.cashbox.hw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.melmerio.trans.api.PrinterApi;
import com.melmerio.trans.api.SystemApi;

import java.util.concurrent.CountDownLatch;

public class PrinterWrapper {
    /**
     * High bits of the flags word; the alignment and style bits sit above the gray, spacing and
     * font-size fields decoded in printTextLine.
     */
    private static final int LF_LEFT = 0x01000000;
    private static final int LF_RIGHT = 0x02000000;
    private static final int LF_CENTER = 0x04000000;
    private static final int LF_BOLD = 0x08000000;
    private static final int LF_ITALIC = 0x10000000;
    private static final int LF_INVERT = 0x20000000;
    /**
     * Code from the most recent printer call or status read; setError and getStatus also overwrite
     * it.
     */
    private int mLastErrorCode = 0;
    private int linesCounter = 0;
    private Context mContext;
    private CountDownLatch mPrintLatch;

    public PrinterWrapper(Context context) {
        mContext = context;
    }

    /**
     * Must run before content is queued. Returns true only if both PrnOpen_Api and PrnStart_Api
     * return the Ok code; the NVRAM read result is only logged, and any exception from it is
     * swallowed.
     */
    public boolean startDocument() {
        try {
            byte[] resRead1 = new byte[128];
            int res = SystemApi.readNvRamFile_Api(0, resRead1, resRead1.length);
            Log.w("AndroidApiHelper", "initApp NVRAM READ RES: " + res);
        } catch (Exception e) {
            Log.w("AndroidApiHelper", "initApp exception");
            e.printStackTrace();
        }

        linesCounter = 0;

        boolean result = false;
        PrinterApi.PrnClrBuff_Api();
        mLastErrorCode = PrinterApi.PrnOpen_Api("", mContext);
        if(mLastErrorCode != PrinterState.Ok.getCode())
            return result;

        PrinterApi.SetLang_Api(4, 3);
        PrinterApi.PrnSpeedSet_Api(23);

        // The font path depends on the Android version: API 23 (M) and later use the emulated
        // storage path, older versions the sdcard0 path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PrinterApi.setFontName_Api("/storage/emulated/0/paymoba90/UbuntuMono-R.ttf");
            Log.d("PRINT", "/storage/external/0/paymoba90/UbuntuMono-R.ttf");
        } else {
            PrinterApi.setFontName_Api("/storage/sdcard0/paymoba90/UbuntuMono-R.ttf");
            Log.d("PRINT", "/storage/sdcard0/paymoba90/UbuntuMono-R.ttf");
        }

        PrinterApi.PrnSetFont_Api(24, 0);
        mLastErrorCode = PrinterApi.PrnStart_Api();
        if(mLastErrorCode == PrinterState.Ok.getCode())
            result = true;

        return result;
    }

    /**
     * Sends the end-of-print command, spins while the state reads Busy, then records the final
     * state, clears the buffer and closes; returns true only if that final state is Ok.
     */
    public boolean finishDocument() {
        linesCounter = 0;
        boolean result = false;
        mLastErrorCode = PrinterApi.printEnd_Api();

        // Each pass calls PrnStart_Api through printerState, so the device is polled with no delay
        // between polls.
        while(this.printerState() == PrinterState.Busy) {
            Log.d("PRINT", "busy");
        }

        mLastErrorCode = printerState().getCode();
        Log.d("PRINT", "finishDocument = " + mLastErrorCode);
        PrinterApi.PrnClrBuff_Api();
        PrinterApi.PrnClose_Api();
        if(mLastErrorCode == PrinterState.Ok.getCode())
            result = true;

        return result;
    }

    /**
     * Any code other than OutOfPaper, error codes included, counts as having paper.
     */
    public boolean ifHavePaper() {
        return PrinterApi.GetPrintState() != PrinterState.OutOfPaper.getCode();
    }

    /**
     * Opens and closes a whole document just to sample the state in between; the sampled code then
     * replaces what finishDocument stored.
     */
    public int getStatus() {
        this.startDocument();
        PrinterState state = this.printerState();
        this.finishDocument();
        mLastErrorCode = state.getCode();
        return state.getCode();
    }

    /**
     * Status is read by calling PrnStart_Api; codes that PrinterState does not list become
     * Unknown.
     */
    PrinterState printerState() {
        int code = PrinterApi.PrnStart_Api();
        Log.d("PRINT", "printerState = " + code);
        return PrinterState.getByCode(code);
    }

    public int lastErrorCode() {
        return mLastErrorCode;
    }

    /**
     * Queues five blank lines at size 24, left-aligned, then prints and waits while Busy; true
     * only if paper is present and the stored mLastErrorCode is Ok.
     */
    public boolean feed() {
        boolean result = false;

        PrinterApi.printAddText_Api(24, 0, "    ");
        PrinterApi.printAddText_Api(24, 0, "    ");
        PrinterApi.printAddText_Api(24, 0, "    ");
        PrinterApi.printAddText_Api(24, 0, "    ");
        PrinterApi.printAddText_Api(24, 0, "    ");

        PrinterApi.printStartPrint_Api();

        while (this.printerState() == PrinterState.Busy) {
            Log.d("PRINT", "busy");
        }

        Log.d("PRINT", "feed = " + mLastErrorCode + " " + ifHavePaper());


        if (ifHavePaper() && mLastErrorCode == PrinterState.Ok.getCode())
            result = true;

        return result;
    }

    public void setError(int errorCode) {
        Log.d("PRINT", "setError = " + errorCode);
        mLastErrorCode = errorCode;
    }

    /**
     * Any exception from printTextLine is logged and reported as false instead of propagating.
     */
    public boolean printLine(int flags, String text) {
        try {
            return printTextLine(flags, text);
        } catch (Exception e) {
            Log.e("PRINT", e.toString());
            return false;
        }
    }

    /**
     * Only sets style and queues text; it never calls printStartPrint_Api or printEnd_Api, so
     * output depends on a later call that does.
     */
    public boolean printTextLine(int flags, String line) {
        Log.d("PRINT", line);
        // The low 13 bits give gray in steps of 333: e.g. 1000 / 333 = 3, while the largest value,
        // 8191 / 333 = 24, is clamped to 15.
        int gray = (flags & 8191) / 333;
        int fontSize;
        int grayLevel;

        if(gray > 15) {
            grayLevel = 15;
        } else {
            if(gray < 0) {
                grayLevel = 0;
            } else {
                grayLevel = gray;
            }
        }

        // Bits 15 to 19 give line spacing 0 to 31; e.g. flags 0x18000 yields 3.
        int line_spacing = (flags & 0xf8000) >> 15;
        // Bits 13 and 14 pick the size: 0 gives 16, 1 or 2 give 24, 3 gives 32; e.g. flags 0x4000
        // gives field 2, so size 24.
        fontSize = (flags & 24576) >> 13;
        fontSize = fontSize < 1? 16: (fontSize < 3? 24: 32);
        Log.d("PRINT", new Integer(fontSize).toString());

        short align;
        // Center is tested before right, so with both bits set the line is centered; with neither
        // it is left-aligned.
        if((flags & LF_CENTER) == LF_CENTER) {
            align = 1;
        } else if((flags & LF_RIGHT) == LF_RIGHT) {
            align = 2;
        } else {
            align = 0;
        }

        boolean IS_BOLD = (flags & LF_BOLD) == LF_BOLD; //Bold
        boolean IS_ITALIC = (flags & LF_ITALIC) == LF_ITALIC; //Italic
        boolean IS_INVERT = (flags & LF_INVERT) == LF_INVERT; //Invert

        PrinterApi.printSetGray_Api(grayLevel);
        PrinterApi.PrnLineSpaceSet_Api((short)line_spacing, 0);
        PrinterApi.printSetBlodText_Api(IS_BOLD);
        PrinterApi.printSetItalic_Api(IS_ITALIC ? -0.3f: 0);
        PrinterApi.printSetGray_Api(grayLevel);
        PrinterApi.printSetInvert_Api(IS_INVERT);

        // Each newline-separated piece is queued as its own line in the same style, and
        // linesCounter grows by the piece count.
        String[] str = line.split("\n");

        for(int i = 0; i < str.length; i++){
            Log.d("PRINT", new Integer(i).toString() + ": " + str[i]);
            PrinterApi.printAddText_Api(fontSize, align, str[i]);
        }
        linesCounter = linesCounter + str.length;
        Log.d("PRINT", "BLOCK LINES " + str.length + " TOTAL LINES " + linesCounter);
        return true;
    }

    /**
     * Renders the code to a bitmap, pads it to the 384-pixel width, prints it and busy-waits; only
     * the gray and spacing fields of flags are applied, and the result is true only if the final
     * state is Ok.
     */
    public boolean printBarCode(String code, int type, int flags) {
        int align = 2;
        int gray = (flags & 8191) / 333;
        if(gray > 15) {
            gray = 15;
        } else if(gray < 0) {
            gray = 0;
        }

        int line_spacing = (flags & 0xf8000) >> 15;
        if ((flags & LF_CENTER) == LF_CENTER) {
            align = 1;
        }

        Bitmap bmp;

        // Type 10 gets a full-width 384x200 bitmap; every other type gets 320x120.
        if(type == 10) {
            bmp = QRUtil.getBarcodeBmp(code, 384, 200, type);
        }else{
            bmp = QRUtil.getBarcodeBmp(code, 320, 120, type);
        }

        // Narrow images are centered with white margins: width 320 gives margin 32, and 320 + 2*32
        // = 384. An odd gap ends one pixel short, e.g. 383 gives margin 0.
        if(bmp.getWidth() < 384){
            int margin = (384 - bmp.getWidth()) / 2;
            bmp = addWhiteBorder(bmp, margin);
        }

        PrinterApi.printSetGray_Api(gray);
        PrinterApi.PrnLineSpaceSet_Api((short)line_spacing, 0);
        PrinterApi.PrnLogo_Api(bmp);
        PrinterApi.printStartPrint_Api();

        while(this.printerState() == PrinterState.Busy) {
           Log.d("PRINT", "busy");
        }

        mLastErrorCode = printerState().getCode();
        boolean result = false;
        if(mLastErrorCode == PrinterState.Ok.getCode()) {
            result = true;
        }

        return result;
    }

    /**
     * Queues a QR code of size 200 with the alignment from flags, then prints and busy-waits like
     * printBarCode.
     */
    public boolean printQrCode(String code, int flags) {
        boolean result = false;
        int gray = (flags & 8191) / 333;
        if(gray > 15) {
            gray = 15;
        } else if(gray < 0) {
            gray = 0;
        }

        int line_spacing = (flags & 0xf8000) >> 15;
        int align;

        if ((flags & LF_CENTER) == LF_CENTER) {
            align = 1;
        } else if ((flags & LF_RIGHT) == LF_RIGHT) {
            align = 2;
        } else {
            align = 0;
        }
        PrinterApi.printSetGray_Api(gray);
        PrinterApi.PrnLineSpaceSet_Api((short)line_spacing, 0);
        PrinterApi.printAddQrCode_Api(align, 200, code);
        PrinterApi.printStartPrint_Api();

        while(this.printerState() == PrinterState.Busy) {
            Log.d("PRINT", "busy");
        }

        mLastErrorCode = printerState().getCode();
        if(mLastErrorCode == PrinterState.Ok.getCode())
            result = true;

        return result;
    }

    /**
     * Decodes image bytes with BitmapFactory, pads narrow images to 384 pixels, prints and
     * busy-waits; true only if the final state is Ok.
     */
    public boolean printBitMap(byte[] d, int flags) {
        boolean result = false;
        int gray = (flags & 8191) / 333;
        if(gray > 15) {
            gray = 15;
        } else if(gray < 0) {
            gray = 0;
        }

        int line_spacing = (flags & 0xf8000) >> 15;
        int align;

        if ((flags & LF_CENTER) == LF_CENTER) {
            align = 1;
        } else if ((flags & LF_RIGHT) == LF_RIGHT) {
            align = 2;
        } else {
            align = 0;
        }

        PrinterApi.printSetGray_Api(gray);
        PrinterApi.PrnLineSpaceSet_Api((short)line_spacing, 0);

        Bitmap bm = BitmapFactory.decodeByteArray(d, 0, d.length);
        if(bm.getWidth() < 384){
            int margin = (384 - bm.getWidth()) /2;
            bm = addWhiteBorder(bm, margin);
        }
        PrinterApi.PrnLogo_Api(bm);

        PrinterApi.printStartPrint_Api();

        while (this.printerState() == PrinterState.Busy) {
            Log.d("PRINT", "busy");
        }

        mLastErrorCode = printerState().getCode();

        if(mLastErrorCode == PrinterState.Ok.getCode())
            result = true;

        return result;
    }

    /**
     * Returns a new bitmap widened by borderSize on each side and filled white, with the original
     * drawn at x = borderSize; height and config are kept.
     */
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderSize, 0, null);
        return bmpWithBorder;
    }


    /**
     * Both sizes report the 384-pixel print width that the image methods pad to.
     */
    public int imgBlockSize(){ return 384;}

    public int paperWidth() {
        return 384;
    }

}
