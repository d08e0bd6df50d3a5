/*
 * Holds one folder node of a tree of folders and files and converts it to and from the PBFolder
 * protobuf message. Children are attached with addSubFolder and addSubFile, or rebuilt by
 * fromPBObj, and each child keeps a link to its parent that getLocation can walk to derive a path.
 * toPBObj recurses through every child file and folder, so encoding a folder encodes its whole
 * subtree; fromPBObj does the reverse and picks a JavaFile subclass for each file type. toSendData
 * puts a 21-byte header in front of the encoded message, while toReturnData and fromReceiveData
 * use the bare message.
 */
package com.syvovio.synergystorage.javadata;

import com.syvovio.synergystorage.protobufdata.DataTest;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFile;
import com.syvovio.synergystorage.protobufdata.ProtobufData.PBFolder;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JavaFolder implements Serializable
{
	private static final long serialVersionUID = 4502942906475982397L;
	
	protected String mName;//文件夹名称  
	protected String mLocation;//文件夹位置（地址，实际上为全路径）
	protected long   mSize;//文件夹大小  	
	protected long   mSpaceSize;//文件夹占用空间大小  
	public    int    mRootLevel;//文件夹的相对层级，根文件夹的层级是零
	
	//文件夹创建时间  
	protected String mCreationTime;

	protected String mFolderProperty;//文件夹属性
	
	/**
	 * Carried in the protobuf isEmpt field in both directions. addSubFolder and addSubFile leave
	 * it unchanged, so it can differ from getSubFolderNum() + getSubFileNum().
	 */
	public    int    mAllDirectChildNum; //文件夹的所有直接子节点数目
	
	protected List<JavaFolder> mSubFolderList;//该文件夹下的直接子文件夹集合
	protected List<JavaFile>   mSubFileList;  //该文件夹下的直接子文件集合

	protected JavaFolder  mParentFolder; //该文件夹的上一级父文件夹
	
	//判断是否是根文件夹
	public boolean isRootFolder(){
		if(mRootLevel == 0) return true;
		else return false;
	}
	
	//根据指定全路径查找指定文件
	public JavaFile findFileByFullPath(String fullpath){
		// Searches direct child files only, by exact string match on their location. A location
		// built from the parents ends with '/' and is completed with the file's full name. The
		// first match wins, and null is returned when none matches or the list is null or empty.
		JavaFile file = null;
		
		if(mSubFileList!=null && mSubFileList.size()>0){
			for(JavaFile f:mSubFileList){
				// A location without a trailing '/' is compared as it stands, so such a file
				// matches only if its stored location already holds the whole path.
				String location = f.getLocation().endsWith("/") ? f.getLocation() + f.getFullName() : f.getLocation();
				if(location.compareTo(fullpath) == 0){
					file = f;
					break;
				}
			}
			return file;
		}
		else return file;
	}	
	
	/**
	 * Leaves both child lists null. They are created by the full constructor, by fromPBObj when
	 * the message carries children, or by the first addSubFolder or addSubFile.
	 */
	public JavaFolder(){
		
	}
	
	/**
	 * Builds a detached folder with empty, non-null child lists and no parent.
	 */
	public JavaFolder(String Name, String Location, long Size, long SpaceSize, int RootLevel, String CreationTime, String FolderProperty ){  
        mName=Name;  
        mLocation = Location;
        mSize = Size;
        mSpaceSize = SpaceSize;
        mRootLevel = RootLevel;  
        mCreationTime = CreationTime;  
        mFolderProperty = FolderProperty;
          
        mSubFolderList = new ArrayList<JavaFolder>();  
        mSubFileList = new ArrayList<JavaFile>();
        mParentFolder = null;
    } 	
	
	public String getName(){
		return mName;
	}
	
	public String getLocation(){
		//全路径由父路径获取
		if(mLocation == null && mParentFolder != null){
			String fullPath = new String();
			JavaFolder parFolder = mParentFolder;
			JavaFolder tmp_parFolder = new JavaFolder();
			while(parFolder != null){
				tmp_parFolder = parFolder;				
				fullPath = parFolder.getName() +"/" + fullPath;				
				parFolder = parFolder.getParent();
			}
			
			mLocation = tmp_parFolder.getLocation() +"/"+ fullPath;
		}
		return mLocation;
	}
	
	public long getSize(){
		return mSize;
	}
	
	public long getSpaceSize(){
		return mSpaceSize;
	}
	
	public int getRootLevel(){
		return mRootLevel;
	}
	
	public String getCreationTime(){
		return mCreationTime;
	}
	
	public String getFolderProperty(){
		return mFolderProperty;
	}

	 
	//添加直接子文件夹
	public void addSubFolder(JavaFolder subFolder){  
		// The parent link is set before the add so the child can derive its location from this
		// folder. There is no duplicate check, so adding the same folder twice lists it twice.
		subFolder.setParent(this);
		if(mSubFolderList == null) mSubFolderList = new ArrayList<JavaFolder>();
        mSubFolderList.add(subFolder);  
    }  	
	
	//添加直接子文件
	public void addSubFile(JavaFile subFile){  
		subFile.setParent(this);
		if(mSubFileList == null) mSubFileList = new ArrayList<JavaFile>();
        mSubFileList.add(subFile);  
    }  
	
	//获取所有直接子文件夹
	public List<JavaFolder> getSubFolderList()
	{
		// Returns the live list, or null if no child was ever added or decoded. Adding to the
		// returned list directly skips setParent.
		return mSubFolderList;
	}
	
	//获取所有直接子文件
	public List<JavaFile> getSubFileList() {  
        return mSubFileList;
    }  
	
	//获取该文件夹的直接子文件夹数目  
    public int getSubFolderNum(){
    	// Returns 0 both when the list was never created and when it is empty.
    	int subFolderNum=0;

        if(mSubFolderList!=null)
        {
        	if(mSubFolderList.isEmpty())
        		subFolderNum = 0;
        	else
        		subFolderNum=mSubFolderList.size(); 
        }

        return subFolderNum;  
    }
    
    //获取该文件夹的直接子文件数目
    public int getSubFileNum(){
    	int subFileNum=0;

        if(mSubFileList!=null)
        {
        	if(mSubFileList.isEmpty())
        		subFileNum=0;
        	else
        		subFileNum = mSubFileList.size();
        }

        return subFileNum;  
    }
    
    //设置父文件夹
    public void setParent(JavaFolder parentFolder){  
    	mParentFolder = parentFolder;
    }
    
    //获取父文件夹
    public JavaFolder getParent(){
    	return mParentFolder;
    }
	
    //转为protobuf类型
    public PBFolder toPBObj(){
    	PBFolder.Builder pbFolderBuilder = PBFolder.newBuilder();
    	// The name is written without a null check, unlike the optional fields below, which are
    	// skipped when null.
    	pbFolderBuilder.setName(ByteString.copyFromUtf8(this.getName()));
    	// getLocation may derive and cache a path from the parents here, so encoding can set
    	// mLocation as a side effect.
    	if(this.getLocation() != null)
    		pbFolderBuilder.setLocation(ByteString.copyFromUtf8(this.getLocation()));
    	
    	pbFolderBuilder.setSize(this.getSize());
    	pbFolderBuilder.setSpaceSize(this.getSpaceSize());
    	pbFolderBuilder.setRootLevel(this.getRootLevel());
    	
    	pbFolderBuilder.setIsEmpt(this.mAllDirectChildNum);

    	if(this.getCreationTime() != null)
    		pbFolderBuilder.setCreationTime(ByteString.copyFromUtf8(this.getCreationTime()));
    	
    	if(this.getFolderProperty() != null)
    		pbFolderBuilder.setFolderProperty(ByteString.copyFromUtf8(this.getFolderProperty()));
    	
    	//添加直接子文件
    	if(this.getSubFileList() != null)
    	{
    		List<JavaFile> subFileList = this.getSubFileList();
    		for(Iterator<JavaFile> it = subFileList.iterator(); it.hasNext();)
    		{
    			JavaFile tmp_javaFile = it.next();
    			// Calls the child's own toPBObj, so an image child writes the IMAGE type and its
    			// image fields. Files are added before subfolders.
    			PBFile tmp_pbFile = tmp_javaFile.toPBObj();
    			pbFolderBuilder.addSubFile(tmp_pbFile);
    		}
    	}
    	
    	//添加直接子文件夹
    	if(this.getSubFolderList() != null)
    	{
    		List<JavaFolder> subFolderList = this.getSubFolderList();
    		for(Iterator<JavaFolder> it = subFolderList.iterator(); it.hasNext();)
    		{
    			JavaFolder tmp_javaFolder = it.next();
    			PBFolder tmp_pbFolder = tmp_javaFolder.toPBObj();
    			pbFolderBuilder.addSubFolder(tmp_pbFolder);
    		}
    	}
    	
    	PBFolder pbFolder = pbFolderBuilder.build();
    	
    	return pbFolder;
    }
    
    //由protobuf类型转为java类型
    public void fromPBObj(PBFolder pbFolder){
    	
    	// Scalar fields are always overwritten. Optional string fields keep their previous values
    	// when the message lacks them.
    	mName = pbFolder.getName().toStringUtf8();
    	if(pbFolder.hasLocation())
    		mLocation = pbFolder.getLocation().toStringUtf8();
    	mSize = pbFolder.getSize();
    	mSpaceSize = pbFolder.getSpaceSize();
    	mRootLevel = pbFolder.getRootLevel();
    	
    	if(pbFolder.hasCreationTime())
    		mCreationTime = pbFolder.getCreationTime().toStringUtf8();
    	if(pbFolder.hasFolderProperty())
    		mFolderProperty = pbFolder.getFolderProperty().toStringUtf8();
    	
    	//添加直接子文件
    	if(pbFolder.getSubFileCount()>0)
    	{
    		List<JavaFile> tmp_subFileList = new ArrayList<JavaFile>();
    		for(int i=0;i<pbFolder.getSubFileCount();i++){
    			
    			PBFile tmp_subFile = pbFolder.getSubFile(i);
    			
    			//根据子文件类型，分别解码
    			JavaFile subJavaFile;
    			// IMAGE, AUDIO and VIDEO pick their own subclasses. Any other type, OTHER
    			// included, goes to JavaOtherFile, whose fromPBObj then sets its type to OTHER.
    			switch(tmp_subFile.getFileType()){
    			case IMAGE:
    				subJavaFile = new JavaImageFile();
    				break;
    				
    			case AUDIO:
    				subJavaFile = new JavaAudioFile();
    				break;
    				
    			case VIDEO:
    				subJavaFile = new JavaVideoFile();
    				break;
    				
    			default:
    				subJavaFile = new JavaOtherFile();
    			}
    			
    			subJavaFile.fromPBObj(tmp_subFile);
    			subJavaFile.setParent(this);
    			
    			tmp_subFileList.add(subJavaFile);
    		}
    		
    		mSubFileList = tmp_subFileList;
    	}
    	
    	//添加直接子文件夹
    	if(pbFolder.getSubFolderCount()>0)
    	{
    		List<JavaFolder> tmp_subFolderList = new ArrayList<JavaFolder>();
    		for(int i=0;i<pbFolder.getSubFolderCount();i++){
    			
    			PBFolder tmp_subFolder = pbFolder.getSubFolder(i);
    			JavaFolder subJavaFolder = new JavaFolder();
    			subJavaFolder.fromPBObj(tmp_subFolder);
    			subJavaFolder.setParent(this);
    			
    			tmp_subFolderList.add(subJavaFolder);
    		}
    		
    		mSubFolderList = tmp_subFolderList;
    	}  
    	mAllDirectChildNum = pbFolder.getIsEmpt();
    }
    
    //获取发送数据(protobuf格式编码)
    public byte[] toSendData(){
    	
    	PBFolder pbFolder = this.toPBObj();
    	
    	byte[] chBuffer = pbFolder.toByteArray();
    	
    	int dataLength = chBuffer.length;
    	
    	// For a 300-byte message the buffer is 321 bytes. Byte 0 holds 0x65, and bytes 1 to 4 hold
    	// 300 as encoded by DataTest.intTobyteArray(dataLength, 4). Bytes 5 to 20 stay zero
    	// because new Java arrays are zero-filled.
    	int dataHeadLength = 1+4+16; //数据头长度
    	
    	byte[] dataHead = new byte[dataHeadLength];
    	
    	//数据包头 格式[0x65:1byte][0x00 00 00 00:4bytes][0 ... 0:16bytes]共21bytes
    	//操作码以16个0为结束标志
    	dataHead[0] = (byte)0x65;
    	System.arraycopy(DataTest.intTobyteArray(dataLength,4), 0, dataHead, 1, 4);
    	  	
    	int totalLength = dataHeadLength + dataLength;
    	  	
    	byte[] sendBuffer = new byte[totalLength];
    	
    	//将数据包头拷贝到数据缓冲区的指定位置
    	System.arraycopy(dataHead, 0, sendBuffer, 0, dataHeadLength); 
    	
    	//将序列化的字节流拷贝到 数据缓冲区的指定位置
    	System.arraycopy(chBuffer, 0, sendBuffer, dataHeadLength, dataLength); 
    	  	
    	return sendBuffer;
    }
    
    //获取返回消息(protobuf格式编码)
    public byte[] toReturnData(){
    	
    	// Unlike toSendData, this returns the bare encoded message with no header, the form
    	// fromReceiveData parses.
    	PBFolder pbFolder = this.toPBObj();
    	
    	byte[] chBuffer = pbFolder.toByteArray();

    	return chBuffer;
    }
    
    //由接收到的数据(protobuf格式编码)获取
    public void fromReceiveData(byte[] chBuffer){

       	try {
			// On a parse failure the stack trace is printed and no field of this folder changes,
			// since fromPBObj is never reached.
			PBFolder pbFolder = PBFolder.parseFrom(chBuffer);
			fromPBObj(pbFolder);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
    }
    
    public String toString(){
        // Lists only the scalar fields. Children, the parent and mAllDirectChildNum are left out,
        // and mLocation is shown as stored, without deriving it from the parents.
        String str = new String();
        str += "start \n";
        str += " mName = " + mName + "\n";
        str += " mLocation = " + mLocation + "\n";
        str += " mSize = " + mSize + "\n";
        str += " mSpaceSize = " + mSpaceSize + "\n";
        str += " mRootLevel = " + mRootLevel + "\n";
        str += " mCreationTime = " + mCreationTime + "\n";
        str += " mFolderProperty = " + mFolderProperty + "\n";
        str += "end \n"; 
        return str;
    }
    
}
