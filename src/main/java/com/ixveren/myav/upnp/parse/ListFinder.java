/*
 * Returns a new list holding the rows of the first cached browse result matching contentId, or
 * null.
 */
package com.ixveren.myav.upnp.parse;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class ListFinder {


	public ArrayList<List<String>> findRow(String contentId) {
		
		ArrayList<List<String>> row1 = new ArrayList<List<String>>();

				int i = 0;
				for (ArrayList<List<String>> row: MyAV.browseCache) {
					// This compares the bracketed list form, for example "[42]", so contentId must
					// be passed in that form.
					if (row.get(0).subList(0, 1) != null && row.get(0).subList(0, 1).toString().equals(contentId)) {	//our result!						
						row1.addAll(MyAV.browseCache.get(i));
						return row1;
					}
					i++;				
				}


		return null;
		
	}
}
