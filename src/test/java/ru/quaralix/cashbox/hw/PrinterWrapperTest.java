package ru.quaralix.cashbox.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quaralix.cashbox.Images;

@RunWith(RobolectricTestRunner.class)
public class PrinterWrapperTest {
    private static final int LF_RIGHT = 0x02000000;
    private static final int LF_CENTER = 0x04000000;
    private static final int LF_BOLD = 0x08000000;
    private static final int LF_ITALIC = 0x10000000;
    private static final int LF_INVERT = 0x20000000;

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrinterWrapper printer = new PrinterWrapper(RuntimeEnvironment.getApplication());

    @Before
    public void capturePrinterOutput() {
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private List<String> printedLines() {
        return Arrays.asList(printed.toString().split("\n"));
    }

    @Test
    public void receiptIsPrintedWithTheSettingsOfItsFlags() throws Exception {
        assertTrue(printer.startDocument());
        // size bits 3 (32 dots), spacing bits 3, gray 5000 (level 15)
        assertTrue(printer.printLine(LF_CENTER | LF_BOLD | LF_ITALIC | 0x6000 | 3 << 15 | 5000, "ИТОГ\n=150.00"));
        assertTrue(printer.printLine(LF_RIGHT | LF_INVERT | 0x2000, "ФН 9999078900001234"));
        assertTrue(printer.printQrCode("t=20261217T1200&s=150.00", LF_CENTER | 1 << 15));
        assertTrue(printer.printBitMap(Images.png(new BitMatrix(100, 40)), 0));
        assertTrue(printer.feed());
        assertTrue(printer.finishDocument());

        List<String> lines = printedLines();
        assertEquals(Arrays.asList(
                "text size=32 align=1 bold italic gray=15 spacing=3: ИТОГ",
                "text size=32 align=1 bold italic gray=15 spacing=3: =150.00",
                "text size=24 align=2 invert gray=0 spacing=0: ФН 9999078900001234",
                "qr size=200 align=1 gray=0 spacing=1: t=20261217T1200&s=150.00",
                "image 384x40 gray=0 spacing=0"), lines.subList(0, 5));
        assertEquals(10, lines.size());
    }

    @Test
    public void barcodeIsPrintedPaperWideAndItsImageDecodesToTheCode() throws Exception {
        assertTrue(printer.printBarCode("4600000000017", 4, LF_CENTER));
        assertTrue(printer.printBarCode("CASHBOX-0012345", 10, 0));
        assertEquals(Arrays.asList("image 384x120 gray=0 spacing=0", "image 384x200 gray=0 spacing=0"), printedLines());

        Bitmap qr = QRUtil.getBarcodeBmp("CASHBOX-0012345", 200, 200, 11);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("CASHBOX-0012345", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void printerStatesAreReportedAndMapped() {
        assertEquals(PrinterState.Ok.getCode(), printer.getStatus());
        assertTrue(printer.ifHavePaper());

        printer.setError(PrinterState.Overheat.getCode());
        assertEquals(PrinterState.Overheat.getCode(), printer.lastErrorCode());
        assertFalse(printer.feed());

        assertEquals(PrinterState.OutOfPaper, PrinterState.getByCode(2));
        assertEquals(PrinterState.Unknown, PrinterState.getByCode(42));
    }
}
