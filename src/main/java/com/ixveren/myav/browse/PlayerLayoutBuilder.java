/*
 * Builds the player screen inside the RelativeLayout with id 50001, replacing whatever it held, in
 * one of two arrangements chosen by MyAV.density2. Below 1, a vertical stack holds a title and
 * settings row, a ViewPager whose pages are the browse grid, the player pane and, when bigMini is
 * 0, the playlist, and finally a row of page-indicator dots. At 1 or above, the grid pane sits
 * beside a horizontal scroller holding the player pane and, when bigMini is 0, the playlist.
 * bigMini picks the transport buttons: 0 gives Play, Stop and skip buttons with zone 999, 1 or
 * more gives NET commands sent with root. Views get fixed ids (50100 to 50115) that
 * PlaylistClickListener later finds with findViewById, and every size is a fraction of
 * MyAV.screenWidth or MyAV.screenHeight.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;
import com.ixveren.myav.buttons.listeners.PageChangeListener;
import com.ixveren.myav.ui3.BackgroundImageSetter;

public class PlayerLayoutBuilder {

	/**
	 * root indexes MyAV.deviceTable and is passed to the NET buttons; bigMini selects the
	 * transport buttons and, together with density2, which views are added.
	 */
	public void buildLayout(Activity activity, Context context, int bigMini,int root) {
		 System.out.println("SETTING stopaskingquestions");
		 // MyAV.busy3 is only set true, and only when the device at slot root is "ONKYO"; nothing
		 // here clears it.
		 if(MyAV.deviceTable[root][0]!=null) {
			 if(MyAV.deviceTable[root][0].equals("ONKYO")) {
				 MyAV.busy3 =true;
			 }
		 }

		  // The container with id 50001 must already be in the activity's layout; emptying it
		  // first means each call replaces the previous player screen rather than stacking a
		  // second one.
		  RelativeLayout rr = (RelativeLayout) activity.findViewById(50001);
		  rr.removeAllViews();
		  LinearLayout ll2 = new LinearLayout(context);
		  ll2.setOrientation(LinearLayout.VERTICAL);
		  
		  ViewPagerAdapter pagerAdapter = new ViewPagerAdapter();

		  ViewPager vp = new ViewPager(context); 
		  vp.setId(50109);

		  vp.setTag("VIEWER");
		  
		  vp.setOnPageChangeListener(new PageChangeListener(activity,context));
		  vp.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeight * 0.6)));
		  // Example: screenWidth 1080 gives 972 px, or 486 px when density2 is above 1 so two
		  // panes fit side by side; density2 of exactly 1 keeps 972 while the later branches use
		  // the side-by-side arrangement.
		  int myWidth =(int) (MyAV.screenWidth * 0.9);
		  if(MyAV.density2 > 1) {
			  myWidth =(int) (MyAV.screenWidth * 0.45);
		  }
		  LinearLayout ll1 = new LinearLayout(context);
		  ll1.setOrientation(LinearLayout.HORIZONTAL);
		  
		  LinearLayout ll31 = new LinearLayout(context);
		  ll31.setOrientation(LinearLayout.VERTICAL);
			  
		  // Same rule as hh below: 60% of screen height when density2 is below 1, otherwise 76%.
		  if(MyAV.density2 < 1 ) {
			  ll31.setLayoutParams(new TableRow.LayoutParams(myWidth, (int) (MyAV.screenHeight*0.6)));
		  } else {
			  ll31.setLayoutParams(new TableRow.LayoutParams(myWidth, (int) (MyAV.screenHeight*0.76)));
		  }
		  
		  LinearLayout ll30 = new LinearLayout(context);
		  ll30.setOrientation(LinearLayout.VERTICAL);
		  
		  int hh = (int) (MyAV.screenHeight*0.76);
		  if( MyAV.density2 < 1) {
			  hh =(int) (MyAV.screenHeight * 0.6);
		
		  }
		  ll30.setLayoutParams(new TableRow.LayoutParams(myWidth,hh ));
		  
		  // The grid (id 50100) inside its ScrollView (id 50103) is left empty here.
		  ScrollView sv = new ScrollView(context);
		  sv.setId(50103);
		  GridLayout ll = new GridLayout(context);
		  ll.setId(50100); 
		  ll.setOrientation(LinearLayout.VERTICAL);
		  ll.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT)); 
		  sv.addView(ll);
		  ll30.addView(sv);
		  ll31.addView(ll30);
		  // In the narrow layout the grid pane becomes the first pager page; otherwise it is the
		  // first child of ll1, left of the horizontal scroller.
		  if( MyAV.density2 < 1) {
			  pagerAdapter.addView(ll31);
		  } else {
			  ll1.addView(ll31);
		  }
		  
		  // Id 50107 is what PlaylistClickListener scrolls to its right end after changing the
		  // playlist.
		  HorizontalScrollView hsv = new HorizontalScrollView(context);
		  hsv.setId(50107);
		  LinearLayout ll3 = new LinearLayout(context);
		  ll3.setOrientation(LinearLayout.HORIZONTAL);
		  
		  LinearLayout ll5 = new LinearLayout(context);
		  ll5.setOrientation(LinearLayout.VERTICAL);
		  ll5.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		  ll5.setId(50101);
		  ll5.setLayoutParams(new TableRow.LayoutParams(myWidth, (int) (MyAV.screenHeight*0.76)));
		  LinearLayout ll6 = new LinearLayout(context);
		  ll6.setOrientation(LinearLayout.HORIZONTAL);
		  // Title row, 10% of screen height; ll60 inside it takes 70% of screen width in the
		  // narrow layout or 39% otherwise, leaving room for the settings button.
		  ll6.setLayoutParams(new TableRow.LayoutParams(myWidth,(int) (MyAV.screenHeight*0.1)));
		  LinearLayout ll60 = new LinearLayout(context);
		  if( MyAV.density2 < 1) {
			  ll60.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth *0.7),(int) (MyAV.screenHeight*0.1)));
		  } else {
			  ll60.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth *0.39),(int) (MyAV.screenHeight*0.1)));
		  }
		  
		  ll60.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		  // Title text (id 50104) is not set here. Example size: screenHeight 1920 gives 48 px
		  // when density2 is below 1, or 63 px otherwise.
		  TextView t = new TextView(context);
		  if( MyAV.density2 < 1) {
			  t.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeight * 0.025D));
		  } else {
			  t.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeight * 0.033D));
		  }
		  
		  t.setTextColor( Color.WHITE);
		  t.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL );
		  
		   t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		   t.setMarqueeRepeatLimit(-1);
		   t.setHorizontallyScrolling(true);
		   t.setSingleLine();
		   t.setId(50104);
		   
		   // A marquee only scrolls while its TextView is selected, so this call is what starts
		   // the title moving.
		   t.setSelected(true);
		   
		   ll60.addView(t);
		   ll6.addView(ll60);
		   LinearLayout lla = new LinearLayout(context);
			if(MyAV.density2 < 1) {
				
				// The settings button goes into lla with the active zone; its size fraction is
				// 0.08 on the narrow layout and 0.10 otherwise.
				new ButtonLayoutBuilder().buildButton(activity,context,0,MyAV.activeZone,lla,"setup",null,"SETTINGS-MYAV",0.08D, 0.08* MyAV.screenHeight,0.5D,0,0,0);
			} else {
				new ButtonLayoutBuilder().buildButton(activity,context,0,MyAV.activeZone,lla,"setup",null,"SETTINGS-MYAV",0.10D, 0.10*  MyAV.screenHeight ,0.5D,0,0,0);
			}
		   ll6.addView(lla);
		   // Narrow layout: the title row sits above the pager in ll2; otherwise it heads the
		   // player pane.
		   if( MyAV.density2 < 1) {
			   ll2.addView(ll6);
		   } else {
			   ll5.addView(ll6);
		   }
		   
		   LinearLayout ll7 = new LinearLayout(context);
		   ll7.setOrientation(LinearLayout.VERTICAL);
		   if(MyAV.density2 < 1) {
			  ll7.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeight*0.47)));
		   } else {
			  ll7.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeight*0.6)));
		   }
		   
		   ll7.setGravity(Gravity.CENTER);
		   // Image view with id 50105 is left without an image here.
		   ImageView iv = new ImageView(context);
		   iv.setId(50105);
		   ll7.addView(iv);
		   // This replaces the CENTER gravity set above, so the image is only centred
		   // horizontally.
		   ll7.setGravity(Gravity.CENTER_HORIZONTAL);
		   ll5.addView(ll7);
		 
		   LinearLayout ll51 = new LinearLayout(context);
		 
		   // Vertical only when the NET buttons are split into two stacked rows (bigMini 1 or more
		   // on the narrow layout); every other case puts the buttons in one row.
		   if(bigMini >=1 && MyAV.density2 < 1) {
			   ll51.setOrientation(LinearLayout.VERTICAL);
		   } else {
			   ll51.setOrientation(LinearLayout.HORIZONTAL);
		   }
		   ll51.setGravity(Gravity.CENTER);
		   
		   // Shrinks every transport button by 20% on the narrow layout. Example: screenHeight
		   // 1920 gives a skip button size of 0.14 * 1920 * 0.8 = 215 px.
		   double bmod = 1D;
		   if(MyAV.density2 < 1) {
			   bmod =0.8;
		   }
		   
		   // Black, passed as the last argument to most transport buttons; the first NET row on
		   // the narrow layout passes 0 instead.
		   int color =  Color.parseColor("#000000");
		   
		   // These command strings are the same ones TransportClickListener compares with the
		   // clicked view's tag.
		   if(bigMini==0) {
				new ButtonLayoutBuilder().buildButton(activity,context,0,999,ll51,"btn_rectangle0","transport_skip_backb","skipback", 0.09D*bmod, 0.14D* MyAV.screenHeight * bmod ,0.5D,0,0,color);
				new ButtonLayoutBuilder().buildButton(activity,context,0,999,ll51,"btn_rectangle0","transport_playb","Play", 0.09D*bmod, 0.11D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
				new ButtonLayoutBuilder().buildButton(activity,context,0,999,ll51,"btn_rectangle0","transport_stopb","Stop" , 0.09D*bmod, 0.09D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
				new ButtonLayoutBuilder().buildButton(activity,context,0,999,ll51,"btn_rectangle0","transport_skip_forwardb","skipforward", 0.09D*bmod, 0.14D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
			}
			// NET buttons are sent with root rather than 999; narrow screens split them 3 and 3
			// over ll52 and ll53, wider ones put all six in ll51.
			if(bigMini>=1) {
				if(MyAV.density2 < 1) {
					   LinearLayout ll52 = new LinearLayout(context);
					   ll52.setOrientation(LinearLayout.HORIZONTAL);
					   ll52.setGravity(Gravity.CENTER);
					   new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll52,"btn_rectangle0","transport_skip_backb","NETSKIPBACK", 0.09D*bmod, 0.14D* MyAV.screenHeight * bmod ,0.5D,0,0,0);
					   new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll52,"btn_rectangle0","transport_playb","NETPLAY", 0.09D*bmod, 0.11D*  MyAV.screenHeight * bmod ,0.5D,0,0,0);
					   new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll52,"btn_rectangle0","transport_skip_forwardb","NETSKIPFORWARD", 0.09D*bmod, 0.14D*  MyAV.screenHeight * bmod ,0.5D,0,0,0);
					   ll51.addView(ll52);
					   LinearLayout ll53 = new LinearLayout(context);
					   ll53.setOrientation(LinearLayout.HORIZONTAL);
					   ll53.setGravity(Gravity.CENTER);
					   new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll53,"btn_rectangle0","transport_stopb","NETSTOP" , 0.09D*bmod, 0.09D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					   new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll53,"btn_rectangle0","transport_pauseb","NETPAUSE" , 0.09D*bmod, 0.10D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					   new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll53,"btn_rectangle0","TEXT:?","NETSTATUS" , 0.09D*bmod, 0.10D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					   ll51.addView(ll53);
				  } else {
					  new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll51,"btn_rectangle0","transport_skip_backb","NETSKIPBACK", 0.09D*bmod, 0.14D* MyAV.screenHeight * bmod ,0.5D,0,0,color);
					  new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll51,"btn_rectangle0","transport_playb","NETPLAY", 0.09D*bmod, 0.11D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					  new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll51,"btn_rectangle0","transport_stopb","NETSTOP" , 0.09D*bmod, 0.09D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					  new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll51,"btn_rectangle0","transport_pauseb","NETPAUSE" , 0.09D*bmod, 0.10D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					  new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll51,"btn_rectangle0","transport_skip_forwardb","NETSKIPFORWARD", 0.09D*bmod, 0.14D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);
					  new ButtonLayoutBuilder().buildButton(activity,context,0,root,ll51,"btn_rectangle0","TEXT:?","NETSTATUS" , 0.09D*bmod, 0.10D*  MyAV.screenHeight * bmod ,0.5D,0,0,color);

				}	
			}
			 
		   ll5.addView(ll51);
		  
		   // On the narrow layout ll5 is not put in ll3 because it becomes a pager page below.
		   if(MyAV.density2 >= 1) {
				 ll3.addView(ll5);
		   }
		   
		    // The playlist (id 50106, tag "playlist") is filled by PlaylistClickListener, which
		    // finds it by id or, on the narrow layout, by this tag among the pager pages.
		    ListView listView1 = new ListView(context);
		    listView1.setBackgroundColor(Color.WHITE);
		    listView1.setId(50106);
			listView1.setTag("playlist");
		    
			int playlistwidth = myWidth;
			listView1.setLayoutParams(new TableRow.LayoutParams(playlistwidth, (int) (MyAV.screenHeight * 0.76)));
		    
			// On the wide layout the playlist is shown only when bigMini is 0, after the player
			// pane.
			if( bigMini ==0 && MyAV.density2 >= 1 ) {
				ll3.addView(listView1);
			}
			
			  // Narrow layout pages are grid, player and, for bigMini 0, playlist, so pages is 3
			  // or 2.
			  if(MyAV.density2 < 1) {
				    pagerAdapter.addView(ll5);
					
				    if(bigMini==0) {
				    	pagerAdapter.addView(listView1);
				    }
					
				  // The adapter is set only after all pages are added, and pages is read
				  // afterwards so the dot count matches.
				  vp.setAdapter(pagerAdapter);
				  int pages = pagerAdapter.getCount();
				  ll2.addView(vp);
				   
				  	  // page indicator below the pager
				  	  LinearLayout ll10 = new LinearLayout(context);
				  	  ll10.setId(50115);
					  ll10.setLayoutParams(new TableRow.LayoutParams( (int) playlistwidth , (int) (MyAV.screenHeight * 0.06) )) ;
					  ll10.setOrientation(LinearLayout.HORIZONTAL);
					  ll10.setGravity(Gravity.CENTER);
					  LinearLayout ll103 = null;
					  // Example: playlistwidth 972 and screenHeight 1920 give sizepx 38, sizepx3
					  // 31 and sizepx4 28.
					  int sizepx = (int)(playlistwidth * 0.04);
					  int sizepx3 = (int)(playlistwidth * 0.032);
					  int sizepx4 = (int)(MyAV.screenHeight * 0.015);
					  
					  // Each page gets one dot tagged "PG", with a blank spacer before every dot
					  // but the first; the first page's dot is wider and more opaque. With 3 pages
					  // ll10 holds dot, spacer, dot, spacer, dot.
					  for(int i10sp=0;i10sp < pages;i10sp++) {
						  
						  if(i10sp==0 || i10sp==pages) {
							  
						  } else {
							  ll103 = new LinearLayout(context);
							   ll103.setLayoutParams(new TableRow.LayoutParams( sizepx,  (int) (MyAV.screenHeight * 0.015) )) ;
							   
							   BackgroundImageSetter bis = new BackgroundImageSetter();
								 bis.setBackgroundImage(activity,context,ll103,"blank",0);
								 
							   ll10.addView(ll103);
						  }
						  
						   ll103 = new LinearLayout(context);
						   ll103.setTag("PG");
						  if(i10sp!=0 ) {
							  ll103.setLayoutParams(new TableRow.LayoutParams( sizepx3,  sizepx4) ) ;
							   ll103.setAlpha(0.5f);
						  } else {
							  ll103.setLayoutParams(new TableRow.LayoutParams( sizepx,  sizepx4)) ;
							   ll103.setAlpha(0.9f);
						  }
						   
						 BackgroundImageSetter bis = new BackgroundImageSetter();
						 bis.setBackgroundImage(activity,context,ll103,"viewpager",0);
						 
						  ll10.addView(ll103);
						  
					  }
					  
					  ll2.addView(ll10);
					  rr.addView(ll2);
			  } else {
				  // ll3 holds the player pane and playlist only when density2 is 1 or above.
				  hsv.addView(ll3);
				  // Wide layout: ll1 holds the grid pane and then the horizontal scroller with the
				  // player pane and playlist.
				  ll1.addView(hsv);
				  rr.addView(ll1);
			  }

	}

}
