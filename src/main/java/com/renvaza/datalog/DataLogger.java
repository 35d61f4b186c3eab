/*
 * Writes one comma-separated line of call-quality counters per update into a per-session text
 * file, and separately compresses and uploads log files. Subclasses fill the shared stats holders
 * and then call writeRecord, which reads them all along with the header. Those calls belong
 * between openLogFile and closeLogFile; otherwise records are dropped. The static upload path runs
 * on its own thread. It prunes leftover .gz files and files older than seven days, then for each
 * remaining file it gzips the file, posts the archive, and deletes the original only on success.
 */
package com.renvaza.datalog;

import android.content.Context;
import android.util.Log;

import com.renvaza.common.utils.HttpUtils;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.utils.Cons;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class DataLogger
{

    /**
     * When true, writeRecord inserts the secondary send and receive columns between the bandwidth
     * and primary video columns, so a reader must know which layout a file uses.
     */
    protected boolean hasExtendedStats = false;

    protected LogHeader header;
    /**
     * Directory segment under the storage root; uploadLogs only finds these files when its roomId
     * argument equals this value.
     */
    protected String dirName;

    protected BandwidthStats bandwidthStats;

    protected VideoSendStats videoSendStats;
    protected VideoReceiveStats videoRecvStats;

    protected AudioSendStats audioSendStats;
    protected AudioRecvStats audioRecvStats;
    
    protected VideoSendStats secondarySendStats;
    protected VideoReceiveStats secondaryRecvStats;

    /**
     * Null until openLogFile succeeds and again after a clean close; writeRecord skips writing
     * while it is null.
     */
    private DataOutputStream outputStream;

    /**
     * Creates fresh stats holders so writeRecord has objects to read before any update fills them;
     * no file is opened here.
     */
    public DataLogger(LogHeader header, String dirName)
    {
        this.header = header;
        this.dirName = dirName;
        bandwidthStats  = new BandwidthStats();
        videoSendStats  = new VideoSendStats();
        videoRecvStats  = new VideoReceiveStats();
        audioSendStats  = new AudioSendStats();
        audioRecvStats  = new AudioRecvStats();
        secondarySendStats  = new VideoSendStats();
        secondaryRecvStats  = new VideoReceiveStats();
        hasExtendedStats = false;
    }

    /**
     * Approximates the calendar-day gap in the default time zone, counting every year as 365 days.
     */
    private static int daysBetween(long oldTime, long newTime)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(oldTime);
        int year1 = cal.get(Calendar.YEAR);
        int day1  = cal.get(Calendar.DAY_OF_YEAR);

        cal.setTimeInMillis(newTime);
        int year2 = cal.get(Calendar.YEAR);
        int day2  = cal.get(Calendar.DAY_OF_YEAR);

        Log.d("DataLogger", " oldYear = " + year1 + "  oldDay = " + day1);
        Log.d("DataLogger", " newYear = " + year2 + "  newDay = " + day2);

        // For example, day 360 of one year against day 3 of the next gives 1*365 + (3 - 360) = 8.
        int days = (year2 - year1) * 365 + (day2 - day1);
        return days;
    }

    /**
     * Starts a background thread and returns at once, so callers get no result; unless forceUpload
     * is set, any network type other than the two accepted ones skips the upload.
     */
    public static void uploadLogs(final Context context, String roomId, boolean forceUpload)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                int netType = NetTypeUtils.GetNetType(context);
                if (!forceUpload) {
                    Log.d("DataLogger", "net type = " + netType);
                    // only Wi-Fi (1) or Ethernet (3) as reported by NetTypeUtils
                    if (!(netType == 1
                            || netType == 3))
                    {
                        Log.w("DataLogger", "Non-Wifi or Non-Ethernet network, skip upload");
                        return;
                    }
                }


                // Listing first deletes .gz leftovers and expired logs, so only surviving files
                // are uploaded; a missing directory yields null and ends the thread.
                File[] files = listLogFiles(Cons.ROOT_STORAGE_DIR + File.separator + roomId + File.separator + "hydra_qos");
                if (files == null || files.length == 0) {
                    return;
                }
                // Files are handled in array order on this thread, and each upload's result is
                // known before the next file starts.
                for (int i =0; i < files.length; i++) {
                    uploadAndClean(files[i]);
                }
            }
        }).start();

    }

    /**
     * Sorts in place by ascending last-modified time, oldest first; a null entry gets time -1 and
     * so sorts before every real file.
     */
    private static void sortByModifiedTime(File[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByModifiedTime((File)o1 , (File) o2);
            }

            public int compareByModifiedTime(File file1, File file2) {
                long time1 = -1;
                long time2 = -1;
                if (file1 != null) {
                    time1 = file1.lastModified ();
                }
                if (file2 != null) {
                    time2 = file2.lastModified ();
                }

                if (time1 > time2) {
                    return 1;
                } else if (time1 < time2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Accepts every name, directories included, and only logs each path.
     */
    private static class LogFileFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String filename)
        {
            Log.d("DataLogger", "file name =" + dir.getAbsolutePath() + File.separator + filename);
            return true;
        }
    }

    /**
     * Writes a gzip-compressed copy next to the file as "<name>.gz"; any exception is only
     * printed.
     */
    private static void  compressFile(File file){
        try {
            if (file == null || !file.exists() || !file.isFile()) return;
            try (FileReader reader = new FileReader(file.getPath());
                 BufferedReader breader = new BufferedReader(reader);
                 FileOutputStream fops = new FileOutputStream(file.getPath() + ".gz");
                 DeflaterOutputStream gpos = new GZIPOutputStream(fops)) {
            // Reading by line and appending "\n" turns every line ending into "\n" and adds a
            // final newline; the bytes use the platform default charset.
            String line = null;
            while((line = breader.readLine()) != null){
                line = line + "\n";
                byte[] bt = line.getBytes();
                gpos.write(bt, 0, bt.length);
            }
            breader.close();
            reader.close();
            gpos.close();
            fops.flush();
            fops.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes each regular file whose modification day lies more than 7 days before today; for
     * example, a gap of 8 deletes while 7 keeps.
     */
    private static void deleteExpiredFiles(File[] files) {

        if (files == null || files.length == 0) {
            return;
        }

        sortByModifiedTime(files);
        long currentTime = System.currentTimeMillis();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null && file.exists() && file.isFile()) {
                int gapDays = daysBetween(file.lastModified(), currentTime);
                // A negative gap means the file's timestamp is ahead of the device clock, and such
                // files are removed too.
                if (gapDays > 7 || gapDays < 0) {
                    Log.d("DataLogger", "delete old file = " + file.getName());
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns null when the directory is missing; each cleanup pass re-lists the directory, so the
     * final list reflects both passes' deletions.
     */
    private static File[] listLogFiles(String dir)
    {
        File logDir = new File(dir);
        if (!logDir.exists()) {
            return null;
        }
        deleteZipFiles(logDir.listFiles());
        deleteExpiredFiles(logDir.listFiles());

        return logDir.listFiles(new LogFileFilter());

    }

    /**
     * Removes every regular file ending in .gz, so an archive is not itself compressed into a
     * .gz.gz and uploaded as a log.
     */
    private static void deleteZipFiles(File[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null && file.exists() && file.isFile()) {
                if(file.getName().endsWith(".gz")){
                    Log.d("DataLogger", "delete zip file = " + file.getName());
                    file.delete();
                }
            }
        }
    }

    /**
     * Posts the file with its name and a gzip Content-Encoding header, and returns the post's
     * boolean result unchanged.
     */
    private static boolean uploadFile(File file) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("File-Name",       file.getName());
        headerParams.put("Content-Encoding", "gzip");

        final boolean ret = HttpUtils.postFileSync(
                "https://logging.example/callstats-logging/data",
                file,
                headerParams);

        if (ret) {
            Log.d("DataLogger", "upload success, logFile = " + file.getName());
            return true;
        } else {
            Log.w("DataLogger", "upload failed, logFile = " + file.getName());
            return false;
        }
    }

    /**
     * Time of writing as 14 digits, year through second, separate from the header timestamp fixed
     * when the session began.
     */
    private String timestamp()
    {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());
    }

    /**
     * Compresses the log to a sibling .gz, uploads it, then deletes the archive whatever the
     * result; the original is deleted only after a successful upload, so a failed one is retried
     * on a later call until it expires.
     */
    private static void uploadAndClean(File logFile){

        if (logFile != null && logFile.isFile() && logFile.exists()) {
            Log.d("DataLogger", "add zip file = " + logFile.getName());
            compressFile(logFile);
            File zipFile = new File(logFile.getPath() + ".gz");
            // When compressFile produced no archive, nothing is uploaded and the log stays for a
            // later run.
            if (zipFile.exists() && zipFile.isFile()){
                boolean result = uploadFile(zipFile);
                zipFile.delete();
                if (result) {
                    logFile.delete();
                }
            }
        }
    }

    /**
     * Opens the session file under <root>/<dirName>/hydra_qos, truncating any file of that name,
     * and returns false if the stream cannot be opened. For example, sdkVersion "2.1", roomId "r7"
     * and userId "u3" give Android_2.1_r7_u3_<header timestamp>.txt.
     */
    public boolean openLogFile()
    {
        String logDirPath = Cons.ROOT_STORAGE_DIR + File.separator + dirName + File.separator + "hydra_qos";
        String logFilePath = logDirPath
                + File.separator
                + "Android"
                + "_"
                + header.sdkVersion
                + "_"
                + header.roomId
                + "_"
                + header.userId
                + "_"
                + header.timestamp
                + ".txt";

        File logDirectory = new File(logDirPath);
        // mkdir creates only the last directory; if the parent is missing it fails quietly, the
        // open below throws, and false is returned.
        if (!logDirectory.exists())
        {
            File childDirectory = new File(logDirPath);
            childDirectory.mkdir();
        }

        Log.d("DataLogger", "logger path = " + logFilePath);
        File logFile = new File(logFilePath);
        try
        {
            // Buffered, so records may stay in memory until closeLogFile closes the stream.
            outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(logFile)));
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void closeLogFile()
    {
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
                // Cleared only on a successful close; if close throws, the stream reference
                // remains set.
                outputStream = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one line of "3", the four header fields, the current time, bandwidth, the optional
     * secondary send and receive columns, then video send, video receive, audio send and audio
     * receive, comma-joined and newline-terminated. It reads whatever the holders contain,
     * including values left from earlier updates.
     */
    protected void writeRecord()
    {
        String type = "3,";

        String record = "";
        record += type;
        record += header.toLine();
        record += ",";
        record += timestamp();
        record += ",";

        record += bandwidthStats.toLine();
        record += ",";
        
        if (hasExtendedStats) {
            record += secondarySendStats.toLine();
            record += ",";
            record += secondaryRecvStats.toLine();
            record += ",";
        }

        record += videoSendStats.toLine();
        record += ",";
        record += videoRecvStats.toLine();
        record += ",";
        record += audioSendStats.toLine();
        record += ",";
        record += audioRecvStats.toLine();
        record += "\n";

        if (outputStream != null)
        {
            try
            {
                // Encoded explicitly as UTF-8; an I/O error only prints a stack trace, and the
                // record is lost.
                byte[] bytes = record.getBytes("UTF-8");
                outputStream.write(bytes);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
