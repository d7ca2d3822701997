/*
 * Adds a labelled drop-down selector to a layout and opens its list as an overlay on the
 * activity's main RelativeLayout. setup builds a row with a title, a spacer and a bordered box
 * showing the selected item, and tapping the box runs openListener. openListener adds a
 * full-screen transparent catcher view with id 199998 and, above it, an item list with id 199999
 * placed near the box. Tapping the catcher removes both views, and tapping an item hands the view,
 * tagged from tags, to the caller's itemClickListener. When timeoutMillis is positive, a
 * background thread also removes both views once the deadline passes or AppState.pinStatus becomes
 * 1, unless the catcher is already gone.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class DropDownMenu {
    Activity activity;
    Context context;
    LinearLayout container;
    ArrayList<String> items;
    ArrayList<String> tags;
    ArrayList<String> descriptions;
    ArrayList<String> extras;
    String title;
    View.OnClickListener itemClickListener;
    TextView valueView;
    /**
     * Index into items whose text appears in the value box and whose entry in the open list gets
     * the highlighted style.
     */
    int selectedIndex;
    /**
     * Zero or less means the open list never closes on its own.
     */
    int timeoutMillis;
    /**
     * Vertical shift, in pixels, applied to the open list; recomputed from the container height on
     * each open and otherwise kept from the last open (initially 0).
     */
    int offsetY;
    /**
     * While true, the next click on the catcher is swallowed and the flag is cleared instead of
     * closing the list.
     */
    boolean touchInsideMenu = false;

    /**
     * selectedIndex must be a valid index into items, and tags and descriptions must be at least
     * as long as items, since each is read with the same index.
     */
    public void setup(Activity activity, Context context, LinearLayout parentLayout, String title, ArrayList<String> items, ArrayList<String> extras, ArrayList<String> tags, ArrayList<String> descriptions, int selectedIndex, View.OnClickListener itemClickListener, int timeoutMillis) {

        // Get the Popup Dialog ready.....
        this.activity = activity;
        this.context = context;

        this.selectedIndex = selectedIndex;
        this.items = items;
        this.tags = tags;
        this.descriptions = descriptions;
        this.title = title;
        this.itemClickListener = itemClickListener;
        this.timeoutMillis = timeoutMillis;
        this.extras = extras;

        // The container lays out the title, the spacer and the value box left to right, and is the
        // only view added to parentLayout.
        this.container = new LinearLayout(this.context);
        int pad = (int) (MyAV.screenHeight * .005);
        this.container.setPadding(pad, pad, pad, pad);
        this.container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout labelContainer = new LinearLayout(this.context);

        TextView titleView = new TextView(this.context);
        titleView.setText(this.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * .028));
        titleView.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        titleView.setTextColor(Color.WHITE);
        labelContainer.addView(titleView);
        labelContainer.setGravity(Gravity.CENTER);

        this.container.addView(labelContainer);

        LinearLayout spacer = new LinearLayout(this.context);
        LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams((int) (MyAV.screenHeight * .01), (int) (MyAV.screenHeight * .01));
        spacer.setLayoutParams(spacerLayoutParams);
        this.container.addView(spacer);

        LinearLayout menuContainer = new LinearLayout(this.context);
        GradientDrawable menuContainerShape = new GradientDrawable();
        int cornerRadiusContainer = (int) (MyAV.screenHeight * .005);
        int borderWidthContainer = (int) (MyAV.screenHeight * .005);
        menuContainerShape.setCornerRadius(cornerRadiusContainer);
        menuContainerShape.setStroke(borderWidthContainer, Color.WHITE);
        menuContainerShape.setColor(Color.BLACK);
        menuContainer.setBackground(menuContainerShape);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuContainer.setLayoutParams(containerLayoutParams);

        this.valueView = new TextView(this.context);
        this.valueView.setText(this.title);
        this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * .028));
        this.valueView.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        this.valueView.setTextColor(Color.WHITE);
        // The selected item is padded with a space on each side; this replaces the title text set
        // two lines above.
        this.valueView.setText(" " + this.items.get(this.selectedIndex) + " ");
        this.valueView.setPadding(pad, pad, pad, pad);
        menuContainer.addView(this.valueView);
        // Only the bordered value box opens the list; the title label has no listener.
        menuContainer.setOnClickListener(this.openListener);

        menuContainer.setGravity(Gravity.CENTER);
        this.container.addView(menuContainer);

        parentLayout.addView(this.container);

    }

    public View.OnClickListener openListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The watchdog runs on its own thread, so it sleeps in 100 ms steps without blocking
            // the UI.
            if (timeoutMillis > 0) {

                Thread timer = new Thread() {
                    public void run() {
                        // Absolute deadline in epoch milliseconds, for example a 5000 ms timeout
                        // started at time T ends at T + 5000.
                        long timeMillis = timeoutMillis + new Date().getTime();

                        final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main);

                        Boolean menuClosed = false;
                        final AtomicBoolean catcherGone = new AtomicBoolean(false);
                        // The loop ends early when the catcher is found gone (closed by the user)
                        // or when pinStatus becomes 1. Only the catcher case sets menuClosed, so a
                        // pinStatus of 1 also leads to the views being removed below.
                        while (!menuClosed && (AppState.pinStatus != 1) && (timeMillis > new Date().getTime())) {

                            try {
                                Thread.sleep(100); // wait 100 milli seconds.....
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (layout != null) {
                                // View lookups must run on the UI thread, so the check is posted
                                // there. catcherGone is read right after posting, so a close may
                                // be noticed one 100 ms step later.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (layout.findViewById(199998) == null) {
                                            catcherGone.set(true);
                                        }
                                    }
                                });
                                if (catcherGone.get()) {
                                    menuClosed = true;
                                }
                            }
                        }
                        // Reached on timeout or pinStatus 1; both overlay views are removed
                        // together, and only if the catcher still exists.
                        if (!menuClosed) {
                            // Close the menu, has timed out....
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main);
                                    if (layout != null && layout.findViewById(199998) != null) {
                                        layout.removeView(activity.findViewById(199998));
                                        layout.removeView(activity.findViewById(199999));
                                    }
                                }
                            });
                        }
                    }
                };

                timer.start();


            }

            int border = (int) (MyAV.screenHeight * .005);

            if (container != null) {

                // Shifts the list up by three quarters of the selector row, for example a row 80
                // px tall gives offsetY 60.
                offsetY = (int) ((container.getHeight()) * .75);
            }

            int valueX = 0;
            int valueY = 0;
            int[] locValue = new int[2];
            v.getLocationOnScreen(locValue);


            valueX = locValue[0];
            valueY = locValue[1] - offsetY;

            RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main);
            if (layout != null) {
                LinearLayout ms = new LinearLayout(context);
                // The catcher covers the whole screen with a transparent view, so any tap outside
                // the list lands on it; its id is what the watchdog and the removal code look for.
                ms.setId(199998);
                ms.setBackgroundColor(Color.TRANSPARENT);
                ms.setLayoutParams(new LinearLayout.LayoutParams(MyAV.screenWidth, MyAV.screenHeight));
                System.out.println("DROPDOWN==isTouchInsideMenu==147" + touchInsideMenu);

                ms.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        System.out.println("DROPDOWN==isTouchInsideMenu==151" + touchInsideMenu);

                        // Here one click is ignored and the flag is reset, so the list stays open.
                        if (touchInsideMenu) {
                            touchInsideMenu = false;
                            return;
                        }

                        LinearLayout menu = (LinearLayout) activity.findViewById(199999);
                        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main);
                        if (menu != null) {

                            if (layout != null) {
                                layout.removeView(menu);
                                layout.removeView(v);
                            }
                        }

                    }
                });
                // The catcher is added before the list, so the list is drawn above it and taps on
                // items reach the items rather than the catcher.
                layout.addView(ms);

                LinearLayout verticalMenuItems = new LinearLayout(context);
                TextView headerView = new TextView(context);
                headerView.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                headerView.setTextColor(Color.BLACK);
                headerView.setText(title);
                headerView.setGravity(Gravity.CENTER);

                verticalMenuItems.addView(headerView);

                verticalMenuItems.setId(199999);

                GradientDrawable shape = new GradientDrawable();
                int cornerRadius = (int) (MyAV.screenHeight * .005);
                int borderWidth = (int) (MyAV.screenHeight * .005);
                shape.setCornerRadius(cornerRadius);


                shape.setColor(Color.LTGRAY);

                verticalMenuItems.setPadding(border, border, border, border);


                verticalMenuItems.setOrientation(LinearLayout.VERTICAL);

                verticalMenuItems.setBackground(shape);
                LinearLayout llm;

                int shapeCornerRadius = (int) (cornerRadius);
                int shapeCornerStrokeWidth = (int) (borderWidth);

                GradientDrawable unselectedShape = new GradientDrawable();
                unselectedShape.setCornerRadius(shapeCornerRadius);
                unselectedShape.setStroke(shapeCornerStrokeWidth, Color.WHITE);
                unselectedShape.setColor(Color.BLACK);

                GradientDrawable selectedShape = new GradientDrawable();
                selectedShape.setCornerRadius(shapeCornerRadius);
                selectedShape.setStroke(shapeCornerStrokeWidth, Color.DKGRAY);
                selectedShape.setColor(Color.LTGRAY);

                int longestText = 0;
                int subMenuTextWidth = 0;


                // Length is counted over every entry, "SKIP" markers included.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).length() > longestText) {

                        longestText = items.get(i).length();
                    }
                }
                // Item width is a fixed share of screen height per character, for example 1080 px
                // high and a 10-character longest item give 302 px.
                subMenuTextWidth = (int) (MyAV.screenHeight * .028 * longestText);


                for (int i = 0; i < items.size(); i++) {
                    String currentItem = items.get(i);

                    // "SKIP" entries are left out of the list, but the loop index still advances,
                    // so selectedIndex, tags and descriptions keep matching positions in the full
                    // items list.
                    if (!currentItem.equals("SKIP")) {
                        llm = new LinearLayout(context);
                        llm.setPadding(border, border, border, border);

                        llm.setOrientation(LinearLayout.HORIZONTAL);


                        LinearLayout subItem1 = new LinearLayout(context);

                        // The selected entry gets a light grey fill with a dark grey border; the
                        // others are black with a white border.
                        if (selectedIndex == i) {

                            subItem1.setBackground(selectedShape);

                        } else {
                            subItem1.setBackground(unselectedShape);
                        }

                        subItem1.setPadding(border, border, border, border);
                        LinearLayout.LayoutParams subItem1Params = new LinearLayout.LayoutParams(subMenuTextWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                        subItem1.setLayoutParams(subItem1Params);


                        TextView tv = new TextView(context);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * .038));
                        tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                        tv.setTextColor(Color.WHITE);
                        tv.setText(currentItem);
                        subItem1.addView(tv);

                        // The caller's listener tells items apart by this tag. Closing the list
                        // after a pick is up to that listener, since nothing here removes the
                        // views on an item click.
                        subItem1.setTag(tags.get(i));
                        subItem1.setContentDescription(descriptions.get(i));

                        subItem1.setOnClickListener(itemClickListener);
                        subItem1.setGravity(Gravity.CENTER);
                        llm.addView(subItem1);

                        verticalMenuItems.addView(llm);


                    }
                }
                // Adds 2% of screen height for padding, for example 302 + 21 = 323 px wide on a
                // 1080 px screen.
                int subMenuWidth = subMenuTextWidth + ((int) (MyAV.screenHeight * .02)); // Add little for small text

                System.out.println("DROPDOWN==longestText-settingName.length())=" + (longestText + 2 - title.length()));

                headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * .028));
                verticalMenuItems.setGravity(Gravity.CENTER);
                headerView.setText("" + title);
                verticalMenuItems.setLayoutParams(new LinearLayout.LayoutParams(subMenuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                int y = valueY;
                // A box near the top could push the list above the screen, so y is clamped at 0;
                // for example a box at y 40 with offsetY 60 gives -20, which becomes 0.
                if (y < 0) {
                    y = 0;
                }


                verticalMenuItems.setX((int) valueX);
                verticalMenuItems.setY((int) y);

                // Added last, so the list sits on top of every other child of the main layout,
                // including the catcher.
                layout.addView(verticalMenuItems);


            }

        }
    };

}
