package com.melmerio.utils.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A 2-byte short, little-endian like the C structs that the records mirror.
 */
public class VSShort extends VSObject {
	private short value;

	public VSShort(String name) {
		super(name);
	}

	@Override
	public int size() {
		return 2;
	}

	@Override
	public byte[] toBytes() {
		return ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
	}

	@Override
	public void toBean(byte[] in) {
		if (in != null && in.length >= size()) {
			value = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).getShort();
		}
	}
}
