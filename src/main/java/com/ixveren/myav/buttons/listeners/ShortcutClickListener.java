/*
 * Moves a ViewPager, found by id, when a button is clicked. The pager goes to the page whose view
 * tag the button names, one page left or right, or back to the first page. The command and pager
 * id come from the button's tag, and the ViewPagerAdapter's getCount and getView supply the pages
 * to search.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ixveren.myav.ViewPagerAdapter;

public class ShortcutClickListener implements View.OnClickListener {
    
    Activity activity;
    
    public ShortcutClickListener(Activity activity) {
        this.activity=activity;
    }
    
    @Override
    public void onClick(View v) {
        // tag is "<command>-<pager id>[-<page tag>]"
        String tag =(String)v.getTag();
        String pageText=(String)v.getContentDescription();
        String truncS[]=tag.split("-");
        // The content description must hold an integer, or parseInt throws before the pager is
        // touched.
        int shouldMax=Integer.parseInt(pageText);
        int viewPagerId=Integer.parseInt(truncS[1]);
        ViewPager viewPager = (ViewPager)activity.findViewById(viewPagerId);
        if (viewPager!=null){
            int pageShown = viewPager. getCurrentItem();
            ViewPagerAdapter ad = (ViewPagerAdapter)viewPager.getAdapter();
            int maxPagex = ad.getCount();
            if (truncS[0].equals("SHORTCUT")){
                pageShown=0;
                // The page search runs only while the layout with id 50112 exists. Without it, or
                // when no page tag matches, the pager goes to page 0.
                LinearLayout pagedf = (LinearLayout)activity.findViewById(50112);
                if(pagedf!=null){
                    for (int i=0; i< maxPagex; i++){
                        View vl = ad. getView(i);
                        if (vl!=null){
                            String vlTag=(String) vl.getTag();
                            if (vlTag!=null){
                                if (vlTag.equals(truncS[2])){
                                    pageShown=i;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (truncS[0].equals("GOLEFT")){
                if (pageShown-1>=0){
                    pageShown=pageShown-1;
                } else {
                    pageShown=0;
                }
                
            } else if (truncS[0].equals("GORIGHT")){
                // The right step may reach getCount() itself; ViewPager clamps that to the last
                // page. With 3 pages, a step right from page 2 stays on page 2.
                if (pageShown+1<=maxPagex){
                    pageShown=pageShown+1;
                } else {
                    pageShown=maxPagex;
                }
                
            } else {
                // Any other command returns to the first page.
                pageShown=0;
            }
            viewPager.setCurrentItem(pageShown, true);
        }
        
    }
}
