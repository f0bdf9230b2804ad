/*
 * Keeps transferred files, each with a small key:value meta file beside it, in a fixed directory
 * on external storage so transfers can be resumed. queryTask rebuilds a description from the data
 * file's size and the meta file, or removes both files when either is missing. saveDescription
 * writes the meta file and deleteDescription removes both files. Each public method first calls
 * prepareCacheDir, which sets cacheDir and throws TaskException when storage is unmounted or the
 * directory cannot be made. Meta files are found by name: "a.apk" pairs with ".a.apk.meta" in the
 * same directory.
 */
package com.qihoo.express.download;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.qihoo.express.util.LogUtil;

/**
 * 负责本地缓存文件.
 * 
 */
public final class DataCacher {

    static final String TAG = "DataCacher";
    static final String DOT = ".";

    private final static String CACHE_DIR = ".express/cache";

    private static DataCacher instance;
    
    /**
     * Set by prepareCacheDir and stays null until a public method has run; trimCache does nothing
     * while it is null.
     */
    private File cacheDir = null;

    /**
     * Created lazily on the first call; the method lock keeps two threads from building separate
     * instances.
     */
    public synchronized static DataCacher getInstance() {
        if (instance == null) {
            instance = new DataCacher();
        }
        return instance;
    }

    /**
     * Orders files newest first by last-modified time, which trimCache relies on to keep the most
     * recent files.
     */
    private final Comparator<File> fileComparator = new FileModifiedComparator(this);

    private void prepareCacheDir() throws TaskException {
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            throw new TaskException();
        }
        File sdDir = Environment.getExternalStorageDirectory();
        cacheDir = new File(sdDir.getPath()+"/"+CACHE_DIR);
        if (!cacheDir.exists()) {
            boolean result = cacheDir.mkdirs();
            if(!result){
                throw new TaskException();
            }
        }
    }

    /**
     * Returns a description whose currentLength is the data file's size, which is where a download
     * resumes; totalLength, url, completed, type and headers come from the meta file.
     */
    public QueryDescription queryTask(String name) throws TaskException {
        prepareCacheDir();
        File targetFile = new File(cacheDir, name);
        final File metaFile = new File(targetFile.getParent(), DOT + targetFile.getName() + ".meta");
        QueryDescription description = new QueryDescription();
        description.file = targetFile;
        description.name = name;
        // Both files are needed to resume; a data file without its meta file, or the reverse, is
        // treated as absent and deleted below.
        if (targetFile.exists() && metaFile.exists()) {
            description.currentLength = targetFile.length();
            try {
                readMeta(description, metaFile);
                // Refreshing the modification times marks these files as recently used, so
                // newest-first trimming keeps them.
                touch(targetFile);
                touch(metaFile);
            } catch (Exception e) {
                description.totalLength = 0;
                description.completed = false;
                LogUtil.error(TAG, "error in getQueryDescription", e);
            }
        } else {//删除本地数据.
            try {
                targetFile.delete();
            } catch (Exception e) {
                // ignore
            }
            try {
                metaFile.delete();
            } catch (Exception e) {
                // ignore
            }
            description.totalLength = 0;
            description.currentLength = 0;
            description.completed = false;
        }
        return description;
    }
    
    /**
     * Writes only the meta file; the data file itself is filled by the download.
     */
    public void saveDescription(QueryDescription description) throws TaskException{
        prepareCacheDir();
        File targetFile = description.file;
        final File metaFile = new File(targetFile.getParent(), DOT + targetFile.getName() + ".meta");
        writeMeta(description, metaFile);
    }
    
    /**
     * Removes the data file and its meta file; a failed delete is not reported.
     */
    public void deleteDescription(QueryDescription description) throws TaskException{
        prepareCacheDir();
        File targetFile = description.file;
        final File metaFile = new File(targetFile.getParent(), DOT + targetFile.getName() + ".meta");
        try {
            targetFile.delete();
        } catch (Exception e) {
            // ignore
        }
        try {
            metaFile.delete();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Writes one key:value line per entry. Header entries are added after the fixed keys, so a
     * header named len, url, completed or type replaces that value. Write errors are swallowed, so
     * the caller cannot tell whether the file was written.
     */
    private static void writeMeta(QueryDescription description, File metaFile) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("len", String.valueOf(description.totalLength));
        properties.put("url", description.url);
        properties.put("completed", description.completed ? "true" : "false");
        // Download is stored as 0 and every other type as 1; readMeta maps 0 back to Download and
        // anything else to Upload.
        properties.put("type", description.type==TaskType.Download ? "0" : "1");
        
        if(description.headers!=null){
            properties.putAll(description.headers);
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(metaFile));
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                writer.write(entry.getKey() + ":" + entry.getValue() + "\n");
            }
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * Splits each line at its first colon only, so a value may itself contain colons: "url:a:b"
     * gives key url and value "a:b". Lines without a colon are skipped, and keys other than the
     * four fixed ones become headers.
     */
    private static void readMeta(QueryDescription description, File metaFile) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(metaFile));
            boolean exit = false;
            while (!exit) {
                final String line =  reader.readLine();
                if (line == null) {
                    exit = true;
                }else{
                    int i = line.indexOf(":");
                    if (i != -1) {
                        String key = line.substring(0, i);
                        String value = line.substring(i + 1);
                        if ("len".equals(key)) {
                            // The length is parsed as an Integer; text that is not a number
                            // throws, which ends reading and leaves the later lines unread.
                            description.totalLength = new Integer(value);
                        } else if ("url".equals(key)) {
                            description.url = value;
                        } else if ("completed".equals(key)) {
                            // new Boolean gives true only for "true" in any letter case; any other
                            // text gives false.
                            description.completed = new Boolean(value);
                        } else if ("type".equals(key)) {
                            description.type = "0".equals(value)?TaskType.Download : TaskType.Upload;
                        }else {
                            if (description.headers == null) {
                                description.headers = new HashMap<String, String>();
                                description.headers.put(key, value);
                            }else{
                                description.headers.put(key, value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private static void touch(final File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    /**
     * 只占用1M的cache空间
     */
    @SuppressWarnings("unused")
    private void trimCacheDuplicate() {
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                Arrays.sort(files, fileComparator);
                long total = 0;
                boolean deleteRest = false;
                for (File file : files) {
                    if (deleteRest) {
                        file.delete();
                    } else {
                        long length = file.length();
                        if (total + length > 1024 * 1024) {
                            deleteRest = true;
                            file.delete();
                        } else {
                            total += length;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the newest files while their sizes sum to at most 1048576 bytes; the first file that
     * would pass the limit and every older file after it are deleted, even smaller ones that would
     * fit. Example: 600 KB, 500 KB and 100 KB files, newest first, keep only the first, since
     * 614400 + 512000 exceeds 1048576. Data and meta files are counted alike.
     */
    private void trimCache() {
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                Arrays.sort(files, fileComparator);
                long total = 0;
                boolean deleteRest = false;
                int limit = 1024 * 1024;
                for (File file : files) {
                    if (deleteRest) {
                        file.delete();
                    } else {
                        long length = file.length();
                        if (total + length > limit) {
                            deleteRest = true;
                            file.delete();
                        } else {
                            total += length;
                        }
                    }
                }
            }
        }
    }
}
