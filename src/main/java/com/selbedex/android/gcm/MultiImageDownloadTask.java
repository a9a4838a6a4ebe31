package com.selbedex.android.gcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the images of a notification off the main thread. The listener gets them keyed by
 * their position in the URLs given to execute; images that could not be had are left out.
 */
public class MultiImageDownloadTask extends AsyncTask<String, Void, HashMap<Integer, Bitmap>> {
    private static final String TAG = "MultiImageDownloadTask";
    private final ImageDownloadListener listener;

    public MultiImageDownloadTask(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected HashMap<Integer, Bitmap> doInBackground(String... urls) {
        HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
        OkHttpClient client = new OkHttpClient();
        for (int i = 0; i < urls.length; i++) {
            try {
                Response response = client.newCall(new Request.Builder().url(urls[i]).build()).execute();
                InputStream stream = response.body().byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                response.close();
                if (bitmap != null) {
                    bitmaps.put(i, bitmap);
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "image not downloaded: " + urls[i], e);
            }
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(HashMap<Integer, Bitmap> bitmaps) {
        listener.onImageDownloaded(bitmaps);
    }

    public interface ImageDownloadListener {
        void onImageDownloaded(HashMap<Integer, Bitmap> bitmapHashMap);
    }
}
