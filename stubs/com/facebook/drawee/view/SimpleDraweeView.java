/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view), which no registry here serves
 * as a jar: an ImageView that fetches its http(s) image on a background thread with
 * HttpURLConnection (so the JVM's proxy setting applies) and shows it on the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private static final String TAG = "SimpleDraweeView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Raised by each setController; a load shows its image only while it is still the latest.
     */
    private int loadCount;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the view and loads the controller's image; a source other than http(s), or a failed
     * load, leaves the view empty.
     */
    public void setController(DraweeController controller) {
        final int load = ++loadCount;
        setImageDrawable(null);
        if (controller == null || controller.getImageRequest() == null) {
            return;
        }
        final Uri uri = controller.getImageRequest().getSourceUri();
        if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return;
        }
        // Each load gets a new thread and there is no cache, unlike Fresco's pooled, cached
        // pipeline, so the same URL is fetched every time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static Bitmap fetch(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "image " + uri + " : HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "image " + uri + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
