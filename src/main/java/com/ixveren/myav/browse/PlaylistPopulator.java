/*
 * Fills the playlist ListView with the titles of the shared media entries whose class field
 * contains "Item", working on the UI thread. The list is first looked up by id. If it is not in
 * the layout, it is taken from the view pager instead. If no list is found, nothing happens.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPopulator {
	
	public void fillPlaylist(final Activity activity, Context context, boolean running) {

         activity.runOnUiThread(new Runnable() {
                 public void run() {
        			 ListView list = (ListView) activity.findViewById(50106);
        			 List<String> items = new ArrayList<String>();  
        			 
        			 // The fallback takes the pager adapter's view at position 2 and uses it only
        			 // if that view is tagged "playlist".
        			 if (list ==null) {//inside the pager
        				 android.support.v4.view.ViewPager playlistPager = (android.support.v4.view.ViewPager) activity.findViewById(50109);
        				 if (playlistPager != null) {
        					 ViewPagerAdapter playPagerAdapter = (ViewPagerAdapter) playlistPager.getAdapter(); 
             				for (int i=0; i< playPagerAdapter.getCount();i++) {
             					View view = playPagerAdapter.getView(2);
            					String tag = (String) view.getTag();
            					if (tag != null && tag.equals("playlist")) {
            						list = (ListView) view;
            					}
             				}            				 
        				 }
        			 }
        			 if (list !=null) {
	        			 // Clicks go to ItemClickListener2. Each call sets a new adapter,
	        			 // replacing the previous contents.
	        			 list.setOnItemClickListener(new ItemClickListener2());	        			
	        			 for (List<String> mItem : MyAV.mediaList) {
	        				 String name = mItem.get(3)	;							
	    					 // Field 3 is the title and field 4 the class. Entries with a null
	    					 // title or a class without "Item" are left out.
	    					 if (name != null && mItem.get(4).contains("Item")) {
	    							items.add(name);  
	    					 }	
	        			 }	        			 
	        			 ArrayAdapter<String> fileList1 = new ArrayAdapter<String>(activity,R.layout.simpleline,items);					
		 				 list.setAdapter(fileList1);	        				
        			 }
                 }
         });
         
        
		}

}
