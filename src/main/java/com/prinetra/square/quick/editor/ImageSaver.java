package com.prinetra.square.quick.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageSaver {
    /**
     * Static, so getSavedFile returns the file from the most recent save by any
     * instance, or null before any save and after a failed one.
     */
    private static File savedFile;
    private final String folderName = "InstraFitter";
    private final String folderPath = "/InstraFitter";

    public final void saveBitmap(final Context context, final Bitmap image) {
        File storageDirectory = Environment.getExternalStorageDirectory();
        String imagesPath = storageDirectory.getAbsolutePath();
        String myDir = imagesPath + "/Square Fit/";

        File directory = new File(myDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The name changes once per minute, so two saves within one minute share a file name and
        // the later overwrites the earlier.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String fileName = "MI_" + timeStamp + ".jpg";
        String absoluteFileName = directory.getPath() + File.separator + fileName;
        savedFile = new File(absoluteFileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality value 90 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
            // Shown only after the stream closes without error; an IOException ends the save with
            // its own message, and no saved file.
            Toast.makeText(context, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            savedFile = null;
            Toast.makeText(context, "Image not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static File getSavedFile() {
        return savedFile;
    }
}
