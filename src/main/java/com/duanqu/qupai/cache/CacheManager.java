/*
 * Holds one shared video disc cache and an in-memory map of per-video lengths. init creates the
 * cache folder and picks one of four disc cache kinds from the type constants. getDiscCache hands
 * that cache out only once a recognized type was set up. The length map is separate from the disc
 * cache, so removing an entry there deletes no file.
 */
package com.duanqu.qupai.cache;

import com.duanqu.qupai.cache.disc.impl.FileCountLimitedDiscCache;
import com.duanqu.qupai.cache.disc.impl.LimitedAgeDiscCache;
import com.duanqu.qupai.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.duanqu.qupai.cache.disc.impl.UnlimitedDiscCache;
import com.duanqu.qupai.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    public static final String TAG = CacheManager.class.getSimpleName();
    /**
     * Type codes accepted by init; any other value leaves the manager uninitialized.
     */
    public static final int FILECOUNTLIMIT = 0;
    public static final int FILETIMELIMIT = 1;
    public static final int FILESIZELIMIT = 2;
    public static final int FILEUNLIMIT = 3;
    //保证内置缓存单例运行
    private static volatile CacheManager instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CacheManager getInstance() {
        if (null == instance) {
            instance = new CacheManager();
        }
        return instance;
    }

    private DiscCacheAware videocachemanager;


    //存储视频的相关信息,目前就长度
    private Map<String, Long> videoLengthCache = new HashMap<String, Long>();

    private boolean isInit = false;


    /**
     * 创建视频存储管理器
     *
     * @param cacheType 视频的缓存类型
     * @param cacheDir 视频缓存的绝对路径文件夹
     * @param value 基于CacheType的限制
     */
    public void init(int cacheType, File cacheDir, int value) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Creates a .nomedia directory under FileUtil.MUSIC_PATH, only when that path already
        // exists; this step is unrelated to cacheDir.
        File nomedia = new File(FileUtil.MUSIC_PATH);
        if(nomedia.exists()){
            nomedia = new File(nomedia,".nomedia");
            if(!nomedia.exists()){
                nomedia.mkdirs();
            }
        }
        // value means a file count, an age or a total size depending on the type; FILEUNLIMIT
        // ignores it.
        if (cacheType == FILECOUNTLIMIT) {
            //FileCountLimitedDiscCache 只支持单线程操作.保证单线程读取即可
            videocachemanager = new FileCountLimitedDiscCache(cacheDir, value);
            isInit = true;
        } else if (cacheType == FILESIZELIMIT) {
            videocachemanager = new TotalSizeLimitedDiscCache(cacheDir, value);
            isInit = true;
        } else if (cacheType == FILETIMELIMIT) {
            videocachemanager = new LimitedAgeDiscCache(cacheDir, value);
            isInit = true;
        } else if (cacheType == FILEUNLIMIT) {
            videocachemanager = new UnlimitedDiscCache(cacheDir);
            isInit = true;
        }
    }

    public void putVideoLength(String key, long time) {
        videoLengthCache.put(key, time);
    }

    public Long getVideoLength(String key) {
        return videoLengthCache.get(key);
    }

    public void removeVideoInfo(String key) {
        videoLengthCache.remove(key);
    }

    /**
     * Returns null until init has run with one of the four type codes.
     */
    public DiscCacheAware getDiscCache() {
        return isInit ? videocachemanager : null;
    }

    public void clearbyFree(long freeSpace) {
        videocachemanager.clear(freeSpace);
    }

    public void clear() {
        videocachemanager.clear();
    }

}
