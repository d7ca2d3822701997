/*
 * Builds a vertical channel rocker for one device: a table tagged "level" whose three rows hold a
 * "+" button sending CHANNELUP, a white "Ch" label, and a "-" button sending CHANNELDOWN. The
 * table goes into the pager adapter when one is given, otherwise straight into the remote layout.
 */
package com.ixveren.myav.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

public class ChannelControlBuilder {

    public void buildChannelControl(Activity activity, Context context, LinearLayout remote, int dn, String styleSuffix, ViewPagerAdapter viewPagerAdapter, int deviceNumber, int iconSize) {
        TableLayout l = new TableLayout(context);
        l.setTag("level");

        // Width multiplier for both buttons is 2.5 below density 1.0 and 1 otherwise; with
        // screenWidth 720 the width argument is 57.6 normally and 144 at low density.
        float btnScaleX = 1;
        if (MyAV.density2 < 1.0) {
            btnScaleX = 2.5f;
        }

        TableRow tr = new TableRow(context);
        tr.setGravity(Gravity.CENTER);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_vol" + styleSuffix, "TEXT:+", "CHANNELUP", 0.23, btnScaleX * (MyAV.screenWidth * 0.08), 0.5, 0, deviceNumber, iconSize);
        l.addView(tr);

        tr = new TableRow(context);
        tr.setGravity(Gravity.CENTER);
        TextView s = new TextView(context);
        s.setText("Ch");

        s.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        s.setTextColor(Color.WHITE);
        s.setGravity(Gravity.CENTER);
        // Label size is a pixel fraction of screen height: at 1280 px it is (int)48.64 = 48 px on
        // dense screens and 35 px otherwise.
        if (MyAV.density2 > 1.0) {
            s.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.038));
        } else {
            s.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.028));
        }

        tr.addView(s);
        l.addView(tr);

        tr = new TableRow(context);
        tr.setGravity(Gravity.CENTER);
        new ButtonLayoutBuilder().buildButton(activity, context, 180, dn, tr, "btn_vol" + styleSuffix, "TEXT:-", "CHANNELDOWN", 0.23, btnScaleX * (MyAV.screenWidth * 0.08), 0.5, 0, deviceNumber, iconSize);
        l.addView(tr);

        if (viewPagerAdapter != null) {
            viewPagerAdapter.addView(l);
        } else {
            remote.addView(l);
        }
    }
}
