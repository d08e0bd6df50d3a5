/*
 * Keeps the list of paths a user has chosen to share and turns it into JavaFolder trees for remote
 * browsing. The list lives in a text file under the app cache, one path per line, and
 * createShareFileCacheDir must run first because it sets that file's location. addShareFile and
 * DeleteShareFile read the whole list, decide what to do, then either append to the file or
 * rewrite it. Browsing goes through getInitShareData for a root listing of every shared path, or
 * getfolderShareData for one folder, which lists children only for paths inside a share; both take
 * file details from one shared IOCache.
 */
package com.syvovio.alljoyn.simpleservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import basicMsg.IOCache;

import com.syvovio.help.FileInfo;

import com.syvovio.synergystorage.javadata.JavaAudioFile;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.syvovio.synergystorage.javadata.JavaImageFile;
import com.syvovio.synergystorage.javadata.JavaOtherFile;
import com.syvovio.synergystorage.javadata.JavaVideoFile;
import com.zaltenix.corestorage.CoreUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 处理文件和在用户选择分享的路径和删除的情况下，文件的各种改变和最终的输出
 *
 *
 */
public class FC_GetShareFile 
{
	//文件是否被分享不存在
	private static final int OWN_NOT_SHARED = 4;
	//子目录已被分享
	private static final int CHILDREN_IS_SHARED = 3;
	//父目录已被分享
	private static final int PARENT_IS_SHARED = 2;
	//本身被分享
	private static final int OWN_IS_SHARED = 1;
	//分享数据缓存文件保存地址
	private static String Share_Path = "";
	/**
	 * Full path of the share list file, set together with Share_Path by createShareFileCacheDir.
	 */
	private static String Share_Doc = "";
	//分享文件信息进行缓存
	private static IOCache fileinfoCache = new IOCache();
	
	/**
	 * Creates "<external storage>/<app label>/download/" along with any missing parents, and does
	 * nothing if the folder already exists.
	 */
	public static void createDownloadDir(Context mcontext)
	{
		//设置存储应用分享目录
		String download_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appname = FC_GetShareFile.getApplicationName(mcontext);
		String storagepath = download_Path+"/"+appname+"/download/";
		File file = new File(storagepath);
		if(!file.exists())
		{
			file.mkdirs();//创建文件夹
		}		
	}	
	
	/**
	 * Looks up the label the package manager shows for this app; createDownloadDir uses it as the
	 * folder name.
	 */
	public static String getApplicationName(Context context) 
	{
		PackageManager packageManager = null;
	    ApplicationInfo applicationInfo = null;
	    try 
	    {
	        packageManager = context.getPackageManager();
	        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
	    } 
	    catch (PackageManager.NameNotFoundException e)
	    {
	        applicationInfo = null;
	    }
	    String applicationName =  (String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}
	
	/**
	 * Sets Share_Path and Share_Doc and creates the list file if it is absent. An existing list is
	 * kept, because createNewFile does nothing when the file already exists.
	 */
	public static void createShareFileCacheDir(Context context)
	{
		File cacheDir = getFileShareDir(context,"fileshare");
		if(!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		Share_Path = cacheDir.getPath();
		Share_Doc = Share_Path+"/sharedata.txt";
		File shareFile = new File(Share_Doc);
		try 
		{
			shareFile.createNewFile();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}	
	
	private static File getFileShareDir(Context context, String uniqueName)
	{
		String cachePath;
		// Uses the external cache when external storage is mounted or built in, and the internal
		// cache directory otherwise.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
		{
			cachePath = context.getExternalCacheDir().getPath();
		}
		else
		{
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}	
	
	/**
	 * 添加分享文件过程，添加是不对文件进行检查，只进行路径检测（不存在，父存在，子存在，自己存在）
	 * @param sharefilepath
	 * @return
	 */
	public static String addShareFile(String sharefilepath)
	{
		String returnmesg = "";
		
		//得到已经分享的列表
		List<String> shareList = FC_GetShareFile.GetShareList();
		
		//先检查是否在已分享列表中，父或子有或自身有则不能进行下面的操作
		int isshared = FC_GetShareFile.checkPathInsharedata(sharefilepath,shareList);
		//如果已经分享文件夹，则无法再继续分享
		switch (isshared)
		{
			// The path overlaps nothing, so it is appended to the file without rewriting the rest.
			case OWN_NOT_SHARED:
				//文件不存在，则添加分享的文件至文件中即可
				FC_GetShareFile.saveShareFile(sharefilepath);
				returnmesg = "Share the path  successfully";
				break;
			case PARENT_IS_SHARED:
				//父已经分享过，则本次点击分享无效
				returnmesg = "The parent directory of the path has been shared";
				break;
			case CHILDREN_IS_SHARED:
				//子已经分享过，则需要删除已分享子，保留本次分享
				Iterator<String> iterator = shareList.iterator();
				// Removes every entry below the new path. For example, adding "/a" while "/a/b"
				// and "/a/c" are shared removes both, and the file is rewritten with "/a" at the
				// end. The separator suffix keeps "/ab" from counting as a child of "/a".
				while(iterator.hasNext())//先删除子文件
				{
					String iterpathString = iterator.next();
					if(iterpathString.startsWith(sharefilepath.endsWith(File.separator) ? sharefilepath : sharefilepath + File.separator))
					{
						iterator.remove();
					}
				}
				//刷新并添加新的路径至分享数据中
				shareList.add(sharefilepath);
				FC_GetShareFile.reflushsharedatafile(shareList);
				returnmesg = "Share the path  successfully";
				break;
			case OWN_IS_SHARED:
				//自身已经被分享
				returnmesg = "The path has been shared already";
				break;
			default:
				returnmesg = "Share the path  unsuccessfully";
				break;
		}		
		return returnmesg;
	}
	
	/**
	 * Removes only the first entry that equals path exactly, with no normalisation. The file is
	 * rewritten only when an entry was removed, so an unknown path leaves it untouched and returns
	 * the failure message.
	 */
	public static String DeleteShareFile(String path)
	{
		String Msg = "Delete share the path  unsuccessfully";
		boolean isDelete = false;
		//先删除相应分享文件
		List<String> shareList = FC_GetShareFile.GetShareList();
		Iterator<String> iterator = shareList.iterator();
		while(iterator.hasNext()) 
		{
			String str = iterator.next();
			if(str.equals(path))
			{
				iterator.remove();
				isDelete = true;
				break;
			}
		}
		if(isDelete)//删除成功
		{
			//刷新分享数据文件
			FC_GetShareFile.reflushsharedatafile(shareList);
			Msg = "Delete share the path  successfully";
		}
		return Msg;		
	}
	
	/**
	 * 检查请求的路径是否已经被分享，或位于已分享的目录之下
	 * @param repath
	 * @return
	 */
	public static boolean checkRequestPathHasBeenShared(String repath)
	{
		// Canonical forms resolve ".." and symbolic links, so "/a/b/../c" is compared as "/a/c". A
		// path that cannot be resolved is never treated as shared.
		String requestPath = getCanonicalSharePath(repath);
		if(requestPath==null)
		{
			return false;
		}
		List<String> shareList = FC_GetShareFile.GetShareList();
		Iterator<String> iterator = shareList.iterator();
		while(iterator.hasNext())
		{
			String iterpath = getCanonicalSharePath(iterator.next());
			if(iterpath==null)
			{
				continue;
			}
			if(requestPath.equals(iterpath))//可能是自身
			{
				return true;
			}
			//父路径不被视为合法的分享路径
			String prefix = iterpath.endsWith(File.separator) ? iterpath : iterpath + File.separator;
			// Appending the separator stops "/data/shared2" from matching a share of
			// "/data/shared".
			if(requestPath.startsWith(prefix))//请求路径位于已分享路径之下，则认为是合法的分享路径
			{
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Returns null instead of throwing when the canonical path cannot be computed; callers treat
	 * that as no match.
	 */
	private static String getCanonicalSharePath(String path)
	{
		try
		{
			return new File(path).getCanonicalPath();
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * 检查路径是否在分享列表中
	 * @param path
	 * @param dataList
	 * @return
	 */
	private static int checkPathInsharedata(String path,List<String> dataList)
	{
		// Compares raw strings, not canonical paths, and stops at the first entry that overlaps.
		// Entries longer than path can only be children, shorter ones only parents, and
		// equal-length ones only an exact match. Example: for path "/a/b", the list ["/a"] gives
		// PARENT_IS_SHARED, ["/a/b/c"] gives CHILDREN_IS_SHARED, and ["/a/bc"] gives
		// OWN_NOT_SHARED.
		int returnCode = OWN_NOT_SHARED;
		Iterator<String> iterator = dataList.iterator();
		while(iterator.hasNext())
		{
			String iterpathString = iterator.next();
			if(iterpathString.length()>path.length())//可能是子文件夹
			{
				if(iterpathString.startsWith(path.endsWith(File.separator) ? path : path + File.separator))
				{
					returnCode = CHILDREN_IS_SHARED;
					break;
				}
			}
			else if(iterpathString.length()<path.length())//可能是父目录
			{
				if(path.startsWith(iterpathString.endsWith(File.separator) ? iterpathString : iterpathString + File.separator))
				{
					returnCode = PARENT_IS_SHARED;
					break;
				}
			}
			else//可能是自分享的目录
			{
				if(path.equals(iterpathString))
				{
					returnCode = OWN_IS_SHARED;
					break;
				}
			}
			
		}		
		return returnCode;
	}
	
	/**
	 * 保存新分享路径
	 * @param sharefilepath
	 */
	private static void saveShareFile(String sharefilepath)
	{
		try 
		{			
			// Opens in append mode so existing entries stay; this path is used only when the new
			// path overlaps nothing.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(Share_Doc, true)));
			pw.append(sharefilepath);
			pw.append("\n");
			pw.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 用给定的路径列表重写分享数据文件
	 */
	private static void reflushsharedatafile(List<String> shareList)
	{
		try 
		{
			// Opens without append, which truncates the file so that afterwards it holds exactly
			// the entries of shareList.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(Share_Doc))));
			Iterator<String> iterator = shareList.iterator();
			while(iterator.hasNext())
			{
				String string = iterator.next();
				pw.append(string);
				pw.append("\n");
			}
			pw.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}		
	}
		
	/**
	 * 获得保存的分享路径列表
	 * @return 路径列表，各路径均是顶级路径
	 */
	public static List<String> GetShareList()
	{
		// Each line becomes one entry, in file order. On a read error the entries read so far are
		// returned, so the result is never null.
		List<String> shareList = new ArrayList<String>();
		try 
		{
			File file = new File(Share_Doc);
			FileReader read = new FileReader(file);
			//Java字符流
			BufferedReader br = new BufferedReader(read);
			//读取文件的每一行
			while(true)
			{
				String s = br.readLine();
				if(s==null)break;
				shareList.add(s);
			}
			//关闭字符流
			br.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shareList;
	}	
	
	/**
	 * Request modes passed through to IOCache.getFile. The refresh entry points use REFRESHREQUEST
	 * and the normal ones NORMALREQUEST.
	 */
	public static final int REFRESHREQUEST = 0x0;
	public static final int NORMALREQUEST = 0x1;
	
	//获取返回的数据
	public static JavaFolder getfolderShareDataRefresh(String folderpath)
	{
		// "DataRoot/" is the path given to the virtual root built by getInitShareData, so a
		// refresh of it rebuilds the whole top-level share listing.
		if(folderpath.equals("DataRoot/"))
		{
			return getInitShareData(REFRESHREQUEST);
		}
		else
		{
			return getfolderShareData(folderpath,REFRESHREQUEST);
		}
	}
	
	public static JavaFolder normalgetInitShareData()
	{
		return getInitShareData(NORMALREQUEST);
	}
	public static JavaFolder normalgetfolderShareData(String path)
	{
		return getfolderShareData(path, NORMALREQUEST);
	}
	
	/**
	 * Builds the virtual root, whose direct children are the shared paths themselves. Folders
	 * become JavaFolder nodes that carry their own child count, and files become audio, video,
	 * image or other JavaFile nodes by type. The root's child count equals the number of shared
	 * paths.
	 */
	private static JavaFolder getInitShareData(int request)
	{
		//当前路径
		JavaFolder folderFolder = new JavaFolder("DataRoot", "DataRoot/", 1, 1, -1, "","");
		
		List<String> shareList = FC_GetShareFile.GetShareList();
		if(shareList!=null)
		{
			folderFolder.mAllDirectChildNum = shareList.size();
			
			Iterator<String> fileIterator = shareList.iterator();
			while(fileIterator.hasNext()) 
			{
				String getpathString = fileIterator.next();
				FileInfo tempfileinfo  = fileinfoCache.getFile(getpathString,request);
				FileInfo.FileType type = tempfileinfo.getFileType();
				if(type==FileInfo.FileType.FOLDER)
				{
					JavaFolder tmpFolder = new JavaFolder(tempfileinfo.getFileName(), tempfileinfo.getFilePath(), -1, -1, 1,"","");
					tmpFolder.mAllDirectChildNum = tempfileinfo.getCount();
					folderFolder.addSubFolder(tmpFolder);
				}
				else
				{
					JavaFile tmp_javaFile;
					if(type==FileInfo.FileType.AUDIO)
					{
						tmp_javaFile = new JavaAudioFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),
								tempfileinfo.getFileLongSize(), JavaFile.FileType.AUDIO,
								tempfileinfo.getFileName(), null, null, null, null, null, null,
								null, null);
						folderFolder.addSubFile(tmp_javaFile);
					}
					else if(type==FileInfo.FileType.VIDEO)
					{
						tmp_javaFile = new JavaVideoFile(tempfileinfo.getFileName(),tempfileinfo.getFilePath(),
								tempfileinfo.getFileLongSize(),JavaFile.FileType.VIDEO,
								tempfileinfo.getFileName(), null, null, null,
								null, null, null, null, null, null, null,
								null, null, null, null);
						folderFolder.addSubFile(tmp_javaFile);
					}
					else if(type==FileInfo.FileType.IMAGE)
					{
						tmp_javaFile = new JavaImageFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),
								tempfileinfo.getFileLongSize(), JavaFile.FileType.IMAGE,
								tempfileinfo.getFileName(), null, null, null, null, null, null,
								null, null, null, null, null);
						folderFolder.addSubFile(tmp_javaFile);
					}
					else
					{
						tmp_javaFile = new JavaOtherFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),
								tempfileinfo.getFileLongSize(), JavaFile.FileType.OTHER, tempfileinfo.getFileName(), null,null,
								null, null, null);
						folderFolder.addSubFile(tmp_javaFile);
					}	
				}
			}
		}
		return folderFolder;
	}
	
	/**
	 * The folder node is built from the cache lookup before the share check. A path outside every
	 * share therefore still returns a named folder, but with zero children and no entries.
	 */
	private static JavaFolder getfolderShareData(String folderpath,int request)
	{
		FileInfo reFileInfo = fileinfoCache.getFile(folderpath,request);
		//当前路径
        JavaFolder folderFolder = new JavaFolder(reFileInfo.getFileName(), reFileInfo.getFilePath(), 1, 1,0,"","");
        folderFolder.mAllDirectChildNum = 0;
        //检查请求路径是否存在分享目录中，这样确保分享路径时合法的
        if(checkRequestPathHasBeenShared(folderpath))
        {
        	// Children come from the cached FileInfo; a null child list leaves the count at 0.
        	List<FileInfo> childlistList = reFileInfo.getChildList();
        	if(childlistList!=null)
        	{
        		folderFolder.mAllDirectChildNum = childlistList.size();
        		Iterator<FileInfo> fileIterator = childlistList.iterator();
        		while (fileIterator.hasNext())
        		{
        			FileInfo tempfileinfo = fileIterator.next();
        			FileInfo.FileType type = tempfileinfo.getFileType();
        			if(type==FileInfo.FileType.FOLDER)
        			{
        				JavaFolder tmpFolder = new JavaFolder(tempfileinfo.getFileName(), tempfileinfo.getFilePath(), -1, -1, 2,"","");
        				tmpFolder.mAllDirectChildNum = tempfileinfo.getCount();
        				folderFolder.addSubFolder(tmpFolder);
        			}
        			else
        			{
        				JavaFile tmp_javaFile;
        				if(type==FileInfo.FileType.AUDIO)
        				{
        					tmp_javaFile = new JavaAudioFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),
                                    tempfileinfo.getFileLongSize(), JavaFile.FileType.AUDIO,
                                    tempfileinfo.getFileName(),null, null, null, null, null, null,
                                    null, null);
        					folderFolder.addSubFile(tmp_javaFile);
        				}
        				else if(type==FileInfo.FileType.VIDEO)
        				{
        					tmp_javaFile = new JavaVideoFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),
                                    tempfileinfo.getFileLongSize(), JavaFile.FileType.VIDEO,
                                    tempfileinfo.getFileName(),null, null, null, null, null,
                                    null, null, null, null, null, null, null, null, null);
        					folderFolder.addSubFile(tmp_javaFile);
        				}
        				else if(type==FileInfo.FileType.IMAGE)
        				{
        					tmp_javaFile = new JavaImageFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),
                                    tempfileinfo.getFileLongSize(), JavaFile.FileType.IMAGE,
                                    tempfileinfo.getFileName(),null, null, null, null, null, null,
                                    null, null,null, null, null);
        					folderFolder.addSubFile(tmp_javaFile);
        				}
        				else
        				{
        					tmp_javaFile = new JavaOtherFile(tempfileinfo.getFileName(), tempfileinfo.getFilePath(),tempfileinfo.getFileLongSize(), JavaFile.FileType.OTHER, tempfileinfo.getFileName(),null,null,null,null,null);
        					folderFolder.addSubFile(tmp_javaFile);  
        				}
        			}
        		}
        	}
        }
		return folderFolder;
	}
	
	//获取返回的图片
	public static byte[] getshareimage(String imagepath,Context ctx)
	{
		// Asks CoreUtils for a thumbnail with the bounds 1280 and 720 and returns its bytes, or
		// null when no bitmap could be made.
		Bitmap bt1 = CoreUtils.getImageThumbnail(imagepath,1280,720);
		
		byte[] req = null;
		if(bt1!=null)
        {
            req = CoreUtils.getBitmapByte(bt1);
        }
		return req;
	}
}
