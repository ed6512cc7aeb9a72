/*
 * Keeps the collector's local cache on disk. Each log type gets a directory under the app files
 * directory, and the files in it are named by integers. getCacheFileName picks the
 * highest-numbered file to write to and drops the lowest once the spread grows too wide. writeFile
 * and writeToNextCacheFile add to an existing numbered file or start the next one, isFileOverFlow
 * reports when a file has reached the size limit, and readCache turns one file back into a
 * JSONArray. I/O errors are logged or printed rather than thrown, so callers see null, false or a
 * write that silently did nothing.
 */
package com.iflytek.collector.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.util.CollectUtil;
import com.iflytek.collector.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Caceh 管理
 * 
 */
public class CacheManager
{
    private static final String TAG = "Collector";

    /**
     * Type strings that getCacheFileName can take as the cache subdirectory name under the app
     * files directory.
     */
    public static final String TYPE_TEST_FREE_LOG = "testfreelog";

    public static final String TYPE_TEST_SALOG = "testsalog";

    public static final String TYPE_FREE_LOG = "freelog";

    public static final String TYPE_SALOG = "salog";

    /**
     * 读取文件，返回String类型
     * 
     * @param filePath
     * @return 如果该文件不存在，返回null
     */
    public static String readFile(String filePath)
    {
        return readFile(new File(filePath));
    }

    /**
     * 读取文件
     * 
     * @param file
     * @return 如果该文件不存在，返回null
     */
    public static String readFile(File file)
    {
        String content = null;
        // Missing paths and directories skip reading and return null, while an existing empty file
        // returns an empty string.
        if (file.exists() && file.isFile())
        {
            FileInputStream is = null;
            InputStreamReader isr = null;
            StringWriter sw = null;
            try
            {
                is = new FileInputStream(file);
                // No charset is passed, so the bytes are decoded with the platform default
                // charset.
                isr = new InputStreamReader(is);
                char[] c = new char[1024];

                sw = new StringWriter();
                int count = 0;
                while ((count = isr.read(c)) != -1)
                {
                    sw.write(c, 0, count);
                }
                content = sw.toString();
            }
            catch (FileNotFoundException e)
            {
                Logger.d(TAG, "no cache file");
            }
            catch (Throwable t)
            {
                // Any other failure is logged and leaves content null, so a caller cannot tell a
                // read error from a missing file.
                Logger.e(TAG, "read from local file error. ", t);
            }
            finally
            {
                CollectUtil.close(is);
                CollectUtil.close(isr);
                CollectUtil.close(sw);
            }
        }
        return content;
    }

    /**
     * 获取指定状态的SharedPreference
     * 
     * @param context
     * @return
     */
    public static SharedPreferences getStateSp(Context context)
    {
        // Every state value shares this one private preferences file.
        return context.getSharedPreferences("iflytek_collect_state", Context.MODE_PRIVATE);
    }

    /**
     * 保存状态
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void saveInSp(Context context, String key, Long value)
    {
        SharedPreferences sp = getStateSp(context);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(key, value);
        // apply makes the value visible in this SharedPreferences at once but writes it to disk
        // asynchronously, so it may not be persisted yet when this returns.
        e.apply();
    }

    /**
     * 写入文件
     * 
     * @param path
     *            文件路径
     * @param info
     *            要写入的内容
     * @param append
     *            是否为追加操作
     */
    public static void writeFile(String path, String info, boolean append)
    {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first so that FileWriter can open the file.
        if (!parent.exists())
        {
            parent.mkdirs();
        }

        FileWriter fw = null;
        try
        {
            // With append true the text goes to the end of an existing file, and with false it
            // replaces the file's contents.
            fw = new FileWriter(file, append);
            fw.write(info);
            fw.flush();
        }
        catch (IOException e)
        {
            // Write failures are only printed, and the caller is not told.
            e.printStackTrace();
        }
        finally
        {
            CollectUtil.close(fw);
        }
    }

    /**
     * 判断文件是否超过预设大小
     * 
     * @param filePath 文件地址
     * @return 如果该文件不存在，返回false
     */
    public static boolean isFileOverFlow(String filePath)
    {
        return isFileOverFlow(new File(filePath));
    }

    /**
     * 判断文件是否超过预设大小
     * 
     * @param file
     * @return
     */
    public static boolean isFileOverFlow(File file)
    {
        // A missing file or a directory counts as not full. The limit is inclusive, so a file of
        // exactly CACHE_FILE_SIZE bytes already counts as overflowing.
        return (file.exists() && file.isFile() && file.length() >= CollectConfig.CACHE_FILE_SIZE);
    }

    /**
     * 删除文件
     * 
     * @param path
     */
    public static void deleteFile(String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * 获取缓存文件名
     * 
     * @param context
     * @param type
     * @return
     */
    public static String getCacheFileName(Context context, String type)
    {
        String path = context.getFilesDir() + "/" + type;
        File file = new File(path);
        // A new type directory has no files yet, so the first cache file is named 1.
        if (!file.exists())
        {
            file.mkdirs();
            return path + "/1";
        }

        File[] files = file.listFiles();
        // max starts at 1, so an existing but empty directory also returns file 1. min starts at
        // MAX_VALUE so that the first numeric name sets it.
        int max = 1;
        int min = Integer.MAX_VALUE;

        File oldFile = null;
        if (files != null && files.length > 0)
        {
            for (File f : files)
            {
                if (f.isFile())
                {
                    int n;
                    try
                    {
                        // A name that is not an integer throws here and is skipped, so stray files
                        // take no part in the numbering.
                        n = Integer.valueOf(f.getName());
                        if (n > max)
                        {
                            max = n;
                        }
                        if (min > n)
                        {
                            min = n;
                            oldFile = f;
                        }      
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 判断是否删除缓存文件
        if (needDeleteOldestCache(min, max) && oldFile != null && oldFile.exists())
        {
            Logger.i(TAG, "available size is too small, delete oldest cache file");
            oldFile.delete();
        }
        // The highest-numbered file is returned for writing even if it is already over the size
        // limit.
        return path + "/" + max;
    }

    /**
     * 写入下一个缓存文件
     * 
     * @param fileName
     * @param info
     * @return
     */
    public static String writeToNextCacheFile(String fileName, String info)
    {
        // The last path segment must be an integer, or valueOf throws NumberFormatException to the
        // caller. For example, .../salog/4 gives .../salog/5, which is overwritten rather than
        // appended to.
        String[] sz = fileName.split("/");
        String name = sz[sz.length - 1];
        int index = Integer.valueOf(name);

        String nextFileName = fileName.substring(0, fileName.lastIndexOf("/") + 1) + (index + 1);
        CacheManager.writeFile(nextFileName, info, false);
        return nextFileName;
    }

    /**
     * 判断是否需要删除最旧文件
     * 
     * @param min
     * @param max
     * @return
     */
    private static boolean needDeleteOldestCache(int min, int max)
    {
        // This uses the gap between the highest and lowest numbers, not the real file count, so
        // missing numbers in between still count.
        return max - min >= CollectConfig.CACHE_FILE_COUNT;
    }

    /**
     * 读取缓存文件，转化成json
     * 
     * @return
     */
    public static synchronized JSONArray readCache(String filePath)
    {
        JSONArray cache = null;
        try
        {
            String s = CacheManager.readFile(filePath);
            // The first character is dropped and the rest is wrapped in brackets, so content like
            // ",{a},{b}" becomes "[{a},{b}]". A file of one character is treated as empty.
            if (!TextUtils.isEmpty(s) && s.length() > 1)
            {
                String js = "[" + s.substring(1) + "]";
                JSONArray c = new JSONArray(js);
                // An empty array is returned as null, the same as a missing file.
                if (c.length() != 0)
                {
                    cache = c;
                }
            }
        }
        catch (JSONException e)
        {
            // Content that cannot be parsed is deleted, so the same file does not fail again on
            // every later read.
            deleteFile(filePath);
            Logger.e(TAG, "parse json string error, delete cache", e);
        }
        catch (Throwable e)
        {}
        return cache;
    }

    /**
     * 如果是存在的目录，返回其中的文件，否则返回null
     * 
     * @param dir
     */
    public static File[] scanFiles(File dir)
    {
        if (dir.exists() && dir.isDirectory())
        {
            // listFiles can itself return null on an I/O error.
            return dir.listFiles();
        }
        return null;
    }
}
