/*
 * Finds a position in MyAV.mediaList whose field at index 4 contains a given type. Forward, it
 * scans on from the current index; backward, it tests only the current one. The result is 0 both
 * for a match at the start and for no match.
 */
package com.ixveren.myav.browse;

import com.ixveren.myav.MyAV;

import java.util.List;

public class MediaIndexFinder {

    public int findMediaIndex(String type, boolean forward, int currentPlayIndex) {
        int y = 0;
        System.out.println("type="+type + " start="+currentPlayIndex);

        if (forward == true) {
            // At the end of a non-empty list the forward search wraps to the start and looks for
            // "audio", whatever type was asked for.
            if (currentPlayIndex == MyAV.mediaList.size() && currentPlayIndex > 0) {
              y = findMediaIndex("audio", true, 0);
              return y;
            } else {
                // E.g. types video, audio, audio, searched from index 0 for audio, return 1.
                for (int i = currentPlayIndex; i < MyAV.mediaList.size(); i++) {
                    List<String> mediaItem = MyAV.mediaList.get(i);
                    System.out.println("type="+mediaItem.get(4) + " i="+i);
                    if ((mediaItem.get(4) != null) && (mediaItem.get(4).contains(type))) {
                       y = i;
                       return y;
                    }
                }  
            }

        } else {
            if (currentPlayIndex > 0) {
	              y = currentPlayIndex;
	              if (y < 0) {
	            	  y = currentPlayIndex + 1;
	            	  return y;
	            	  
	              }

                  List<String> currentItem = MyAV.mediaList.get(y);
                  if (currentItem.get(0) != null) {
                	  System.out.println("type="+currentItem.get(4) + " i="+y);
	                  if ((currentItem.get(4) != null) && (currentItem.get(4).contains(type))) {
	                      return y;
	                  }
                  }               
            }
        }
        y=0;
        return y;
    }

}
