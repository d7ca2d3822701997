/*
 * Feeds a ViewPager a list of ready-made views, so pages are attached and detached rather than
 * created. Positions are list indexes: addView inserts and shifts later pages, and views no longer
 * in the list report POSITION_NONE so the pager drops them on a data change.
 */
package com.ixveren.myav;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter{

	private ArrayList<View> views = new ArrayList<View>();

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf (object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}


	public int addView (View v){
		return addView(v, views.size());

	}

	public int addView (View v, int position){
		views.add(position, v);
		return position;
	}


	public View getView(int i){
		return views.get(i);
	}


	@Override
	public int getCount() {

		return views.size ();

	}

	@Override
	public boolean isViewFromObject(View v, Object o) {

		return v == o;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View v = views.get (position);

		container.addView (v);

		return v;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Removes the view now at position, so the list order must not change while that page is
		// attached.
		container.removeView(views.get(position));

	}


	

}
