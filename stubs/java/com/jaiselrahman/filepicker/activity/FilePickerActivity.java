// Stand-in for the file picker library's FilePickerActivity (com.jaiselrahman.filepicker.activity.FilePickerActivity): lets the user pick (or capture) a file through the system, copies it into the app's files and returns it as MediaFile in the extra "MEDIA_FILES".
package com.jaiselrahman.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilePickerActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private Configurations configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra("CONFIGS");
        if (savedInstanceState != null) {
            return;
        }
        boolean capture = configs.isImageCaptureEnabled() || configs.isVideoCaptureEnabled();
        if (capture && configs.isCheckPermission() && !cameraGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            pick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            pick();
        }
    }

    private boolean cameraGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void pick() {
        List<String> types = new ArrayList<>();
        if (configs.isShowImages()) {
            types.add("image/*");
        }
        if (configs.isShowVideos()) {
            types.add("video/*");
        }
        // Unlike the library, which shows its own grid of media read from MediaStore, this stub
        // hands the choice to the system content chooser and offers camera capture as extra
        // initial intents.
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(types.size() == 1 ? types.get(0) : "*/*");
        if (types.size() > 1) {
            content.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !configs.isSingleChoiceMode());

        List<Intent> captureIntents = new ArrayList<>();
        boolean cameraAllowed = !configs.isCheckPermission() || cameraGranted();
        if (configs.isImageCaptureEnabled() && cameraAllowed) {
            captureIntents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        }
        if (configs.isVideoCaptureEnabled() && cameraAllowed) {
            captureIntents.add(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        }
        Intent chooser = Intent.createChooser(content, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents.toArray(new Intent[0]));
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<MediaFile> files = new ArrayList<>();
        try {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    files.add(copy(clipData.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                files.add(copy(data.getData()));
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // A photo taken without an output file comes back as a bitmap.
                File file = new File(pickedDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                files.add(toMediaFile(file, file.getName(), "image/jpeg"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (configs.isSkipZeroSizeFiles()) {
            for (Iterator<MediaFile> it = files.iterator(); it.hasNext(); ) {
                if (it.next().getSize() == 0) {
                    it.remove();
                }
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES", files));
        finish();
    }

    private File pickedDir() {
        File dir = new File(getFilesDir(), "FilePicker");
        dir.mkdirs();
        return dir;
    }

    /**
     * Copies the picked content into the app's files, so callers get a plain file path.
     */
    private MediaFile copy(Uri uri) throws IOException {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file";
        }
        // The returned path is this copy in the app's files/FilePicker folder, not the original
        // media's own path as the library returns it.
        File file = new File(pickedDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        String mimeType = getContentResolver().getType(uri);
        if (mimeType == null && name.lastIndexOf('.') >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        }
        return toMediaFile(file, name, mimeType);
    }

    private MediaFile toMediaFile(File file, String name, String mimeType) {
        int mediaType = MediaFile.TYPE_FILE;
        long duration = 0;
        Uri thumbnail = null;
        if (mimeType != null && mimeType.startsWith("image/")) {
            mediaType = MediaFile.TYPE_IMAGE;
            thumbnail = Uri.fromFile(file);
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            mediaType = MediaFile.TYPE_VIDEO;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value != null ? Long.parseLong(value) : 0;
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new MediaFile(name, file.getPath(), file.length(), mimeType, mediaType, duration, thumbnail);
    }
}
