/*
 * Links device prodNum to the input row whose slot equals the device's stream number, and copies
 * the device's type, index and label into that row and its tile.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;

public class InputLabelUpdater {
    public int updateInputLabel(final Activity activity, Context c, int prodNum) {
        InputRepository inputRepository = new InputRepository();
        int slot=-1;

        String streamNum = MyAV.deviceTable[prodNum][42];
        // Skipped when activeZone is 999 or column 42 is null, which leaves the result at -1; a
        // non-numeric column 42 throws NumberFormatException.
        if(MyAV.activeZone!=999 && streamNum!=null){
            int s = Integer.parseInt(streamNum);
            slot = inputRepository.indexOfSlot(s);
        }

        if( slot>=0 ){
            // These two writes happen before any view check, so they stay even when a return below
            // skips the label.
            inputRepository.setInputType(slot, MyAV.deviceTable[prodNum][2]);
            inputRepository.setProductNum(slot, prodNum);

            String label;
            if(MyAV.deviceTable[prodNum][47]!=null) label = MyAV.deviceTable[prodNum][47].replace("!", "");
            else label = MyAV.deviceTable[prodNum][1].replace("!", "");
            // IR devices use column 6 as the label; if that is null, the next line returns without
            // writing modelNames.
            if(MyAV.deviceTable[prodNum][3]!=null && MyAV.deviceTable[prodNum][3].equals("IR") ) label = MyAV.deviceTable[prodNum][6];
            final String b=label;
            int id = inputRepository.getLayoutId( slot );
            if (label==null)return slot;
            if (id<=0)return slot;
            final RelativeLayout live_layout = (RelativeLayout) activity.findViewById( id );
            if (live_layout==null)return slot;
            // The label TextView is child 0 of the LinearLayout at child 2 of the tile, the same
            // layout InputAssigner reads.
            final LinearLayout txt = (LinearLayout)live_layout.getChildAt(2);
            if (txt==null)return slot;
            final TextView tv = (TextView) txt.getChildAt(0);
            if (tv==null)return slot;

            inputRepository.setModelName(slot, label);
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    tv.setText(b);
                }
            });

        }
        return slot;
    }
}
