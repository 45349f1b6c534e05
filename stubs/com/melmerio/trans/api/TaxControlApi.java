// Stand-in for the payment terminal's hardware SDK (a device, not part of this project): the
// fiscal storage's port. The device answers each frame with the same bytes while the port is
// open, and with -1 while it is closed.
package com.melmerio.trans.api;

public class TaxControlApi {
    private static boolean opened;

    public static int TaxControlOpendev_Api() {
        opened = true;
        return 0;
    }

    public static int TaxControlClosedev_Api() {
        opened = false;
        return 0;
    }

    public static int TaxControlSenddevWithTimeOut_Api(byte[] request, byte[] response, int timeout) {
        if (!opened) return -1;
        int n = Math.min(request.length, response.length);
        System.arraycopy(request, 0, response, 0, n);
        return n;
    }
}
