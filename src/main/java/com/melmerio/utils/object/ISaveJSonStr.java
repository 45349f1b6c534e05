package com.melmerio.utils.object;

public interface ISaveJSonStr {
	String toJSonStr();

	void setJsonStr(String in);
}
