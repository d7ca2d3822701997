/*
 * Shows a pop-up colour menu on top of an activity and handles the taps made inside it.
 * showColourMenu builds a column holding an instruction line, a round "X" button and a
 * ColourPicker2 swatch, then shows it in a PopupWindow centred on the activity's R.id.main view.
 * The buttons made by addColourButton send taps to clickListener, which acts on each view's tag,
 * and to touchListener, which only dims the button while it is pressed. showColourMenu sets the
 * shared context and activity fields before it builds any button, because addColourButton and both
 * listeners read those fields.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav_harman_trial.R;

import java.util.List;

public class ColourMenuActivity extends Activity {
    Context context;
    /**
     * Row of MyAV.deviceTable that the colour-change branch of clickListener writes to and reads
     * the device short name from; starts at 999.
     */
    int buttonIndex = 999;
    public Activity activity;
    /**
     * The PopUp Menu
     */
    public PopupWindow popupWindow;

    /**
     * Builds and shows the menu at once, with no separate init step; defaultcolour and colourList
     * are passed straight to the picker view.
     */
    public void showColourMenu(Activity activity, int buttonIndexIn, final Context c, int defaultcolour, List<Integer> colourList) {

        context = c;
        this.activity = activity;
        System.out.println("color===button menu");

        int screenHeight = MyAV.screenHeight;
        int screenWidth = MyAV.screenWidth;
        int pwidth = 0;
        int pheight = 0;
        double density2 = MyAV.density2;
        int densitylevel = 0;
        int fontlevel = 0;

        // Buckets the screen density, for example 1.0 gives -1, 1.5 gives 0 and 2.0 gives 1;
        // fontlevel splits at 1.0 the same way.
        densitylevel = density2 < 1.5 ? -1 : (density2 == 1.5 ? 0 : 1);
        fontlevel = density2 < 1.0 ? -1 : (density2 == 1.0 ? 0 : 1);

        // Each open adds one level of menu depth; the AVHOME branch of clickListener sets it back
        // to 0.
        MyAV.menuDepth++;

        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
        layout.setBackgroundColor(0xFFDEDCDC);

        ColourPicker2.ColourPickerView MSwatch;

        int pickoffset = 0;
        // The picker is a square half the screen height, for example 540 x 540 px on a 1080 px
        // high screen.
        int pickw = (int) (0.5 * screenHeight) - pickoffset;
        int pickh = (int) (0.5 * screenHeight) - pickoffset;


        MSwatch = new ColourPicker2.ColourPickerView(activity, c, pickoffset, pickoffset, pickw, pickh, defaultcolour, colourList);


        LinearLayout lc = layout;
        lc.setId((int) 99 + 49952);
        lc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lc.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout colourMenuLayout = new LinearLayout(c);
        colourMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        colourMenuLayout.setOrientation(LinearLayout.VERTICAL);

        lc.setOrientation(LinearLayout.VERTICAL);


        // Sizes come from screen height: at 1080 px and density 2.0 this gives a 86 px button
        // cell, font size 5 and an inner size of 38 (86 * .45 = 38.7, truncated).
        int buttonTableSize = (density2 < 1.0 ? (int) (.060 * screenHeight) : (int) (.080 * screenHeight));
        int buttonFontSize = (int) (0.005 * screenHeight);
        int innerTableSize = (int) (buttonTableSize * .45);


        LinearLayout menuBar = new LinearLayout(c);
        menuBar.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout leftMenu = new LinearLayout(c);
        LinearLayout centreMenu = new LinearLayout(c);
        LinearLayout rightMenu = new LinearLayout(c);


        centreMenu.setOrientation(LinearLayout.VERTICAL);
        menuBar.addView(centreMenu);

        LinearLayout col1 = new LinearLayout(c);

        TextView colourAvailableInfo = new TextView(c);
        String colourInfoText = "Please choose a new button colour for this device";
        colourAvailableInfo.setText(colourInfoText);
        colourAvailableInfo.setTextColor(Color.BLACK);
        colourAvailableInfo.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        colourAvailableInfo.setGravity(Gravity.CENTER_HORIZONTAL);

        if (density2 < 1.0) {
            colourAvailableInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (.019 * screenHeight));
        } else {
            colourAvailableInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (.029 * screenHeight));
        }

        col1.setGravity(Gravity.CENTER_HORIZONTAL);
        col1.addView(colourAvailableInfo);

        centreMenu.addView(col1);

        rightMenu.setOrientation(LinearLayout.VERTICAL);

        // The close button carries the tag AVHOME, so tapping it goes through the AVHOME branch of
        // clickListener, which dismisses the popup and recreates the activity. It has no image,
        // and its content description is "999".
        addColourButton(clickListener, rightMenu, buttonTableSize, null, "X", "AVHOME", Integer.toString(999), Color.WHITE, 0xFFB4ACAC, Color.BLACK, 0xFF, innerTableSize, buttonFontSize, "", .55);
        rightMenu.setGravity(Gravity.RIGHT);
        menuBar.addView(rightMenu);

        colourMenuLayout.addView(menuBar);

        colourMenuLayout.addView(MSwatch);

        layout.addView(colourMenuLayout);


        popupWindow = new PopupWindow(activity);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Low-density screens get a wider, shorter popup; for example 1920 x 1080 at density 2.0
        // gives 1344 x 864 px.
        if (density2 < 1.0) {

            pwidth = (int) (screenWidth * 0.9);
            pheight = (int) (screenHeight * 0.70);
            popupWindow.setWidth((int) pwidth);
            popupWindow.setHeight((int) pheight);

        } else {

            pwidth = (int) (screenWidth * 0.7);

            pheight = (int) (screenHeight * 0.80);
            popupWindow.setHeight((int) pheight);
            popupWindow.setWidth((int) pwidth);
        }

        popupWindow.setContentView(layout);
        layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The activity's layout must contain R.id.main; it is the anchor the popup is centred on.
        View target = activity.findViewById(R.id.main);
        popupWindow.showAtLocation(target, Gravity.CENTER, 0, 0);

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Each tag is tested by its own if statement, so one click runs the branch whose tag
            // matches exactly; untagged views are ignored.
            String tag = (String) v.getTag();

            if (tag != null) {


                if (tag.equals("CBUTTONCOLOURHANGE")) {

                    /* Set Colour Now */
                    MyAV.deviceTable[buttonIndex][48] = AppState.deviceAddress;

                    String deviceShortName = MyAV.deviceTable[buttonIndex][1];
                    String deviceStr = AppState.deviceAddress;

                    // BUTCOL holds entries joined by "----", each made of a device address, "%@"
                    // and a device short name, for example "A%@TV----B%@AMP".
                    SharedPreferences st = context.getSharedPreferences("UserInfo", 0);
                    String button_color = st.getString("BUTCOL", "");
                    String newStr = null;

                    // A missing or short stored value (3 characters or fewer) is replaced by a
                    // single new entry.
                    if ((button_color != null) && (button_color.length() > 3)) {

                        if (button_color != null && button_color.contains(deviceShortName)) {

                            // The "- 2" steps back over "%@" to where the address ends. For
                            // example, in "A%@TV----B%@AMP" with the name AMP, indexOf gives 12
                            // and i becomes 10; the last "----" is at 5, so startIndex is 9 and
                            // the old entry is "B%@AMP".
                            int i = button_color.indexOf(deviceShortName) - 2;
                            int startIndex = button_color.lastIndexOf("----", i - 1) + 4; // last "----" before the device short name, skipping its 4 characters
                            // When no "----" comes before the name, lastIndexOf returns -1 and
                            // startIndex becomes 3, so the entry is taken to start at 0. For TV in
                            // the example, this gives "A%@TV".
                            if (startIndex <= 4) {

                                startIndex = 0;

                            }

                            String oldStr = button_color.substring(startIndex, i) + "%@" + deviceShortName;

                            // String.replace swaps every occurrence of the old entry, not only the
                            // one found.
                            newStr = button_color.replace(oldStr, deviceStr + "%@" + deviceShortName);

                        } else {

                            // A device that has no entry yet is appended after a new "----"
                            // separator.
                            newStr = button_color + "----" + deviceStr + "%@" + deviceShortName;
                        }

                    } else {

                        newStr = deviceStr + "%@" + deviceShortName;
                    }
                    SharedPreferences.Editor editor = st.edit();

                    editor.putString("BUTCOL", newStr);
                    // commit writes synchronously before the handler goes on.
                    editor.commit();

                }

                // Resets the menu depth, marks the activity ready, dismisses the popup if it is
                // still open and then rebuilds the activity with recreate.
                if (tag.equals("AVHOME")) {
                    MyAV.menuDepth = 0;
                    MyAV.activityReady = true;
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    activity.recreate();
                }

                if (tag.equals("MENUBACK")) {
                    // A full down-then-up pair is dispatched, because the activity's default back
                    // handling acts on the up event that follows a down.
                    KeyEvent myDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    activity.dispatchKeyEvent(myDown);
                    KeyEvent myUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    activity.dispatchKeyEvent(myUp);
                }
            }

        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // Feedback only: the view drops to half opacity on down and returns to full on up or
            // cancel.
            if ((String) v.getTag() != null) {

                int action = event.getAction();


                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;


                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);

                        break;

                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still delivers onClick to clickListener.
                return false;

            }
            return false;

        }
    };

    public void addColourButton(View.OnClickListener cl, LinearLayout mainTableLayout, int buttonTableSize, String imageName, String imageCaption, String itemTag, String itemDesc, int buttonRingColour, int buttonColour, int textColor, int buttonAlpha, int innerTableSize, int buttonFontSize, String imageCaption2, double scaleImage) {
        Bitmap bitmap = null;

        // With an image name, the bitmap is fetched through MyAV's cache from baseUrl +
        // "images/<name>.png"; with null, the circle shows only its captions.
        if (imageName != null) {

            String bitmapKey = imageName;
            String path = MyAV.baseUrl+"images/"+imageName+".png";
            bitmap = MyAV.getCachedBitmap(bitmapKey, path);

        }
        RelativeLayout rl = new RelativeLayout(context);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(buttonTableSize, buttonTableSize);
        rl.setLayoutParams(layoutParams);

        CircleLabelView bImageCap2;
        // The circle's radius is half the square cell, so it fills the buttonTableSize x
        // buttonTableSize cell.
        bImageCap2 = new CircleLabelView(context, buttonTableSize / 2, buttonAlpha, buttonColour, buttonRingColour, innerTableSize, buttonFontSize, imageCaption, textColor, MyAV.customTypeface, bitmap, imageCaption2, scaleImage);
        rl.addView(bImageCap2);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rl.setTag(itemTag);
        rl.setContentDescription(itemDesc);
        TableRow.LayoutParams trp = new TableRow.LayoutParams(buttonTableSize, buttonTableSize);
        rl.setLayoutParams(trp);

        // Without a listener the button is left inert and is drawn at 200/255 opacity to look
        // disabled.
        if (cl != null) {
            rl.setOnClickListener(cl);
            rl.setOnTouchListener(touchListener);

        } else {
            rl.setAlpha(200 / 255f);
        }


        rl.setGravity(Gravity.CENTER_HORIZONTAL);

        mainTableLayout.addView(rl);


    }

}
