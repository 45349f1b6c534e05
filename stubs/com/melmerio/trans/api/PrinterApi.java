// Stand-in for the payment terminal's hardware SDK (a device, not part of this project): a
// 384-dot thermal printer kept in memory. What is added is queued with the settings in force;
// starting the print writes each item to the console, a line each, and empties the queue.
package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterApi {
    private static final List<String> queue = new ArrayList<>();
    private static int gray;
    private static int lineSpace;
    private static boolean bold;
    private static float italic;
    private static boolean invert;

    public static int PrnOpen_Api(String name, Context context) {
        return 0;
    }

    public static void PrnClose_Api() {
    }

    public static void PrnClrBuff_Api() {
        queue.clear();
    }

    public static void SetLang_Api(int lang, int codePage) {
    }

    public static void PrnSpeedSet_Api(int speed) {
    }

    public static void setFontName_Api(String path) {
    }

    public static void PrnSetFont_Api(int size, int style) {
    }

    public static void printSetGray_Api(int level) {
        gray = level;
    }

    public static void PrnLineSpaceSet_Api(short space, int unused) {
        lineSpace = space;
    }

    public static void printSetBlodText_Api(boolean on) {
        bold = on;
    }

    public static void printSetItalic_Api(float skew) {
        italic = skew;
    }

    public static void printSetInvert_Api(boolean on) {
        invert = on;
    }

    public static void printAddText_Api(int size, int align, String text) {
        queue.add("text size=" + size + " align=" + align + (bold ? " bold" : "")
                + (italic != 0 ? " italic" : "") + (invert ? " invert" : "") + settings() + ": " + text);
    }

    public static void printAddQrCode_Api(int align, int size, String text) {
        queue.add("qr size=" + size + " align=" + align + settings() + ": " + text);
    }

    public static void PrnLogo_Api(Bitmap bitmap) {
        queue.add("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + settings());
    }

    public static void printStartPrint_Api() {
        for (String item : queue) System.out.println(item);
        queue.clear();
    }

    public static int printEnd_Api() {
        printStartPrint_Api();
        return 0;
    }

    /** Ok: the stand-in is never busy and never out of paper. */
    public static int PrnStart_Api() {
        return 0;
    }

    public static int GetPrintState() {
        return 0;
    }

    private static String settings() {
        return " gray=" + gray + " spacing=" + lineSpace;
    }
}
