/*
 * Image kind of JavaFile: it adds picture metadata strings, a thumbnail path, a request flag and a
 * Bitmap, and converts to and from a PBFile message. toPBObj writes the common file fields plus a
 * PBImageAddInfo block and always tags the message IMAGE. fromPBObj reads the common fields
 * through the superclass, forces the type to IMAGE and copies whichever image fields are present.
 * toSendData frames the encoded message behind a 21-byte header, while fromReceiveData parses a
 * bare message, and JavaFolder.fromPBObj creates this class for files tagged IMAGE.
 */
package com.syvovio.synergystorage.javadata;

import android.graphics.Bitmap;

import com.syvovio.synergystorage.protobufdata.DataTest;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFile;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFile.PBImageAddInfo;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

public class JavaImageFile extends JavaFile 
{
	private static final long serialVersionUID = 7964339616439419174L;
	
	  /**
	   * All picture metadata is kept as strings, exactly as given or as decoded from UTF-8; no
	   * numbers are parsed.
	   */
	  protected String mPhotoTime;               // 图片拍摄时间
      protected String mPictureSize;             // 图片尺寸
      protected String mWidth;                   // 图片宽
      protected String mHeight;                  // 图片高
      protected String mHresolution;             // 图片横向分辨率
      protected String mVresolution;             // 图片竖向分辨率
      protected String mBitDepth;                // 图片位深  
      protected String mThumbnailsPath;          // 图片缩略图路径
      
      
      public boolean isRequestImage() {
    	return isRequestImage;
	}
	public void setRequestImage(boolean isRequestImage) {
		this.isRequestImage = isRequestImage;
	}

	public Bitmap getmMiniKind() {
		return mMiniKind;
	}
	public void setmMiniKind(Bitmap mMiniKind) {
		this.mMiniKind = mMiniKind;
	}

	/**
	 * Package-private flag that both constructors and fromPBObj reset to false. toPBObj writes
	 * neither this flag, mMiniKind nor mThumbnailsPath, so none of them travels in the message.
	 */
	boolean isRequestImage ;
      protected Bitmap  mMiniKind ;
      
      /**
       * 构造函数
       */
    public JavaImageFile()
    {
    	super();
    	isRequestImage = false;
    }    
      
    /**
     * 构造函数
     * @param fn    文件名
     * @param fl    文件位置
     * @param fs    文件大小
     * @param fft   文件类型
     * @param ffn   文件全名
     * @param fct   文件创建时间
     * @param fmt   文件修改时间
     * @param fat   文件访问时间
     * @param ffp   文件属性
     * @param ifpt  图片拍摄时间
     * @param ifps  图片尺寸
     * @param ifw   图片宽
     * @param ifh   图片高
     * @param ifhr  图片横向分辨率
     * @param ifvr  图片竖向分辨率
     * @param ifbd  图片位深
     */
    public JavaImageFile(String fn, String fl, long fs, FileType fft, String ffn,String fct,String fmt,String fat,
    		String ffp, String ifpt, String ifps, String ifw, String ifh, String ifhr, String ifvr, String ifbd)
    {
    	// fft reaches the superclass, but toPBObj writes IMAGE whatever type was passed here.
    	super(fn, fl, fs, fft,ffn,fct,fmt,fat,ffp);    	
    	mPhotoTime = ifpt;
        mPictureSize = ifps;
        mWidth = ifw;
        mHeight = ifh;
        mHresolution = ifhr;
        mVresolution = ifvr;
        mBitDepth = ifbd;
  
        
        isRequestImage = false;
    }
    
    // 获取缩略图路径
    public String getThumbnailsPath()
    {
    	return mThumbnailsPath;
    }

    public String getPhotoTime()
    {    	
    	return mPhotoTime;
    }
    
    public String getPictureSize()
    {    	
    	return mPictureSize;
    }
    
    public String getWidth()
    {    	
    	return mWidth;
    }
    
    public String getHeight()
    {    	
    	return mHeight;
    }
    
    public String getHresolution()
    {    	
    	return mHresolution;
    }
    
    public String getVresolution()
    {   	
    	return mVresolution;
    }
    
    
    public String getBitDepth()
    {    	
    	return mBitDepth;
    }
    
    public String toString()
    {
        String str = new String();
        
        // Starts with the superclass text and appends only the picture metadata. The thumbnail
        // path, flag and bitmap are left out.
        str += super.toString();
        str += " mPhotoTime = " + mPhotoTime + "\n";
        str += " mPictureSize = " + mPictureSize + "\n";
        str += " mWidth = " + mWidth + "\n";
        str += " mHeight = " + mHeight + "\n";
        str += " mHresolution = " + mHresolution + "\n";
        str += " mVresolution = " + mVresolution + "\n";
        str += " mBitDepth = " + mBitDepth + "\n";
        
        return str;
    }
    
    //转为protobuf类型
    public PBFile toPBObj(){
    	PBFile.Builder pbFileBuilder = PBFile.newBuilder();
    	// The name is written without a null check. Every other string, common or image-specific,
    	// is skipped when null.
    	pbFileBuilder.setName(ByteString.copyFromUtf8(this.getName()));
    	if(this.getLocation() != null)
    		pbFileBuilder.setLocation(ByteString.copyFromUtf8(this.getLocation()));
    	
    	pbFileBuilder.setSize(this.getSize());
    	pbFileBuilder.setFileType(PBFile.FileType.IMAGE);
    	
    	if(this.getFullName() != null)
    		pbFileBuilder.setFullName(ByteString.copyFromUtf8(this.getFullName()));   
    	
    	if(this.getCreationTime() != null)
    		pbFileBuilder.setCreationTime(ByteString.copyFromUtf8(this.getCreationTime()));
    	if(this.getModificationTime() != null)
    		pbFileBuilder.setModificationTime(ByteString.copyFromUtf8(this.getModificationTime()));
    	if(this.getAccessTime() != null)
    		pbFileBuilder.setAccessTime(ByteString.copyFromUtf8(this.getAccessTime()));
    	if(this.getFileProperty() != null)
    		pbFileBuilder.setFileProperty(ByteString.copyFromUtf8(this.getFileProperty()));
    	
    	// The image block is attached even when every image field is null, so an encoded image
    	// always carries a PBImageAddInfo, possibly empty.
    	PBImageAddInfo.Builder imageAddInfoBuilder = PBImageAddInfo.newBuilder();
    	if(this.getPhotoTime() != null)
    		imageAddInfoBuilder.setPhotoTime(ByteString.copyFromUtf8(this.getPhotoTime()));
    	if(this.getPictureSize() != null)
    		imageAddInfoBuilder.setPictureSize(ByteString.copyFromUtf8(this.getPictureSize()));
    	if(this.getWidth() != null)
    		imageAddInfoBuilder.setWidth(ByteString.copyFromUtf8(this.getWidth()));
    	if(this.getHeight() != null)
    		imageAddInfoBuilder.setHeight(ByteString.copyFromUtf8(this.getHeight()));
    	if(this.getHresolution() != null)
    		imageAddInfoBuilder.setHresolution(ByteString.copyFromUtf8(this.getHresolution()));
    	if(this.getVresolution() != null)
    		imageAddInfoBuilder.setVresolution(ByteString.copyFromUtf8(this.getVresolution()));
    	if(this.getBitDepth() != null)
    		imageAddInfoBuilder.setBitDepth(ByteString.copyFromUtf8(this.getBitDepth()));    	
    	
    	pbFileBuilder.setImageAddInfo(imageAddInfoBuilder.build());

    	
    	PBFile pbFile = pbFileBuilder.build();
    	
    	return pbFile;
    }
    
    //由protobuf类型转为java类型
    public void fromPBObj(PBFile pbFile){
    	// Cleared before decoding so a reused object does not keep the flag's old value.
    	isRequestImage = false;
    	super.fromPBObj(pbFile);
    	
    	// Set after the superclass call, so the type ends up IMAGE even if the message carried
    	// another type.
    	mFileType = FileType.IMAGE;
    	
        // When the message has no image block, protobuf returns the default instance. Every has
        // check is then false, and the previous image fields are kept.
        PBImageAddInfo imageAddInfo = pbFile.getImageAddInfo();
    	if(imageAddInfo.hasPhotoTime())
    		mPhotoTime = imageAddInfo.getPhotoTime().toStringUtf8();
    	if(imageAddInfo.hasPictureSize())
    		mPictureSize = imageAddInfo.getPictureSize().toStringUtf8();
    	if(imageAddInfo.hasWidth())
    		mWidth = imageAddInfo.getWidth().toStringUtf8();
    	if(imageAddInfo.hasHeight())
    		mHeight = imageAddInfo.getHeight().toStringUtf8();
    	if(imageAddInfo.hasHresolution())
    		mHresolution = imageAddInfo.getHresolution().toStringUtf8();
    	if(imageAddInfo.hasVresolution())
    		mVresolution = imageAddInfo.getVresolution().toStringUtf8();
    	if(imageAddInfo.hasBitDepth())
    		mBitDepth = imageAddInfo.getBitDepth().toStringUtf8();
    	
    }
    
    //获取发送数据(protobuf格式编码)
    public byte[] toSendData(){
    	
    	PBFile pbFile = this.toPBObj();
    	
    	byte[] chBuffer = pbFile.toByteArray();
    	
    	int dataLength = chBuffer.length;
    	
    	// Same layout as the folder header but with 0x66 in byte 0. A 200-byte message yields a
    	// 221-byte buffer, with the length in bytes 1 to 4 and zeros in bytes 5 to 20.
    	int dataHeadLength = 1+4+16; //数据头长度
    	
    	byte[] dataHead = new byte[dataHeadLength];
    	
    	//数据包头 格式[0x66:1byte][0x00 00 00 00:4bytes][0 ... 0:16bytes]共21bytes
    	//操作码以16个0为结束标志
    	dataHead[0] = (byte)0x66;
    	System.arraycopy(DataTest.intTobyteArray(dataLength,4), 0, dataHead, 1, 4);
    	  	
    	int totalLength = dataHeadLength + dataLength;
    	  	
    	byte[] sendBuffer = new byte[totalLength];
    	
    	//将数据包头拷贝到数据缓冲区的指定位置
    	System.arraycopy(dataHead, 0, sendBuffer, 0, dataHeadLength); 
    	
    	//将序列化的字节流拷贝到 数据缓冲区的指定位置
    	System.arraycopy(chBuffer, 0, sendBuffer, dataHeadLength, dataLength); 
    	  	
    	return sendBuffer;
    }
    
    //由接收到的数据(protobuf格式编码)获取
    public void fromReceiveData(byte[] chBuffer){

       	try {
			// Expects a bare PBFile without the toSendData header. On a parse error the stack
			// trace is printed and the object is left as it was.
			PBFile pbFile = PBFile.parseFrom(chBuffer);
			fromPBObj(pbFile);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
    }
}
