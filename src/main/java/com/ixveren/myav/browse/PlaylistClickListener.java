/*
 * Handles taps on add-to-playlist buttons, reading a function code from the view's tag and a
 * number from its content description. An ADDTOPLAYLIST- code appends the looked-up entry to
 * MyAV.mediaList; an ADDTONEWPLAYLIST- code replaces the list with that entry, waits for running
 * playback to stop, plays it and starts a PlaybackMonitor five seconds later. Both then fill the
 * playlist ListView with entry titles, dismiss MyAV.popupWindow and scroll view 50107 to its right
 * end.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaylistClickListener implements View.OnClickListener {
	/**
	 * Reassigned on every click; the delayed TimerTask reads these fields when it runs, so it sees
	 * the values from the latest click.
	 */
	Activity activity;
	Context context;
	@Override
	public void onClick(View clickedView) {
		// Walks the ContextWrapper chain until an Activity is found; when one is, context is left
		// equal to it because the loop breaks before unwrapping further.
		activity = null;
		context = (Context) clickedView.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity) context;
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		if(MyAV.hapticOn==2) {
			MyAV.vibrator.vibrate(50);
		}
		String functionCode = (String) clickedView.getTag();
		int buttonID = (int) clickedView.getId();
		String devnumx = (String) clickedView.getContentDescription();
		// The content description must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		int devnum = Integer.parseInt(devnumx);
		// "ADDTONEWPLAYLIST-" does not contain "ADDTOPLAYLIST-", so at most one of the two
		// branches runs per click.
		if(functionCode.contains("ADDTOPLAYLIST-")) {
			String entryCode = functionCode.replace("ADDTOPLAYLIST-", "");
			// The code after the prefix must hold two parts joined by "&lt&pt"; for example
			// "a&lt&ptb" splits into "a" and "b" for findEntry.
			String[] azz =entryCode.split("&lt&pt");
			
			List<String> playlistEntry = new PlaylistLookup().findEntry(azz[0],azz[1]);
			MyAV.mediaList.add(playlistEntry);
			ListView playlistView =(ListView) activity.findViewById(50106);
			List<String> items = new ArrayList<String>();
			
			// On the narrow layout the playlist is a ViewPager page rather than a view found by
			// id, so it is searched for by its "playlist" tag.
			if(playlistView==null) {
				ViewPager vp = (ViewPager) activity.findViewById(50109);
				if(vp!=null) {
				ViewPagerAdapter pagerAdapter = (ViewPagerAdapter) vp.getAdapter();
				for(int a = 0;a<pagerAdapter.getCount();a++){
					View view =  (View) pagerAdapter.getView(2);
					String tagdata = (String) view.getTag();
					if(tagdata!=null) {
						if(tagdata.equals("playlist")) {
							playlistView = ((ListView)view);
						}
						
					}
				}
				}
				
			}
			
			playlistView.setOnItemClickListener(new ItemClickListener2());
			
			// Each entry needs at least five elements: index 3 is the shown title, and only
			// entries whose index 4 contains "Item" are listed.
			for(List<String> lx :MyAV.mediaList) {
				if(lx.get(3)!=null) {
					if(lx.get(4).contains("Item")) {
						items.add(lx.get(3));
					}
				}
				
			}
			ArrayAdapter<String> adapterItems = new ArrayAdapter<String>(activity, R.layout.simpleline, items);
			playlistView.setAdapter(adapterItems);
			if (MyAV.popupWindow != null) {
				if(MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==17687");
				}
			}
			HorizontalScrollView sv = (HorizontalScrollView) activity.findViewById(50107);
			if(sv!=null) {
				// Scrolling to x = width moves toward the right end, bringing the playlist into
				// view on the wide layout.
				sv.smoothScrollTo(sv.getWidth() , 0);
			}
			
		}
		
		if(functionCode.contains("ADDTONEWPLAYLIST-")) {
			String entryCode = functionCode.replace("ADDTONEWPLAYLIST-", "");
			String[] azz =entryCode.split("&lt&pt");
			
			List<String> playlistEntry = new PlaylistLookup().findEntry(azz[0],azz[1]);
			MyAV.mediaList = new ArrayList<List<String>>();
			MyAV.mediaList.add(playlistEntry);
			
			// ask the running playback to stop and wait until it has
			while(MyAV.playbackBusy) {
				// This loop runs on the click thread and blocks it in 200 ms steps until
				// MyAV.playbackBusy becomes false; the stop request is then cleared so later
				// playback is not stopped at once.
				MyAV.playbackStopRequested = true;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			MyAV.playbackStopRequested = false;
			
			// Index 0 is the only entry, since the list was just replaced.
			int pmax = 0;
			new UpnpPlayer().playItem(activity,context, pmax);
			
			Timer timer1 = new Timer();
			   
			// Runs once after 5000 ms on the Timer's own thread, not the UI thread.
			timer1.schedule(new TimerTask() {
			  @Override
			  public void run() {
				  new PlaybackMonitor().startMonitor(activity,context);
				  
			  }
			}, 5000);
			
			ListView playlistView =(ListView) activity.findViewById(50106);
			List<String> items = new ArrayList<String>();
			if(playlistView==null) {
				ViewPager vp = (ViewPager) activity.findViewById(50109);
				if(vp!=null) {
				ViewPagerAdapter pagerAdapter = (ViewPagerAdapter) vp.getAdapter();
				for(int a = 0;a<pagerAdapter.getCount();a++){
					View view =  (View) pagerAdapter.getView(2);
					String tagdata = (String) view.getTag();
					if(tagdata!=null) {
						if(tagdata.equals("playlist")) {
							playlistView = ((ListView)view);
						}
						
					}
				}
				}
				
			}
			
			playlistView.setOnItemClickListener(new ItemClickListener2());
			
			for(List<String> lx :MyAV.mediaList) {
				if(lx.get(3)!=null) {
					if(lx.get(4).contains("Item")) {
						items.add(lx.get(3));
					}
				}
				
			}
			// Built with context rather than activity, which is the same object whenever an
			// Activity was found.
			ArrayAdapter<String> adapterItems = new ArrayAdapter<String>(context, R.layout.simpleline, items);
			playlistView.setAdapter(adapterItems);
			if (MyAV.popupWindow != null) {
				if(MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==17739");
				}
			}
			HorizontalScrollView sv = (HorizontalScrollView) activity.findViewById(50107);
			if(sv!=null) {
				sv.smoothScrollTo(sv.getWidth() , 0);
			}
			
		}
		
	}
}
