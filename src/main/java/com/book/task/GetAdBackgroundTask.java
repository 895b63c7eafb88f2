/*
 * An AsyncTask that draws the bitmap in doInBackground and hands it to the callback in
 * onPostExecute. Any exception while drawing is caught, stored in error and passed to onError
 * instead.
 */
package com.book.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;

import com.cyrinix.book.SettingsManager;

/**
 * Renders the native ad's background, a vertical gradient of the given size in the current
 * day/night colours, off the main thread; the result comes back on the main thread.
 */
public class GetAdBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

    public interface OnCallbackHandler {
        void onSuccess(Bitmap bgBitmap);

        void onError(Exception e);
    }

    private final int width;
    private final int height;
    /**
     * Read in the constructor on the calling thread, so the colours match the mode at the moment
     * of the request.
     */
    private final boolean nightMode;
    private final OnCallbackHandler callbackHandler;
    private Exception error;

    public GetAdBackgroundTask(int width, int height, OnCallbackHandler callbackHandler) {
        this.width = width;
        this.height = height;
        this.callbackHandler = callbackHandler;
        nightMode = SettingsManager.getInstance().isNight();
    }

    public void executeAsyncTask() {
        // Uses the shared thread pool, so a background can be drawn at the same time as other
        // tasks instead of waiting in the serial queue.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            // A width or height of zero or less makes createBitmap throw; the catch then turns
            // that into onError.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // The gradient runs from the first colour at y 0 to the second at y height; CLAMP
            // repeats the end colours beyond that range.
            paint.setShader(new LinearGradient(0, 0, 0, height,
                    nightMode ? 0xFF3A3A3C : 0xFFFFF8E8,
                    nightMode ? 0xFF1C1C1E : 0xFFE3D5B8, Shader.TileMode.CLAMP));
            new Canvas(bitmap).drawRect(0, 0, width, height, paint);
            return bitmap;
        } catch (Exception e) {
            // Written on the worker thread and read in onPostExecute; AsyncTask makes the write
            // visible to that later call.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result means the catch ran, so error holds the cause.
        if (bitmap != null) {
            callbackHandler.onSuccess(bitmap);
        } else {
            callbackHandler.onError(error);
        }
    }
}
