/*
 * Sends a click URL on to the store app. Market-style links open at once through an ACTION_VIEW
 * intent, which is pinned to the com.android.vending package when that package can handle it.
 * Other URLs load in a WebView that is never added to a layout, and its MyWebViewClient records
 * each redirect. A market link met in that chain opens externally; if none has opened before the
 * timeout, a background thread opens the last recorded URL instead. Both paths take the client's
 * lock, so the redirect handler and the timeout thread don't both open a link.
 */
package com.x3m.startapps2s;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class Util {
    private static final String TAG = "StartAppS2S - Util";

    /*
    *  Opens market links externally; other urls are followed in a hidden WebView until a market link or the timeout
     */
    public static final void smartRedirect(Context context, String clickUrl, long timeout, Runnable callback) {

        // Checked against the URL as given, while the redirect client lower-cases before checking.
        if (isMarketLink(clickUrl)) {
            openUrlExternally(context, clickUrl);
            if (callback != null)
                callback.run();
        } else {
            // This WebView exists only to follow redirects; its timeout starts at the first
            // onPageStarted.
            WebView wv = new WebView(context);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebChromeClient(new WebChromeClient());
            wv.setWebViewClient(new MyWebViewClient(context, timeout, clickUrl, callback));
            wv.loadUrl(clickUrl);
        }
    }


    private static boolean isMarketLink(String url) {
        return url.startsWith("market") || url.startsWith("http://play.google.com") || url.startsWith("https://play.google.com");
    }

    public static void openUrlExternally(Context ctx, String url) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the start work from the application context that StartAppS2SActivity
        // passes in; the other flags keep the launched screen out of recents and off any existing
        // back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        setHandleByPlayStore(ctx, goToMarket);
        try {
            // A failure, such as no app handling the URL, is logged and swallowed, so callers
            // still run their callback afterwards.
            ctx.startActivity(goToMarket);

        } catch (Exception e) {
            Log.i(TAG, "openUrlExternally error:" + e.getMessage());
        }

    }

    /**
     * Pins the intent to the com.android.vending activity when that package resolves it; otherwise
     * the intent is left for the system to resolve. If that package has several matching
     * activities, the last one listed wins.
     */
    public static void setHandleByPlayStore(Context ctx, Intent intent) {
        List<ResolveInfo> storeList = ctx.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : storeList) {
            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.android.vending")) {
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            }
        }
    }


    private static class MyWebViewClient extends WebViewClient {

        private Context context;
        private long timeout;
        /**
         * Latest URL in the chain, starting at the click URL; the timeout thread opens this one.
         */
        private String lastUrl = "";
        /**
         * Set once a market link is opened, which makes the timeout thread do nothing.
         */
        private boolean bIsLoaded=false;
        /**
         * Keeps startTimeout to a single thread per client across all the redirects.
         */
        private boolean bIsTimeOuteStarted =false;
        /**
         * Set by the timeout thread; any market link seen afterwards is not opened.
         */
        private boolean requestTimedOut = false;
        private boolean finishedBeforeTimeout = false;
        private List<String> urlsFlow = new ArrayList<String>();
        private Runnable callback;

        public MyWebViewClient(Context context, long timeout, String startUrl, Runnable callback) {
            this.context = context;
            this.timeout = timeout;
            this.lastUrl = startUrl;
            this.callback = callback;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(!bIsTimeOuteStarted) {
                startTimeout();
                bIsTimeOuteStarted =true;
            }
            finishedBeforeTimeout = false;
        }

        /**
         * Synchronized on the client, so its read of requestTimedOut and write of bIsLoaded cannot
         * interleave with the timeout thread's block. Returning true for a market link stops the
         * WebView loading it, while false lets the WebView follow other redirects. If an exception
         * is thrown, the return value is whatever bHandle held at that point.
         */
        public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {


            boolean bHandle = true;

            try {

                lastUrl = url;
                urlsFlow.add(lastUrl);

                // Lower-cased only for the market check; the original URL is stored and opened.
                String sUrl = url.toLowerCase();

                bHandle = isMarketLink(sUrl);
                if (bHandle) {
                    // After a timeout the last URL is already open, so a late market link is just
                    // blocked from loading.
                    if (!requestTimedOut) {
                        bIsLoaded=true;
                        openUrlExternally(context, url);
                        if (callback != null)
                            callback.run();
                    }
                }

            } catch (Exception ex) {
                Log.i(TAG, "shouldOverrideUrlLoading error:" + ex.getMessage());
            }
            return bHandle;

        }

        public void onPageFinished(WebView view, String url) {
            // Marks only an http or https page that matches the latest redirect target and
            // finishes before any market link or timeout.
            if (!bIsLoaded && !requestTimedOut && lastUrl.equals(url) && url!=null && !isMarketLink(url)) {
                if (url.startsWith("http://") || url.startsWith("https://"))
                    finishedBeforeTimeout = true;

            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.i(TAG, "onReceivedError error:" + description + " code : " + String.valueOf(errorCode));

        }

        /**
         * Runs once per client on a new thread. After sleeping timeout ms (5000 from the activity)
         * it falls back to the last URL, and an interrupt just ends the wait early.
         */
        private void startTimeout() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException e) {
                        //Nothing to do
                    }

                    // Checked and set under the lock shouldOverrideUrlLoading holds, so only one
                    // of the two opens a link and runs the callback.
                    synchronized (MyWebViewClient.this) {
                        // Example: a chain that reaches no market link within 5000 ms opens the
                        // last URL recorded by shouldOverrideUrlLoading, or the click URL if no
                        // redirect happened.
                        if (!bIsLoaded) {
                            requestTimedOut = true;
                            openUrlExternally(context, lastUrl);
                            if (callback != null)
                                callback.run();
                        }
                    }


                }
            }).start();


        }


    }
}
