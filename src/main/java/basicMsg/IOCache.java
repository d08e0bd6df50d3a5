package basicMsg;

import android.support.v4.util.LruCache;

import com.syvovio.alljoyn.simpleservice.FC_GetShareFile;
import com.syvovio.help.FileInfo;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IOCache {
    /**
     * LruCache's default sizeOf counts entries, so this caps the cache at 5 * 1024 * 1024 items,
     * not bytes.
     */
    static LruCache<String, FileInfo> cacheMemory = new LruCache<String, FileInfo>(5 * 1024 * 1024);
    String ip, devicesn;
    int port;
    String TAG = "DeviceDataCacheHelp";
    ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();



    public void putcacheFolderMap(FileInfo folder) {

        rwl.writeLock().lock();
        cacheMemory.put(folder.getFilePath(), folder);
        rwl.writeLock().unlock();

    }

    /**
     * A NORMALREQUEST checks the cache first; any other value always rereads the disk. A hit needs
     * filepath to match the stored key exactly, trailing slash included.
     */
    public FileInfo getFile(String filepath,int request) {
        FileInfo tmp=null;
        // a normal request tries the memory cache before reading from disk
        if (request == FC_GetShareFile.NORMALREQUEST) {
            rwl.readLock().lock();
            tmp = cacheMemory.get(filepath);
            rwl.readLock().unlock();
        }
        if (tmp == null) {
            GetAttributes attributes=new GetAttributes();
            tmp = attributes.getAttribute(filepath);
           putcacheFolderMap(tmp);
        }
        return tmp;
    }


}
