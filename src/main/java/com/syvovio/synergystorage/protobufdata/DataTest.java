/*
 * Logs Java folder trees and protobuf PBFile/PBFolder messages through Android Log, builds a fixed
 * sample folder tree and a sample control message, converts ints to and from little-endian byte
 * arrays, and writes the sample tree's bytes to a stream. Both tree walkers go depth-first,
 * logging a folder's files before recursing into its subfolders. dataSend chains
 * InitJavaFolderForTest into JavaFolder.toSendData and a single stream write.
 */
package com.syvovio.synergystorage.protobufdata;

import android.util.Log;

import com.syvovio.synergystorage.javadata.JavaAudioFile;
import com.syvovio.synergystorage.javadata.JavaControl;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.syvovio.synergystorage.javadata.JavaImageFile;
import com.syvovio.synergystorage.javadata.JavaOtherFile;
import com.syvovio.synergystorage.javadata.JavaVideoFile;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFile;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class DataTest {
	
	private static final String TAG = "DataTest";
	private static final int TCP_SIGNAL_GET_FILE_SHARE_LIST = 1;
	
	/**
	 * Recursion depth equals tree depth; the sample tree from InitJavaFolderForTest is 54 folders
	 * deep, so logging it nests 54 calls.
	 */
	public static void JavaFolderTest(JavaFolder javaFolder){
		Log.d(TAG, "JavaFolderTest of " + javaFolder.getName() + " is begin!!!");
		Log.d(TAG, javaFolder.toString());
		// Either list may be null, so each is checked before iterating; a null list just skips
		// that part.
		if(javaFolder.getSubFileList() != null) {
			List<JavaFile> subFileList = javaFolder.getSubFileList();
			for(JavaFile file : subFileList){
				Log.d(TAG, file.toString());
			}
		}
		if(javaFolder.getSubFolderList() != null){
			List<JavaFolder> subFolderList = javaFolder.getSubFolderList();
			for(JavaFolder tmp_javaFolder : subFolderList){
				JavaFolderTest(tmp_javaFolder);
			}
		}
	}
	
	public static void PBFileTest(PBFile pbFile){
		Log.d(TAG, "PBFile test------");
		
		//base data(必需)
		Log.d(TAG, "file name = " + pbFile.getName().toStringUtf8());
		// Optional fields are logged only when hasX() is true, so absent fields produce no line
		// instead of a default value; name and file type are always logged.
		if(pbFile.hasLocation())	Log.d(TAG, "file location = " + pbFile.getLocation().toStringUtf8());
		if(pbFile.hasSize()) Log.d(TAG, "file size = " + pbFile.getSize());
		Log.d(TAG, "file type = " + pbFile.getFileType());
		
		//optional attr
		if(pbFile.hasFullName())	Log.d(TAG, "file full_name = " + pbFile.getFullName().toStringUtf8());
		if(pbFile.hasCreationTime())	Log.d(TAG, "file creation_time = " + pbFile.getCreationTime().toStringUtf8());
		if(pbFile.hasModificationTime())	Log.d(TAG, "file modification_time = " + pbFile.getModificationTime().toStringUtf8());
		if(pbFile.hasAccessTime())	Log.d(TAG, "file access_time = " + pbFile.getAccessTime().toStringUtf8());
		if(pbFile.hasFileProperty())	Log.d(TAG, "file file_property = " + pbFile.getFileProperty().toStringUtf8());
		
		// Only the add-info submessage matching the file type is read; any other enum value
		// reaches default and logs nothing more.
		switch(pbFile.getFileType()){
		case IMAGE:
			// If the image info was never set, protobuf returns the default instance, so every has
			// check below is false and nothing is logged.
			PBFile.PBImageAddInfo imageAddInfo = pbFile.getImageAddInfo();
			
			if(imageAddInfo.hasPhotoTime()) Log.d(TAG, "file photo_time = " + imageAddInfo.getPhotoTime().toStringUtf8());
			if(imageAddInfo.hasPictureSize()) Log.d(TAG, "file picture_size = " + imageAddInfo.getPictureSize().toStringUtf8());
			if(imageAddInfo.hasWidth()) Log.d(TAG, "file width = " + imageAddInfo.getWidth().toStringUtf8());
			if(imageAddInfo.hasHeight()) Log.d(TAG, "file height = " + imageAddInfo.getHeight().toStringUtf8());
			if(imageAddInfo.hasHresolution()) Log.d(TAG, "file hresolution = " + imageAddInfo.getHresolution().toStringUtf8());
			if(imageAddInfo.hasVresolution()) Log.d(TAG, "file vresolution = " + imageAddInfo.getVresolution().toStringUtf8());
			if(imageAddInfo.hasBitDepth()) Log.d(TAG, "file bit_depth = " + imageAddInfo.getBitDepth().toStringUtf8());
			
			break;
		case AUDIO:
			PBFile.PBAudioAddInfo audioAddInfo = pbFile.getAudioAddInfo();
			
			if(audioAddInfo.hasArtistName()) Log.d(TAG, "file artist_name = " + audioAddInfo.getArtistName().toStringUtf8());
			if(audioAddInfo.hasAlbumName()) Log.d(TAG, "file album_name = " + audioAddInfo.getAlbumName().toStringUtf8());
			if(audioAddInfo.hasLength()) Log.d(TAG, "file length = " + audioAddInfo.getLength().toStringUtf8());
			if(audioAddInfo.hasBitRate()) Log.d(TAG, "file bit_rate = " + audioAddInfo.getBitRate().toStringUtf8());
			
			break;
		case VIDEO:
			PBFile.PBVideoAddInfo videoAddInfo = pbFile.getVideoAddInfo();
			
			if(videoAddInfo.hasArtistName()) Log.d(TAG, "file artist_name = " + videoAddInfo.getArtistName().toStringUtf8());
			if(videoAddInfo.hasLength()) Log.d(TAG, "file length = " + videoAddInfo.getLength().toStringUtf8());
			if(videoAddInfo.hasFrameWidth()) Log.d(TAG, "file frame_width = " + videoAddInfo.getFrameWidth().toStringUtf8());
			if(videoAddInfo.hasFrameHeight()) Log.d(TAG, "file frame_height = " + videoAddInfo.getFrameHeight().toStringUtf8());
			if(videoAddInfo.hasDataRate()) Log.d(TAG, "file data_rate = " + videoAddInfo.getDataRate().toStringUtf8());
			if(videoAddInfo.hasTotalBitRate()) Log.d(TAG, "file total_bit_rate = " + videoAddInfo.getTotalBitRate().toStringUtf8());
			if(videoAddInfo.hasFrameRate()) Log.d(TAG, "file frame_rate = " + videoAddInfo.getFrameRate().toStringUtf8());
			if(videoAddInfo.hasAudioBitRate()) Log.d(TAG, "file audio_bit_rate = " + videoAddInfo.getAudioBitRate().toStringUtf8());
			if(videoAddInfo.hasAudioChannel()) Log.d(TAG, "file audio_channel = " + videoAddInfo.getAudioChannel().toStringUtf8());
			if(videoAddInfo.hasAudioSampleFrequency()) Log.d(TAG, "file audio_sample_frequency = " + videoAddInfo.getAudioSampleFrequency().toStringUtf8());
			
			break;
		case OTHER:
			PBFile.PBOtherAddInfo otherAddInfo = pbFile.getOtherAddInfo();
			
			if(otherAddInfo.hasFileDescription()) Log.d(TAG, "file file_description = " + otherAddInfo.getFileDescription().toStringUtf8());
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike PBFileTest, every field here is logged without a has check, so unset fields appear
	 * with their protobuf defaults. Sub-files are then logged by index through PBFileTest,
	 * followed by each sub-folder recursively.
	 */
	public static void PBFolderTest(PBFolder pbFolder){
		Log.d(TAG, "PBFolder test------------");
		
		//base data(必需)
		Log.d(TAG, "folder name = " + pbFolder.getName().toStringUtf8());
		Log.d(TAG, "folder location = " + pbFolder.getLocation().toStringUtf8());
		Log.d(TAG, "folder size = " + pbFolder.getSize());
		Log.d(TAG, "folder space_size = " + pbFolder.getSpaceSize());
		Log.d(TAG, "folder root_level = " + pbFolder.getRootLevel());
		
		//attr data
		Log.d(TAG, "folder creation_time = " + pbFolder.getCreationTime().toStringUtf8());
		Log.d(TAG, "folder folder_property = " + pbFolder.getFolderProperty().toStringUtf8());
		
		//遍历subfile
		PBFile pbfile_tmp;
		Log.d(TAG, "number of sub_file of " + pbFolder.getName().toStringUtf8() + " = " + pbFolder.getSubFileCount());
		for(int i = 0; i < pbFolder.getSubFileCount(); i++){
			pbfile_tmp = pbFolder.getSubFile(i);
			PBFileTest(pbfile_tmp);
		}
		
		//遍历子目录
		PBFolder pbfolder_tmp;
		Log.d(TAG, "number of sub_folder of " + pbFolder.getName().toStringUtf8() + " = " + pbFolder.getSubFolderCount());
		for(int j = 0; j < pbFolder.getSubFolderCount(); j++){
			pbfolder_tmp = pbFolder.getSubFolder(j);
			PBFolderTest(pbfolder_tmp);
		}
	}
	
	/**
	 * Builds folder 文件夹1 (audio and other file) holding 文件夹2 (image file), which holds 文件夹3 (other
	 * and video file); 文件夹3 then heads a single chain of 51 empty folders also named 文件夹3.
	 */
	public static JavaFolder InitJavaFolderForTest(){
		JavaFolder tmp_javaFolder;
		JavaFile tmp_javaFile;
		tmp_javaFolder = new JavaFolder("文件夹1", "C:/User", 508, 510, 0, "2014.12.30", "readonly");
		// tmp_javaFolder is reused for every folder, so each one needs its own variable to be
		// wired in later.
		JavaFolder javaFolder1 = tmp_javaFolder;
		tmp_javaFile = new JavaAudioFile("音乐11", null, 102, JavaFile.FileType.AUDIO, "音乐11.mp3", "2014年12月3日 11:25:30", null, null, "readonly"
				, "Amei", null, null, null);
		javaFolder1.addSubFile(tmp_javaFile);
		tmp_javaFile = new JavaOtherFile("草稿12", null, 102, JavaFile.FileType.OTHER, "草稿12.txt", "2014.12.3 11:25:30", null, null, "readonly"
				, "草稿");
		javaFolder1.addSubFile(tmp_javaFile);
		
		tmp_javaFolder = new JavaFolder("文件夹2", null, 508, 510, 1, "2014.12.30", "readonly");
		JavaFolder javaFolder2 = tmp_javaFolder;
		tmp_javaFile = new JavaImageFile("我家小青蛙21", null, 105, JavaFile.FileType.IMAGE, "我家小青蛙21.jpg", "2014.12.3 11:25:30", null, null, "readonly"
				, "2014.12.1", "435*584", "435像素", "584像素", "1 dpi", "1 dpi", "24");
		javaFolder2.addSubFile(tmp_javaFile);
		
		tmp_javaFolder = new JavaFolder("文件夹3", null, 508, 510, 2, "2014.12.30", "readonly");
		JavaFolder javaFolder3 = tmp_javaFolder;
		tmp_javaFile = new JavaOtherFile("OtherFile31", null, 102, JavaFile.FileType.OTHER, "OtherFile.txt", "2014.12.3 11:25:30", null, null, "readonly"
				, "OtherFile");
		javaFolder3.addSubFile(tmp_javaFile);
		tmp_javaFile = new JavaVideoFile("视频32", null, 102, JavaFile.FileType.VIDEO, "视频32.mv", "2014.12.3 11:25:30", null, null, "readonly"
				, "孙俪", null, null, null, null, null, null, null, null, null);
		javaFolder3.addSubFile(tmp_javaFile);
		
		javaFolder2.addSubFolder(javaFolder3);
		
		// tmp1 is the first link of the chain directly under javaFolder3.
		JavaFolder tmp1 = new JavaFolder("文件夹3", null, 508, 510, 2, "2014.12.30", "readonly");
		javaFolder3.addSubFolder(tmp1);
		// Each of the 50 passes hangs a new folder under the current tail, giving 1 + 50 = 51
		// chained folders.
		for(int i = 0; i < 50; i++){
			JavaFolder tmp2 = new JavaFolder("文件夹3", null, 508, 510, 2, "2014.12.30", "readonly");
			tmp1.addSubFolder(tmp2);
			// Advancing the tail makes the next folder a child rather than a sibling, which is
			// what produces depth instead of breadth.
			tmp1 = tmp2;
		}
		
		javaFolder1.addSubFolder(javaFolder2);
		
		return javaFolder1;
	}

	/**
	 * Returns a control created with 1, followed by seven values appended in this order, one per
	 * add method, including a negative int32 and values above 255.
	 */
	public static JavaControl InitJavaControlForTest(){
		JavaControl javaControl = new JavaControl(1);
		javaControl.addInt32(2);
		javaControl.addInt32(-3);
		javaControl.addInt64(258);
		javaControl.addUint32(3);
		javaControl.addUint64(1029);
		javaControl.addDouble(1.29);
		javaControl.addChar("java controlmssg");
		
		return javaControl;
		
	}
	
	// little-endian: lowest byte first
	public static byte[] intTobyteArray(int mynum, int arraylen){
		byte[] resultarray = new byte[arraylen];
		for(int i=0; i < arraylen; i++){
			// Multiplication binds tighter than >>>, so the shift is by i*8; the unsigned shift
			// means -1 yields all 0xFF bytes.
			resultarray[i] =(byte)((mynum >>> (i)*8) & 0xff);
		}
		return resultarray;
	}
	
	// little-endian: lowest byte first
	public static int byteArrayToint(byte[] srcbyteArray){
		int value = 0;
		for(int i = 0; i < 4; i++){
			int shift = i * 8;
			// Masking with 0xFF stops a signed byte such as 0xFF from sign-extending to -1 and
			// corrupting the higher bytes; since the shifted bytes never overlap, += acts as OR.
			// Example: {0x02, 0x01, 0, 0} gives 2 + 256 = 258.
			value += ((srcbyteArray[i]) & 0xFF) << shift;
		}
		
		return value;
	}
	
	
	/**
	 * A fresh sample tree is built on every call, and IOException from the write propagates to the
	 * caller.
	 */
	public static void dataSend(OutputStream out) throws IOException{
		JavaFolder javaFolderForTest = InitJavaFolderForTest();
		byte[] sendData = javaFolderForTest.toSendData();
		// The whole serialized buffer goes out in one write with no length prefix, flush or close
		// here; framing and stream lifetime are left to the caller.
		out.write(sendData, 0, sendData.length);
	}
}
