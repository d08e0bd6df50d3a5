/*
 * Holds one control message and converts it to and from protobuf PBControl. The message is an ID
 * plus typed parameter lists (signed and unsigned 32- and 64-bit integers, doubles and strings)
 * and an array of binary blobs. Callers fill it with the add methods, each of which creates its
 * list on first use, and then call toSendData, which returns the bare serialized message with no
 * header. Receiving runs fromReceiveData and then fromPBObj, which replace the lists from the
 * message. A list that was never added to, or that arrived empty, stays null, so its getter
 * returns null while its count method returns 0.
 */
package com.syvovio.synergystorage.javadata;

import com.syvovio.synergystorage.protobufdata.ProtobufData;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class JavaControl {
	/* 模块ID */
	protected int mControlID;
	/* 控制值（无符号） */
	protected List<Integer> mUint32List;
	/* 控制值（无符号） */
	protected List<Long> mUint64List;
	/* 控制值（有符号32位） */
	protected List<Integer> mInt32List;
	/* 控制值（有符号64位） */
	protected List<Long> mInt64List;
	/* 控制值（双精度浮点） */
	protected List<Double> mDoubleList;
	/* 控制值（字符串） */
	public List<String> mCharList;
	/* 控制值（二进制） */
	protected byte[][] mBin;

	public JavaControl() {

	}

	public JavaControl(int controlId) {
		mControlID = controlId;
	}

	/**
	 * Returns the stored array itself, not a copy; setBinaryData likewise keeps the caller's
	 * array, so later changes to it appear in toPBObj.
	 */
	public byte[][] getBinaryData() {
		return mBin;
	}

	public void setBinaryData(byte[][] bin) {
		mBin = bin;
	}

	public void setControlID(int controlId) {
		mControlID = controlId;
	}

	public int getControlID() {
		return mControlID;
	}

	public void addInt32(int paramInt32) {
		if (mInt32List == null) {
			mInt32List = new ArrayList<Integer>();
		}
		mInt32List.add(paramInt32);
	}

	public void addInt64(long paramInt64) {
		if (mInt64List == null) {
			mInt64List = new ArrayList<Long>();
		}
		mInt64List.add(paramInt64);
	}

	/**
	 * Unsigned values travel in a Java int, so a uint32 above 2147483647 must be passed as its
	 * two's-complement bit pattern, for example 4294967295 as -1; addUint64 works the same way
	 * with long.
	 */
	public void addUint32(int paramUint32) {
		if (mUint32List == null) {
			mUint32List = new ArrayList<Integer>();
		}
		mUint32List.add(paramUint32);
	}

	public void addUint64(long paramUint64) {
		if (mUint64List == null) {
			mUint64List = new ArrayList<Long>();
		}
		mUint64List.add(paramUint64);
	}

	public void addDouble(double paramDouble) {
		if (mDoubleList == null) {
			mDoubleList = new ArrayList<Double>();
		}
		mDoubleList.add(paramDouble);
	}

	public void addChar(String paramChar) {
		if (mCharList == null) {
			mCharList = new ArrayList<String>();
		}
		mCharList.add(paramChar);
	}

	public List<Integer> getInt32List() {
		return mInt32List;
	}

	public List<Long> getInt64List() {
		return mInt64List;
	}

	public List<Integer> getUint32List() {
		return mUint32List;
	}

	public List<Long> getUint64List() {
		return mUint64List;
	}

	public List<Double> getDoubleList() {
		return mDoubleList;
	}

	public List<String> getCharList() {
		return mCharList;
	}

	/**
	 * Null and empty lists both count as 0, so callers need not check for null before looping.
	 */
	public int getParamInt32Num() {
		return mInt32List == null || mInt32List.isEmpty() ? 0 : mInt32List.size();
	}

	public int getParamInt64Num() {
		return mInt64List == null || mInt64List.isEmpty() ? 0 : mInt64List.size();
	}

	public int getParamUint32Num() {
		return mUint32List == null || mUint32List.isEmpty() ? 0 : mUint32List.size();
	}

	public int getParamUint64Num() {
		return mUint64List == null || mUint64List.isEmpty() ? 0 : mUint64List.size();
	}

	public int getParamDoubleNum() {
		return mDoubleList == null || mDoubleList.isEmpty() ? 0 : mDoubleList.size();
	}

	public int getParamCharNum() {
		return mCharList == null || mCharList.isEmpty() ? 0 : mCharList.size();
	}

	/**
	 * Each list is copied element by element, in order, into its matching repeated field. Strings
	 * go out as UTF-8 bytes and each binary blob becomes its own entry. Null lists are skipped,
	 * which leaves those repeated fields empty.
	 */
	public ProtobufData.PBControl toPBObj() {
		ProtobufData.PBControl.Builder pbControlBuilder = ProtobufData.PBControl.newBuilder();
		pbControlBuilder.setControlId(getControlID());

		if (getInt32List() != null) {
			List<Integer> int32List = getInt32List();
			for (int x : int32List) {
				pbControlBuilder.addParameterInt32(x);
			}
		}
		if (getInt64List() != null) {
			List<Long> int64List = getInt64List();
			for (long x : int64List) {
				pbControlBuilder.addParameterInt64(x);
			}
		}
		if (getUint32List() != null) {
			List<Integer> uint32List = getUint32List();
			for (int x : uint32List) {
				pbControlBuilder.addParameterUint32(x);
			}
		}
		if (getUint64List() != null) {
			List<Long> uint64List = getUint64List();
			for (long x : uint64List) {
				pbControlBuilder.addParameterUint64(x);
			}
		}
		if (getDoubleList() != null) {
			List<Double> doubleList = getDoubleList();
			for (double x : doubleList) {
				pbControlBuilder.addParameterDouble(x);
			}
		}
		if (getCharList() != null) {
			List<String> charList = getCharList();
			for (String x : charList) {
				pbControlBuilder.addParameterBytes(ByteString.copyFromUtf8(x));
			}
		}
		if(mBin != null){
			for(int i = 0;i<mBin.length;i++){
				pbControlBuilder.addParameterBinary(ByteString.copyFrom(mBin[i]));
			}
		}

		ProtobufData.PBControl pbControl = pbControlBuilder.build();
		return pbControl;
	}

	/**
	 * Every typed list is rebuilt from the message, or set to null when its field is empty, so
	 * earlier values are dropped rather than merged. For example, a message with two int32 values
	 * and no doubles leaves getInt32List() with two entries and getDoubleList() returning null.
	 */
	public void fromPBObj(ProtobufData.PBControl pbControl) {
		mControlID = pbControl.getControlId();
		if (pbControl.getParameterInt32Count() > 0) {
			List<Integer> tmp_int32List = new ArrayList<Integer>();
			for (int i = 0; i < pbControl.getParameterInt32Count(); i++) {
				int tmp_int32 = pbControl.getParameterInt32(i);
				tmp_int32List.add(tmp_int32);
			}
			mInt32List = tmp_int32List;
		} else {
			mInt32List = null;
		}
		if (pbControl.getParameterInt64Count() > 0) {
			List<Long> tmp_int64List = new ArrayList<Long>();
			for (int i = 0; i < pbControl.getParameterInt64Count(); i++) {
				long tmp_int64 = pbControl.getParameterInt64(i);
				tmp_int64List.add(tmp_int64);
			}
			mInt64List = tmp_int64List;
		} else {
			mInt64List = null;
		}
		if (pbControl.getParameterUint32Count() > 0) {
			List<Integer> tmp_uint32List = new ArrayList<Integer>();
			for (int i = 0; i < pbControl.getParameterUint32Count(); i++) {
				int tmp_uint32 = pbControl.getParameterUint32(i);
				tmp_uint32List.add(tmp_uint32);
			}
			mUint32List = tmp_uint32List;
		} else {
			mUint32List = null;
		}
		if (pbControl.getParameterUint64Count() > 0) {
			List<Long> tmp_uint64List = new ArrayList<Long>();
			for (int i = 0; i < pbControl.getParameterUint64Count(); i++) {
				long tmp_uint64 = pbControl.getParameterUint64(i);
				tmp_uint64List.add(tmp_uint64);
			}
			mUint64List = tmp_uint64List;
		} else {
			mUint64List = null;
		}
		if (pbControl.getParameterDoubleCount() > 0) {
			List<Double> tmp_doubleList = new ArrayList<Double>();
			for (int i = 0; i < pbControl.getParameterDoubleCount(); i++) {
				Double tmp_double = pbControl.getParameterDouble(i);
				tmp_doubleList.add(tmp_double);
			}
			mDoubleList = tmp_doubleList;
		} else {
			mDoubleList = null;
		}
		if (pbControl.getParameterBytesCount() > 0) {
			List<String> tmp_charList = new ArrayList<String>();
			for (int i = 0; i < pbControl.getParameterBytesCount(); i++) {
				String tmp_char = pbControl.getParameterBytes(i).toStringUtf8();
				tmp_charList.add(tmp_char);
			}
			mCharList = tmp_charList;
		} else {
			mCharList = null;
		}
		// The binary array is sized to the blob count and filled in order; when the message has no
		// blobs, mBin is left as it was.
		if(pbControl.getParameterBinaryCount()>0){
			byte[][] tmp_bins = new byte[pbControl.getParameterBinaryCount()][];
			for(int i=0;i<pbControl.getParameterBinaryCount();i++){
				tmp_bins[i] = pbControl.getParameterBinary(i).toByteArray();
				mBin = tmp_bins;
			}
		}
	}

	/**
	 * Unlike JavaAudioFile.toSendData, this adds no length header; the result is the bare
	 * PBControl bytes, which fromReceiveData can parse directly.
	 */
	public byte[] toSendData() {
		ProtobufData.PBControl pbControl = toPBObj();
		byte[] chBuffer = pbControl.toByteArray();
		return chBuffer;
	}

	/**
	 * A parse failure only prints the stack trace and leaves every field unchanged.
	 */
	public void fromReceiveData(byte[] chBuffer) {
		try {
			ProtobufData.PBControl pbControl = ProtobufData.PBControl.parseFrom(chBuffer);
			fromPBObj(pbControl);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists are printed in the order int32, int64, uint32, uint64, double, string. Unsigned values
	 * print as signed Java numbers, and binary blobs are not printed.
	 */
	public String toString() {
		String str = new String();

		str = str + " mControlID = " + mControlID + "\n";
		if (getInt32List() != null) {
			List<Integer> int32List = getInt32List();
			for (int x : int32List) {
				str = str + " parameterInt32 = " + x + "\n";
			}
		}
		if (getInt64List() != null) {
			List<Long> int64List = getInt64List();
			for (long x : int64List) {
				str = str + " parameterInt64 = " + x + "\n";
			}
		}
		if (getUint32List() != null) {
			List<Integer> uint32List = getUint32List();
			for (int x : uint32List) {
				str = str + " parameterUint32 = " + x + "\n";
			}
		}
		if (getUint64List() != null) {
			List<Long> uint64List = getUint64List();
			for (long x : uint64List) {
				str = str + " parameterUint64 = " + x + "\n";
			}
		}
		if (getDoubleList() != null) {
			List<Double> doubleList = getDoubleList();
			for (double x : doubleList) {
				str = str + " parameterDouble = " + x + "\n";
			}
		}
		if (getCharList() != null) {
			List<String> charList = getCharList();
			for (String x : charList) {
				str = str + " parameterChar = " + x + "\n";
			}
		}

		return str;
	}
}
