/*
 * Extends JavaFile with ten video properties, all kept as raw strings and never parsed. toPBObj
 * builds a PBFile with the common fields and a PBVideoAddInfo message. fromPBObj reads one back
 * through JavaFile's reader plus the video fields. toSendData frames the serialized message behind
 * a fixed 21-byte header, while fromReceiveData expects the bare message without that header.
 */
package com.syvovio.synergystorage.javadata;

import com.syvovio.synergystorage.protobufdata.DataTest;
import com.syvovio.synergystorage.protobufdata.ProtobufData;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * File record with video metadata, kept as the strings that were sent.
 */
public class JavaVideoFile extends JavaFile {
	/**
	 * Java serialization compares this value on read; changing it makes streams written with the
	 * current value unreadable.
	 */
	private static final long serialVersionUID = 4216512839921387610L;
	/**
	 * Each video field stays null until set; toPBObj omits null ones, and fromPBObj leaves a field
	 * unchanged when the message lacks it.
	 */
	protected String mArtistName;
	protected String mLength;
	protected String mFrameWidth;
	protected String mFrameHeight;
	protected String mDataRate;
	protected String mTotalBitRate;
	protected String mFrameRate;
	protected String mAudioBitRate;
	protected String mAudioChannel;
	protected String mAudioSampleFrequency;
	/**
	 * Header size: byte 0 holds 'h', bytes 1 to 4 hold the body length, and bytes 5 to 20 stay
	 * zero.
	 */
	private static final int MESSAGE_PREFIX_LENGTH = 21;

	/**
	 * Leaves every field unset, to be filled through fromPBObj or fromReceiveData.
	 */
	public JavaVideoFile() {
		super();
	}

	public JavaVideoFile(String name, String location, long size,
			FileType fileType, String fullName, String creationTime,
			String modificationTime, String accessTime, String fileProperty,
			String artistName, String length, String frameWidth,
			String frameHeight, String dataRate, String totalBitRate,
			String frameRate, String audioBitRate, String audioChannel,
			String audioSampleFrequency) {
		// The nine common properties go to JavaFile; the ten video strings are stored exactly as
		// given.
		super(name, location, size, fileType, fullName, creationTime,
				modificationTime, accessTime, fileProperty);
		mArtistName = artistName;
		mLength = length;
		mFrameWidth = frameWidth;
		mFrameHeight = frameHeight;
		mDataRate = dataRate;
		mTotalBitRate = totalBitRate;
		mFrameRate = frameRate;
		mAudioBitRate = audioBitRate;
		mAudioChannel = audioChannel;
		mAudioSampleFrequency = audioSampleFrequency;
	}

	public String getArtistName() {
		return mArtistName;
	}

	public String getLength() {
		return mLength;
	}

	public String getFrameWidth() {
		return mFrameWidth;
	}

	public String getFrameHeight() {
		return mFrameHeight;
	}

	public String getDataRate() {
		return mDataRate;
	}

	public String getTotalBitRate() {
		return mTotalBitRate;
	}

	public String getFrameRate() {
		return mFrameRate;
	}

	public String getAudioBitRate() {
		return mAudioBitRate;
	}

	public String getAudioChannel() {
		return mAudioChannel;
	}

	public String getAudioSampleFrequency() {
		return mAudioSampleFrequency;
	}

	public String toString() {
		// Appends one " name = value" line per video field after JavaFile's text; a null field
		// prints as null.
		String str = new String();
		str += super.toString();

		str = str + " mArtistName = " + mArtistName + "\n";
		str = str + " mLength = " + mLength + "\n";
		str = str + " mFrameWidth = " + mFrameWidth + "\n";
		str = str + " mFrameHeight = " + mFrameHeight + "\n";
		str = str + " mDataRate = " + mDataRate + "\n";
		str = str + " mTotalBitRate = " + mTotalBitRate + "\n";
		str = str + " mFrameRate = " + mFrameRate + "\n";
		str = str + " mAudioBitRate = " + mAudioBitRate + "\n";
		str = str + " mAudioChannel = " + mAudioChannel + "\n";
		str = str + " mAudioSampleFrequency = " + mAudioSampleFrequency + "\n";

		return str;
	}

	@Override
	public ProtobufData.PBFile toPBObj() {
		// Builds everything here without calling JavaFile's toPBObj, and always marks the type
		// VIDEO whatever mFileType holds.
		ProtobufData.PBFile.Builder pbFileBuilder = ProtobufData.PBFile.newBuilder();
		// The name has no null check, unlike the other fields, so a record must have a name before
		// it is converted.
		pbFileBuilder.setName(ByteString.copyFromUtf8(getName()));
		if (getLocation() != null) {
			pbFileBuilder.setLocation(ByteString.copyFromUtf8(getLocation()));
		}
		pbFileBuilder.setSize(getSize());
		pbFileBuilder.setFileType(ProtobufData.PBFile.FileType.VIDEO);
		if (getFullName() != null) {
			pbFileBuilder.setFullName(ByteString.copyFromUtf8(getFullName()));
		}
		if (getCreationTime() != null) {
			pbFileBuilder.setCreationTime(ByteString
					.copyFromUtf8(getCreationTime()));
		}
		if (getModificationTime() != null) {
			pbFileBuilder.setModificationTime(ByteString
					.copyFromUtf8(getModificationTime()));
		}
		if (getAccessTime() != null) {
			pbFileBuilder.setAccessTime(ByteString
					.copyFromUtf8(getAccessTime()));
		}
		if (getFileProperty() != null) {
			pbFileBuilder.setFileProperty(ByteString
					.copyFromUtf8(getFileProperty()));
		}

		// The add-info message is attached even when all ten fields are null, as an empty message.
		ProtobufData.PBFile.PBVideoAddInfo.Builder videoAddInfoBuilder = ProtobufData.PBFile.PBVideoAddInfo
				.newBuilder();
		if (getArtistName() != null) {
			videoAddInfoBuilder.setArtistName(ByteString.copyFromUtf8(getArtistName()));
		}
		if (getLength() != null) {
			videoAddInfoBuilder.setLength(ByteString.copyFromUtf8(getLength()));
		}
		if (getFrameWidth() != null) {
			videoAddInfoBuilder.setFrameWidth(ByteString.copyFromUtf8(getFrameWidth()));
		}
		if (getFrameHeight() != null) {
			videoAddInfoBuilder.setFrameHeight(ByteString.copyFromUtf8(getFrameHeight()));
		}
		if (getDataRate() != null) {
			videoAddInfoBuilder.setDataRate(ByteString.copyFromUtf8(getDataRate()));
		}
		if (getTotalBitRate() != null) {
			videoAddInfoBuilder.setTotalBitRate(ByteString.copyFromUtf8(getTotalBitRate()));
		}
		if (getFrameRate() != null) {
			videoAddInfoBuilder.setFrameRate(ByteString.copyFromUtf8(getFrameRate()));
		}
		if (getAudioBitRate() != null) {
			videoAddInfoBuilder.setAudioBitRate(ByteString.copyFromUtf8(getAudioBitRate()));
		}
		if (getAudioChannel() != null) {
			videoAddInfoBuilder.setAudioChannel(ByteString.copyFromUtf8(getAudioChannel()));
		}
		if (getAudioSampleFrequency() != null) {
			videoAddInfoBuilder.setAudioSampleFrequency(ByteString.copyFromUtf8(getAudioSampleFrequency()));
		}
		pbFileBuilder.setVideoAddInfo(videoAddInfoBuilder.build());

		ProtobufData.PBFile pbFile = pbFileBuilder.build();
		return pbFile;
	}

	@Override
	public void fromPBObj(ProtobufData.PBFile pbFile) {
		// JavaFile's reader fills the common fields; the type is then forced to VIDEO whatever the
		// message says.
		super.fromPBObj(pbFile);
		mFileType = FileType.VIDEO;
		// Protobuf returns a default instance when the message has no add-info, so every has check
		// fails and the video fields keep their current values.
		ProtobufData.PBFile.PBVideoAddInfo videoAddInfo = pbFile.getVideoAddInfo();
		if (videoAddInfo.hasArtistName()) {
			mArtistName = videoAddInfo.getArtistName().toStringUtf8();
		}
		if (videoAddInfo.hasLength()) {
			mLength = videoAddInfo.getLength().toStringUtf8();
		}
		if (videoAddInfo.hasFrameWidth()) {
			mFrameWidth = videoAddInfo.getFrameWidth().toStringUtf8();
		}
		if (videoAddInfo.hasFrameHeight()) {
			mFrameHeight = videoAddInfo.getFrameHeight().toStringUtf8();
		}
		if (videoAddInfo.hasDataRate()) {
			mDataRate = videoAddInfo.getDataRate().toStringUtf8();
		}
		if (videoAddInfo.hasTotalBitRate()) {
			mTotalBitRate = videoAddInfo.getTotalBitRate().toStringUtf8();
		}
		if (videoAddInfo.hasFrameRate()) {
			mFrameRate = videoAddInfo.getFrameRate().toStringUtf8();
		}
		if (videoAddInfo.hasAudioBitRate()) {
			mAudioBitRate = videoAddInfo.getAudioBitRate().toStringUtf8();
		}
		if (videoAddInfo.hasAudioChannel()) {
			mAudioChannel = videoAddInfo.getAudioChannel().toStringUtf8();
		}
		if (videoAddInfo.hasAudioSampleFrequency()) {
			mAudioSampleFrequency = videoAddInfo.getAudioSampleFrequency().toStringUtf8();
		}
	}

	@Override
	public byte[] toSendData() {
		// For a 300-byte body the result is 321 bytes: the header in bytes 0 to 20 and the body
		// from byte 21.
		ProtobufData.PBFile pbFile = toPBObj();
		byte[] chBuffer = pbFile.toByteArray();

		int dataLength = chBuffer.length;
		byte dataHead[] = new byte[MESSAGE_PREFIX_LENGTH];
		dataHead[0] = 'h';
		// The length's byte order is whatever DataTest.intTobyteArray produces with width 4.
		System.arraycopy(DataTest.intTobyteArray(dataLength, 4), 0, dataHead, 1, 4);
		byte sendBuffer[] = new byte[MESSAGE_PREFIX_LENGTH + dataLength];
		System.arraycopy(dataHead, 0, sendBuffer, 0, MESSAGE_PREFIX_LENGTH);
		System.arraycopy(chBuffer, 0, sendBuffer, MESSAGE_PREFIX_LENGTH, dataLength);

		return sendBuffer;
	}

	public void fromReceiveData(byte[] chBuffer) {
		try {
			// Takes the bare protobuf body, not toSendData's framed output; on a parse failure the
			// stack trace is printed and the object stays as it was.
			ProtobufData.PBFile pbFile = ProtobufData.PBFile.parseFrom(chBuffer);
			fromPBObj(pbFile);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
