/*
 * Shows, updates or removes a full-page progress panel in the activity's layout, and calls from
 * other threads re-post themselves to the UI thread. When no view with id 50011 exists, the page
 * area 50001 is cleared, or the main layout if that area is absent, and a vertical panel is added
 * with a logo row, a black message row holding text view 60011, and a spacer. Once the panel
 * exists, a null message removes it and any other message replaces the text with the message and a
 * percentage.
 */
package com.ixveren.myav.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_harman_trial.R;

public class ProgressPopup {

	Context ctx;
	Activity mActivity;
	TextView progressText=null;
	public void showProgress(final Activity mCxt, final Context mCt, final String remoteProgMessage, final int progress){
		// The view tree is read and changed on the UI thread only: a start thread that walked it
		// while the UI thread changed it could die half way through the start.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mCxt.runOnUiThread(new Runnable() {
				public void run() {
					showProgress(mCxt, mCt, remoteProgMessage, progress);
				}
			});
			return;
		}
		MyAV.progressState=0;
		ctx=mCt;
		mActivity=mCxt;
		progressText=new TextView(ctx);
		RelativeLayout mainLayout= (RelativeLayout) mActivity.findViewById(R.id.main);
		RelativeLayout mainpageArea= (RelativeLayout) mActivity.findViewById(50001);
		System.out.println("PROGRESSPOPUP===mainarea="+" main="+mainLayout);

		// Existence is checked here, and the Runnable below adds the panel.
		if(mActivity.findViewById(50011)==null){
			// On the UI thread, runOnUiThread runs this at once, so the panel exists before the
			// next call checks for 50011; the first message is shown without a percentage.
			mActivity.runOnUiThread(new Runnable() { 
				public void run() {
					// Clearing removes whatever the page showed, so the panel fills it alone.
					if(mainpageArea!=null){
						mainpageArea.removeAllViews();
					}
					else{
						mainLayout.removeAllViews();
					}

					int viewWidth=MyAV.screenWidth;




					LinearLayout parentLinLayout = new LinearLayout(ctx);
					parentLinLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					parentLinLayout.setId(50011);					
					parentLinLayout.setOrientation(LinearLayout.VERTICAL);

					//logo row
					LinearLayout logoRow = new LinearLayout(ctx);
					logoRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					logoRow.setOrientation(LinearLayout.HORIZONTAL);


					//logo
					ImageView progimageview = new ImageView(mActivity);
					progimageview.setBackgroundResource(R.drawable.myav_logo);
					logoRow.addView(progimageview);

					//add logo row to parent
					parentLinLayout.addView(logoRow);

					//message row
					LinearLayout messageRow = new LinearLayout(ctx);
					messageRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					messageRow.setOrientation(LinearLayout.HORIZONTAL);
					messageRow.setBackgroundColor(Color.BLACK);

					//message text
					TextView progressText = new TextView(ctx);
					progressText.setId(60011);
					progressText.setText(remoteProgMessage);
					progressText.setTextColor(Color.WHITE);
					// Text size is 3.6% of the screen width, or 2.6% when screenScale is below 1;
					// for example, a width of 1080 gives 38 px or 28 px.
					int mTextSize= (int) (MyAV.screenWidth*0.036); 
					progressText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (Double.compare(MyAV.screenScale,1) < 0 ? (int) (MyAV.screenWidth*0.026)  : mTextSize));

					progressText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


					messageRow.addView(progressText);


					//add message row to parent
					parentLinLayout.addView(messageRow);


					//spacer row
					LinearLayout spacerdown = new LinearLayout(ctx);
					spacerdown.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					spacerdown.setOrientation(LinearLayout.HORIZONTAL);

					//add space to parent
					parentLinLayout.addView(spacerdown);

					parentLinLayout.setGravity(Gravity.CENTER);



					RelativeLayout mainpageArea= (RelativeLayout) mActivity.findViewById(50001);

					if(mainpageArea!=null){
						mainpageArea.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

						mainpageArea.addView(parentLinLayout);
					}
					else{

						mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						mainLayout.addView(parentLinLayout);

					}

				}
			});


		}
		else{
			mActivity.runOnUiThread(new Runnable() { 
				// myLL is looked up when the Runnable is created.
				LinearLayout myLL=  (LinearLayout) mActivity.findViewById(50011);
				public void run() {
					// If the panel was gone when the Runnable was created, the call does nothing.
					if(myLL!=null){
						if(remoteProgMessage==null){
							//remove the popup
							RelativeLayout mainpageArea= (RelativeLayout) mActivity.findViewById(50001);

							if(mainpageArea!=null){
								mainpageArea.removeView(myLL);
							}
							else{
								mainLayout.removeView(myLL);
							}
						}
						else{
							// An update shows the message, a line break and the percentage; for
							// example, progress 40 ends the text with "40%".
							if(mActivity.findViewById(60011)!=null){
								((TextView) mActivity.findViewById(60011)).setText(remoteProgMessage+"\n\r"+progress+"%");
							}
						}
					}
				}
			});
		}
	} 
}
