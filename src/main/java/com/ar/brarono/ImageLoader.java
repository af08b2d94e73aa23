/*
 * Loads a bitmap off the UI thread. doInBackground fetches the URL into the file FileCache
 * returns, but only when that file is absent, and then decodes the file. onPostExecute sets the
 * result on the view on the UI thread.
 */
package com.ar.brarono;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a picture from a URL. It is downloaded once into FileCache's file for that URL and read
 * from there afterwards. An empty or failing URL leaves the view as it was.
 */
public class ImageLoader {

    private FileCache fileCache;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void displayImage(final String url, final ImageView imageView) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    File file = fileCache.getFile(url);
                    // An existing file skips the network entirely, so a cached picture still shows
                    // when the server cannot be reached.
                    if (!file.exists()) {
                        InputStream in = new URL(url).openStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                    }
                    // decodeFile returns null for a file it cannot decode, and onPostExecute then
                    // leaves the view unchanged, as for a failed download.
                    return BitmapFactory.decodeFile(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
