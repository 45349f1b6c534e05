package ru.quaralix.cashbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, outside the default test run: launches CbMainActivity as the launcher does, on
 * Robolectric as the Android host, with the log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(CbMainActivity.class).setup();
    }
}
