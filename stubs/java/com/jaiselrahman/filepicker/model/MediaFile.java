// Stand-in for the file picker library's MediaFile (com.jaiselrahman.filepicker.model.MediaFile): one picked file, returned in the extra "MEDIA_FILES".
package com.jaiselrahman.filepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    /**
     * This stub keeps seven fields; the library's MediaFile also carries others, such as the
     * content Uri, that are absent here.
     */
    private final String name;
    private final String path;
    private final long size;
    private final String mimeType;
    private final int mediaType;
    private final long duration;
    private final Uri thumbnail;

    public MediaFile(String name, String path, long size, String mimeType, int mediaType,
                     long duration, Uri thumbnail) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.mediaType = mediaType;
        this.duration = duration;
        this.thumbnail = thumbnail;
    }

    private MediaFile(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readString(), in.readInt(),
                in.readLong(), (Uri) in.readParcelable(Uri.class.getClassLoader()));
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeString(mimeType);
        dest.writeInt(mediaType);
        dest.writeLong(duration);
        dest.writeParcelable(thumbnail, flags);
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
