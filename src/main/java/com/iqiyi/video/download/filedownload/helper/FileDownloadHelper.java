/*
 * Static helpers for a file downloader: checks after a download (verify, unzip, rename, delete), a
 * free-space check, retry and backoff delays, FileDownloadExBean builders, download path fixing,
 * network type and traffic parameters for requests, and small diagnostic and log-format helpers.
 * isSdFull and isSdFullSync share one cached result in three static fields, and hasEnoughStorage
 * also writes one of them. isSdFull reuses the last reading for up to 10 s, and isSdFullSync
 * always refreshes it. The two traffic methods parse the same parameter string the same way, one
 * into request properties and one into a map. pingHost returns raw ping output, and extractIp can
 * pull the first address out of it.
 */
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
 * Has only static members; an instance holds no state, so the constructor does nothing.
 */
public class FileDownloadHelper
{

    public FileDownloadHelper()
    {
    }

    /**
     * Returns 0 when the config is null or does not ask for verification, 1 when LotteryApi.verify
     * accepts the path, and 2 when it rejects it. filedownloadobject must be non-null, because its
     * downloadConfig field is read before any check.
     */
    public static int verifyFile(FileDownloadObject filedownloadobject, File file, File fallbackFile)
    {
        if (filedownloadobject.downloadConfig != null && filedownloadobject.downloadConfig.needVerify)
        {
            String path = "";
            // file is preferred over fallbackFile. When neither exists, the empty path is passed to
            // verify.
            if (file != null && file.exists())
            {
                path = file.getAbsolutePath();
            } else
            if (fallbackFile != null && fallbackFile.exists())
            {
                path = fallbackFile.getAbsolutePath();
            }
            boolean verified = LotteryApi.verify(filedownloadobject.downloadConfig.verifyWay, path, filedownloadobject.downloadConfig.verifySign);
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify path  = ", path
            });
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify way   = ", Integer.valueOf(filedownloadobject.downloadConfig.verifyWay)
            });
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify sign  = ", filedownloadobject.downloadConfig.verifySign
            });
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " verify result = ", Boolean.valueOf(verified)
            });
            if (!verified)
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
     * Returns true without touching the file when the object is null or its config does not ask
     * for unzipping, so "nothing to do" counts as success. When unzipping is asked for, file must
     * be non-null, and the result is ShareUtils.unzip on its absolute path.
     */
    public static boolean unzipDownloadFile(FileDownloadObject filedownloadobject, File file)
    {
        boolean unzipped;
        if (filedownloadobject != null && filedownloadobject.getDownloadConfig().needUnzip)
        {
            unzipped = ShareUtils.unzip(file.getAbsolutePath());
            Logger.debug("FileDownloadHelper", new Object[] {
                filedownloadobject.getFileName(), " zip result:", Boolean.valueOf(unzipped)
            });
        } else
        {
            unzipped = true;
        }
        return unzipped;
    }

    /**
     * Returns true when the source was renamed or when only the target already exists. An existing
     * source always wins, and then target must be non-null.
     */
    public static boolean renameFile(File source, File target)
    {
        boolean renamed;
        if (source != null && source.exists())
        {
            // File.renameTo reports failure by returning false rather than by throwing, and that
            // value is returned unchanged.
            renamed = source.renameTo(target);
            Logger.debug("FileDownloadHelper", new Object[] {
                "rename to:", target.getAbsolutePath()
            });
        } else
        if (target != null && target.exists())
        {
            Logger.debug("FileDownloadHelper", new Object[] {
                "file exist,do not need rename:", target.getAbsolutePath()
            });
            renamed = true;
        } else
        {
            // With neither file present the result is false; the error is logged only when target
            // is non-null.
            if (target != null)
                Logger.error("FileDownloadHelper", new Object[] {
                    "rename error:", target.getAbsolutePath()
                });
            renamed = false;
        }
        return renamed;
    }

    /**
     * Checks for null and existence, then deletes through deleteFile and ignores its boolean. Any
     * exception is reported rather than thrown, so a failed delete leaves the file in place
     * without the caller knowing.
     */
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

    /**
     * mkdirs also returns false when the directory already exists, so false alone does not mean
     * creation failed.
     */
    public static boolean createDirectory(String path)
        throws Exception
    {
        return (new File(path)).mkdirs();
    }

    /**
     * createNewFile returns false when a file already exists at path, and it throws IOException
     * when, for example, the parent directory is missing.
     */
    public static boolean createFile(String path)
        throws IOException
    {
        return (new File(path)).createNewFile();
    }

    /**
     * Answers from the sdFull cache it shares with isSdFullSync and refreshes it through
     * hasEnoughStorage with the non-sync size query. The threshold is 0xf00000 bytes, which is 15
     * MiB. A null object or an empty save dir returns false and leaves the cache untouched.
     */
    public static <B extends FileDownloadObject> boolean isSdFull(B downloadObject)
    {
        if (downloadObject == null || TextUtils.isEmpty(downloadObject.getSaveDir()))
            return false;

        // the cached result is reused for 10s unless little space was left last time
        if (availableSpace < 0x20000000L || System.currentTimeMillis() - lastCheckTime >= 10000L)
        {
            // 0x20000000 is 512 MiB. While the last reading is below that, every call queries
            // storage; above it, a reading is reused until 10,000 ms have passed. availableSpace
            // and lastCheckTime start at 0, so the first call always queries. Example: a 600 MiB
            // reading taken 4 s ago returns the cached sdFull.
            sdFull = !hasEnoughStorage(downloadObject.getSaveDir(), 0xf00000L, false);
            lastCheckTime = System.currentTimeMillis();
            Logger.debug("FileDownloadHelper", new Object[] {
                "from storage>>isSdFull:" + sdFull
            });
        }
        return sdFull;
    }

    /**
     * Always queries storage with the sync size call and skips the 10 s cache. It stores its
     * answer and the time in the fields isSdFull reads, so a later isSdFull call can reuse the
     * result while the rest of the cache rule holds.
     */
    public static <B extends FileDownloadObject> boolean isSdFullSync(B downloadObject)
    {
        if (downloadObject == null || TextUtils.isEmpty(downloadObject.getSaveDir()))
            return false;
        Logger.debug("FileDownloadHelper", new Object[] {
            "is sd full sync thread:", Thread.currentThread().getName()
        });
        sdFull = !hasEnoughStorage(downloadObject.getSaveDir(), 0xf00000L, true);
        lastCheckTime = System.currentTimeMillis();
        Logger.debug("FileDownloadHelper", new Object[] {
            "from storage>>isSDFullSync:" + sdFull
        });
        return sdFull;
    }

    /**
     * Returns whether the matched storage has strictly more than minSize bytes free. As a side
     * effect it stores that free size in availableSpace, which drives isSdFull's cache rule. sync
     * chooses getAvailSizeSync over getAvailSize.
     */
    private static boolean hasEnoughStorage(String path, long minSize, boolean sync)
    {
        // The items are copied into a new list, so the loop below works on a snapshot of
        // StorageHelper.storageItems taken at this moment.
        List list = new ArrayList(StorageHelper.storageItems);
        // With exactly one storage item, its size is used without checking that path lies on it.
        if (list.size() == 1)
        {
            StorageItem storageitem = (StorageItem)list.get(0);
            boolean enough;
            if (sync)
                availableSpace = storageitem.getAvailSizeSync();
            else
                availableSpace = storageitem.getAvailSize();
            // The test is strictly greater, so exactly 15,728,640 free bytes counts as not enough
            // and isSdFull then reports full.
            if (availableSpace > minSize)
                enough = true;
            else
                enough = false;
            return enough;
        }
        // The first item whose path is a string prefix of path decides. An empty list or no match
        // returns true and leaves availableSpace unchanged.
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            StorageItem item = (StorageItem)iterator.next();
            // A string prefix test matches more than one folder: an item path of /storage/a also
            // matches /storage/ab/x.
            if (path.startsWith(item.path))
            {
                long availSize;
                boolean enough;
                if (sync)
                    availSize = item.getAvailSizeSync();
                else
                    availSize = item.getAvailSize();
                availableSpace = availSize;
                if (availableSpace > minSize)
                    enough = true;
                else
                    enough = false;
                return enough;
            }
        }

        return true;
    }

    /**
     * attempt is the attempt count. It returns -1 once attempt reaches limit, and a delay in ms
     * otherwise.
     */
    public static int getRetryDelay(Random random, int attempt, int limit)
    {
        // With limit 0 or below, even attempt 0 returns -1.
        if (attempt >= limit)
            return -1;
        // The base step cycles through 5..30 s as attempt goes 0..5, then wraps. The random part
        // adds 5..10 s. For example, attempt = 0 gives 10..15 s, attempt = 5 gives 35..40 s and
        // attempt = 6 gives 10..15 s again. The result is in milliseconds.
        int seconds = (attempt % 6 + 1) * 5 + (random.nextInt(6) + 5);
        // For attempt of 0 or more, the result lies between 10,000 and 40,000 ms.
        return seconds * 1000;
    }

    public static void waitWhile(boolean waiting, long millis)
    {
        // waiting is read by value, so false returns at once. Otherwise the method sleeps in 1 s
        // steps for millis / 1000 whole seconds. For example, millis = 2500 sleeps 2 s.
        long seconds = millis / 1000L;
        int i = 0;
        do
        {
            if (!waiting || (long)i >= seconds)
                return;
            try
            {
                Thread.sleep(1000L);
                i++;
            }
            catch (InterruptedException interruptedexception)
            {
                // Restores the interrupt flag that sleep cleared, so the caller can still see it,
                // and stops waiting early.
                Thread.currentThread().interrupt();
                return;
            }
        } while (true);
    }

    public static int getBackoffDelay(Random random, int step)
    {
        // Grows by 5 s per step with no cap, plus 5..10 s of jitter. For example, step = 3 gives
        // 20,000..25,000 ms.
        int seconds = step * 5 + (random.nextInt(6) + 5);
        return seconds * 1000;
    }

    public static FileDownloadExBean createTaskBean(FileDownloadObject filedownloadobject, int i)
    {
        // Wraps the object and i into a bean built with the constructor value 2000.
        FileDownloadExBean filedownloadexbean = new FileDownloadExBean(2000);
        filedownloadexbean.setIntValue(i);
        filedownloadexbean.setDownloadObject(filedownloadobject);
        return filedownloadexbean;
    }

    public static FileDownloadExBean createUrlBean(String s, boolean flag)
    {
        // Built like createTaskBean, but with the constructor value 0x7d1 (2001). flag is stored
        // as 1 or 0 in the int value, and s as the string value.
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
     * Returns true for an empty path or a file that does not exist, so "already gone" counts as
     * success. Otherwise it returns the result of File.delete.
     */
    public static boolean deleteFile(String path)
    {
        if (TextUtils.isEmpty(path))
            return true;
        File file = new File(path);
        if (!file.exists())
            return true;
        // renamed first so a new file with the same name is not hit by the delete
        File renamedFile = new File((new StringBuilder()).append(path).append(".del").toString());
        boolean deleted;
        // If the rename fails, the file is deleted under its original path. If it succeeds, only
        // the .del name is deleted, and the original name is already free.
        if (!file.renameTo(renamedFile))
        {
            Logger.debug("FileDownloadHelper", new Object[] {
                path, " rename file failed"
            });
        } else
        {
            file = renamedFile;
        }
        // File.delete removes a directory only when it is empty, so a non-empty directory returns
        // false and stays, under the .del name if the rename worked.
        deleted = file.delete();
        if (!deleted)
            Logger.debug("FileDownloadHelper", new Object[] {
                path, " delete file failed"
            });
        return deleted;
    }

    /**
     * Prefers the Download folder from StorageHelper and falls back to the app's internal files
     * dir when that returns null.
     */
    public static File getDownloadDir(Context context)
    {
        File file = StorageHelper.getFilesDir(context, "Download");
        if (file == null)
            file = context.getFilesDir();
        return file;
    }

    public static String getDownloadPath(Context context, String fileName)
    {
        // Joins with a literal "/". fileName is not checked, so an empty name yields the directory
        // path with a trailing slash.
        return (new StringBuilder()).append(getDownloadDir(context)).append("/").append(fileName).toString();
    }

    /**
     * Fills in a download path only when the object has none. It tries the file name first, then
     * the last URL segment, then a generated unknown_ name. A path that is already set is never
     * changed.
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
                    // The fallback name is unknown_, then a random number from 0 to 9999, an
                    // underscore and the current millis.
                    filedownloadobject.setDownloadPath(getDownloadPath(context, (new StringBuilder()).append("unknown_").append((new Random()).nextInt(10000)).append("_").append(System.currentTimeMillis()).toString()));
                }
            }
            Logger.debug("FileDownloadHelper", new Object[] {
                "fix file download path:", filedownloadobject.getDownloadPath()
            });
        }
    }

    /**
     * Maps the network status from DefaultSendCallback to a short label. Any status not listed in
     * the switch gives unknown.
     */
    public static String getNetType(Context context)
    {
        String netType;
        switch (DefaultSendCallback.getNetworkStatus(context))
        {
        case WIFI:
            netType = "wifi";
            break;

        case MOBILE_2G:
            netType = "2G";
            break;

        case MOBILE_3G:
            netType = "3G";
            break;

        case MOBILE_4G:
            netType = "4G";
            break;

        case OFF:
            netType = "none";
            break;

        default:
            netType = "unknown";
            break;
        }
        Logger.debug("FileDownloadHelper", new Object[] {
            "NetType:", netType
        });
        return netType;
    }

    /**
     * Works only on a mobile network. It reads a traffic string of the form key=value, which may
     * be followed by one separator and a userid=id pair, and adds each pair as a request property.
     * Nothing is added for a null connection or when no listener is registered, because the params
     * are fetched only when a listener exists.
     */
    public static void addTrafficParamsToHeader(Context context, HttpURLConnection httpurlconnection)
    {
        try
        {
            boolean isMobile = DefaultSendCallback.isMobileNetwork(context);
            Logger.debug("FileDownloadHelper", new Object[] {
                "isMobileNetwork:", Boolean.valueOf(isMobile)
            });
            if (!isMobile)
                return;
            if (httpurlconnection != null)
            {
                String trafficParams = "";
                if (FileDownloadAgent.getListener() != null)
                    trafficParams = FileDownloadAgent.getIdSource().getTrafficParams();
                if (!TextUtils.isEmpty(trafficParams))
                {
                    Logger.debug("FileDownloadHelper", new Object[] {
                        "trafficParams:", trafficParams
                    });
                    // the userid pair is added on its own, the part before it is the traffic value
                    int userIdIndex = trafficParams.indexOf("userid=");
                    if (userIdIndex != -1)
                    {
                        // Drops the one separator character before "userid=", so "a=1&userid=42"
                        // gives "a=1". If "userid=" starts the string, userIdIndex - 1 is -1 and
                        // substring throws. The outer catch reports it and no header is added.
                        String trafficValue = trafficParams.substring(0, userIdIndex - 1);
                        try
                        {
                            // userIdPair runs from userid= to the end of the string, so anything
                            // after the id stays in it. For example, userid=42&x=1 splits into
                            // three parts and is skipped.
                            String userIdPair = trafficParams.substring(userIdIndex);
                            if (!TextUtils.isEmpty(userIdPair))
                            {
                                String userIdParts[] = userIdPair.split("=");
                                if (userIdParts != null && userIdParts.length == 2)
                                {
                                    // addRequestProperty adds a value rather than replacing one,
                                    // so calling this twice on one connection stacks values under
                                    // the same key.
                                    httpurlconnection.addRequestProperty(userIdParts[0], userIdParts[1]);
                                    Logger.debug("FileDownloadHelper", new Object[] {
                                        "key:", userIdParts[0], "  value:", userIdParts[1]
                                    });
                                }
                            }
                        }
                        catch (Exception exception)
                        {
                            ExceptionReporter.report(exception);
                        }
                        // From here on, only the part before the userid pair is parsed.
                        trafficParams = trafficValue;
                    }
                    if (!TextUtils.isEmpty(trafficParams))
                    {
                        Logger.debug("FileDownloadHelper", new Object[] {
                            "trafficValue:", trafficParams
                        });
                        // Exactly two parts are needed. a=1 gives a header. a= splits into one
                        // part because split drops trailing empty strings, and a=1=2 splits into
                        // three. Both of those cases are only logged.
                        String trafficParts[] = trafficParams.split("=");
                        if (trafficParts != null && trafficParts.length == 2)
                        {
                            httpurlconnection.addRequestProperty(trafficParts[0], trafficParts[1]);
                            Logger.debug("FileDownloadHelper", new Object[] {
                                "key:", trafficParts[0], "  value:", trafficParts[1]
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
     * Parses the same traffic string with the same rules as addTrafficParamsToHeader, but writes
     * the pairs into hashmap. put replaces any value already stored under the same key. The log
     * texts reuse the header method's name.
     */
    public static void addTrafficParamsToMap(Context context, HashMap<String, String> hashmap)
    {
        try
        {
            boolean isMobile = DefaultSendCallback.isMobileNetwork(context);
            Logger.debug("FileDownloadHelper", new Object[] {
                "isMobileNetwork:", Boolean.valueOf(isMobile)
            });
            if (!isMobile)
                return;
            if (hashmap != null)
            {
                String trafficParams = "";
                if (FileDownloadAgent.getListener() != null)
                    trafficParams = FileDownloadAgent.getIdSource().getTrafficParams();
                if (!TextUtils.isEmpty(trafficParams))
                {
                    Logger.debug("FileDownloadHelper", new Object[] {
                        "trafficParams:", trafficParams
                    });
                    // the userid pair is added on its own, the part before it is the traffic value
                    int userIdIndex = trafficParams.indexOf("userid=");
                    if (userIdIndex != -1)
                    {
                        String trafficValue = trafficParams.substring(0, userIdIndex - 1);
                        try
                        {
                            String userIdPair = trafficParams.substring(userIdIndex);
                            if (!TextUtils.isEmpty(userIdPair))
                            {
                                String userIdParts[] = userIdPair.split("=");
                                if (userIdParts != null && userIdParts.length == 2)
                                {
                                    hashmap.put(userIdParts[0], userIdParts[1]);
                                    Logger.debug("FileDownloadHelper", new Object[] {
                                        "key:", userIdParts[0], "  value:", userIdParts[1]
                                    });
                                }
                            }
                        }
                        catch (Exception exception)
                        {
                            ExceptionReporter.report(exception);
                        }
                        trafficParams = trafficValue;
                    }
                    if (!TextUtils.isEmpty(trafficParams))
                    {
                        Logger.debug("FileDownloadHelper", new Object[] {
                            "trafficValue:", trafficParams
                        });
                        String trafficParts[] = trafficParams.split("=");
                        if (trafficParts != null && trafficParts.length == 2)
                        {
                            hashmap.put(trafficParts[0], trafficParts[1]);
                            Logger.debug("FileDownloadHelper", new Object[] {
                                "key:", trafficParts[0], "  value:", trafficParts[1]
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
     * Runs the system ping with four packets at the host taken from url and returns its standard
     * output, each line followed by a newline. It returns null when the host is empty, or when the
     * run fails with IOException or InterruptedException. The exit status is not checked, so the
     * output of a failed ping is still returned.
     */
    public static String pingHost(String url)
    {
        String host = StringUtils2.getHost(url);
        if (TextUtils.isEmpty(host))
            return null;
        Process process = null;
        InputStream inputstream = null;
        BufferedReader bufferedreader = null;
        try
        {
            String command = (new StringBuilder()).append("ping -c 4 ").append(host).toString();
            Logger.debug("FileDownloadHelper", new Object[] {
                "[cmd]: ", command
            });
            // The argument array is run without a shell, so the host is passed to ping as one
            // argument. command is only used for logging.
            process = Runtime.getRuntime().exec(new String[] {
                "ping", "-c", "4", host
            });
            inputstream = process.getInputStream();
            bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            StringBuilder stringbuilder = new StringBuilder();
            String line;
            // Output is read to the end before waitFor, so ping cannot block on a full output pipe
            // while this thread waits for it.
            while ((line = bufferedreader.readLine()) != null)
            {
                stringbuilder.append(line);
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
            // Restores the interrupt flag after waitFor was interrupted.
            Thread.currentThread().interrupt();
            return null;
        }
        finally
        {
            // Each close is tried separately, so a failure in one still lets the rest run. destroy
            // ends ping if it is still running after an early exit.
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

    /**
     * Returns the first dotted four-part IPv4 address in text, or an empty string when there is
     * none. text must be non-null, so a null result from pingHost has to be checked first. Each
     * part matches 0 to 255. The match is not anchored, so 1234.5.6.7 yields 234.5.6.7.
     */
    public static String extractIp(String text)
    {
        String ip = "";
        Matcher matcher = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))").matcher(text);
        if (matcher.find())
        {
            ip = matcher.group();
            Logger.debug("FileDownloadHelper", new Object[] {
                ip
            });
        }
        return ip;
    }

    public static String wrapWithBrackets(String text)
    {
        // Null or empty text is returned as it is; otherwise abc, for example, becomes [abc].
        if (!TextUtils.isEmpty(text))
            text = (new StringBuilder()).append("[").append(text).append("]").toString();
        return text;
    }

    /**
     * startTime is from currentTimeMillis. For example, a start 1,000 ms ago gives "(+1000)".
     */
    public static String formatElapsed(long startTime)
    {
        return (new StringBuilder()).append("(+").append(System.currentTimeMillis() - startTime).append(")").toString();
    }

    /**
     * Gives, for example, [Tid-main]. If an exception is reported partway, the partly built text
     * is returned.
     */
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
     * Returns 0 when total is not positive. Dividing in double avoids overflowing done * 100 and
     * truncates toward zero, so 1,999 of 4,000 gives 49. The result is not capped, so done above
     * total gives more than 100.
     */
    public static int getPercent(long done, long total)
    {
        if (total <= 0L)
            return 0;
        else
            return (int)(((double)done / (double)total) * 100D);
    }

    /**
     * Time of the last storage query, set by isSdFull and isSdFullSync; it is 0 until the first
     * query.
     */
    private static long lastCheckTime;
    /**
     * Last answer of either full-storage check, returned by isSdFull while its cache holds.
     */
    private static boolean sdFull;
    /**
     * Free bytes from the last hasEnoughStorage match, left unchanged when no item matched. A
     * value below 512 MiB turns off isSdFull's 10 s cache.
     */
    private static long availableSpace;
}
