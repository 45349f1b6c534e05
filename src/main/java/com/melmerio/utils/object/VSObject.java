package com.melmerio.utils.object;

import com.melmerio.base.interfaces.StructInterface;

/**
 * A named field of fixed size in a record. toBean ignores input shorter than size().
 */
public abstract class VSObject implements StructInterface {
	private final String name;

	protected VSObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
