/*
 * Builds the navigation pad as a three-row table tagged "nav": a top row of three rectangle keys,
 * a square box holding four cursor arrows around an OK key, and a bottom row of three more
 * rectangle keys. Each command is the textColor string followed by a fixed suffix (92 to 97,
 * CURSORUP and so on), and each rectangle key shows that same string as its text. The table goes
 * to the pager adapter when present, else to the remote layout, and the box's side length is
 * returned to the caller.
 */
package com.ixveren.myav.remote;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

public class NavigationPadBuilder {

    public int buildNavPad(Activity activity, Context context, LinearLayout remote, int dn, String textColor, String styleSuffix, ViewPagerAdapter viewPagerAdapter, int deviceNumber, int iconSize) {

        TableLayout tl = new TableLayout(context);
        tl.setTag("nav");

        TableRow tr;

        // Outer rectangle keys use 0.11 of screen height (0.10 below density 1.0), with 1.2 times
        // that as the height argument; the middle keys of the top and bottom rows use a fixed 0.09
        // with a factor of 1.5.
        double btnWidth = 0.11;
        if (MyAV.density2 < 1.0) {
            btnWidth = 0.10;
        }

        double btnHeight = MyAV.screenHeight * btnWidth;

        tr = new TableRow(context);
        tr.setGravity(Gravity.CENTER | Gravity.TOP);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_rectangle" + styleSuffix, "TEXT:" + textColor + "92", textColor + "92", btnWidth, btnHeight * 1.2, 0.5, 0, deviceNumber, iconSize);

        tr.setGravity(Gravity.CENTER | Gravity.TOP);

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_rectangle" + styleSuffix, "TEXT:" + textColor + "93", textColor + "93", 0.09, MyAV.screenHeight*0.09 * 1.5, 0.5, 0, deviceNumber, iconSize);
        tr.setGravity(Gravity.CENTER | Gravity.TOP);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_rectangle" + styleSuffix, "TEXT:" + textColor + "94", textColor + "94", btnWidth, btnHeight * 1.2, 0.5, 0, deviceNumber, iconSize);

        tr.setGravity(Gravity.CENTER | Gravity.TOP);

        tl.addView(tr);

        tr = new TableRow(context);

        // Cursor keys placed around the OK button
        RelativeLayout b = new RelativeLayout(context);

        // Arrow and OK positions are fractions of parentWidth, while the box itself is childWidth
        // wide. At screenHeight 1000 these are 330 and 310, which puts the up and down arrows at x
        // 56, the left and right arrows at y 56, the right arrow at x 227, the down arrow at y
        // 227, and OK at (94, 94).
        int parentWidth = (int) (MyAV.screenHeight*0.33);
        int childWidth = (int) (MyAV.screenHeight*0.31);

        LinearLayout g = new LinearLayout(context);

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, g, "btn_arrow" + styleSuffix, null, textColor + "CURSORUP", 0.085, MyAV.screenHeight*0.085 * 2.36, 0.90, 0, deviceNumber, iconSize);

        g.setX((int) (parentWidth*0.17));
        g.setY(0);
        b.addView(g);

        g = new LinearLayout(context);

        new ButtonLayoutBuilder().buildButton(activity, context, 180, dn, g, "btn_arrow_90" + styleSuffix, null, textColor + "CURSORLEFT", 0.2,MyAV.screenHeight* 0.2 * 0.42, 0.90, 0, deviceNumber, iconSize);

        g.setX(1);
        g.setY((int) (parentWidth*0.17));
        b.addView(g);

        g = new LinearLayout(context);

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, g, "btn_arrow_90" + styleSuffix, null, textColor + "CURSORRIGHT", 0.2, MyAV.screenHeight*0.2 * 0.42, 0.9, 0, deviceNumber, iconSize);

        g.setX((int) (parentWidth*0.69));
        g.setY((int) (parentWidth*0.17));
        b.addView(g);

        g = new LinearLayout(context);

        new ButtonLayoutBuilder().buildButton(activity, context, 180, dn, g, "btn_arrow" + styleSuffix, null, textColor + "CURSORDOWN", 0.085,MyAV.screenHeight* 0.085 * 2.36, 0.90, 0, deviceNumber, iconSize);
        g.setX((int) (parentWidth*0.17));
        g.setY((int) (parentWidth*0.69));
        b.addView(g);

        g = new LinearLayout(context);

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, g, "btn_circle" + styleSuffix, "TEXT:OK", textColor + "CURSORENTER", 0.125, MyAV.screenHeight*0.125, 0.90, 0, deviceNumber, iconSize);
        g.setX((int) (parentWidth*0.285));
        g.setY((int) (parentWidth*0.286));
        b.addView(g);

        b.setLayoutParams(new TableRow.LayoutParams(childWidth, childWidth));

        tr.setGravity(Gravity.CENTER);

        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        // A span of 3 lets the cursor box sit centred across the three columns formed by the top
        // and bottom rows.
        lp.span = 3; // Span 3 columns

        LinearLayout lv = new LinearLayout(context);
        lv.setLayoutParams(lp);
        lv.setGravity(Gravity.CENTER);
        lv.addView(b);
        tr.addView(lv);
        tl.addView(tr);

        tr = new TableRow(context);
        tr.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tr.setBaselineAligned(false);

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_rectangle" + styleSuffix, "TEXT:" + textColor + "95", textColor + "95", btnWidth, btnHeight * 1.2, 0.5, 0, deviceNumber, iconSize);

        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_rectangle" + styleSuffix, "TEXT:" + textColor + "96", textColor + "96", 0.09, MyAV.screenHeight*0.09 * 1.5, 0.5, 0, deviceNumber, iconSize);
        tr.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, tr, "btn_rectangle" + styleSuffix, "TEXT:" + textColor + "97", textColor + "97", btnWidth, btnHeight * 1.2, 0.5, 0, deviceNumber, iconSize);

        tr.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tl.addView(tr);

        tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        if (viewPagerAdapter != null) {
            viewPagerAdapter.addView(tl);
        } else {
            remote.addView(tl);
        }

        // Callers get the box side in pixels, for example 310 on a 1000 px tall screen.
        return childWidth;
    }
}
