// Stand-in for the file picker library's Configurations (com.jaiselrahman.filepicker.config.Configurations): the picker options passed in the extra "CONFIGS".
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {
    private final boolean imageCapture;
    private final boolean videoCapture;
    private final boolean checkPermission;
    private final boolean showImages;
    private final boolean showVideos;
    private final boolean singleChoiceMode;
    private final boolean skipZeroSizeFiles;

    private Configurations(boolean[] flags) {
        imageCapture = flags[0];
        videoCapture = flags[1];
        checkPermission = flags[2];
        showImages = flags[3];
        showVideos = flags[4];
        singleChoiceMode = flags[5];
        skipZeroSizeFiles = flags[6];
    }

    public boolean isImageCaptureEnabled() {
        return imageCapture;
    }

    public boolean isVideoCaptureEnabled() {
        return videoCapture;
    }

    public boolean isCheckPermission() {
        return checkPermission;
    }

    public boolean isShowImages() {
        return showImages;
    }

    public boolean isShowVideos() {
        return showVideos;
    }

    public boolean isSingleChoiceMode() {
        return singleChoiceMode;
    }

    public boolean isSkipZeroSizeFiles() {
        return skipZeroSizeFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{imageCapture, videoCapture, checkPermission,
                showImages, showVideos, singleChoiceMode, skipZeroSizeFiles});
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Configurations(in.createBooleanArray());
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    public static class Builder {
        /**
         * This stub has only seven options, each false until set; the library's builder offers
         * many more.
         */
        private final boolean[] flags = new boolean[7];

        public Builder enableImageCapture(boolean enable) {
            flags[0] = enable;
            return this;
        }

        public Builder enableVideoCapture(boolean enable) {
            flags[1] = enable;
            return this;
        }

        public Builder setCheckPermission(boolean check) {
            flags[2] = check;
            return this;
        }

        public Builder setShowImages(boolean show) {
            flags[3] = show;
            return this;
        }

        public Builder setShowVideos(boolean show) {
            flags[4] = show;
            return this;
        }

        public Builder setSingleChoiceMode(boolean single) {
            flags[5] = single;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skip) {
            flags[6] = skip;
            return this;
        }

        public Configurations build() {
            return new Configurations(flags.clone());
        }
    }
}
