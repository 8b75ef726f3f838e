/*
 * Stand-in for the ad SDK's ViewClickListener (the SDK isn't served by any registry): a click
 * listener that hands each click to onViewClick.
 */
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    protected abstract void onViewClick(View view);
}
