package com.ixveren.myav.browse;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLookup {

	/**
	 * Group rows are matched on their first row's first cell. subList(0, 1).toString() yields
	 * "[x]", which is why pID is wrapped in brackets. Returns null when no group or no row matches
	 * entryId.
	 */
	public List<String> findEntry(String entryId, String pID) {
		List<List<String>> groupRows = new ArrayList<List<String>>();	
		int count = 0;
		String groupKey = "["+pID+"]";

		for (ArrayList<List<String>> breadC: MyAV.browseCache) {
			if (breadC.get(0).subList(0, 1)!= null) {
				String groupId = breadC.get(0).subList(0, 1).toString();
				System.out.println("MANGO==Checking pID="+pID+ " entryId=" + groupId);
				if ((groupId !=null) && (groupId.equals(groupKey))) {
					groupRows = MyAV.browseCache.get(count);
					break;
				}
			}

			count++;
		}

		for (List<String> breadC1: groupRows) {
			String rowId = breadC1.get(0);
			if ((rowId != null)&&(rowId.equals(entryId))) {
				return breadC1;
			}
		}
		return null;

	}

}
