/*
 * Downloads an image from a URL on a background thread and hands the decoded Bitmap to an optional
 * callback when finished. doInBackground opens the connection, reads the body and decodes it.
 * onPostExecute then passes the result to the callback, which gets null if reading or decoding
 * failed.
 */
package com.landetor.plugin.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.landetor.plugin.events.listeners.EventListenerT1;
import com.landetor.plugin.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class BitmapURLTask extends AsyncTask<String, Void, Bitmap> {

    private EventListenerT1<Bitmap> _callback;

    public BitmapURLTask (EventListenerT1<Bitmap> callback)
    {
        _callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {

        // Only the first URL is used; an empty argument array or an empty URL string throws
        // instead of returning null.
        if (strings.length == 0)
        {
            throw new IllegalArgumentException("Incorrect urls");
        }
        String url_string = strings[0];
        if (url_string == null || url_string.isEmpty())
        {
            throw new IllegalArgumentException("Incorrect url string");
        }


        Bitmap bitmap = null;

        try {

            URL url = new URL(url_string);
            HttpURLConnection conn = null;
            if (url_string.toLowerCase().startsWith("https"))
            {
                conn = (HttpsURLConnection)url.openConnection();
            }
            else
            {
                conn = (HttpURLConnection)url.openConnection();
            }

            conn.setDoInput(true);

            Log.d("GOW.Unity", "Conntection prepared");


            conn.connect();
            Log.d("GOW.Unity", "Conntection connected");


            InputStream stream = conn.getInputStream();
            Log.d("GOW.Unity", "Input stream: " + stream);
            // decodeStream returns null when the bytes are not a decodable image, so bitmap can
            // stay null without any exception.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            LogUtils.e("GOW.Unity", e);
        }



        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (_callback != null) {

             _callback.doAction(bitmap);
        }

    }
}
