/*
 * Represents an audio file's metadata and converts it to and from a protobuf PBFile message,
 * carrying the shared file fields from JavaFile plus artist, album, length and bit rate in the
 * nested audio info. Sending goes through toPBObj and then toSendData, which serializes the
 * message and puts a 21-byte header in front of it. Receiving goes through fromReceiveData and
 * then fromPBObj, which fill the fields in place. fromReceiveData parses the bare message bytes,
 * so a caller must strip the header first.
 */
package com.syvovio.synergystorage.javadata;

import com.syvovio.synergystorage.protobufdata.DataTest;
import com.syvovio.synergystorage.protobufdata.ProtobufData;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

public class JavaAudioFile extends JavaFile {
	private static final long serialVersionUID = -5986118930225059866L;
	protected String mArtistName;
	protected String mAlbumName;
	protected String mLength;
	protected String mBitRate;
	/**
	 * Size of the header that toSendData writes before the message; only bytes 0 to 4 are filled,
	 * and bytes 5 to 20 stay zero because new Java arrays start zeroed.
	 */
	private static final int MESSAGE_PREFIX_LENGTH = 21;

	public JavaAudioFile() {
		super();
	}

	public JavaAudioFile(String name, String location, long size,
			FileType fileType, String fullName, String creationTime,
			String modificationTime, String accessTime, String fileProperty,
			String artistName, String albumName, String length, String bitRate) {
		super(name, location, size, fileType, fullName, creationTime,
				modificationTime, accessTime, fileProperty);
		mArtistName = artistName;
		mAlbumName = albumName;
		mLength = length;
		mBitRate = bitRate;
	}

	public String getArtistName() {
		return mArtistName;
	}

	public String getAlbumName() {
		return mAlbumName;
	}

	public String getLength() {
		return mLength;
	}

	public String getBitRate() {
		return mBitRate;
	}

	public String toString() {
		String str = new String();
		str += super.toString();

		str = str + " mArtistName = " + mArtistName + "\n";
		str = str + " mAlbumName = " + mAlbumName + "\n";
		str = str + " mLength = " + mLength + "\n";
		str = str + " mBitRate = " + mBitRate + "\n";

		return str;
	}

	/**
	 * The name is encoded without a null check, so it must be set; every other field is written
	 * only when non-null and is otherwise absent from the message. The file type is always AUDIO,
	 * whatever mFileType holds.
	 */
	@Override
	public ProtobufData.PBFile toPBObj() {
		ProtobufData.PBFile.Builder pbFileBuilder = ProtobufData.PBFile.newBuilder();
		pbFileBuilder.setName(ByteString.copyFromUtf8(getName()));
		// getLocation() may first build and cache a path from the parent folders when no location
		// was stored.
		if (getLocation() != null) {
			pbFileBuilder.setLocation(ByteString.copyFromUtf8(getLocation()));
		}
		pbFileBuilder.setSize(getSize());
		pbFileBuilder.setFileType(ProtobufData.PBFile.FileType.AUDIO);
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

		// The audio info is attached even when all four audio fields are null, in which case it is
		// an empty submessage.
		ProtobufData.PBFile.PBAudioAddInfo.Builder audioAddInfoBuilder = ProtobufData.PBFile.PBAudioAddInfo
				.newBuilder();
		if (getArtistName() != null) {
			audioAddInfoBuilder.setArtistName(ByteString
					.copyFromUtf8(getArtistName()));
		}
		if (getAlbumName() != null) {
			audioAddInfoBuilder.setAlbumName(ByteString
					.copyFromUtf8(getAlbumName()));
		}
		if (getLength() != null) {
			audioAddInfoBuilder.setLength(ByteString.copyFromUtf8(getLength()));
		}
		if (getBitRate() != null) {
			audioAddInfoBuilder.setBitRate(ByteString
					.copyFromUtf8(getBitRate()));
		}

		pbFileBuilder.setAudioAddInfo(audioAddInfoBuilder.build());

		ProtobufData.PBFile pbFile = pbFileBuilder.build();
		return pbFile;
	}

	/**
	 * Fields missing from the message keep their current values. This override repeats the base
	 * field handling instead of calling super.fromPBObj, so mHttpURI and mUpdateDate are not
	 * touched here.
	 */
	@Override
	public void fromPBObj(ProtobufData.PBFile pbFile) {
		mName = pbFile.getName().toStringUtf8();
		if (pbFile.hasLocation()) {
			mLocation = pbFile.getLocation().toStringUtf8();
		}
		mSize = pbFile.getSize();
		mFileType = FileType.AUDIO;
		if (pbFile.hasFullName()) {
			mFullName = pbFile.getFullName().toStringUtf8();
		}
		if (pbFile.hasCreationTime()) {
			mCreationTime = pbFile.getCreationTime().toStringUtf8();
		}
		if (pbFile.hasModificationTime()) {
			mModificationTime = pbFile.getModificationTime().toStringUtf8();
		}
		if (pbFile.hasAccessTime()) {
			mAccessTime = pbFile.getAccessTime().toStringUtf8();
		}
		if (pbFile.hasFileProperty()) {
			mFileProperty = pbFile.getFileProperty().toStringUtf8();
		}
		ProtobufData.PBFile.PBAudioAddInfo audioAddInfo = pbFile.getAudioAddInfo();
		if (audioAddInfo.hasArtistName()) {
			mArtistName = audioAddInfo.getArtistName().toStringUtf8();
		}
		if (audioAddInfo.hasAlbumName()) {
			mAlbumName = audioAddInfo.getAlbumName().toStringUtf8();
		}
		if (audioAddInfo.hasLength()) {
			mLength = audioAddInfo.getLength().toStringUtf8();
		}
		if (audioAddInfo.hasBitRate()) {
			mBitRate = audioAddInfo.getBitRate().toStringUtf8();
		}
	}

	/**
	 * Example: a 100-byte message yields a 121-byte buffer, with the header in bytes 0 to 20 and
	 * the message in bytes 21 to 120.
	 */
	@Override
	public byte[] toSendData() {
		ProtobufData.PBFile pbFile = toPBObj();
		byte[] chBuffer = pbFile.toByteArray();

		int dataLength = chBuffer.length;
		/* data protocol processing */
		byte dataHead[] = new byte[MESSAGE_PREFIX_LENGTH];
		dataHead[0] = 'g';
		// Bytes 1 to 4 hold the message length in the layout produced by DataTest.intTobyteArray
		// with a width of 4.
		System.arraycopy(DataTest.intTobyteArray(dataLength, 4), 0, dataHead, 1, 4);
		byte sendBuffer[] = new byte[MESSAGE_PREFIX_LENGTH + dataLength];
		System.arraycopy(dataHead, 0, sendBuffer, 0, MESSAGE_PREFIX_LENGTH);
		System.arraycopy(chBuffer, 0, sendBuffer, MESSAGE_PREFIX_LENGTH, dataLength);

		return sendBuffer;
	}

	/**
	 * A parse failure only prints the stack trace and leaves the object unchanged.
	 */
	public void fromReceiveData(byte[] chBuffer) {
		try {
			ProtobufData.PBFile pbFile = ProtobufData.PBFile.parseFrom(chBuffer);
			fromPBObj(pbFile);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
