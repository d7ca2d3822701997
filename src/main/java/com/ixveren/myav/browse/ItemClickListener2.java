package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.AdapterView;

/**
 * Plays the tapped list position through UpnpPlayer.
 */
public class ItemClickListener2 implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
    	// The loop unwraps the view's context to its Activity. Since an Activity is a
    	// ContextWrapper, it stops at once when the context is the Activity itself.
    	Activity activity = null;
    	Context context = view.getContext();
         while (context instanceof ContextWrapper)
         {
             if (context instanceof Activity)
             {
                 activity = (Activity)context;
                 break;
             }
             context = ((ContextWrapper)context).getBaseContext();
         }
        new UpnpPlayer().playItem(activity, context, position);
    }

 }
