package ru.quaralix.cashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CbMainActivityTest {
    private static final String STATUS = "ru.quaralix.cashbox012.status_internal";
    private final Application app = RuntimeEnvironment.getApplication();

    private void grant(String... permissions) {
        for (String permission : permissions) {
            app.getPackageManager().grantRuntimePermission(app.getPackageName(), permission, Process.myUserHandle());
        }
    }

    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private boolean channelMade() {
        return app.getSystemService(NotificationManager.class).getNotificationChannel("87607896ds") != null;
    }

    @Test
    public void launchWithAllPermissionsStartsBothServicesAndMakesTheChannel() throws Exception {
        grant(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        CbMainActivity activity = Robolectric.buildActivity(CbMainActivity.class).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(CashboxService.class.getName(), nextStartedService());
        assertEquals(CashboxHttpService.class.getName(), nextStartedService());
        assertTrue(channelMade());
    }

    @Test
    public void launchWithoutPermissionsAsksForThemAndOnTheAnswerStartsBothServices() {
        grant(Manifest.permission.FOREGROUND_SERVICE);
        CbMainActivity activity = Robolectric.buildActivity(CbMainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CbMainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, request.requestCode);
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(asked.contains(Manifest.permission.FOREGROUND_SERVICE));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(channelMade());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertEquals(CashboxService.class.getName(), nextStartedService());
        assertEquals(CashboxHttpService.class.getName(), nextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(channelMade());
    }

    @Test
    public void statusBroadcastReachesTheCoreOnlyWhileResumed() {
        ActivityController<CbMainActivity> controller = Robolectric.buildActivity(CbMainActivity.class).setup();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(STATUS))
                .allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        app.sendBroadcast(new Intent(STATUS).putExtra("state", "shift_open"));
        app.sendBroadcast(new Intent("ru.quaralix.cashbox012.other").putExtra("state", "other"));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> relayed = ShadowLog.getLogsForTag("BroadcastProcessApi");
        assertEquals(1, relayed.size());
        assertTrue(relayed.get(0).msg, relayed.get(0).msg.startsWith(STATUS));
        assertTrue(relayed.get(0).msg, relayed.get(0).msg.contains("state=shift_open"));

        controller.pause();
        app.sendBroadcast(new Intent(STATUS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("BroadcastProcessApi").size());
    }

    @Test
    public void coreCallsRestartToastStartAppAndShowMe() {
        CbMainActivity activity = Robolectric.buildActivity(CbMainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        activity.setRestartCode(1916076030);
        activity.startApp("");
        activity.startApp(null);
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.showToast("Смена открыта", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Смена открыта", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        activity.startApp(app.getPackageName());
        assertEquals(CbMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.showMe();
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(CbMainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, front.getFlags());
    }
}
