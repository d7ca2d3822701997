/*
 * Handler that turns each message into a toast for a Context it holds only weakly.
 */
package com.ixveren.myav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

//Shows the "mess" text as a toast, long or short depending on the "longmess" flag
public class ToastHandler extends Handler{  
  private WeakReference<Context> ref;  
  /**
   * Must be called before the first message arrives, since handleMessage dereferences ref without
   * a null check.
   */
  public void attachContext(Context context){  
   ref = new WeakReference<Context>(context);  
  }  
  @Override  
  public void handleMessage(Message message){  
   // Once the Context has been collected, the message is dropped silently.
   Context context = ref.get();  
   if(context == null){
	   return;
   }
   Bundle bundle=message.getData();
   String mss = bundle.getString("mess");
   // A missing longmess flag reads as false, which gives a short toast.
   boolean longB=bundle.getBoolean("longmess");
   if(longB){
	   Toast.makeText(context, mss, Toast.LENGTH_LONG).show(); 
   }
   else{
	   Toast.makeText(context, mss, Toast.LENGTH_SHORT).show(); 
   }
  } 
}
