/*
 * File kind that adds a free-text description to JavaFile and converts to and from a PBFile tagged
 * OTHER; JavaFolder.fromPBObj builds it for any file type other than IMAGE, AUDIO or VIDEO.
 * toPBObj and fromPBObj follow the same steps as the image class, with a PBOtherAddInfo block
 * holding only the description. toSendData frames the message behind a 21-byte header whose first
 * byte is 0x69.
 */
package com.syvovio.synergystorage.javadata;

import com.syvovio.synergystorage.protobufdata.DataTest;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFile;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFile.PBOtherAddInfo;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

public class JavaOtherFile extends JavaFile 
{
	private static final long serialVersionUID = -7322457206041377438L;
	
	protected String mFileDescription; //文件描述

      /**
       * 构造函数
       */
    public JavaOtherFile()
    {
    	super();   	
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
     * @param offd  文件描述
     */
    public JavaOtherFile(String fn, String fl, long fs, FileType fft, String ffn,String fct,String fmt,String fat,String ffp,
    		String offd)
    {
    	// fft is passed on, yet toPBObj always writes OTHER.
    	super(fn, fl, fs, fft,ffn,fct,fmt,fat,ffp);  	
    	mFileDescription = offd;
    }
    
    public String getFileDescription()
    {
    	return mFileDescription;
    }
    
   public String toString()
    {
        String str = new String();
        
        str += super.toString();
        str += " mFileDescription = " + mFileDescription + "\n";
        
        return str;
    }
    
    //转为protobuf类型
    public PBFile toPBObj(){
    	PBFile.Builder pbFileBuilder = PBFile.newBuilder();
    	// The name is set without a null check. Every other string field is skipped when null.
    	pbFileBuilder.setName(ByteString.copyFromUtf8(this.getName()));
    	if(this.getLocation() != null)
    		pbFileBuilder.setLocation(ByteString.copyFromUtf8(this.getLocation()));
    	
    	pbFileBuilder.setSize(this.getSize());
    	pbFileBuilder.setFileType(PBFile.FileType.OTHER);
    	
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
    	
    	PBOtherAddInfo.Builder otherAddInfoBuilder = PBOtherAddInfo.newBuilder();
    	if(this.getFileDescription() != null)
    		otherAddInfoBuilder.setFileDescription(ByteString.copyFromUtf8(this.getFileDescription()));
       	
    	// The block is attached even when the description is null, and is then an empty message.
    	pbFileBuilder.setOtherAddInfo(otherAddInfoBuilder.build());
    	
    	PBFile pbFile = pbFileBuilder.build();
    	
    	return pbFile;
    }
    
    //由protobuf类型转为java类型
    public void fromPBObj(PBFile pbFile){
    	super.fromPBObj(pbFile);
    	
    	// Forced after the superclass call, so a file decoded here reports OTHER even when
    	// JavaFolder chose this class for a type it did not recognise.
    	mFileType = FileType.OTHER;
    	
        PBOtherAddInfo otherAddInfo = pbFile.getOtherAddInfo();
    	// A missing block yields protobuf's default instance, so the description keeps its old
    	// value.
    	if(otherAddInfo.hasFileDescription())
    		mFileDescription = otherAddInfo.getFileDescription().toStringUtf8();	
    }
    
    //获取发送数据(protobuf格式编码)
    public byte[] toSendData(){
    	
    	PBFile pbFile = this.toPBObj();
    	
    	byte[] chBuffer = pbFile.toByteArray();
    	
    	int dataLength = chBuffer.length;
    	
    	// For a 50-byte message the buffer is 71 bytes: 0x69, the length in bytes 1 to 4, then 16
    	// zero bytes before the message.
    	int dataHeadLength = 1+4+16; //数据头长度
    	
    	byte[] dataHead = new byte[dataHeadLength];
    	
    	//数据包头 格式[0x69:1byte][0x00 00 00 00:4bytes][0 ... 0:16bytes]共21bytes
    	//操作码以16个0为结束标志
    	dataHead[0] = (byte)0x69;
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
			// Takes a bare PBFile. On a parse error the stack trace is printed and no field
			// changes.
			PBFile pbFile = PBFile.parseFrom(chBuffer);
			fromPBObj(pbFile);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
    }
}
