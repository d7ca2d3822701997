/*
 * Updates page indicators and navigation controls when a ViewPager page is selected, and records
 * the chosen page. The pager's tag picks the layout. A tag containing "VIEWER" resizes and fades a
 * row of "PG"-tagged dots. Otherwise tab buttons are highlighted by matching the tag of the
 * current page's view, and the previous and next buttons are enabled or disabled at the ends. The
 * page index goes into device column 41 and, through appendToPrefs on a new thread, into the
 * "PPVIEW" preference, which holds "----"-joined "page%@name" entries. alphaTouchListener is the
 * press feedback attached to enabled navigation buttons.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;

public class PageChangeListener implements ViewPager.OnPageChangeListener {


	Activity activity;
	Context context;

	public PageChangeListener(Activity activity,Context context) {
		this.activity=activity;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}	



	@Override
	public void onPageSelected(final int position) {
		final ViewPager vp = (ViewPager)this.activity.findViewById(50109);
		if (vp!=null){

			ViewPagerAdapter adapter = (ViewPagerAdapter)vp.getAdapter();
			int adSize=adapter.getCount();
			String tag=(String)vp.getTag();
			if (tag!=null && tag.contains("VIEWER")) {

				// Example: screenWidth 1000 gives width 900, a selected dot 36 pixels wide and
				// others 28; with density2 above 1 the width is 450, so dots are 18 and 14.
				int width = (int)(MyAV.screenWidth*0.9);
				if (MyAV.density2>1){
					width = (int)(MyAV.screenWidth*0.45);
				}
				LinearLayout ll = (LinearLayout)this.activity.findViewById(50115);
				int dotSize = (int)(0.04*width);
				// Counts only "PG" children, so other views in the row do not shift which dot
				// matches the page.
				int y=0;
				if (ll!=null){
					int childCount=ll.getChildCount();
					int idx=0;
					while (idx<childCount) {	
						LinearLayout button=(LinearLayout)ll.getChildAt(idx);
						String value=(String)button.getTag();				
						// page indicator dots are tagged "PG"
						if (value!=null && value.equals("PG")){											
							if (position==y){									
								button.setAlpha(0.9f);
								button.setLayoutParams(new TableRow.LayoutParams(dotSize, (int)(MyAV.screenHeight*0.015)));	
								// Only "VIEWERA" pagers save the page, and the pager's content
								// description holds the device index used for column 41.
								if (tag.equals("VIEWERA")){
									int dindex = Integer.parseInt((String)vp.getContentDescription());	
									MyAV.deviceTable[dindex][41]=""+y;									
									// Saved off the UI thread because appendToPrefs ends with a
									// synchronous commit.
									new Thread() {
										@Override
										public void run() {
											appendToPrefs("PPVIEW",MyAV.deviceTable[MyAV.activeDeviceIndex][1],""+position);
										}
									}.start();
								}
							} else {
								button.setAlpha(0.5f);
								button.setLayoutParams(new TableRow.LayoutParams((int)(width*0.032), (int)(MyAV.screenHeight*0.015)));
							}
							y=y+1;					
						}										
						idx=idx+1;					
					}					
				}	

			} else {
				LinearLayout ll = (LinearLayout)this.activity.findViewById(50112);				
				if (ll!=null){
					View view = adapter.getView(position);					
					if (view !=null) {
						String tag1=(String)view.getTag();
						if (tag1!=null){
							int childCount=ll.getChildCount();
							int idx=0;
							while (idx<childCount) {
								View button=(View)ll.getChildAt(idx);
								if (button!=null){
									String value=(String)button.getTag();								
									// Suffix match against the current page view's tag: page tag
									// "AUDIO" lights a button tagged "TAB_AUDIO" fully and dims
									// the rest to 0.7.
									if (value!=null && value.endsWith(tag1) ){
										button.setAlpha(1);
									} else {
										button.setAlpha(0.7f);
									}
								}
								idx=idx+1;
							}						
						}		
					}				
				}
				// The page is saved only when the active device's columns 2 and 17 are both set
				// and equal.
				if (MyAV.deviceTable[MyAV.activeDeviceIndex][17]!=null && MyAV.deviceTable[MyAV.activeDeviceIndex][2]!=null){
					if (MyAV.deviceTable[MyAV.activeDeviceIndex][2].equals(MyAV.deviceTable[MyAV.activeDeviceIndex][17])){
						MyAV.deviceTable[MyAV.activeDeviceIndex][41]=""+position;												
						new Thread() {
							@Override
							public void run() {
								appendToPrefs("PPVIEW",MyAV.deviceTable[MyAV.activeDeviceIndex][1],""+position);
							}
						}.start();
					}
				}
				LinearLayout prevButton=(LinearLayout)this.activity.findViewById(50113);
				LinearLayout nextButton=(LinearLayout)this.activity.findViewById(50114);
				if (prevButton!=null){
					// Boundary pages fade the button to 0.2 and detach its listener; with 5 pages,
					// position 0 disables prev and position 4 disables next.
					if (position==0){
						prevButton.setAlpha(0.2f);
						prevButton.setOnTouchListener(null);		
					} else {
						prevButton.setAlpha(1.0f);
						prevButton.setOnTouchListener(alphaTouchListener);
					}
				}
				if (nextButton!=null){
					if ((position+1)==adSize){
						nextButton.setAlpha(0.2f);	
						nextButton.setOnTouchListener(null);
					} else {
						nextButton.setAlpha(1.0f);
						nextButton.setOnTouchListener(alphaTouchListener);
					}				
				}				
			}
		}
	}



	/**
	 * Dims a tagged view to 0.5 while pressed and restores it on UP or CANCEL; it returns false so
	 * the view still handles the touch itself, and untagged views are ignored.
	 */
	public View.OnTouchListener alphaTouchListener=new View.OnTouchListener() {     
		public boolean onTouch(View v,MotionEvent event) {			
			String name=(String)v.getTag();	
			if (name==null){
				return false;
			} else{	 
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:		
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;	
				case MotionEvent.ACTION_DOWN:	
					v.setAlpha(0.5f);	
				}
				return false;		
			}
		}
	};		

	// Entries are stored as "suffix%@value" joined by "----"; the suffix of an existing value is replaced.
	protected void appendToPrefs(String key,String value,String suffix) {
		if (value!=null){
			Activity a = (Activity)activity;
			SharedPreferences uPrefs = a.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
			String sPref = uPrefs.getString(key,"");
			String newPref="";
			// A stored string of three characters or fewer is treated as empty and replaced by a
			// single entry.
			if (sPref==null || sPref.length()<=3){
				newPref=suffix+"%@"+value;
			} else {
				if (sPref!=null && sPref.contains(value)){
					// Finds the old page number preceding the name: in "2%@TV----0%@AMP" with
					// value "AMP", ee is 10 and ss is 9, so "0%@AMP" becomes "3%@AMP" for suffix
					// "3"; for the first entry no "----" precedes it, so ss becomes 0.
					int ee = sPref.indexOf(value)-2;			
					int ss = sPref.lastIndexOf("----",ee-1)+4;				
					if (ss<=4){				
						ss=0;
					}					                      
					String oldsuffix=	sPref.substring(ss, ee);
					String oldv=oldsuffix+"%@"+value;
					String newv=suffix+"%@"+value;				
					newPref=sPref.replace(oldv, newv);						
				} else {
					// Names not yet stored are appended as a new entry.
					newPref=sPref+"----"+suffix+"%@"+value;
				}				

			}
			SharedPreferences.Editor ed = uPrefs.edit();
			ed.putString(key,newPref);	        
			ed.commit();

		}

	}

}
