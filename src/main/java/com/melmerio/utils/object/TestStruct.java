/*
 * Holds two int fields and two byte fields declared with length 16 as VSObject wrappers, and
 * converts them to and from a flat byte array and a JSON string of hex values. The constructor
 * builds one wrapper per EParamS constant and stores it at that constant's ordinal. As a result,
 * the enum's declaration order is the byte layout used by toBytes, size and toBean. The typed
 * getters and setters reach the same wrappers by ordinal and cast them to VSInt or VSByte, so each
 * accessor must match the type its constant declares.
 */
package com.melmerio.utils.object;

import com.melmerio.base.interfaces.StructInterface;
import com.melmerio.utils.CommonConvert;

import org.json.JSONException;
import org.json.JSONObject;

public class TestStruct implements StructInterface, ISaveJSonStr {
	
	/**
	 * Each constant gives a field's wrapper type, JSON key and byte length; the length is used
	 * only for BYTES fields.
	 */
	private enum EParamS
	{
		int_param1(EVSType.INT, "param1", 0),
		int_param2(EVSType.INT, "param2", 0),
		bytes_param3(EVSType.BYTES, "param3", 16),
		bytes_param4(EVSType.BYTES, "param4", 16);
		
		String	name;
		int	length;
		EVSType	type;
		public String getName() {
			return name;
		}
		public EVSType getType() {
			return type;
		}
		public int getLength() {
			return length;
		}
		EParamS(EVSType type, String name, int length){
			this.type = type;
			this.name = name;
			this.length = length;
		}
	}
	
	/**
	 * Indexed by EParamS ordinal; the constructor fills every slot before any other method reads
	 * it.
	 */
	VSObject[] parm;
	
	
	public void setparam1(int value) {
		((VSInt)parm[EParamS.int_param1.ordinal()]).setValue(value);
	}
	public int getparam1() {
		return ((VSInt)parm[EParamS.int_param1.ordinal()]).getValue();
	}
	public void setparam2(int value) {
		((VSInt)parm[EParamS.int_param2.ordinal()]).setValue(value);
	}
	public int getparam2() {
		return ((VSInt)parm[EParamS.int_param2.ordinal()]).getValue();
	}
	public void setparam3(byte[] value) {
		((VSByte)parm[EParamS.bytes_param3.ordinal()]).setValue(value);
	}
	public byte[] getparam3() {
		return ((VSByte)parm[EParamS.bytes_param3.ordinal()]).getValue();
	}
	public void setparam4(byte[] value) {
		((VSByte)parm[EParamS.bytes_param4.ordinal()]).setValue(value);
	}
	public byte[] getparam4() {
		return ((VSByte)parm[EParamS.bytes_param4.ordinal()]).getValue();
	}
	
	public TestStruct()
	{
		parm = new VSObject[EParamS.values().length];
		for (EParamS e : EParamS.values()) {
			switch(e.getType()){
			case INT:
				parm[e.ordinal()] = new VSInt(e.getName());
				break;
			case SHORT:
				parm[e.ordinal()] = new VSShort(e.getName());
				break;
			case BYTES:
				parm[e.ordinal()] = new VSByte(e.getName(), e.getLength());
				break;	
			}
		
		}
	}
	
	/**
	 * Copies each wrapper's bytes into one buffer in enum order, advancing the offset by that
	 * wrapper's size().
	 */
	@Override
	public byte[] toBytes() {
		int size = size();
		byte[] output = new byte[size];
		int index = 0;
		for (EParamS e : EParamS.values()) {
			int vsize = parm[e.ordinal()].size();
			byte[] out = parm[e.ordinal()].toBytes();
			System.arraycopy(out, 0, output, index, vsize);
			index += vsize;
		}
		return output;
	}
	@Override
	public int size() {
		int size = 0;
		for (EParamS e : EParamS.values()) {
			size += parm[e.ordinal()].size();
		}
		return size;
	}
	/**
	 * Null or too-short input is rejected silently and the fields stay unchanged; longer input is
	 * accepted and bytes past size() are ignored.
	 */
	@Override
	public void toBean(byte[] in) {
		if(in == null){
			return;
		}
		if (size() > in.length) {
			return;
		}
		int index = 0;
		for (EParamS e : EParamS.values()) {
			int vsize = parm[e.ordinal()].size();
			byte[] out = new byte[vsize];
			System.arraycopy(in, index, out, 0, vsize);
			index += vsize;
			parm[e.ordinal()].toBean(out);
		}
	}
	/**
	 * Keys are the wrapper names and values are their bytes as hex; i equals the ordinal because
	 * parm has one slot per constant.
	 */
	@Override
	public String toJSonStr() {
		int size = EParamS.values().length;
		JSONObject parms = new JSONObject();
		
		for(int i = 0;i < size;i++)
		{
			String key = parm[i].getName(); 
			byte[] val = parm[i].toBytes();
			try {
				parms.put(key, CommonConvert.bytes2HexString(val));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		return parms.toString();
	}
	/**
	 * Malformed JSON leaves every field unchanged; a missing or non-string key only skips that
	 * field, and the rest are still set.
	 */
	@Override
	public void setJsonStr(String in) {
		int size = EParamS.values().length;
		JSONObject parms;
		try {
			parms = new JSONObject(in);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		for(int i = 0;i < size;i++)
		{
			String key = parm[i].getName(); 
			try {
				String val = parms.getString(key);
				parm[i].toBean(CommonConvert.hexStringToByte(val));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
