package com.melmerio.utils.object;

import java.util.Arrays;

/**
 * A byte field of fixed length: a shorter value is zero-padded, a longer one cut.
 */
public class VSByte extends VSObject {
	private final byte[] value;

	public VSByte(String name, int length) {
		super(name);
		value = new byte[length];
	}

	public byte[] getValue() {
		return value.clone();
	}

	public void setValue(byte[] in) {
		Arrays.fill(value, (byte) 0);
		System.arraycopy(in, 0, value, 0, Math.min(in.length, value.length));
	}

	@Override
	public int size() {
		return value.length;
	}

	@Override
	public byte[] toBytes() {
		return value.clone();
	}

	@Override
	public void toBean(byte[] in) {
		if (in != null && in.length >= size()) {
			setValue(in);
		}
	}
}
