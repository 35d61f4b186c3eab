/*
 * Immutable description of one download: source URL, target directory, file name and expected MD5.
 * Instances come from the Builder or from a Parcel, so a request can be carried in an Intent or
 * Bundle.
 */
package com.iqiyi.hotfix.patchdownloader;

import android.os.Parcel;
import android.os.Parcelable;

public final class DownloadRequest implements Parcelable {
    private final String url, dir, fileName, md5;

    /**
     * Reads in the same order writeToParcel writes; changing either order alone would swap fields
     * on the receiving side.
     */
    private DownloadRequest(Parcel in) {
        url = in.readString();
        dir = in.readString();
        fileName = in.readString();
        md5 = in.readString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Any value the builder never set stays null.
     */
    private DownloadRequest(Builder builder) {
        dir = builder.dir;
        url = builder.url;
        fileName = builder.fileName;
        md5 = builder.md5;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(dir);
        dest.writeString(fileName);
        dest.writeString(md5);
    }

    /**
     * Required by Parcelable so the platform can rebuild a request, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    public static class Builder {
        private String url, dir, fileName, md5;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several.
         */
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
