/*
 * Starts a background thread when the popup is dismissed; the thread waits 350 ms and then sets
 * MyAV.authDialogState to 0, so the flag is reset shortly after the popup closes rather than at
 * once.
 */
package com.ixveren.myav.buttons.listeners;

import android.widget.PopupWindow;

import com.ixveren.myav.MyAV;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
    		System.out.println("DISMISS LISTENER setting alertshow to 0");

          Thread thread = new Thread()
          {
              @Override
              public void run() {
            	  try {
            		  Thread.sleep(350);
            	  } catch (InterruptedException e) {
            		  e.printStackTrace();
            	  }
            	  MyAV.authDialogState = 0;
              }
          };

          thread.start();
		}

}
