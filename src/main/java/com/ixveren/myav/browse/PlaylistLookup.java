package com.ixveren.myav.browse;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLookup {

	/**
	 * Group rows are matched on their first row's first cell. subList(0, 1).toString() yields
	 * "[x]", which is why pID is wrapped in brackets. Returns null when no group or no row matches
	 * obiddf.
	 */
	public List<String> findEntry(String obiddf, String pID) {
		List<List<String>> moo123 = new ArrayList<List<String>>();	
		int count = 0;
		String biddf2 = "["+pID+"]";

		for (ArrayList<List<String>> breadC: MyAV.browseCache) {
			if (breadC.get(0).subList(0, 1)!= null) {
				String groupId = breadC.get(0).subList(0, 1).toString();
				System.out.println("MANGO==Checking pID="+pID+ " obiddf=" + groupId);
				if ((groupId !=null) && (groupId.equals(biddf2))) {
					moo123 = MyAV.browseCache.get(count);
					break;
				}
			}

			count++;
		}

		List<String> moo = new ArrayList<String>();
		for (List<String> breadC1: moo123) {
			String biddf = breadC1.get(0);
			if ((biddf != null)&&(biddf.equals(obiddf))) {
				moo = breadC1;
				return moo;
			}
		}
		return null;

	}

}
