// Stand-in for the image-chooser library's com.kbeanie.imagechooser.api.ImageChooserManager (not served).
// choose() starts the gallery pick or camera capture for result (request code = chooser type) and
// returns the file (under files/imagechooser) the image will be kept in; submit() fills that file and
// reports it (the thumbnails are the same file). The camera writes through the FileProvider
// "<package>.imagechooser", which the manifest declares.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;
    private String filePath;

    /**
     * shouldCreateThumbnails is ignored here, where the library builds smaller thumbnail files
     * when it is true.
     */
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void reinitialize(String path) {
        filePath = path;
    }

    public String choose() {
        filePath = newFile().getAbsolutePath();
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".imagechooser", new File(filePath)));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, type);
        return filePath;
    }

    public void submit(int requestCode, Intent data) {
        if (filePath == null) {
            filePath = newFile().getAbsolutePath();
        }
        File file = new File(filePath);
        if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                listener.onError("No image picked");
                return;
            }
            // Copies and reports on the calling thread; the library processes the chosen image on
            // a background thread.
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                listener.onError(String.valueOf(e.getMessage()));
                return;
            }
        } else if (!file.exists()) {
            listener.onError("No image captured");
            return;
        }
        // All three paths are the same file, so getFileThumbnail and getFileThumbnailSmall give
        // the original.
        listener.onImageChosen(new ChosenImage(filePath, filePath, filePath));
    }

    private File newFile() {
        File dir = new File(activity.getFilesDir(), "imagechooser");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
