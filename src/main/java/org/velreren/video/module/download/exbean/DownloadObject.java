/*
 * Holds the metadata and progress of one video download and carries it between components, either
 * as a Parcel or through Java serialization. The Parcel constructor and writeToParcel copy the
 * fields in one fixed shared order. Identity comes from albumId and tvId, which also form
 * downloadKey, while ordering uses the database rowId instead. setTaskStatus keeps the numeric
 * taskStatus and the DownloadStatus enum in step. updateProgress and getDownloadedBytes convert
 * between a byte count and a 0 to 100 percentage of fileSize, and extraData can be turned into
 * bytes and back with the two serialize helpers.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DownloadObject implements Parcelable, Serializable, Comparable, BaseDownloadObject {

    /**下载内容的视频id*/
    public String albumId;
    /**下载内容的视频分集id*/
    public String tvId;
    /**下载视频的vid*/
    public String vid;
    /**下载文件名名称*/
    public String fileName;
    /**下载文件夹目录*/
    public String downloadFileDir;
    /**下载内容的封面图*/
    public String imgUrl;
    public String downloadRequestUrl;
    /**下载内容的标题*/
    public String text;
    /**下载内容的副标题*/
    public String subTitle;
    /**下载标示*/
    public String downloadKey;
    /**下载平台*/
    public int downloadWay = -1;
    public int downloadType;
    public long playRc = -1;
    /**设置界面下载内容样式*/
    public DisplayType displayType = DisplayType.SINGLE_EPISODE;
    /**
     * Normally set through setTaskStatus, which maps taskStatus codes onto this enum; it stays
     * null on a newly constructed object until then.
     */
    public DownloadStatus status;
    /**下载内容的大小*/
    public long fileSize;

    public int resType;
    public int pc;
    public String sourceName;
    public String clm;
    /**下载内容的分集*/
    public int episode;
    public String vipType;
    public String aType;
    public String year;
    /**下载内容的时长*/
    public long videoDuration;
    public long lastUpdateTime;
    public int cptR;
    public String payMark;
    public String payMarkText;
    public int payMarkType;
    public long dlCompleteTime;
    public String clmEpisode;
    public String logoHidden;
    public int videoBizType;
    public int updateFlag;
    public String errorCode;
    public boolean autoDownload;
    /**数据库_id*/
    public int rowId;
    /**0：普通下载，1：是网盘推送下载**/
    public DownloadMode downloadMode = DownloadMode.DOWNLOAD_DEFAULT;
    /**下载完成标识*/
    public boolean isFinished;
    /**
     * Not written by writeToParcel, so it reads 0 on the receiving side of a Parcel round trip.
     */
    public long serverId;

    public String tvName;
    public long speed;
    /**装载额外数据*/
    public Serializable extraData;

    public int logo;
    public int logoPosition;
    /**
     * Returned by getPriority but not parceled, so it is 0 after a Parcel round trip;
     * downloadPriority is the priority field that does travel.
     */
    public int priority;
    /**
     * Raw status code; change it through setTaskStatus so status follows, since the Parcel
     * constructor restores both fields as written rather than re-deriving one from the other.
     */
    private int taskStatus;
    public String sourceUrl;
    public int downloadPriority;
    public String albumName;
    public boolean isPaid;
    /**
     * A percentage from 0 to 100 of fileSize, not a 0 to 1 fraction; updateProgress writes it and
     * getDownloadedBytes reads it.
     */
    public float progress;

    public int playMode = -1;
    public int clicked;
    public String extra;
    public int flag;
    public String thumbUrl;
    public int quality = 1;
    public boolean isDolby;//是否是杜比
    public boolean isHdr;// 是否是HDR
    public int audioType;
    public int unlock;
    public int playType;
    public String dlCacheDay;
    public int sourceType;
    public boolean danmakuStateOnAdd;// 下载视频时是否加载弹幕缓存所用

    public String extraField1;

    public String extraField2;

    public String extraField3;

    public String extraField4;

    public String extraField5;

    @Override
    public int compareTo(Object another) {
        // The argument is cast without a check, so comparing with a non-DownloadObject throws
        // ClassCastException, and a null argument fails inside compareById.
        return compareById((DownloadObject) another);
    }

    /**下载方式*/
    public enum DownloadMode{
        /**
         * Enum constants travel by name through writeSerializable and Java serialization, so a
         * renamed constant cannot be read back from data written under the old name.
         */
        DOWNLOAD_DEFAULT,
        DOWNLOAD_CLOUD_PUSH;
    }

    /**
     * 客户端下载内容样式*/
    public enum DisplayType{
        /**普通单分集*/
        SINGLE_EPISODE,
        /**普通综艺*/
        VARIETY_TYPE,
        /**电视剧类型*/
        TV_TYPE,
        /**特属类型的分集*/
        SPECIAL_TYPE;
    }

    /**
     * Leaves downloadKey and status null; the other fields keep their declared defaults, such as
     * downloadWay -1, playMode -1 and quality 1.
     */
    public DownloadObject() {
        super();
    }

    public DownloadObject(String albumId, String tvId, String vid) {
        super();
        this.albumId = albumId;
        this.tvId = tvId;
        this.vid = vid;
        // The key is built once from the two ids: "a1" and "t2" give "a1_t2", a null id appears as
        // the text "null", and later changes to either id do not update it.
        this.downloadKey = this.albumId + "_" + this.tvId;
    }

    @Override
    public String toString() {
        // Prints only some fields, and several labels such as DOWNLOAD_KEY and _id differ from the
        // field names.
        return "DownloadObject{" +
            "albumId='" + albumId + '\'' +
            ", tvId='" + tvId + '\'' +
            ", res_type=" + resType +
            ", danmakuStateOnAdd=" + danmakuStateOnAdd +
            ", unlock=" + unlock +
            ", play_mode=" + playMode +
            ", _id=" + rowId +
            ", vid='" + vid + '\'' +
            ", fileName='" + fileName + '\'' +
            ", downloadFileDir='" + downloadFileDir + '\'' +
            ", imgUrl='" + imgUrl + '\'' +
            ", text='" + text + '\'' +
            ", subTitle='" + subTitle + '\'' +
            ", DOWNLOAD_KEY='" + downloadKey + '\'' +
            ", downloadWay=" + downloadWay +
            ", downloadRequestUrl='" + downloadRequestUrl + '\'' +
            ", displayType=" + displayType +
            ", fileSize=" + fileSize +
            ", progress=" + progress +
            ", status=" + status +
            ", clicked=" + clicked +
            ", videoDuration=" + videoDuration +
            ", clm='" + clm + '\'' +
            ", _a_t='" + aType + '\'' +
            ", episode=" + episode +
            ", year='" + year + '\'' +
            ", playRc=" + playRc +
            ", taskStatus=" + taskStatus +
            ", speed=" + speed +
            ", errorCode='" + errorCode + '\'' +
            ", _pc=" + pc +
            ", vipType=" + vipType +
            ", payMark=" + payMark +
            ", dl_cache_day=" + dlCacheDay +
            ", dl_complete_time=" + dlCompleteTime +
            ", logo=" + logo +
            ", logo_position=" + logoPosition +
            ", logo_hidden=" + logoHidden +
            ", cpt_r=" + cptR +
            ", videoBizType=" + videoBizType +
            "}";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read onto the wrong value.
     */
    public DownloadObject(Parcel in) {
        albumId = in.readString();
        tvId = in.readString();
        downloadRequestUrl = in.readString();
        downloadFileDir = in.readString();
        rowId = in.readInt();
        text = in.readString();
        subTitle = in.readString();
        sourceName = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        // status, downloadMode, displayType and extraData travel as Serializable objects and are
        // cast back, so a null written on the other side comes back as null.
        status = (DownloadStatus) in.readSerializable();
        progress = in.readFloat();
        imgUrl = in.readString();
        episode = in.readInt();
        videoDuration = in.readLong();
        sourceType = in.readInt();
        clm = in.readString();
        resType = in.readInt();
        downloadMode = (DownloadMode) in.readSerializable();
        displayType = (DisplayType) in.readSerializable();
        aType = in.readString();
        year = in.readString();
        clicked = in.readInt();
        // Booleans travel as ints of 1 or 0; this one tests for 1 while the later ones test for
        // non-zero, which agree for the values writeToParcel produces.
        isFinished = in.readInt() == 1;
        speed = in.readLong();
        errorCode = in.readString();
        extra = in.readString();
        extraData = in.readSerializable();
        taskStatus = in.readInt();
        pc = in.readInt();
        downloadWay = in.readInt();
        downloadType = in.readInt();
        vid = in.readString();
        playRc = in.readLong();
        flag = in.readInt();
        autoDownload = in.readInt() == 0 ? false : true;
        // downloadKey is not in the parcel and consumes no value; it is rebuilt from the two ids
        // just read, so the read order is unaffected.
        downloadKey = this.albumId + "_" + this.tvId;
        lastUpdateTime = in.readLong();
        updateFlag = in.readInt();
        payMarkText = in.readString();
        payMarkType = in.readInt();
        vipType = in.readString();
        audioType = in.readInt();
        quality = in.readInt();
        isDolby = in.readInt() == 0 ? false : true;
        isHdr = in.readInt() == 0 ? false : true;
        tvName = in.readString();
        sourceUrl = in.readString();
        downloadPriority = in.readInt();
        albumName = in.readString();
        isPaid = in.readInt() == 0 ? false : true;
        thumbUrl = in.readString();
        payMark = in.readString();
        dlCacheDay = in.readString();
        dlCompleteTime = in.readLong();
        danmakuStateOnAdd = in.readInt() == 0 ? false : true;

        logo = in.readInt();
        logoPosition = in.readInt();
        logoHidden = in.readString();
        cptR = in.readInt();
        videoBizType = in.readInt();
        clmEpisode = in.readString();
        unlock = in.readInt();
        playMode = in.readInt();
        playType = in.readInt();

        extraField1 = in.readString();
        extraField2 = in.readString();
        extraField3 = in.readString();
        extraField4 = in.readString();
        extraField5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format the Parcel constructor reads. serverId, priority and
        // downloadKey are not written, and flags is ignored.
        out.writeString(albumId);
        out.writeString(tvId);
        out.writeString(downloadRequestUrl);
        out.writeString(downloadFileDir);
        out.writeInt(rowId);
        out.writeString(text);
        out.writeString(subTitle);
        out.writeString(sourceName);
        out.writeString(fileName);
        out.writeLong(fileSize);
        out.writeSerializable(status);
        out.writeFloat(progress);
        out.writeString(imgUrl);
        out.writeInt(episode);
        out.writeLong(videoDuration);
        out.writeInt(sourceType);
        out.writeString(clm);
        out.writeInt(resType);
        out.writeSerializable(downloadMode);
        out.writeSerializable(displayType);
        out.writeString(aType);
        out.writeString(year);
        out.writeInt(clicked);
        out.writeInt(isFinished ? 1 : 0);
        out.writeLong(speed);
        out.writeString(errorCode);
        out.writeString(extra);
        // Everything reachable from extraData must be serializable for this write to succeed.
        out.writeSerializable(extraData);
        out.writeInt(taskStatus);
        out.writeInt(pc);
        out.writeInt(downloadWay);
        out.writeInt(downloadType);
        out.writeString(vid);
        out.writeLong(playRc);
        out.writeInt(flag);
        out.writeInt(autoDownload ? 1 : 0);
        out.writeLong(lastUpdateTime);
        out.writeInt(updateFlag);
        out.writeString(payMarkText);
        out.writeInt(payMarkType);
        out.writeString(vipType);
        out.writeInt(audioType);
        out.writeInt(quality);
        out.writeInt(isDolby ? 1 : 0);
        out.writeInt(isHdr ? 1 : 0);
        out.writeString(tvName);
        out.writeString(sourceUrl);
        out.writeInt(downloadPriority);
        out.writeString(albumName);
        out.writeInt(isPaid ? 1 : 0);
        out.writeString(thumbUrl);
        out.writeString(payMark);
        out.writeString(dlCacheDay);
        out.writeLong(dlCompleteTime);
        out.writeInt(danmakuStateOnAdd ? 1 : 0);

        out.writeInt(logo);
        out.writeInt(logoPosition);
        out.writeString(logoHidden);
        out.writeInt(cptR);
        out.writeInt(videoBizType);
        out.writeString(clmEpisode);
        out.writeInt(unlock);
        out.writeInt(playMode);
        out.writeInt(playType);

        out.writeString(extraField1);
        out.writeString(extraField2);
        out.writeString(extraField3);
        out.writeString(extraField4);
        out.writeString(extraField5);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * A raw Creator, so createFromParcel and newArray return Object and Object[] while delegating
     * to helpers that build DownloadObject instances; Parcel readers find it by the name CREATOR.
     */
    public static final Parcelable.Creator<DownloadObject> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel in) {
            return createDownloadObject(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createDownloadObjectArray(size);
        }

        public DownloadObject createDownloadObject(Parcel in) {
            return new DownloadObject(in);
        }

        public DownloadObject[] createDownloadObjectArray(int size) {
            return new DownloadObject[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Equal when both albumId and tvId match, whatever rowId or progress say; if the other
        // object lacks either id, the check falls back to Object.equals identity. If this albumId
        // is null while the other's is set, the result is false without an exception.
        if (o instanceof DownloadObject) {
            DownloadObject downloadObject = (DownloadObject) o;
            if (TextUtils.isEmpty(downloadObject.albumId) || TextUtils.isEmpty(downloadObject.tvId)) {
                return super.equals(o);
            }
            return downloadObject.albumId.equals(this.albumId) && downloadObject.tvId.equals(this.tvId);
        }
        return super.equals(o);
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTvId() {
        return tvId;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getDownloadKey() {
        return downloadKey;
    }

    @Override
    public int getTaskStatus() {
        return taskStatus;
    }

    @Override
    public DownloadExtraInfo getExtraInfo() {
        return null;
    }

    /**
     * Codes map as -1 waiting, 0 default, 1 downloading, 2 finished, 3 failed, 4 starting, 5
     * pausing. Any other code is still stored in taskStatus but leaves status at its previous
     * value.
     */
    @Override
    public void setTaskStatus(int status) {
        taskStatus = status;
        switch (status) {
            case -1:
                this.status = DownloadStatus.WAITING;
                break;
            case 0:
                this.status = DownloadStatus.DEFAULT;
                break;
            case 1:
                this.status = DownloadStatus.DOWNLOADING;
                break;
            case 2:
                this.status = DownloadStatus.FINISHED;
                break;
            case 3:
                this.status = DownloadStatus.FAILED;
                break;
            case 4:
                this.status = DownloadStatus.STARTING;
                break;
            case 5:
                this.status = DownloadStatus.PAUSING;
                break;
            default:
                break;
        }
    }

    @Override
    public long getDownloadedBytes() {
        // Scales the percentage back to bytes: a fileSize of 2,000,000 with progress 25.0 gives
        // 2,000,000 × 25 / 100 = 500,000.
        return (long) (fileSize * progress / 100f);
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getDownloadRequestUrl() {
        return downloadRequestUrl;
    }

    @Override
    public void setDownloadRequestUrl(String url) {
        downloadRequestUrl = url;
    }

    @Override
    public String getFilePath() {
        // Joins directory and name with the platform separator, so a null part shows up as the
        // text "null"; getFullPath builds the same string.
        return downloadFileDir + File.separator + fileName;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public String getDownloadFileDir() {
        return downloadFileDir;
    }

    @Override
    public void setDownloadFileDir(String filePath) {
        // the download directory is left unchanged
    }

    @Override
    public void updateProgress(long currentBytes) {
        // A zero or negative fileSize skips the division, so there is no divide by zero and
        // progress becomes 0.
        if (fileSize <= 0) {
            progress = 0;
        } else {
            // Divides in double before scaling: 750 of 3,000 bytes gives 0.25 and then 25.0; a
            // currentBytes above fileSize yields more than 100.
            progress = (float) (currentBytes / (double) fileSize) * 100;
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public String getFullPath() {
        return downloadFileDir + File.separator + fileName;
    }

    /**
     * Returns the Java-serialized bytes of extraData, or null when extraData is null or writing
     * fails; failures are printed, not thrown. Closing oos before toByteArray flushes its buffered
     * data into the array.
     */
    public byte[] serializeExtraData() {
        if (extraData != null) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
                oos.writeObject(extraData);
                oos.close();
                return byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reverse of serializeExtraData, but the result is not assigned to extraData, so the caller
     * must do that. Null bytes, corrupt data, an unknown class or a non-Serializable result all
     * yield null.
     */
    public Serializable deserializeExtraData(byte[] bytes) {
        if (bytes != null) {
            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                Serializable object = (Serializable)objectInputStream.readObject();
                objectInputStream.close();
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int compareById(DownloadObject object) {
        // Orders by rowId ascending: rowId 3 against 7 gives -4, so the smaller database id sorts
        // first.
        return this.rowId - object.rowId;
    }

    @Override
    public int hashCode() {
        // Adds the hashes of the two ids, counting null as 0, so objects that equals matches by
        // albumId and tvId share a hash.
        return (albumId == null ? 0 : albumId.hashCode()) + (tvId == null ? 0 : tvId.hashCode());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DownloadObject dobj = null;
        try {
            dobj = (DownloadObject) super.clone();
        } catch (CloneNotSupportedException e) {
            dobj = this;
        }
        return dobj;
    }
}
