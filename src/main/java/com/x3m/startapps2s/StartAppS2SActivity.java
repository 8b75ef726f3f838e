/*
 * Shows a full-screen ad. onCreate sets up a WebView and a close button, then a worker thread
 * reads the advertising ID and calls finished. finished posts the user agent, network type and,
 * when tracking is not limited, the ID to the ad server through a Volley queue. The HTML response
 * is loaded into the WebView, and a request error finishes the activity. Any link the ad navigates
 * to goes to Util.smartRedirect behind a progress dialog, whose callback dismisses the dialog and
 * finishes the activity.
 */
package com.x3m.startapps2s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StartAppS2SActivity extends Activity {
    private static final String TAG = "StartAppS2S - Activity";


    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Created in finished and stopped in onDestroy; it stays null until the ad request is built.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_x3m_startapps2s_layout);

        webView = (WebView) findViewById(R.id.com_x3m_startapps2s_webView);
        // The ad markup loaded from the server runs with scripts enabled.
        webView.getSettings().setJavaScriptEnabled(true);


        /* Redirect to the play store */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading fired");

                progressDialog = new ProgressDialog(StartAppS2SActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();

                // Waits up to 5000 ms for the redirect chain to reach a market link, after which
                // Util opens the last URL; the callback runs in either case.
                Util.smartRedirect(getApplicationContext(), url, 5000, new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        cancelActivity();
                    }
                });

                // Returning true keeps the ad WebView on its page, so the click is followed only
                // by smartRedirect.
                return true;
            }
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.com_x3m_startapps2s_closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelActivity();
            }
        });

        // Read here on the UI thread, because WebView settings must be used from the thread that
        // created the view; the worker only gets the string.
        final String ua = webView.getSettings().getUserAgentString();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // This call blocks and may not run on the main thread. On each caught Play
                    // services or I/O failure, the ad request still goes out, just without an ID.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    finished(adInfo, ua);

                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    finished(null, ua);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    finished(null, ua);
                } catch (IOException e) {
                    e.printStackTrace();
                    finished(null, ua);
                }

            }


        });

        thread.start();
    }

    @Override
    protected void onDestroy() {
        // The ad request's queue and its threads go with the activity.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    private void cancelActivity() {
        finish();
    }


    /**
     * Returns "16" when Wi-Fi is reported connected, and "17" otherwise, including when no Wi-Fi
     * info exists; the value is sent as netType.
     */
    private String getWiFiOrNot() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return "16";
        } else {
            return "17";
        }

    }

    private void finished(final AdvertisingIdClient.Info adInfo, final String ua) {
        // Runs on the worker thread started in onCreate; the field lets onDestroy stop this queue.
        queue = Volley.newRequestQueue(this);

        String url = "https://ads.adserver.example/tx4/interstitial";
        StringRequest stringRequest = new UTF8StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The base URL only gives the markup an origin, and links clicked in the ad then
                // reach shouldOverrideUrlLoading above.
                webView.loadDataWithBaseURL("fake://not/needed", response, "text/html", "utf-8", "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
                // With no ad to show, the activity closes.
                cancelActivity();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these as form fields in the POST body; the user agent is
                // URI-encoded before that form encoding.
                params.put("ua", Uri.encode(ua));
                params.put("netType", getWiFiOrNot());
                if (adInfo != null) {
                    // The advertising ID is added only when the user has not limited ad tracking;
                    // with a null info no advId is sent.
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        params.put("advId", adInfo.getId());

                    }
                }

                return params;
            }
        };

        // 10000 ms timeout with zero retries, so one failed attempt goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call fetches a fresh ad rather than reusing a cached response.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }
}
