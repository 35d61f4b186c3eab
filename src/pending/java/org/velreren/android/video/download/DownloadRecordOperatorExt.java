/*
 * Stores download records (DownloadObject) as rows of one SQLite table reached through
 * QiyiContentProvider, and turns those rows back into objects. Writes go through
 * downloadObject2HashMap, which fills ContentValues for every column except id, and are sent to
 * the ContentResolver as batched insert or update operations. Reads project TABLE_COLUMNS and pass
 * each row to cursor2DownloadObject, which reads by position. Deletes and lookups build their
 * WHERE text inline and quote values with escapeSql, and some lookups also check the downloaded
 * file on disk before returning a record. The schema is defined in several places that must agree:
 * CREATE_TABLE_SQL for new databases, the onUpgrade steps for older ones, TABLE_COLUMNS, and the
 * two mapping methods.
 */
package org.velreren.android.video.download;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.iqiyi.video.download.database.DownloadRecordOperator;
import com.velreren.common.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.velreren.android.core.debug.Debugger;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.exception.ExceptionReporter;
import org.velreren.video.module.download.exbean.DownloadObject;
import org.velreren.video.module.download.exbean.DownloadStatus;

@Keep
public class DownloadRecordOperatorExt implements DownloadRecordOperator {
    /**
     * Log tag passed to each Debugger.log call in this class.
     */
    public static final String TAG = "DownloadRecordOperatorExt";
    /**
     * Separator that getDownloadFilePath places between the directory and the file name.
     */
    public static final String ROOT_FILE_PATH = "/";

    /**
     * The onUpgrade statements write download_tbl literally instead of using this constant, so
     * renaming the table means editing both places.
     */
    private static final String TABLE_NAME = "download_tbl";
    /**
     * SQLite assigns this autoincrement key on insert. downloadObject2HashMap never puts it, and
     * it comes back as rowId from index 0.
     */
    private static final String TABLE_COLUMN_0 = "id";
    private static final String TABLE_COLUMN_1 = "albumId";
    private static final String TABLE_COLUMN_2 = "tvId";
    private static final String TABLE_COLUMN_3 = "imgUrl";
    private static final String TABLE_COLUMN_4 = "fileName";
    private static final String TABLE_COLUMN_5 = "fileSize";
    private static final String TABLE_COLUMN_6 = "text";
    private static final String TABLE_COLUMN_7 = "status";
    private static final String TABLE_COLUMN_8 = "progress";
    private static final String TABLE_COLUMN_9 = "downloadRequestUrl";
    private static final String TABLE_COLUMN_10 = "downloadFileDir";
    /**
     * Several columns hold fields with other names: promptCode holds flag, fDownloadRequestUrl
     * holds sourceName, cid holds sourceType, isDownloadPlay holds isFinished, f4vJsonUrl holds
     * extra, needdel holds priority and auto holds downloadType.
     */
    private static final String TABLE_COLUMN_11 = "promptCode";
    private static final String TABLE_COLUMN_12 = "fDownloadRequestUrl";
    private static final String TABLE_COLUMN_13 = "episode";
    private static final String TABLE_COLUMN_14 = "videoDuration";
    private static final String TABLE_COLUMN_15 = "clm";
    private static final String TABLE_COLUMN_16 = "cid";
    private static final String TABLE_COLUMN_17 = "res_type";
    private static final String TABLE_COLUMN_18 = "paused_reason";
    private static final String TABLE_COLUMN_19 = "display_type";
    private static final String TABLE_COLUMN_20 = "_a_t";
    private static final String TABLE_COLUMN_21 = "year";
    private static final String TABLE_COLUMN_22 = "clicked";
    private static final String TABLE_COLUMN_23 = "isDownloadPlay";
    private static final String TABLE_COLUMN_24 = "errorCode";
    private static final String TABLE_COLUMN_25 = "f4vJsonUrl";
    private static final String TABLE_COLUMN_26 = "downloadWay";
    private static final String TABLE_COLUMN_27 = "downloadTime";
    private static final String TABLE_COLUMN_28 = "pps";
    /**
     * Declared blob, the one binary column in the table.
     */
    private static final String TABLE_COLUMN_29 = "f4vSections";
    private static final String TABLE_COLUMN_30 = "_pc";
    private static final String TABLE_COLUMN_31 = "vid";
    private static final String TABLE_COLUMN_32 = "needdel";
    private static final String TABLE_COLUMN_33 = "auto";
    private static final String TABLE_COLUMN_34 = "playrc";
    private static final String TABLE_COLUMN_35 = "ctype";
    /**
     * From here on, the column names do not describe the DownloadObject fields stored in them.
     * sourceId holds payMarkText, vipVideo payMarkType, t_pano audioType, t_3d quality, isDubi
     * isDolby and showDubi isHdr, and so on down to audioVid, which holds extraField5. The two
     * mapping methods define the pairing.
     */
    private static final String TABLE_COLUMN_36 = "sourceId";
    private static final String TABLE_COLUMN_37 = "vipVideo";
    private static final String TABLE_COLUMN_38 = "t_pano";
    private static final String TABLE_COLUMN_39 = "t_3d";
    private static final String TABLE_COLUMN_40 = "isDubi";
    private static final String TABLE_COLUMN_41 = "showDubi";
    private static final String TABLE_COLUMN_42 = "preImgUrl";
    private static final String TABLE_COLUMN_43 = "preImgRule";
    private static final String TABLE_COLUMN_44 = "preImgInterval";
    private static final String TABLE_COLUMN_45 = "plistId";
    private static final String TABLE_COLUMN_46 = "supportStar";
    private static final String TABLE_COLUMN_47 = "starInfo";
    private static final String TABLE_COLUMN_48 = "viptype";
    private static final String TABLE_COLUMN_49 = "payMark";
    private static final String TABLE_COLUMN_50 = "dl_cache_day";
    private static final String TABLE_COLUMN_51 = "dl_complete_time";
    private static final String TABLE_COLUMN_52 = "danmakuStateOnAdd";
    private static final String TABLE_COLUMN_53 = "logo_position";
    private static final String TABLE_COLUMN_54 = "logo_hidden";
    private static final String TABLE_COLUMN_55 = "cpt_r";
    private static final String TABLE_COLUMN_56 = "logo";
    private static final String TABLE_COLUMN_57 = "videoBizType";
    private static final String TABLE_COLUMN_58 = "rates";
    private static final String TABLE_COLUMN_59 = "unlock";
    private static final String TABLE_COLUMN_60 = "play_mode";
    private static final String TABLE_COLUMN_61 = "imgUrlState";
    private static final String TABLE_COLUMN_62 = "lid";
    private static final String TABLE_COLUMN_63 = "cf";
    private static final String TABLE_COLUMN_64 = "ct";
    private static final String TABLE_COLUMN_65 = "exJson";
    private static final String TABLE_COLUMN_66 = "audioVid";
    /**
     * Each type suffix ends with a comma, so column definitions can be concatenated directly. The
     * last column, audioVid, writes " text" by hand because the closing parenthesis follows it.
     */
    private static final String INTEGER = " integer,";
    private static final String INT_NOT_NULL = " integer not null,";
    /**
     * SQLite has no long type. Under its affinity rules this declared name gets NUMERIC affinity,
     * so whole numbers are still stored as integers.
     */
    private static final String LONG = " long,";
    private static final String LONG_NOT_NULL = " long not null,";
    private static final String TEXT = " text,";
    private static final String TEXT_NOT_NULL = " text not null,";
    /**
     * Not-null columns must always be supplied on insert. downloadObject2HashMap substitutes ""
     * for the null text ones.
     */
    private static final String CREATE_TABLE_SQL = "create table "
            + TABLE_NAME
            + "("
            + TABLE_COLUMN_0 + " integer primary key autoincrement,"
            + TABLE_COLUMN_1 + TEXT_NOT_NULL
            + TABLE_COLUMN_2 + TEXT_NOT_NULL
            + TABLE_COLUMN_3 + TEXT_NOT_NULL
            + TABLE_COLUMN_4 + TEXT_NOT_NULL
            + TABLE_COLUMN_5 + LONG_NOT_NULL
            + TABLE_COLUMN_6 + TEXT_NOT_NULL
            + TABLE_COLUMN_7 + INT_NOT_NULL
            + TABLE_COLUMN_8 + " float not null,"
            + TABLE_COLUMN_9 + TEXT_NOT_NULL
            + TABLE_COLUMN_10 + TEXT_NOT_NULL
            + TABLE_COLUMN_11 + INT_NOT_NULL
            + TABLE_COLUMN_12 + TEXT_NOT_NULL
            + TABLE_COLUMN_13 + INT_NOT_NULL
            + TABLE_COLUMN_14 + LONG_NOT_NULL
            + TABLE_COLUMN_15 + TEXT
            + TABLE_COLUMN_16 + INT_NOT_NULL
            + TABLE_COLUMN_17 + INT_NOT_NULL
            + TABLE_COLUMN_18 + INTEGER
            + TABLE_COLUMN_19 + INTEGER
            + TABLE_COLUMN_20 + TEXT
            + TABLE_COLUMN_21 + TEXT
            + TABLE_COLUMN_22 + INTEGER
            + TABLE_COLUMN_23 + INTEGER
            + TABLE_COLUMN_24 + TEXT
            + TABLE_COLUMN_25 + TEXT
            + TABLE_COLUMN_26 + INTEGER
            + TABLE_COLUMN_27 + LONG
            + TABLE_COLUMN_28 + INTEGER
            + TABLE_COLUMN_29 + " blob,"
            + TABLE_COLUMN_30 + INTEGER
            + TABLE_COLUMN_31 + TEXT
            + TABLE_COLUMN_32 + INTEGER
            + TABLE_COLUMN_33 + INTEGER
            + TABLE_COLUMN_34 + INTEGER
            + TABLE_COLUMN_35 + INTEGER
            + TABLE_COLUMN_36 + TEXT
            + TABLE_COLUMN_37 + INTEGER
            + TABLE_COLUMN_38 + INTEGER
            + TABLE_COLUMN_39 + INTEGER
            + TABLE_COLUMN_40 + INTEGER
            + TABLE_COLUMN_41 + INTEGER
            + TABLE_COLUMN_42 + TEXT
            + TABLE_COLUMN_43 + TEXT
            + TABLE_COLUMN_44 + INTEGER
            + TABLE_COLUMN_45 + TEXT
            + TABLE_COLUMN_46 + INTEGER
            + TABLE_COLUMN_47 + TEXT
            + TABLE_COLUMN_48 + TEXT
            + TABLE_COLUMN_49 + TEXT
            + TABLE_COLUMN_50 + TEXT
            + TABLE_COLUMN_51 + LONG
            + TABLE_COLUMN_52 + INTEGER
            + TABLE_COLUMN_53 + INTEGER
            + TABLE_COLUMN_54 + TEXT
            + TABLE_COLUMN_55 + INTEGER
            + TABLE_COLUMN_56 + INTEGER
            + TABLE_COLUMN_57 + INTEGER
            + TABLE_COLUMN_58 + TEXT
            + TABLE_COLUMN_59 + INTEGER
            + TABLE_COLUMN_60 + INTEGER
            + TABLE_COLUMN_61 + INTEGER
            + TABLE_COLUMN_62 + TEXT
            + TABLE_COLUMN_63 + TEXT
            + TABLE_COLUMN_64 + TEXT
            + TABLE_COLUMN_65 + TEXT
            + TABLE_COLUMN_66 + " text"
            + ");";

    /**
     * The order must match the column indexes read in cursor2DownloadObject.
     */
    private static final String[] TABLE_COLUMNS = { TABLE_COLUMN_0,
            TABLE_COLUMN_1, TABLE_COLUMN_2, TABLE_COLUMN_3, TABLE_COLUMN_4,
            TABLE_COLUMN_5, TABLE_COLUMN_6, TABLE_COLUMN_7, TABLE_COLUMN_8,
            TABLE_COLUMN_9, TABLE_COLUMN_10, TABLE_COLUMN_11, TABLE_COLUMN_12,
            TABLE_COLUMN_13, TABLE_COLUMN_14, TABLE_COLUMN_15, TABLE_COLUMN_16,
            TABLE_COLUMN_17, TABLE_COLUMN_18, TABLE_COLUMN_19, TABLE_COLUMN_20,
            TABLE_COLUMN_21, TABLE_COLUMN_22, TABLE_COLUMN_23, TABLE_COLUMN_24,
            TABLE_COLUMN_25, TABLE_COLUMN_26, TABLE_COLUMN_27, TABLE_COLUMN_28,
            TABLE_COLUMN_29, TABLE_COLUMN_30, TABLE_COLUMN_31, TABLE_COLUMN_32,
            TABLE_COLUMN_33, TABLE_COLUMN_34, TABLE_COLUMN_35, TABLE_COLUMN_36,
            TABLE_COLUMN_37, TABLE_COLUMN_38, TABLE_COLUMN_39, TABLE_COLUMN_40,
            TABLE_COLUMN_41, TABLE_COLUMN_42, TABLE_COLUMN_43, TABLE_COLUMN_44,
            TABLE_COLUMN_45, TABLE_COLUMN_46, TABLE_COLUMN_47, TABLE_COLUMN_48,
            TABLE_COLUMN_49, TABLE_COLUMN_50, TABLE_COLUMN_51, TABLE_COLUMN_52,
            TABLE_COLUMN_53, TABLE_COLUMN_54, TABLE_COLUMN_55, TABLE_COLUMN_56,
            TABLE_COLUMN_57, TABLE_COLUMN_58, TABLE_COLUMN_59, TABLE_COLUMN_60,
            TABLE_COLUMN_61, TABLE_COLUMN_62, TABLE_COLUMN_63, TABLE_COLUMN_64,
            TABLE_COLUMN_65, TABLE_COLUMN_66};

    /**
     * Indexes cid, albumId, tvId, status and episode. The lookups in this class filter on albumId,
     * tvId and episode.
     */
    private static String CREATE_INDEX_SQL = new StringBuffer()
            .append(QiyiContentProvider.createIndexSql(TABLE_NAME, TABLE_COLUMN_16))
            .append(QiyiContentProvider.createIndexSql(TABLE_NAME, TABLE_COLUMN_1))
            .append(QiyiContentProvider.createIndexSql(TABLE_NAME, TABLE_COLUMN_2))
            .append(QiyiContentProvider.createIndexSql(TABLE_NAME, TABLE_COLUMN_7))
            .append(QiyiContentProvider.createIndexSql(TABLE_NAME, TABLE_COLUMN_13))
            .toString();
    /**
     * Set once in the constructor. Every query and applyBatch call in this class reaches the table
     * through this context's ContentResolver.
     */
    private final Context mContext;

    /**
     * Registers this table and operator with QiyiContentProvider, which then calls onCreate and
     * onUpgrade.
     */
    public DownloadRecordOperatorExt(Context context) {
        this.mContext = context;
        QiyiContentProvider.register(context, TABLE_NAME, this);
    }

    /**
     * Reads the row the cursor is on without moving it, so callers step with moveToNext first and
     * close the cursor themselves. albumId and tvId come from indexes 1 and 2 through the
     * DownloadObject constructor, whose third argument is an empty string. Every other field is
     * assigned below, and each call builds a new object.
     */
    public static DownloadObject cursor2DownloadObject(Cursor c) {
        // Columns are read by position, not by name. Index i is TABLE_COLUMN_i only because every
        // query here projects TABLE_COLUMNS in that order. Reordering that array shifts every
        // field below.
        DownloadObject vo = new DownloadObject(c.getString(1), c.getString(2),
                "");
        vo.rowId = c.getInt(0);
        vo.imgUrl = StringUtils2.getOrDefault(c.getString(3), "");
        vo.fileName = StringUtils2.getOrDefault(c.getString(4), "");
        vo.fileSize = c.getLong(5);
        String text = StringUtils2.getOrDefault(c.getString(6), "");
        // The text column holds "text~subTitle". It is split on the first '~' only when that '~'
        // is past position 0. For example, "Show~Ep 2" gives text "Show" and subTitle "Ep 2". "~Ep
        // 2" or "Show" stay whole as text with an empty subTitle.
        if (text == null || text.indexOf('~') <= 0) {
            vo.text = text;
            vo.subTitle = "";
        } else {
            // Only the first '~' splits, because indexOf finds the earliest one. For example,
            // "A~B~C" gives text "A" and subTitle "B~C".
            vo.text = text.substring(0, text.indexOf('~'));
            vo.subTitle = text.substring(text.indexOf('~') + 1);
        }
        // Status is stored as an enum ordinal. Reordering or removing DownloadStatus constants
        // changes the meaning of existing rows. A stored value outside values() throws
        // ArrayIndexOutOfBoundsException.
        vo.status = (DownloadStatus) DownloadStatus.values()[StringUtils2.toInt(c
                .getInt(7), DownloadStatus.WAITING.ordinal())];
        vo.progress = c.getInt(8);
        vo.downloadRequestUrl = StringUtils2.getOrDefault(c.getString(9), "");
        vo.downloadFileDir = StringUtils2.getOrDefault(c.getString(10), "");
        // promptCode is read into flag, the field that downloadObject2HashMap writes to this
        // column.
        vo.flag = c.getInt(11);
        vo.sourceName = StringUtils2.getOrDefault(c.getString(12), "");
        vo.episode = c.getInt(13);
        vo.videoDuration = c.getLong(14);
        vo.clm = c.getString(15);
        // cid holds sourceType and is one of the columns indexed by CREATE_INDEX_SQL.
        vo.sourceType = c.getInt(16);
        vo.resType = c.getInt(17);
        // The paused_reason column carries the autoDownload flag; only 1 reads back as true.
        vo.autoDownload = c.getInt(18) == 1 ? true : false;
        // display_type uses the same ordinal scheme as status, with SINGLE_EPISODE's ordinal
        // passed as the second argument to StringUtils2.toInt. A stored value past the end of
        // values() throws in the same way.
        vo.displayType = (DownloadObject.DisplayType) DownloadObject.DisplayType.values()[StringUtils2.toInt(c.getInt(
                19), DownloadObject.DisplayType.SINGLE_EPISODE.ordinal())];
        vo.aType = c.getString(20);
        vo.year = c.getString(21);
        vo.clicked = c.getInt(22);
        // Only a stored 1 gives true, which matches the 1 or 0 written by downloadObject2HashMap.
        vo.isFinished = c.getInt(23) == 1;
        vo.errorCode = c.getString(24);
        vo.extra = c.getString(25);
        vo.downloadWay = c.getInt(26);
        vo.downloadTime = c.getLong(27);
        // Index 28 (pps) is skipped; it is always written as 0 and never read.
        vo.extraData = vo.deserializeExtraData(c.getBlob(29));
        vo.pc = c.getInt(30);
        vo.vid = c.getString(31);
        vo.priority = c.getInt(32);
        vo.downloadType = c.getInt(33);
        vo.playRc = c.getLong(34);
        vo.ctype = c.getInt(35);
        vo.payMarkText = c.getString(36);
        vo.payMarkType = c.getInt(37);
        vo.audioType = c.getInt(38);
        vo.quality = c.getInt(39);
        vo.isDolby = c.getInt(40) == 1;
        vo.isHdr = c.getInt(41) == 1;
        vo.tvName = c.getString(42);
        vo.sourceUrl = c.getString(43);
        vo.downloadPriority = c.getInt(44);
        vo.albumName = c.getString(45);
        vo.isPaid = c.getInt(46) == 1;
        vo.thumbUrl = c.getString(47);
        vo.vipType = c.getString(48);
        vo.payMark = c.getString(49);
        vo.dlCacheDay = c.getString(50);
        vo.dlCompleteTime = c.getLong(51);
        vo.danmakuStateOnAdd = c.getInt(52) == 1;
        vo.logoPosition = c.getInt(53);
        vo.logoHidden = c.getString(54);
        vo.cptR = c.getInt(55);
        vo.logo = c.getInt(56);
        vo.videoBizType = c.getInt(57);
        vo.clmEpisode = c.getString(58);
        vo.unlock = c.getInt(59);
        vo.playMode = c.getInt(60);
        vo.playType = c.getInt(61);
        vo.extraField1 = c.getString(62);
        vo.extraField2 = c.getString(63);
        vo.extraField3 = c.getString(64);
        vo.extraField4 = c.getString(65);
        vo.extraField5 = c.getString(66);
        return vo;
    }

    /**
     * This is plain string concatenation with no checks. A directory already ending in '/' gives a
     * doubled slash, so "dl/" and "a.mp4" give "dl//a.mp4", and a null part is printed as the text
     * null. The lookups below pass the result to File to test existence and length.
     */
    public static String getDownloadFilePath(String downloadFileDir, String fileName) {
        // For example, dir "dl" and name "a.mp4" give "dl/a.mp4".
        return downloadFileDir + ROOT_FILE_PATH + fileName;
    }

    /**
     * Builds the values for columns 1 to 66 and never id, so the same values serve both inserts
     * and the full-row updates in updateDownloadRecord. Each put must go to the column whose index
     * cursor2DownloadObject reads that field from, or the field comes back from a different
     * column.
     */
    private ContentValues downloadObject2HashMap(DownloadObject in) {

        ContentValues out = new ContentValues();
        // albumId and tvId are put exactly as the getters return them, with no empty-string
        // substitution. Together they are the key used by the updates, the deletes and
        // getSelectionForUpdate.
        out.put(TABLE_COLUMN_1, in.getAlbumId());
        out.put(TABLE_COLUMN_2, in.getTvId());
        // The columns declared "text not null" get "" instead of null, since a null would make the
        // insert fail. These are imgUrl, fileName, text, downloadRequestUrl, downloadFileDir and
        // sourceName.
        if (in.imgUrl != null) {
            out.put(TABLE_COLUMN_3, in.imgUrl);
        } else {
            out.put(TABLE_COLUMN_3, "");
        }
        // Colons are dropped and '/' becomes '~', so the stored name is a single path segment
        // under downloadFileDir. For example, "a:b/c" becomes "ab~c". A failure here is reported
        // and leaves the name empty.
        String fileName = "";
        try {
            if (!TextUtils.isEmpty(in.fileName)) {
                fileName = in.fileName.replace(":", "");
                fileName = fileName.replaceAll("/", "~");
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        out.put(TABLE_COLUMN_4, fileName);
        out.put(TABLE_COLUMN_5, in.fileSize);
        String text = in.text;
        // Subtitle is folded into the text column with '~', the reverse of the split in
        // cursor2DownloadObject. It is joined only when both are non-empty, they differ, and text
        // has no '~' past position 0. That keeps an already joined value from being joined twice.
        // For example, "Show" and "Ep 2" become "Show~Ep 2".
        if (!StringUtils2.isEmpty(in.text) && !StringUtils2.isEmpty(in.subTitle)
                && in.text.indexOf('~') <= 0 && !in.subTitle.equals(in.text)) {
            text += '~' + in.subTitle;
        }
        text = (text == null ? "" : text);
        out.put(TABLE_COLUMN_6, text);
        // Both status and displayType are written as ordinals, matching the values()[...] lookups
        // on read.
        out.put(TABLE_COLUMN_7, in.status.ordinal());
        out.put(TABLE_COLUMN_8, in.progress);
        if (in.downloadRequestUrl != null) {
            out.put(TABLE_COLUMN_9, in.downloadRequestUrl);
        } else {
            out.put(TABLE_COLUMN_9, "");
        }
        if (in.downloadFileDir != null) {
            out.put(TABLE_COLUMN_10, in.downloadFileDir);
        } else {
            out.put(TABLE_COLUMN_10, "");
        }
        // flag goes into promptCode and is read back from index 11.
        out.put(TABLE_COLUMN_11, in.flag);
        if (in.sourceName != null) {
            out.put(TABLE_COLUMN_12, in.sourceName);
        } else {
            out.put(TABLE_COLUMN_12, "");
        }
        out.put(TABLE_COLUMN_13, in.episode);
        out.put(TABLE_COLUMN_14, in.videoDuration);
        out.put(TABLE_COLUMN_15, in.clm);
        out.put(TABLE_COLUMN_16, in.sourceType);
        out.put(TABLE_COLUMN_17, in.resType);
        // autoDownload goes into paused_reason as a Boolean, which SQLite stores as 1 or 0.
        out.put(TABLE_COLUMN_18, in.autoDownload);
        out.put(TABLE_COLUMN_19, in.displayType.ordinal());
        out.put(TABLE_COLUMN_20, in.aType);
        out.put(TABLE_COLUMN_21, in.year);
        out.put(TABLE_COLUMN_22, in.clicked);
        out.put(TABLE_COLUMN_23, in.isFinished ? 1 : 0);
        out.put(TABLE_COLUMN_24, in.errorCode);
        out.put(TABLE_COLUMN_25, in.extra);
        out.put(TABLE_COLUMN_26, in.downloadWay);
        out.put(TABLE_COLUMN_27, in.downloadTime);
        // pps is always written as 0.
        out.put(TABLE_COLUMN_28, 0);
        // The bytes come from DownloadObject itself, and the table stores them without
        // interpreting them.
        out.put(TABLE_COLUMN_29, in.serializeExtraData());
        out.put(TABLE_COLUMN_30, in.pc);
        out.put(TABLE_COLUMN_31, in.vid);
        out.put(TABLE_COLUMN_32, in.priority);
        out.put(TABLE_COLUMN_33, in.downloadType);
        out.put(TABLE_COLUMN_34, in.playRc);
        out.put(TABLE_COLUMN_35, in.ctype);

        // Each put below pairs a field with a column named for something else. Keep each pair
        // matched to the same index in cursor2DownloadObject; for example, payMarkText goes here
        // and is read back at index 36.
        out.put(TABLE_COLUMN_36, in.payMarkText);
        out.put(TABLE_COLUMN_37, in.payMarkType);
        out.put(TABLE_COLUMN_38, in.audioType);
        out.put(TABLE_COLUMN_39, in.quality);
        out.put(TABLE_COLUMN_40, in.isDolby ? 1 : 0);
        out.put(TABLE_COLUMN_41, in.isHdr ? 1 : 0);
        out.put(TABLE_COLUMN_42, in.tvName);
        out.put(TABLE_COLUMN_43, in.sourceUrl);
        out.put(TABLE_COLUMN_44, in.downloadPriority);
        out.put(TABLE_COLUMN_45, in.albumName);
        out.put(TABLE_COLUMN_46, in.isPaid ? 1 : 0);
        out.put(TABLE_COLUMN_47, in.thumbUrl);
        out.put(TABLE_COLUMN_48, in.vipType);
        out.put(TABLE_COLUMN_49, in.payMark);
        out.put(TABLE_COLUMN_50, in.dlCacheDay);
        out.put(TABLE_COLUMN_51, in.dlCompleteTime);
        out.put(TABLE_COLUMN_52, in.danmakuStateOnAdd? 1 : 0);
        out.put(TABLE_COLUMN_53, in.logoPosition);
        out.put(TABLE_COLUMN_54, in.logoHidden);
        out.put(TABLE_COLUMN_55, in.cptR);
        out.put(TABLE_COLUMN_56, in.logo);
        out.put(TABLE_COLUMN_57, in.videoBizType);
        out.put(TABLE_COLUMN_58, in.clmEpisode);
        out.put(TABLE_COLUMN_59, in.unlock);
        out.put(TABLE_COLUMN_60, in.playMode);
        out.put(TABLE_COLUMN_61, in.playType);

        // These five fields fill lid, cf, ct, exJson and audioVid, the columns added together in
        // the version 102 step of onUpgrade.
        out.put(TABLE_COLUMN_62, in.extraField1);
        out.put(TABLE_COLUMN_63, in.extraField2);
        out.put(TABLE_COLUMN_64, in.extraField3);
        out.put(TABLE_COLUMN_65, in.extraField4);
        out.put(TABLE_COLUMN_66, in.extraField5);
        return out;
    }

    /**
     * 根据专辑Id和集数获取下载记录，已完成但文件不存在时返回null
     *
     * @param albumId
     *            专辑Id
     * @param episode
     *            集数
     * @return
     */
    public DownloadObject getFinishedVideoByAidEpisode(String albumId, String episode) {
        // For example, album "a'b" and episode "3" give albumId='a''b' AND episode='3'.
        StringBuilder sb = new StringBuilder();
        // episode is an integer column compared with a quoted value. SQLite applies the column's
        // integer affinity to the text '3', so it matches a stored 3.
        sb.append(TABLE_COLUMN_1).append("='").append(escapeSql(albumId)).append(AND)
                .append(TABLE_COLUMN_13).append("='").append(escapeSql(episode))
                .append("'");
        return isFinishDownloadByWhereCondition(sb.toString());
    }

    /**
     * 根据专辑Id和tvId获取下载记录，已完成但文件不存在时返回null
     *
     * @param albumid
     *            专辑Id
     * @param tvId
     *            视频Id
     * @return
     */
    public DownloadObject getFinishedVideoByAidTvid(String albumid, String tvId) {
        StringBuilder sb = new StringBuilder();
        // The schema puts no unique constraint on the albumId and tvId pair, so several rows can
        // match, and the helper takes the first one it reads.
        sb.append(TABLE_COLUMN_1).append("='").append(escapeSql(albumid)).append(AND)
                .append(TABLE_COLUMN_2).append("='").append(escapeSql(tvId))
                .append("'");
        return isFinishDownloadByWhereCondition(sb.toString());
    }

    /**
     * Only the first matching row is used. A FINISHED row whose file is missing yields null. Rows
     * in any other status are returned without checking the file. A failed query also yields null.
     */
    private DownloadObject isFinishDownloadByWhereCondition(String whereCondition) {
        DownloadObject downloadObject = null;
        Cursor cursor = null;
        try {
            // No sort order is passed, so when several rows match, which one comes first is left
            // to the provider.
            cursor = mContext.getContentResolver().query(
                    QiyiContentProvider.getTableUri(TABLE_NAME), TABLE_COLUMNS,
                    whereCondition, null, null);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        // A null cursor, whether from a reported exception or from the provider returning null,
        // skips the block and leads to returning null.
        if (cursor != null) {
            try {
                // The loop body runs at most once: it either returns or breaks after the first
                // row.
                while (cursor.moveToNext()) {
                    downloadObject = cursor2DownloadObject(cursor);
                    // 如果是已完成的，判断下路径与文件是否存在
                    if ((downloadObject.status == DownloadStatus.FINISHED) &&
                            !(new File(getDownloadFilePath(downloadObject.downloadFileDir, downloadObject.fileName))).
                                    exists()) {
                        return null;
                    }
                    break;
                }
            } finally {
                // The finally block closes the cursor on the early return as well as on the normal
                // path.
                cursor.close();
            }
        }
        return downloadObject;
    }

    /**
     * 根据tvId获取已下载完成且文件存在的下载记录
     *
     * @param tvId
     *            视频Id
     * @return
     */
    public DownloadObject getFinishedVideoByTvid(String tvId) {
        StringBuilder sb = new StringBuilder();
        sb.append(TABLE_COLUMN_2).append("='").append(escapeSql(tvId))
                .append("'");
        // Matches on tvId alone, so if two albums hold the same tvId, only the first row returned
        // is checked.
        DownloadObject downloadObject = getDownloadObjectByWhereCondition(sb
                .toString());
        if (downloadObject != null) {
            // Returns only a FINISHED record whose file exists and is non-empty. A zero-length
            // file yields null.
            if (downloadObject.status == DownloadStatus.FINISHED) {
                File file = new File(getDownloadFilePath(
                        downloadObject.downloadFileDir, downloadObject.fileName));
                if (!file.exists()) {
                    return null;
                }
                if (file.length() > 0) {
                    return downloadObject;
                }
            }
        }
        // Reached when no row matched, the row is not FINISHED, or the file is empty.
        return null;
    }

    /**
     * 根据tvId获取下载记录，文件不存在或为空时返回null
     *
     * @param tvId
     *            视频Id
     * @return
     */
    public DownloadObject getDownloadVideoByTvid(String tvId) {
        StringBuilder sb = new StringBuilder();
        sb.append(TABLE_COLUMN_2).append("='").append(escapeSql(tvId))
                .append("'");
        // Uses the same tvId-only match and the same first-row helper as getFinishedVideoByTvid,
        // but without the status check.
        DownloadObject downloadObject = getDownloadObjectByWhereCondition(sb
                .toString());
        // Status is not checked here. Any record whose file exists with length above 0 is
        // returned.
        if (downloadObject != null) {
            File file = new File(getDownloadFilePath(
                    downloadObject.downloadFileDir, downloadObject.fileName));
            if (!file.exists()) {
                return null;
            }
            if (file.length() > 0) {
                return downloadObject;
            }
        }
        return null;
    }

    private DownloadObject getDownloadObjectByWhereCondition(
            String whereCondition) {
        // Returns the first matching row, or null when none match or the query fails.
        DownloadObject downloadObject = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    QiyiContentProvider.getTableUri(TABLE_NAME), TABLE_COLUMNS,
                    whereCondition, null, null);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        if (cursor != null) {
            try {
                // Only the first row is mapped, and any further matches are ignored.
                while (cursor.moveToNext()) {
                    downloadObject = cursor2DownloadObject(cursor);
                    break;
                }
            } finally {
                // The cursor is closed even if cursor2DownloadObject throws, for example on an
                // out-of-range status ordinal. That exception is not caught here and reaches the
                // caller.
                cursor.close();
            }
        }
        return downloadObject;
    }

    /**
     * 获取所有的下载记录
     */
    public List<DownloadObject> getDownloadRecordByAll() {
        // Start time for the cost log at the end of the method.
        long t = System.currentTimeMillis();

        // The returned list is never null. It is empty when nothing matched or the query failed.
        List<DownloadObject> downloads = new ArrayList<DownloadObject>();
        Cursor cursor = null;
        try {
            // A failed query leaves the list empty rather than throwing.
            cursor = mContext.getContentResolver().query(
                    QiyiContentProvider.getTableUri(TABLE_NAME), TABLE_COLUMNS,
                    null, null, null);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        if (cursor != null) {
            try {
                // If mapping a row throws, the catch below reports it and the list keeps the rows
                // read before it, so a caller can receive a partial list.
                while (cursor.moveToNext()) {
                    downloads.add(cursor2DownloadObject(cursor));
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            } finally {
                try {
                    // Close failures are reported as well, so an error while closing does not
                    // reach the caller.
                    cursor.close();
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        }
        Debugger.log(TAG, "getDownloadRecordByAll cost time:",
                (System.currentTimeMillis() - t));
        return downloads;
    }

    // 每条删除语句最多拼接的记录数
    private static final int SQLLITE_NUM = 500;

    /**
     * 根据albumId，tvId删除数据库下载记录
     */
    public void deleteDownloadRecordByAlbumIdAndTvId(List<DownloadObject> downloadObjectList) {
        long t = System.currentTimeMillis();
        // A null list returns at once without building or applying any batch.
        if (downloadObjectList == null) {
            return;
        }
        int size = downloadObjectList.size();
        // This is the number of 500-record chunks, rounded up. For example, 1201 records give 3
        // chunks of 500, 500 and 201. An empty list gives 0 chunks and an empty batch.
        int count = size % SQLLITE_NUM == 0 ? (size / SQLLITE_NUM) : (size / SQLLITE_NUM + 1);
        Debugger.log(TAG, "size:", size % SQLLITE_NUM, " count:", count);
        // Holds one entry per chunk that has at least one non-null record, and each entry becomes
        // one delete operation.
        List<String> whereConditionArgs = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // In the 1201-record example, chunk 2 has startIndex 1000 and endIndex min(1500, 1201)
            // = 1201, which is exclusive, so it covers indexes 1000 to 1200.
            int startIndex = i * SQLLITE_NUM;
            int endIndex = Math.min(startIndex + SQLLITE_NUM, size);
            StringBuilder sb = new StringBuilder();
            for (int j = startIndex; j < endIndex; j++) {
                DownloadObject download = downloadObjectList.get(j);
                // Null entries add nothing to the chunk's OR chain.
                if (download != null) {
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    // Each record adds (albumId='a' AND tvId='t') with escaped values. The closing
                    // "') " ends the tvId quote and the group, so two records give (albumId='a'
                    // AND tvId='t') OR (albumId='b' AND tvId='u').
                    sb.append("(");
                    sb.append(TABLE_COLUMN_1).append("='").append(escapeSql(download.getAlbumId())).append(AND)
                            .append(TABLE_COLUMN_2).append("='").append(escapeSql(download.getTvId()));
                    sb.append("') ");
                }
            }
            // A chunk whose records are all null leaves sb empty and is dropped, so no delete
            // operation is built for it.
            if (sb.length() > 0) {
                whereConditionArgs.add(sb.toString());
            }
        }
        // All chunks go out in a single applyBatch call. This method returns nothing and does not
        // tell the caller how many rows were removed.
        deleteDownloadRecordByWhereCondition(whereConditionArgs.toArray(new String[0]));
    }

    /**
     * Starts with a quote, which closes the preceding quoted value. Callers therefore open a quote
     * before the value and close the last one themselves.
     */
    private static final String AND = "' AND ";

    // 转义单引号，避免拼接的条件语句被值破坏
    private static String escapeSql(String value) {
        // A null value stays null. StringBuilder.append then writes the four letters null between
        // the quotes, so the clause matches the literal string 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Turns each clause into one delete operation with null selection arguments, since values are
     * already inlined, and applies them in one batch. A failed batch is reported and leaves
     * results null, so the debug count reads 0.
     */
    private void deleteDownloadRecordByWhereCondition(String... whereCondition) {
        long t = System.currentTimeMillis();
        int deletedNum = 0;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null array gives an empty batch.
        for (int i = 0; whereCondition != null && i < whereCondition.length; i++) {
            ops.add(ContentProviderOperation.newDelete(QiyiContentProvider.getTableUri(TABLE_NAME)).withSelection(whereCondition[i], null).build());
        }
        ContentProviderResult[] results = null;
        try {
            results = mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, ops);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        // The deleted count is summed only in debug builds and used only for the log.
        if (Debugger.isDebug()) {
            if (results != null) {
                for (ContentProviderResult result : results)
                    deletedNum += result.count;
            }
            Debugger.log(TAG, "delete task>>deletedNum:", deletedNum);
        }
        Debugger.log(TAG, "deleteDownloadRecordByWhereCondition cost time:",
                (System.currentTimeMillis() - t));
    }

    /**
     * downloadObjectList 更新或建立数据库中的下载记录
     *
     * @param downloadObjectList
     * @return int 更新的下载数量
     */
    public int updateOrAddDownloadRecord(List<DownloadObject> downloadObjectList) {
        long t = System.currentTimeMillis();

        int insertedNum = 0;
        // 新增一个数据库记录 操作1
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Every object becomes an insert operation; no update is issued here. A null list throws
        // NullPointerException.
        for (DownloadObject downloadObject : downloadObjectList) {
            // Values come from downloadObject2HashMap without id, so SQLite assigns a fresh
            // autoincrement id to each row. Nothing here checks whether an albumId and tvId pair
            // is already stored.
            ops.add(ContentProviderOperation
                    .newInsert(QiyiContentProvider.getTableUri(TABLE_NAME))
                    .withValues(downloadObject2HashMap(downloadObject))
                    .build());
        }

        ContentProviderResult[] results = null;
        try {
            // An exception is reported and leaves results null, so the method returns 0 instead of
            // throwing.
            results = mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, ops);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        if (results != null) {
            for (ContentProviderResult result : results) {
                // Counts results whose URI carries an id other than -1. If the batch failed,
                // results is null and the count is 0.
                if (ContentUris.parseId(result.uri) != -1) {
                    insertedNum++;
                }
            }
        }
        Debugger.log(TAG, "add task>>insertNum:", insertedNum);
        Debugger.log(TAG, "updateOrAddDownloadRecord cost time:",
                System.currentTimeMillis() - t);
        return insertedNum;
    }


    /**
     * downloadObjectList 更新数据库中的下载记录<br/>
     * CAUTIONS：如果数据库中尚未存在此条记录，则不会插入此条记录！
     *
     * @param downloadObjectList
     * @return int 更新的下载数量
     */
    public int updateDownloadRecord(List<DownloadObject> downloadObjectList) {
        long t = System.currentTimeMillis();

        int updatedNum = 0;
        // A null or empty list returns 0 without touching the provider.
        if (downloadObjectList == null || downloadObjectList.size() == 0) return updatedNum;
        String whereCondition = null;
        // 更新为新值 操作2
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Builds one update per object, and all are applied in a single batch after the loop. A
        // null element throws NullPointerException here, before anything is sent.
        for (DownloadObject downloadObject : downloadObjectList) {
            // Rows are matched on albumId and tvId, the same key getSelectionForUpdate builds.
            whereCondition = new StringBuilder().append(TABLE_COLUMN_1)
                    .append("='").append(escapeSql(downloadObject.getAlbumId())).append(AND)
                    .append(TABLE_COLUMN_2).append("='")
                    .append(escapeSql(downloadObject.getTvId())).append("'").toString();
            // Every column except id is rewritten from the object. A field left at its default in
            // the object therefore overwrites whatever the row held before.
            ops.add(ContentProviderOperation
                    .newUpdate(QiyiContentProvider.getTableUri(TABLE_NAME))
                    .withSelection(whereCondition, null)
                    .withValues(downloadObject2HashMap(downloadObject)).build());
        }
        try {
            // The count is summed only after the whole batch returns. An exception leaves it at 0.
            ContentProviderResult[] results = mContext.getContentResolver().
                    applyBatch(QiyiContentProvider.AUTHORITY, ops);
            for (ContentProviderResult result : results) {
                // result.count is the number of rows each update touched. An object with no stored
                // row adds 0, which is the case the javadoc warns about, and one whose key matches
                // two rows adds 2.
                updatedNum += result.count;
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        Debugger.log(TAG, "update task>>insertNum:", updatedNum);
        Debugger.log(TAG, "updateDownloadRecord cost time:",
                System.currentTimeMillis() - t);
        return updatedNum;
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.DbHelper.DbConfigCallback callback) {
        // Steps are checked in ascending version order, and each adds the columns introduced at
        // that version; newVersion is only logged. For example, an oldVersion of 80 runs the steps
        // for 81, 82, 84, 85, 89, 91, 92, 96, 99 and 102, and an oldVersion of 102 or later runs
        // none.
        Debugger.log(TAG, "onUpgrade:", oldVersion, " to ", newVersion);
        // Each version step has its own try, so a failed step is reported and later steps still
        // run.
        if (oldVersion < 57) {
            try {
                Debugger.log(TAG, "add column ctype sourceId");
                // Only rows that exist at upgrade time get -1 here. CREATE_TABLE_SQL gives ctype
                // and vipVideo no default.
                callback.execSql(db, "alter table download_tbl add column ctype integer DEFAULT -1");
                callback.execSql(db, "alter table download_tbl add column sourceId text");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        if (oldVersion < 65) {
            try {
                Debugger.log(TAG, "add column vipVideo");
                callback.execSql(db, "alter table download_tbl add column vipVideo integer DEFAULT -1");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 66) {
            try {
                Debugger.log(TAG, "add column isDubi");
                // Inside one step the ALTERs run in sequence. If one throws, the remaining columns
                // of that step are not added.
                callback.execSql(db, "alter table download_tbl add column t_pano integer");
                callback.execSql(db, "alter table download_tbl add column t_3d integer");
                callback.execSql(db, "alter table download_tbl add column isDubi integer");
                callback.execSql(db, "alter table download_tbl add column showDubi integer");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }

        }

        try {
            // && binds tighter than ||. The block runs for any version below 67, or for exactly 67
            // when shouldReapplyVersion67() is true. Columns that already exist make the ALTER
            // throw, which is reported below.
            if (oldVersion < 67 || org.velreren.basecore.config.UpgradeFlags.shouldReapplyVersion67() && oldVersion <= 67) {
                Debugger.log(TAG, "add column preImgUrl");
                callback.execSql(db, "alter table download_tbl add column preImgUrl text");
                callback.execSql(db, "alter table download_tbl add column preImgRule text");
                callback.execSql(db, "alter table download_tbl add column preImgInterval integer");
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        if (oldVersion < 69) {
            try {
                Debugger.log(TAG, "add column plistId");
                callback.execSql(db, "alter table download_tbl add column plistId text");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        if (oldVersion < 72) {
            try {
                Debugger.log(TAG, "add column supportStar");
                callback.execSql(db, "alter table download_tbl add column supportStar integer");
                callback.execSql(db, "alter table download_tbl add column starInfo text");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        if (oldVersion < 73) {
            try {
                Debugger.log(TAG, "add column viptype");
                callback.execSql(db, "alter table download_tbl add column viptype text");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 74) {
            try {
                Debugger.log(TAG, "add column payMark");
                callback.execSql(db, "alter table download_tbl add column payMark text");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 78) {
            try {
                Debugger.log(TAG, "add column dl_cache_day");
                callback.execSql(db, "alter table download_tbl add column dl_cache_day text");
                // dl_complete_time is declared long both here and through LONG in
                // CREATE_TABLE_SQL, so upgraded and newly created tables give it the same
                // affinity.
                callback.execSql(db, "alter table download_tbl add column dl_complete_time long");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 81) {
            try {
                Debugger.log(TAG, "add column danmakuStateOnAdd");
                callback.execSql(db, "alter table download_tbl add column danmakuStateOnAdd integer");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 82) {
            try {
                Debugger.log(TAG, "add column logo_position");
                callback.execSql(db, "alter table download_tbl add column logo_position integer");
                callback.execSql(db, "alter table download_tbl add column logo_hidden text");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 84) {
            try {
                Debugger.log(TAG, "add column cpt_r");
                callback.execSql(db, "alter table download_tbl add column cpt_r integer");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        if (oldVersion < 85) {
            try {
                Debugger.log(TAG, "add column logo");
                callback.execSql(db, "alter table download_tbl add column logo integer");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        if (oldVersion < 89) {
            try {
                Debugger.log(TAG, "add column videoBizType");
                callback.execSql(db, "alter table download_tbl add column videoBizType integer");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 91) {
            try {
                Debugger.log(TAG, "add column rates");
                callback.execSql(db, "alter table download_tbl add column rates text");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 92) {
            try {
                Debugger.log(TAG, "add column unlock");
                callback.execSql(db, "alter table download_tbl add column unlock integer");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        if (oldVersion < 96) {
            try {
                Debugger.log(TAG, "add column play_mode");
                callback.execSql(db, "alter table download_tbl add column play_mode integer");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        if (oldVersion < 99) {
            try {
                Debugger.log(TAG, "add column imgUrlState");
                callback.execSql(db, "alter table download_tbl add column imgUrlState integer");

            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        // The log message names audioVid, but this step adds all five trailing columns: lid, cf,
        // ct, exJson and audioVid.
        if (oldVersion < 102) {
            try {
                Debugger.log(TAG, "add column audioVid");
                callback.execSql(db, "alter table download_tbl add column lid text");
                callback.execSql(db, "alter table download_tbl add column cf text");
                callback.execSql(db, "alter table download_tbl add column ct text");
                callback.execSql(db, "alter table download_tbl add column exJson text");
                callback.execSql(db, "alter table download_tbl add column audioVid text");
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    /**
     * Runs for a fresh database, so CREATE_TABLE_SQL must already include every column the upgrade
     * steps add. A new column needs a definition there, an entry in TABLE_COLUMNS, a put and a
     * read in the two mapping methods, and a new onUpgrade step guarded by the version that
     * introduced it.
     */
    @Override
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.DbHelper.DbConfigCallback dbConfigCallback) {
        // Builds the full current schema plus the indexes in CREATE_INDEX_SQL.
        dbConfigCallback.createTable(db, CREATE_TABLE_SQL, CREATE_INDEX_SQL);
    }

    @Override
    public boolean endRegister() {
        return false;
    }

    /**
     * Builds the same albumId and tvId selection that updateDownloadRecord writes, but reads the
     * values from ContentValues. A key missing from values makes getAsString return null, which is
     * then handled as escapeSql describes.
     */
    @Override
    public String getSelectionForUpdate(ContentValues values) {
        // The key is albumId plus tvId, both read from the values being written, with values
        // quoted inline.
        return new StringBuilder().append(TABLE_COLUMN_1)
                .append("='").append(escapeSql(values.getAsString(TABLE_COLUMN_1))).append(AND)
                .append(TABLE_COLUMN_2).append("='")
                .append(escapeSql(values.getAsString(TABLE_COLUMN_2))).append("'").toString();
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values) {
        // Values are inlined into the selection, so no arguments are bound.
        return null;
    }
}
