package ru.quaralix.cashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melmerio.trans.api.constants.GlobalConstants;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidApiHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CbMainActivity activity = Robolectric.buildActivity(CbMainActivity.class).setup().get();
    private final AndroidApiHelper helper = new AndroidApiHelper(activity);

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deviceInfoComesFromTheManifestAndTheDevice() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(1, "356938035643809");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4));

        assertEquals(Build.SERIAL, helper.getDsn());
        assertEquals("ru.quaralix.cashbox", helper.packageName());
        assertEquals("1.0", helper.versionName());
        assertEquals(1, helper.versionCode());
        assertEquals("356938035643809", helper.getIMEIForSlot(1));
        assertEquals(75.0f, helper.getAccumLevel(), 0.001f);
        String storage = helper.sdcardStorage();
        assertTrue(storage, storage.startsWith(":::/") && new File(storage.substring(3)).isDirectory());
        assertEquals(new File("target/cashbox.apk").getAbsolutePath(), helper.packagePath());
        String network = helper.currentNetworkInterfaceName();
        assertTrue(network, network.isEmpty() || !NetworkInterface.getByName(network).isLoopback());
    }

    @Test
    public void deviceInfoFallsBackWhereTheDeviceHasNone() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));

        assertEquals("", helper.getIMEIForSlot(0));
        assertEquals(50.0f, helper.getAccumLevel(), 0.001f);
    }

    @Test
    public void apkFileInfoComesFromTheFileAndNothingFromAFileThatIsNoApk() throws Exception {
        String apk = new File("target/cashbox.apk").getAbsolutePath();
        assertEquals("ru.quaralix.cashbox", helper.filePackageName(apk));
        assertEquals("1.0", helper.fileVersionName(apk));
        assertEquals(1, helper.fileVersionCode(apk));

        File text = File.createTempFile("receipt", ".apk");
        text.deleteOnExit();
        Files.write(text.toPath(), "no apk".getBytes());
        assertEquals("", helper.filePackageName(text.getPath()));
        assertEquals("", helper.fileVersionName(text.getPath()));
        assertEquals(-1, helper.fileVersionCode(text.getPath()));
    }

    @Test
    public void packagesAreInstalledAndUninstalledThroughTheInstallerScreens() {
        shadowOf(app).clearNextStartedActivities();
        assertTrue(helper.installPackage("/sdcard/update.apk"));
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        assertTrue(helper.uninstallPackage("com.example.old"));
        Intent uninstall = nextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.old"), uninstall.getData());
        assertTrue(helper.forceUninstallPackage("com.example.other"));
        assertEquals(Uri.parse("package:com.example.other"), nextStartedActivity().getData());
        assertTrue(new AndroidApiHelper(app).uninstallPackage("com.example.old"));
        assertEquals(Uri.parse("package:com.example.old"), nextStartedActivity().getData());

        assertTrue(helper.isPackageInstalled("ru.quaralix.cashbox"));
        assertFalse(helper.isPackageInstalled("com.example.missing"));
    }

    @Test
    public void settingsScreensAreStarted() {
        shadowOf(app).clearNextStartedActivities();
        helper.showDateTimeSettings();
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStartedActivity().getAction());
        helper.showDateTimeConfig();
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStartedActivity().getAction());
        helper.showWifiConfig();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStartedActivity().getAction());
        helper.showGsmConfig();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStartedActivity().getAction());
        helper.showMobileDataConfig();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                nextStartedActivity().getComponent().getClassName());
        new AndroidApiHelper(app).showMobileDataConfig();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanBarcodeReadsTheCodeInAnImage() throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("t=20261217T1200&s=150.00&fn=9999078900001234", BarcodeFormat.QR_CODE, 240, 240);
        assertEquals("t=20261217T1200&s=150.00&fn=9999078900001234", helper.scanBarcode(Images.png(qr)));

        assertEquals("", helper.scanBarcode(Images.png(new BitMatrix(120, 80))));
        assertEquals("", helper.scanBarcode(new byte[] {1, 2, 3}));
    }

    @Test
    public void initAppStartsTheTerminalSdkOnTheFolderAndReleaseAppStopsIt() {
        helper.initApp("/data/data/ru.quaralix.cashbox/files");
        assertEquals("/data/data/ru.quaralix.cashbox/files", GlobalConstants.CurAppDir);

        helper.releaseApp();
        assertNull(GlobalConstants.CurAppDir);
    }

    @Test
    public void serviceGoesForegroundAndTheLauncherIsTold() {
        Service service = Robolectric.setupService(CashboxService.class);
        helper.initForeGround(service);
        assertEquals(127787, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Service started", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        assertTrue(helper.sendAboutToLouncher("0012345678", "QR-01", 42));
        Intent about = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("org.ru.quaralix.QUARALIX_PACKAGE_INFO", about.getAction());
        assertEquals("0012345678", about.getStringExtra("cashboxSerial"));
        assertEquals("QR-01", about.getStringExtra("cashboxModelName"));
        assertEquals(42, about.getIntExtra("cashboxModel", 0));
        assertEquals("ru.quaralix.cashbox", about.getStringExtra("package"));
    }
}
