/*
 * Posts a JSON object to a server command endpoint on a background thread and returns the response
 * text. doInBackground builds the URL as serverURL + "/" + command, writes the UTF-8 encoded JSON
 * as the body and reads the reply. onPostExecute logs the reply and forwards it to the optional
 * callback on the UI thread.
 */
package com.landetor.plugin.net;

import android.os.AsyncTask;
import android.util.Log;

import com.landetor.plugin.events.listeners.EventListenerT1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class PostTask extends AsyncTask<TaskParams, Void, String> {

    private static final String TAG = "GOW.Unity.Client";

    private EventListenerT1<String> _callback;

    /**
     * Without a callback the response is only logged.
     */
    public PostTask ()
    {
        this(null);
    }

    /**
     * The callback gets the server's answer, or null when the post failed.
     */
    public PostTask (EventListenerT1<String> callback)
    {
        _callback = callback;
    }

    @Override
    protected String doInBackground(TaskParams... taskParams) {

        URLConnection connection;
        String charset = "UTF-8";

        try {

            // Only the first TaskParams is used; calling with none throws
            // ArrayIndexOutOfBoundsException, which no handler here catches.
            TaskParams params = taskParams[0];
            JSONObject args = params.getArgs();
            String command = params.getCommand();
            String serverURL = params.get_serverURL();

            Log.d(TAG, "Post to: " + serverURL  + "; Params: " + args.toString());

            // Content-Length must be the byte count, not the character count; e.g. "é" is one char
            // but two UTF-8 bytes.
            byte[] data = args.toString().getBytes(charset);
            connection = new URL(serverURL + "/" + command).openConnection();
            // Enabling output makes an HTTP connection send the body as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            connection.setRequestProperty("Accept-Charset", charset);
            connection.setRequestProperty("Content-Type", "application/json;charset=" + charset);

            OutputStream msgStream = connection.getOutputStream();
            msgStream.write(data);
            msgStream.close();

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine strips line breaks, so a reply with several lines comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            String server_response = sb.toString();
            Log.d(TAG, "Server: " + server_response);

            reader.close();
            return server_response;

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        }

        // Reached only after one of the handlers above logged the error.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d(TAG, "Server: " + s);

        if (_callback != null) {
            _callback.doAction(s);
        }
    }
}
