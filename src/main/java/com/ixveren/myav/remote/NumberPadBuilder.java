/*
 * Builds a phone-style keypad of twelve round keys in four rows of three, labelled 1 to 9 and then
 * 90, 0 and 91, each sending the textColor string followed by its label. The grid is wrapped in a
 * centred LinearLayout tagged "num" with 7 px side padding. That wrapper goes to the pager adapter
 * when one is given, otherwise to the remote layout.
 */
package com.ixveren.myav.remote;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

public class NumberPadBuilder {

    public void buildNumPad(Activity activity, Context context, LinearLayout remote, String textColor, int dn, String styleSuffix, ViewPagerAdapter viewPagerAdapter, int deviceNumber, int iconSize) {


        LinearLayout ll = new LinearLayout(context);
        ll.setTag("num");

        TableLayout tl = new TableLayout(context);
        TableRow tr = new TableRow(context);

        // Every key shares one circle background and one size; only the label and the command
        // differ.
        String bg = "btn_circle" + styleSuffix;

        // Only the first row gets this gravity; the later rows keep the TableRow default.
        tr.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);


        // Key size is 0.13 of screen height, so on a 1000 px screen each key gets a height of 130.
        double btnScale = 0.13;

        double btnHeight = MyAV.screenHeight * btnScale;

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:1", textColor + "1", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:2", textColor + "2", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:3", textColor + "3", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        tl.addView(tr);

        tr = new TableRow(context);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:4", textColor + "4", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:5", textColor + "5", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:6", textColor + "6", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        tl.addView(tr);

        tr = new TableRow(context);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:7", textColor + "7", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:8", textColor + "8", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:9", textColor + "9", btnScale, btnHeight, 0.5, 0, deviceNumber, iconSize);
        tl.addView(tr);

        tr = new TableRow(context);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:90", textColor + "90", btnScale, btnHeight * 1.0, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:0", textColor + "0", btnScale, btnHeight * 1.0, 0.5, 0, deviceNumber, iconSize);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, bg, "TEXT:91", textColor + "91", btnScale, btnHeight * 1.0, 0.5, 0, deviceNumber, iconSize);
        tl.addView(tr);

        tr = new TableRow(context);

        // WRAP_CONTENT keeps the table at the size of its keys, leaving the wrapper's centre
        // gravity room to centre it.
        tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        ll.addView(tl);

        ll.setPadding(7, 0, 7, 0);
        ll.setGravity(Gravity.CENTER);
        if (viewPagerAdapter != null) {
            viewPagerAdapter.addView(ll);
        } else {
            remote.addView(ll);
        }

    }

}
