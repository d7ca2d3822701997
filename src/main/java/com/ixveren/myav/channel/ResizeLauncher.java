package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixveren.myav.ResizeChanService;

/**
 * Launches the ResizeChanService for a given product number.
 */
public class ResizeLauncher {

    /**
     * Starts the ResizeChanService with the specified product number,
     * passed as the "prodnum" extra.
     *
     * @param activity    the activity that starts the service
     * @param context     the context for the service intent
     * @param productNum  the product number
     */
    public void startResize(final Activity activity, final Context context, final int productNum) {
        Intent intent = new Intent(context, ResizeChanService.class);
        // The product number is sent as a string extra; 12 becomes "12".
        intent.putExtra("prodnum", productNum + "");
        activity.startService(intent);
    }
}
