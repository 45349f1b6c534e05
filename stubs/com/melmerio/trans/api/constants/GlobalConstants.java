// Stand-in for the payment terminal's hardware SDK (a device, not part of this project).
package com.melmerio.trans.api.constants;

public class GlobalConstants {
    /** The folder that SystemApi.SystemInit_Api was started on; null while the SDK is stopped. */
    public static String CurAppDir;
}
