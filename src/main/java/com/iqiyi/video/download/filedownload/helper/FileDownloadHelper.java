package com.iqiyi.video.download.filedownload.helper;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.agent.FileDownloadAgent;
import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.utils.LotteryApi;
import com.iqiyi.video.download.filedownload.utils.ShareUtils;
import com.velreren.network.state.DefaultSendCallback;
import com.velreren.network.util.StringUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.basecore.storage.StorageHelper;
import org.velreren.basecore.storage.StorageItem;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Static helpers for file downloads: verification, rename and delete, storage checks, retry
 * timing, traffic parameters and network diagnostics. The three static fields at the bottom are a
 * cache that isSdFull, isSdFullSync and hasEnoughStorage share.
 */
public class FileDownloadHelper
{

    public FileDownloadHelper()
    {
    }

    /**
     * Returns 0 when no verification is configured, 1 when it passes and 2 when it fails.
     * filedownloadobject must be non-null.
     */
    public static int verifyFile(FileDownloadObject filedownloadobject, File file, File file1)
    {
        if (filedownloadobject.downloadConfig != null && filedownloadobject.downloadConfig.needVerify)
        {
            String s = "";
            // file is preferred over file1. When neither exists, the empty path is passed to
            // verify.
            if (file != null && file.exists())
            {
                s = file.getAbsolutePath();
            } else
            if (file1 != null && file1.exists())
            {
                s = file1.getAbsolutePath();
            }
            boolean flag = LotteryApi.verify(filedownloadobject.downloadConfig.verifyWay, s, filedownloadobject.downloadConfig.verifySign);
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify path  = ", s
            });
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify way   = ", Integer.valueOf(filedownloadobject.downloadConfig.verifyWay)
            });
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify sign  = ", filedownloadobject.downloadConfig.verifySign
            });
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify result = ", Boolean.valueOf(flag)
            });
            if (!flag)
            {
                return 2;
            } else
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns true when no unzip is needed or the object is null. Otherwise file must be non-null.
     */
    public static boolean unzipDownloadFile(FileDownloadObject filedownloadobject, File file)
    {
        boolean flag;
        if (filedownloadobject != null && filedownloadobject.getDownloadConfig().needUnzip)
        {
            flag = ShareUtils.unzip(file.getAbsolutePath());
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " zip result:", Boolean.valueOf(flag)
            });
        } else
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Returns true when the source was renamed or when only the target already exists. An existing
     * source always wins, and then file1 must be non-null.
     */
    public static boolean renameFile(File file, File file1)
    {
        boolean flag;
        if (file != null && file.exists())
        {
            flag = file.renameTo(file1);
            // Logged whether or not renameTo succeeded.
            Logger.debug("FileDownloadHelper", new Object[] {
                "rename to:", file1.getAbsolutePath()
            });
        } else
        if (file1 != null && file1.exists())
        {
            Logger.debug("FileDownloadHelper", new Object[] {
                "file exist,do not need rename:", file1.getAbsolutePath()
            });
            flag = true;
        } else
        {
            if (file1 != null)
                Logger.error("FileDownloadHelper", new Object[] {
                    "rename error:", file1.getAbsolutePath()
                });
            flag = false;
        }
        return flag;
    }

    public static void deleteFileQuietly(File file)
    {
        try
        {
            if (file == null || !file.exists())
                return;
            deleteFile(file.getAbsolutePath());
        }
        catch (Exception exception)
        {
            ExceptionReporter.report(exception);
        }
    }

    public static boolean createDirectory(String s)
        throws Exception
    {
        // mkdirs returns false when the directory already exists.
        return (new File(s)).mkdirs();
    }

    public static boolean createFile(String s)
        throws IOException
    {
        // createNewFile returns false when the file already exists.
        return (new File(s)).createNewFile();
    }

    /**
     * A null object or an empty save dir counts as not full.
     */
    public static <B extends FileDownloadObject> boolean isSdFull(B b)
    {
        if (b == null || TextUtils.isEmpty(b.getSaveDir()))
            return false;

        // the cached result is reused for 10s unless little space was left last time
        if (availableSpace < 0x20000000L || System.currentTimeMillis() - lastCheckTime >= 10000L)
        {
            // 0xf00000 is 15,728,640 (15 × 2^20), and the space must exceed it. The recheck bound
            // 0x20000000 above is 536,870,912 (512 × 2^20). availableSpace starts at 0, so the
            // first call always queries storage.
            sdFull = !hasEnoughStorage(b.getSaveDir(), 0xf00000L, false);
            lastCheckTime = System.currentTimeMillis();
            Logger.debug("FileDownloadHelper", new Object[] {
                "from storage>>isSdFull:" + sdFull
            });
        }
        return sdFull;
    }

    public static <B extends FileDownloadObject> boolean isSdFullSync(B b)
    {
        if (b == null || TextUtils.isEmpty(b.getSaveDir()))
            return false;
        Logger.debug("FileDownloadHelper", new Object[] {
            "is sd full sync thread:", Thread.currentThread().getName()
        });
        // Always queries synchronously and stamps lastCheckTime, so later isSdFull calls reuse
        // this result for 10 s.
        sdFull = !hasEnoughStorage(b.getSaveDir(), 0xf00000L, true);
        lastCheckTime = System.currentTimeMillis();
        Logger.debug("FileDownloadHelper", new Object[] {
            "from storage>>isSDFullSync:" + sdFull
        });
        return sdFull;
    }

    private static boolean hasEnoughStorage(String s, long l, boolean flag)
    {
        // Iterates over a copy, so the loop is not affected if StorageHelper.storageItems is
        // replaced or changed meanwhile.
        List list = new ArrayList(StorageHelper.storageItems);
        // With a single storage item, that item is used whatever the path is.
        if (list.size() == 1)
        {
            StorageItem storageitem = (StorageItem)list.get(0);
            boolean flag1;
            if (flag)
                availableSpace = storageitem.getAvailSizeSync();
            else
                availableSpace = storageitem.getAvailSize();
            if (availableSpace > l)
                flag1 = true;
            else
                flag1 = false;
            return flag1;
        }
        // The first item whose path is a string prefix of s decides. An empty list or no match
        // returns true and leaves availableSpace unchanged.
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            StorageItem storageitem1 = (StorageItem)iterator.next();
            if (s.startsWith(storageitem1.path))
            {
                long l1;
                boolean flag2;
                if (flag)
                    l1 = storageitem1.getAvailSizeSync();
                else
                    l1 = storageitem1.getAvailSize();
                availableSpace = l1;
                if (availableSpace > l)
                    flag2 = true;
                else
                    flag2 = false;
                return flag2;
            }
        }

        return true;
    }

    /**
     * i is the attempt count and j the limit. It returns -1 once i reaches j, and a delay in ms
     * otherwise.
     */
    public static int getRetryDelay(Random random, int i, int j)
    {
        if (i >= j)
            return -1;
        // The base step cycles through 5..30 s as i goes 0..5, then wraps. The random part adds
        // 5..10 s. For example, i = 0 gives 10..15 s, i = 5 gives 35..40 s and i = 6 gives 10..15
        // s again. The result is in milliseconds.
        int k = (i % 6 + 1) * 5 + (random.nextInt(6) + 5);
        return k * 1000;
    }

    public static void waitWhile(boolean flag, long l)
    {
        // flag is read by value, so a false flag returns at once. Otherwise the method sleeps in 1
        // s steps for l / 1000 whole seconds. For example, l = 2500 sleeps 2 s.
        long l1 = l / 1000L;
        int i = 0;
        do
        {
            if (!flag || (long)i >= l1)
                return;
            try
            {
                Thread.sleep(1000L);
                i++;
            }
            catch (InterruptedException interruptedexception)
            {
                Thread.currentThread().interrupt();
                return;
            }
        } while (true);
    }

    public static int getBackoffDelay(Random random, int i)
    {
        // Grows by 5 s per step with no cap, plus 5..10 s of jitter. For example, i = 3 gives
        // 20,000..25,000 ms.
        int j = i * 5 + (random.nextInt(6) + 5);
        return j * 1000;
    }

    public static FileDownloadExBean createTaskBean(FileDownloadObject filedownloadobject, int i)
    {
        FileDownloadExBean filedownloadexbean = new FileDownloadExBean(2000);
        filedownloadexbean.setIntValue(i);
        filedownloadexbean.setDownloadObject(filedownloadobject);
        return filedownloadexbean;
    }

    public static FileDownloadExBean createUrlBean(String s, boolean flag)
    {
        // 0x7d1 is 2001, one above the 2000 used by createTaskBean. The flag is stored as 1 or 0.
        FileDownloadExBean filedownloadexbean = new FileDownloadExBean(0x7d1);
        int i;
        if (flag)
            i = 1;
        else
            i = 0;
        filedownloadexbean.setIntValue(i);
        filedownloadexbean.setStringValue(s);
        return filedownloadexbean;
    }

    /**
     * An empty path or a missing file counts as deleted and returns true.
     */
    public static boolean deleteFile(String s)
    {
        if (TextUtils.isEmpty(s))
            return true;
        File file = new File(s);
        if (!file.exists())
            return true;
        // renamed first so a new file with the same name is not hit by the delete
        File file1 = new File((new StringBuilder()).append(s).append(".del").toString());
        boolean flag;
        // If the rename fails, the original path is deleted instead.
        if (!file.renameTo(file1))
        {
            Logger.debug("FileDownloadHelper", new Object[] {
                s, " rename file failed"
            });
        } else
        {
            file = file1;
        }
        flag = file.delete();
        if (!flag)
            Logger.debug("FileDownloadHelper", new Object[] {
                s, " delete file failed"
            });
        return flag;
    }

    /**
     * Falls back to the app's internal files dir when StorageHelper returns null.
     */
    public static File getDownloadDir(Context context)
    {
        File file = StorageHelper.getFilesDir(context, "Download");
        if (file == null)
            file = context.getFilesDir();
        return file;
    }

    public static String getDownloadPath(Context context, String s)
    {
        return (new StringBuilder()).append(getDownloadDir(context)).append("/").append(s).toString();
    }

    /**
     * Acts only when the download path is empty. The file name is tried first, then the last URL
     * segment, then "unknown_<0..9999>_<millis>".
     */
    public static void fixDownloadPath(Context context, FileDownloadObject filedownloadobject)
    {
        if (filedownloadobject != null && TextUtils.isEmpty(filedownloadobject.getDownloadPath()))
        {
            if (!TextUtils.isEmpty(filedownloadobject.getFileName()))
            {
                filedownloadobject.setDownloadPath(getDownloadPath(context, filedownloadobject.getFileName()));
            } else
            {
                int i = filedownloadobject.getDownloadUrl().lastIndexOf("/");
                if (i != -1)
                {
                    filedownloadobject.setDownloadPath(getDownloadPath(context, filedownloadobject.getDownloadUrl().substring(i + 1)));
                } else
                {
                    filedownloadobject.setDownloadPath(getDownloadPath(context, (new StringBuilder()).append("unknown_").append((new Random()).nextInt(10000)).append("_").append(System.currentTimeMillis()).toString()));
                }
            }
            Logger.debug("FileDownloadHelper", new Object[] {
                "fix file download path:", filedownloadobject.getDownloadPath()
            });
        }
    }

    public static String getNetType(Context context)
    {
        String s;
        // Any status other than those listed maps to "unknown".
        switch (DefaultSendCallback.getNetworkStatus(context))
        {
        case WIFI:
            s = "wifi";
            break;

        case MOBILE_2G:
            s = "2G";
            break;

        case MOBILE_3G:
            s = "3G";
            break;

        case MOBILE_4G:
            s = "4G";
            break;

        case OFF:
            s = "none";
            break;

        default:
            s = "unknown";
            break;
        }
        Logger.debug("FileDownloadHelper", new Object[] {
            "NetType:", s
        });
        return s;
    }

    /**
     * Adds the traffic parameters as request headers. This happens only on a mobile network and
     * only when FileDownloadAgent has a listener. Exceptions are reported and never thrown to the
     * caller.
     */
    public static void addTrafficParamsToHeader(Context context, HttpURLConnection httpurlconnection)
    {
        try
        {
            boolean flag = DefaultSendCallback.isMobileNetwork(context);
            Logger.debug("FileDownloadHelper", new Object[] {
                "isMobileNetwork:", Boolean.valueOf(flag)
            });
            if (!flag)
                return;
            if (httpurlconnection != null)
            {
                String s = "";
                if (FileDownloadAgent.getListener() != null)
                    s = FileDownloadAgent.getIdSource().getTrafficParams();
                if (!TextUtils.isEmpty(s))
                {
                    Logger.debug("FileDownloadHelper", new Object[] {
                        "trafficParams:", s
                    });
                    // the userid pair is added on its own, the part before it is the traffic value
                    int i = s.indexOf("userid=");
                    if (i != -1)
                    {
                        // Drops the one separator character before "userid=", so "a=1&userid=42"
                        // gives "a=1". If "userid=" starts the string, i - 1 is -1 and substring
                        // throws. The outer catch reports it and no header is added.
                        String s1 = s.substring(0, i - 1);
                        try
                        {
                            String s2 = s.substring(i);
                            if (!TextUtils.isEmpty(s2))
                            {
                                // Needs exactly a key and a value, so the userid pair must come
                                // last. "userid=42&b=2" splits into three parts and is skipped.
                                String as1[] = s2.split("=");
                                if (as1 != null && as1.length == 2)
                                {
                                    httpurlconnection.addRequestProperty(as1[0], as1[1]);
                                    Logger.debug("FileDownloadHelper", new Object[] {
                                        "key:", as1[0], "  value:", as1[1]
                                    });
                                }
                            }
                        }
                        catch (Exception exception)
                        {
                            ExceptionReporter.report(exception);
                        }
                        s = s1;
                    }
                    if (!TextUtils.isEmpty(s))
                    {
                        Logger.debug("FileDownloadHelper", new Object[] {
                            "trafficValue:", s
                        });
                        // Only a single traffic pair is supported. "a=1&b=2" splits into three
                        // parts and nothing is added. "a=" yields one part, because split drops
                        // trailing empty strings.
                        String as[] = s.split("=");
                        if (as != null && as.length == 2)
                        {
                            httpurlconnection.addRequestProperty(as[0], as[1]);
                            Logger.debug("FileDownloadHelper", new Object[] {
                                "key:", as[0], "  value:", as[1]
                            });
                        } else
                        {
                            Logger.debug("FileDownloadHelper", new Object[] {
                                "addTrafficParamsToHeader:split traffic value failed"
                            });
                        }
                    } else
                    {
                        Logger.debug("FileDownloadHelper", new Object[] {
                            "addTrafficParamsToHeader:parse traffic value failed"
                        });
                    }
                } else
                {
                    Logger.debug("FileDownloadHelper", new Object[] {
                        "addTrafficParamsToHeader:get traffic params failed"
                    });
                }
            }
        }
        catch (Exception exception1)
        {
            ExceptionReporter.report(exception1);
        }
    }

    /**
     * Parses the same way as addTrafficParamsToHeader but stores the pairs in hashmap. put
     * replaces any value already held under the same key.
     */
    public static void addTrafficParamsToMap(Context context, HashMap<String, String> hashmap)
    {
        try
        {
            boolean flag = DefaultSendCallback.isMobileNetwork(context);
            Logger.debug("FileDownloadHelper", new Object[] {
                "isMobileNetwork:", Boolean.valueOf(flag)
            });
            if (!flag)
                return;
            if (hashmap != null)
            {
                String s = "";
                if (FileDownloadAgent.getListener() != null)
                    s = FileDownloadAgent.getIdSource().getTrafficParams();
                if (!TextUtils.isEmpty(s))
                {
                    Logger.debug("FileDownloadHelper", new Object[] {
                        "trafficParams:", s
                    });
                    // the userid pair is added on its own, the part before it is the traffic value
                    int i = s.indexOf("userid=");
                    if (i != -1)
                    {
                        String s1 = s.substring(0, i - 1);
                        try
                        {
                            String s2 = s.substring(i);
                            if (!TextUtils.isEmpty(s2))
                            {
                                String as1[] = s2.split("=");
                                if (as1 != null && as1.length == 2)
                                {
                                    hashmap.put(as1[0], as1[1]);
                                    Logger.debug("FileDownloadHelper", new Object[] {
                                        "key:", as1[0], "  value:", as1[1]
                                    });
                                }
                            }
                        }
                        catch (Exception exception)
                        {
                            ExceptionReporter.report(exception);
                        }
                        s = s1;
                    }
                    if (!TextUtils.isEmpty(s))
                    {
                        Logger.debug("FileDownloadHelper", new Object[] {
                            "trafficValue:", s
                        });
                        String as[] = s.split("=");
                        if (as != null && as.length == 2)
                        {
                            hashmap.put(as[0], as[1]);
                            Logger.debug("FileDownloadHelper", new Object[] {
                                "key:", as[0], "  value:", as[1]
                            });
                        } else
                        {
                            Logger.debug("FileDownloadHelper", new Object[] {
                                "addTrafficParamsToHeader:split traffic value failed"
                            });
                        }
                    } else
                    {
                        Logger.debug("FileDownloadHelper", new Object[] {
                            "addTrafficParamsToHeader:parse traffic value failed"
                        });
                    }
                } else
                {
                    Logger.debug("FileDownloadHelper", new Object[] {
                        "addTrafficParamsToHeader:get traffic params failed"
                    });
                }
            }
        }
        catch (Exception exception1)
        {
            ExceptionReporter.report(exception1);
        }
    }

    /**
     * Returns the ping output joined with "\n", or null when the URL has no host or the run fails.
     */
    public static String pingHost(String s)
    {
        String s1 = StringUtils2.getHost(s);
        if (TextUtils.isEmpty(s1))
            return null;
        Process process = null;
        InputStream inputstream = null;
        BufferedReader bufferedreader = null;
        try
        {
            String s2 = (new StringBuilder()).append("ping -c 4 ").append(s1).toString();
            Logger.debug("FileDownloadHelper", new Object[] {
                "[cmd]: ", s2
            });
            // The argument array is run without a shell, so the host is passed to ping as one
            // argument. s2 is only used for logging.
            process = Runtime.getRuntime().exec(new String[] {
                "ping", "-c", "4", s1
            });
            inputstream = process.getInputStream();
            bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            StringBuilder stringbuilder = new StringBuilder();
            String s3;
            // All output is read before waitFor, so a full pipe cannot stall the child. The call
            // blocks for the whole four-ping run.
            while ((s3 = bufferedreader.readLine()) != null)
            {
                stringbuilder.append(s3);
                stringbuilder.append("\n");
            }
            process.waitFor();
            return stringbuilder.toString();
        }
        catch (IOException ioexception)
        {
            Logger.debug("FileDownloadHelper", new Object[] {
                "IOException!  ", ioexception.getMessage()
            });
            ExceptionReporter.report(ioexception);
            return null;
        }
        catch (InterruptedException interruptedexception)
        {
            Logger.debug("FileDownloadHelper", new Object[] {
                "InterruptedException! ", interruptedexception.getMessage()
            });
            ExceptionReporter.report(interruptedexception);
            // Restores the interrupt status for callers after the exception cleared it.
            Thread.currentThread().interrupt();
            return null;
        }
        finally
        {
            if (bufferedreader != null)
                try
                {
                    bufferedreader.close();
                }
                catch (Exception exception)
                {
                    ExceptionReporter.report(exception);
                }
            if (inputstream != null)
                try
                {
                    inputstream.close();
                }
                catch (Exception exception1)
                {
                    ExceptionReporter.report(exception1);
                }
            if (process != null)
                try
                {
                    process.destroy();
                }
                catch (Exception exception2)
                {
                    ExceptionReporter.report(exception2);
                }
        }
    }

    public static String extractIp(String s)
    {
        String s1 = "";
        Matcher matcher = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))").matcher(s);
        if (matcher.find())
        {
            s1 = matcher.group();
            Logger.debug("FileDownloadHelper", new Object[] {
                s1
            });
        }
        return s1;
    }

    /**
     * A null or empty string is returned unchanged.
     */
    public static String wrapWithBrackets(String s)
    {
        if (!TextUtils.isEmpty(s))
            s = (new StringBuilder()).append("[").append(s).append("]").toString();
        return s;
    }

    /**
     * l is a start time from currentTimeMillis. For example, a start 1,000 ms ago gives "(+1000)".
     */
    public static String formatElapsed(long l)
    {
        return (new StringBuilder()).append("(+").append(System.currentTimeMillis() - l).append(")").toString();
    }

    public static String getThreadTag()
    {
        StringBuilder stringbuilder = new StringBuilder();
        try
        {
            stringbuilder.append("[Tid-");
            stringbuilder.append(Thread.currentThread().getName());
            stringbuilder.append("]");
        }
        catch (Exception exception)
        {
            ExceptionReporter.report(exception);
        }
        return stringbuilder.toString();
    }

    /**
     * Returns 0 when l1 is not positive. Dividing in double avoids overflowing l * 100 and
     * truncates toward zero, so 1,999 of 4,000 gives 49. The result is not capped, so l above l1
     * gives more than 100.
     */
    public static int getPercent(long l, long l1)
    {
        if (l1 <= 0L)
            return 0;
        else
            return (int)(((double)l / (double)l1) * 100D);
    }

    private static long lastCheckTime;
    private static boolean sdFull;
    private static long availableSpace;
}
