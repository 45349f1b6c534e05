package com.melmerio.base.interfaces;

/**
 * A record of fixed size that is written to and read from bytes.
 */
public interface StructInterface {
	byte[] toBytes();

	int size();

	void toBean(byte[] in);
}
