package com.melmerio.utils.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A 4-byte int, little-endian like the C structs that the records mirror.
 */
public class VSInt extends VSObject {
	private int value;

	public VSInt(String name) {
		super(name);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public int size() {
		return 4;
	}

	@Override
	public byte[] toBytes() {
		return ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	@Override
	public void toBean(byte[] in) {
		if (in != null && in.length >= size()) {
			value = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}
	}
}
