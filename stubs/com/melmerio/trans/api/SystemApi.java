// Stand-in for the payment terminal's hardware SDK (a device, not part of this project): start
// and stop, and an NVRAM kept in memory.
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.GlobalConstants;

public class SystemApi {
    private static final byte[] NVRAM = new byte[1024];

    /** appDir holds the folder's bytes up to a '\0'. */
    public static int SystemInit_Api(int mode, byte[] appDir, Context context) {
        int end = 0;
        while (end < appDir.length && appDir[end] != 0) end++;
        GlobalConstants.CurAppDir = new String(appDir, 0, end);
        return 0;
    }

    public static void SystemExit_Api() {
        GlobalConstants.CurAppDir = null;
    }

    /** Copies up to len bytes of the NVRAM into buf; returns how many. */
    public static int readNvRamFile_Api(int offset, byte[] buf, int len) {
        int n = Math.max(0, Math.min(Math.min(len, buf.length), NVRAM.length - offset));
        System.arraycopy(NVRAM, offset, buf, 0, n);
        return n;
    }
}
