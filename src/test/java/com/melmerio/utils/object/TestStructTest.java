package com.melmerio.utils.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestStructTest {
    private static final byte[] CODE = "ABC".getBytes();
    private static final byte[] CODE_PADDED = Arrays.copyOf(CODE, 16);

    private static TestStruct filled() {
        TestStruct struct = new TestStruct();
        struct.setparam1(0x01020304);
        struct.setparam2(-2);
        struct.setparam3(CODE);
        struct.setparam4(new byte[20]);
        return struct;
    }

    private static void assertFilled(TestStruct struct) {
        assertEquals(0x01020304, struct.getparam1());
        assertEquals(-2, struct.getparam2());
        assertArrayEquals(CODE_PADDED, struct.getparam3());
        assertArrayEquals(new byte[16], struct.getparam4());
    }

    @Test
    public void fieldsGoToBytesAndJsonAndBack() {
        byte[] bytes = filled().toBytes();
        assertEquals(40, bytes.length);
        assertArrayEquals(new byte[] {4, 3, 2, 1, -2, -1, -1, -1}, Arrays.copyOf(bytes, 8));
        assertArrayEquals(CODE_PADDED, Arrays.copyOfRange(bytes, 8, 24));

        TestStruct fromBytes = new TestStruct();
        fromBytes.toBean(bytes);
        assertFilled(fromBytes);

        String json = filled().toJSonStr();
        assertTrue(json, json.contains("\"param1\":\"04030201\"") && json.contains("\"param2\":\"FEFFFFFF\""));
        TestStruct fromJson = new TestStruct();
        fromJson.setJsonStr(json.replace("FEFFFFFF", "feffffff"));
        assertFilled(fromJson);
    }

    @Test
    public void shortInputOrBrokenJsonLeavesTheValues() {
        TestStruct struct = filled();
        struct.toBean(new byte[39]);
        struct.setJsonStr("{\"param1\":");
        assertFilled(struct);

        struct.setJsonStr("{\"param2\":\"0A000000\"}");
        assertEquals(10, struct.getparam2());
        assertEquals(0x01020304, struct.getparam1());
    }
}
