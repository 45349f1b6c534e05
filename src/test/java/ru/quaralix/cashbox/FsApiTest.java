package ru.quaralix.cashbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FsApiTest {
    private final FsApi fs = new FsApi(RuntimeEnvironment.getApplication());

    /** exec is private: the core calls it through JNI. */
    private byte[] exec(byte[] frame) throws Exception {
        Method exec = FsApi.class.getDeclaredMethod("exec", byte[].class, int.class);
        exec.setAccessible(true);
        return (byte[]) exec.invoke(fs, frame, 5000);
    }

    @Test
    public void framesAreExchangedWithTheFiscalStorage() throws Exception {
        byte[] frame = {0x04, 0x05, 0x00, 0x30, 0x00, 0x00, 0x12};
        assertTrue(fs.openPort());
        assertArrayEquals(frame, exec(frame));
        assertEquals(0, exec(new byte[] {0x04, 0x05, 0x00, 0x30, 0x00}).length);

        assertTrue(fs.closePort());
        assertFalse(fs.opened());
    }

    @Test
    public void deviceErrorGivesNoAnswerAndReopensThePort() throws Exception {
        byte[] frame = {0x04, 0x01, 0x00, 0x30, 0x00, 0x00};
        assertEquals(0, exec(frame).length);
        assertTrue(fs.opened());
        assertArrayEquals(frame, exec(frame));
    }
}
