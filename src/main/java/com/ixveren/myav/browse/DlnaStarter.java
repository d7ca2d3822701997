/*
 * Prepares the browse screen for a chosen device and starts browsing its media server. It loads
 * the folder, music and video icons from MyAV's bitmap cache, sizes them from the screen
 * dimensions, resets the browse cache and builds MyAV.mediaUrl from the device table. When
 * MyAV.dlnaUrl is set, it resets folder navigation to defFolder and calls DlnaBrowser.browse, with
 * MyAV.busy2 held true around the work.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class DlnaStarter {

	public void startDlna(Activity activity, Context context, int position, String dlnaIP, String defFolder){
		MyAV.timeout = 4000;

		Bitmap icon2Temp = MyAV.getCachedBitmap("folder_icon", MyAV.baseUrl + "images/folder_icon.png");
        MyAV.folderIcon  = new BitmapDrawable(icon2Temp);

		Bitmap icon23Temp = MyAV.getCachedBitmap("music_icon", MyAV.baseUrl + "images/music_icon.png");
		MyAV.formatIconM = new BitmapDrawable(icon23Temp);

		Bitmap icon24Temp = MyAV.getCachedBitmap("videoc_icon", MyAV.baseUrl + "images/video_icon.png");
		MyAV.videoIcon = new BitmapDrawable(icon24Temp);

    	// E.g. screenHeight 800 gives iconSize 18 and padding 14, or padding 12 when density2 is
    	// below 1.
    	MyAV.iconSize = (int)(MyAV.screenHeight * 0.023);
    	if (MyAV.density2 < 1.0) {
			MyAV.iconPadding = (int)(MyAV.screenHeight * 0.015);
		} else {
			MyAV.iconPadding = (int)(MyAV.screenHeight * 0.018);
		}

    	int iWidth =  (int)(MyAV.screenWidth * 0.09);
    	System.out.println("screenwidth="+MyAV.screenWidth + " iconwidth" + (int)(MyAV.screenWidth * 0.07));
    	int iHeight = (int)(MyAV.screenHeight * 0.1);
    	if (MyAV.density2 < 1.0) {			
    		iHeight = (int)(MyAV.screenHeight * 0.05);
    	}
    	// All three icons share one bounds box. E.g. a 1280x800 screen gives 115x80, or 115x40 at
    	// low density.
    	MyAV.folderIcon.setBounds(0, 0, iWidth, iHeight);
    	MyAV.formatIconM.setBounds(0, 0, iWidth, iHeight);
    	MyAV.videoIcon.setBounds(0, 0, iWidth, iHeight);

        MyAV.busy2 = true;
    	MyAV.browseCache = new ArrayList<ArrayList<List<String>>>();
    	MyAV.mediaUrl = "http://"+MyAV.deviceTable[position][3] + MyAV.deviceTable[position][35];
    	System.out.println("mediaRendererIP="+ MyAV.mediaUrl);
    	if (MyAV.dlnaUrl != null) {
	    	MyAV.dlnaFolder = 0;
	    	MyAV.currentFolder = defFolder;
	    	MyAV.folderPaths[MyAV.dlnaFolder] = defFolder;
	    	System.out.println("MEDIA SERVER IP="+ MyAV.dlnaUrl); 
	    	System.out.println("deffolder=" + defFolder);

			try {
				// Blocks the calling thread for 1.3 seconds before the browse starts.
				Thread.sleep(1300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			new DlnaBrowser().browse(activity, context, defFolder, 0, 10, 0, 0); }

	    // Cleared only after the browse call returns, or straight away when dlnaUrl is null.
	    MyAV.busy2 = false;

		System.out.println("EXITING GUIDLNA");
	}

}
