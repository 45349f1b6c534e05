package com.melmerio.utils.object;

public enum EVSType {
	INT,
	SHORT,
	BYTES
}
