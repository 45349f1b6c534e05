/*
 * Wraps the native TaxControlApi device calls behind an open/closed flag. openPort and closePort
 * keep mOpened in step with the device and pause 200 ms after each change. exec sends one request
 * frame and copies back the reply; after a negative result code it resets the link by closing and
 * reopening the port.
 */
package ru.quaralix.cashbox;

import android.content.Context;
import android.util.Log;

public class FsApi {
    private final Context mContext;
    private boolean mOpened = false;

    public FsApi(Context ctx) {
        mContext = ctx;
    }

    public final boolean opened() {
        return mOpened;
    }

    /**
     * Reopening on an already open port closes it first, so the native open is never issued twice
     * in a row. mOpened takes the result of the open, so a failed open leaves the port marked
     * closed.
     */
    public boolean openPort(){
        //при повторном открытии, closePort(), openPort()
        if (mOpened) closePort();
        boolean b = openPort1();
        mOpened = b;
        try {
            Thread.sleep(200);
        } catch (Exception exc) {

        }
        return mOpened;
    }

    /**
     * Returns true without a native call when nothing is open. mOpened is cleared even if the
     * native close fails.
     */
    public boolean closePort() {
        if (!mOpened) return true;
        boolean b = closePort1();
        mOpened = false;
        try {
            Thread.sleep(200);
        } catch (Exception exc) {

        }
        return b;
    }

    private boolean openPort1(){
        boolean b = false;
        try {
            // Success means the native call returned exactly 0. Any exception counts as failure.
            b = (0 == com.melmerio.trans.api.TaxControlApi.TaxControlOpendev_Api());
        } catch (Exception exc) {

        }
        return b;
    }
    private boolean closePort1(){
        boolean b = false;
        try {
            b = (0 == com.melmerio.trans.api.TaxControlApi.TaxControlClosedev_Api());
        } catch (Exception exc) {

        }
        return b;
    }

    private byte[] exec(final byte[] reqbuf, final int slptime) {
        byte[] buf = new byte[0];
        try {
            // Requests shorter than 6 bytes or null return an empty array without touching the
            // device.
            if (reqbuf != null && reqbuf.length >= 6) {
                byte[] resbuf = new byte[2 * 1024];
                int r = com.melmerio.trans.api.TaxControlApi.TaxControlSenddevWithTimeOut_Api(reqbuf, resbuf, slptime);
                // A positive r is the reply length. For example, r = 12 copies the first 12 bytes
                // of the 2048-byte buffer.
                if (r > 0) {
                    buf = new byte[r];
                    System.arraycopy(resbuf, 0, buf, 0, r);
                } else {
                    buf = new byte[0];
                    // r == 0 gives an empty reply and keeps the port as is. Only a negative r
                    // reopens the port.
                    if (r < 0) {
                        closePort();
                        openPort();
                    }
                }
            }
        } catch (Exception exc) {
            Log.e("FS", exc.toString());
        }
        return buf;
    }
}
