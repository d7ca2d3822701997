/*
 * Builds a full-screen settings overlay for a single device row of the shared MyAV tables and
 * attaches it to the activity's main layout. A vertical column (llall) inside a ScrollView is
 * filled from top to bottom: first a header, then option rows chosen by device type (column 2),
 * control mode (column 17) and capability flags (column 33), then buttons. The current choices in
 * columns 26, 28, 29, 39 and 43 decide which radio buttons start checked. Each radio button and
 * rounded button made here gets a tag naming its action, the row index as its content description
 * and a ButtonActionHandler click listener, so applying a choice happens in that handler. Most
 * sizes are fractions of MyAV.screenHeight and screenWidth, adjusted by screenRatio, and a touch
 * that reaches the full-screen backing layout removes the overlay.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.billing.BuyButtonFactory;
import com.ixveren.myav.billing.LicenseKeyProvider;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;
import com.ixveren.myav.ui2.ProfileDialogLauncher;
import com.ixveren.myav.ui2.RemoteBitmapLoader;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav.ui3.BackgroundImageSetter;
import com.ixveren.myav_harman_trial.R;

import java.util.List;
import java.util.Locale;

public class DeviceSettingsDialog {
    /**
     * Builds the settings overlay for row `in` of MyAV.deviceTable and attaches it to the R.id.main
     * layout. `in` must be a valid row index. Most columns may be null and are checked first, but
     * column 17 is read with equals() inside the DLNA/NET branch after only its null test at
     * entry.
     */
    public void showDeviceSettings(final Activity activity, final Context mContext, final int in){
        // tvbox is the reference length for header text and spacing. It is the full screen height,
        // 80% of it when screenRatio is below 1.5, and 50% when below 1.0, the second test
        // overriding the first. Example: height 1080 at ratio 1.33 gives 864, so the title text
        // below is (int)(0.038 * 864) = 32 px.
        int tvbox = MyAV.screenHeight;
        if (MyAV.screenRatio < 1.5){
            tvbox = (int)(MyAV.screenHeight * 0.80);
        }
        if (MyAV.screenRatio < 1.0){
            tvbox = (int)(MyAV.screenHeight * 0.50);
        }
        // buttonWidthSpacer is the top and bottom padding of the channel, genre and language rows.
        // buttonWidthSpacerSmall is the right padding after each of their buttons on SDK versions
        // above 17. With tvbox 864 they come to 6 and 20 px.
        int buttonWidthSpacer = (int)(0.007 * tvbox);
        int buttonWidthSpacerSmall=(int)(0.024 * tvbox);

        // Box for each rounded command button (DLNA server, folder reset, advanced settings): a
        // quarter of the screen width by a tenth of its height, or half the width by 8% of the
        // height in portrait (ratio below 1.0). A 1920x1080 landscape screen gives 480x108.
        int boxwidthcommand=(int)(MyAV.screenWidth * 0.25);
        int boxheightcommand=(int)(MyAV.screenHeight * 0.10);
        if (MyAV.screenRatio < 1.0){
            boxwidthcommand=(int)(MyAV.screenWidth * 0.5);
            boxheightcommand=(int)(MyAV.screenHeight * 0.08);
        }

        // Sections are appended to llall in the order they appear on screen, so moving an addView
        // call moves its section. The ScrollView around it keeps its scrollbar visible instead of
        // fading it.
        ScrollView sv = new ScrollView(mContext);
        sv.setScrollbarFadingEnabled(false);
        LinearLayout llall = new LinearLayout(mContext);
        llall.setOrientation(LinearLayout.VERTICAL);

        // added title of device
        LinearLayout imageplusTV = new LinearLayout(mContext);
        // LinearLayout defaults to horizontal, so the optional remote image and the title column
        // sit side by side on this white strip.
        imageplusTV.setBackgroundColor(Color.WHITE);


        // The remote image slot exists only when column 24 contains "http". The slot gets id 69999
        // and a "blank" background, and is placed in the header before RemoteBitmapLoader is
        // called with the same id and the column 24 address.
        if ((MyAV.deviceTable[in][24]!= null) && (MyAV.deviceTable[in][24].contains("http"))){
            LinearLayout lltop = new LinearLayout(mContext);
            lltop.setId(69999);
            BackgroundImageSetter bgmanager = new BackgroundImageSetter();
            bgmanager.setBackgroundImage(activity, mContext,lltop, "blank", 0);
            imageplusTV.addView(lltop);
            new RemoteBitmapLoader().loadRemoteBitmap(activity, mContext,MyAV.deviceTable[in][24],69999);
        }

        LinearLayout titleDevice = new LinearLayout(mContext);

        titleDevice.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle=new TextView(mContext);
        // Title is column 17 followed by the localized "dialog_settings" text; string
        // concatenation prints a null column as "null".
        tvTitle.setText(MyAV.deviceTable[in][17]+" " + new DialogsLoader().lookupText("dialog_settings") + " ");
        tvTitle.setTypeface(MyAV.customTypeface, Typeface.NORMAL);

        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.038 * tvbox));
        titleDevice.addView(tvTitle);

        String model = "";

        LinearLayout titleTVdetails = new LinearLayout(mContext);

        titleTVdetails.setOrientation(LinearLayout.HORIZONTAL);
        ImageView deviceImage = new ImageView(mContext);
        // model is column 0 lower-cased with Locale.US, so the result does not depend on the
        // device locale, or stays empty when column 0 is null. It serves as both the cache key and
        // the file name under baseUrl + "images/".
        if (MyAV.deviceTable[in][0] != null){
            model =MyAV.deviceTable[in][0].toLowerCase(Locale.US);
        }
        // A null bitmap from getCachedBitmap switches the header below to its text-only form.
        Bitmap bitmap_tv = MyAV.getCachedBitmap(model, MyAV.baseUrl + "images/" + model + ".png");

        TextView deviceText = new TextView(mContext);
        deviceText.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        deviceText.setTextColor(Color.BLACK);
        // Column 47 replaces column 1 as the shown name only when both are set and column 1
        // contains '%' or '_'. E.g. column 1 "Living_Room" with column 47 "Living Room" shows
        // "Living Room"; with column 47 null the raw column 1 stays.
        String devicename = MyAV.deviceTable[in][1];
        if ((MyAV.deviceTable[in][1] != null) && (MyAV.deviceTable[in][47] != null) && (MyAV.deviceTable[in][1].contains("%") || MyAV.deviceTable[in][1].contains("_"))){
            devicename = MyAV.deviceTable[in][47];
        }
        // With a model image, the image sits left of the name, scaled to 3% of tvbox in height
        // while keeping its aspect ratio. A 200x100 bitmap with tvbox 864 becomes (int)(2.0 *
        // 25.92) = 51 by 25 px. Without an image, column 0 is written in front of the name
        // instead.
        if (bitmap_tv != null) {
            Drawable d = new BitmapDrawable(bitmap_tv);
            deviceImage.setBackgroundDrawable(d);
            deviceImage.setLayoutParams(new TableRow.LayoutParams ((int)((double)bitmap_tv.getWidth()/(double)bitmap_tv.getHeight()* (double)(0.03 * tvbox)), (int)((0.03 * tvbox))));
            titleTVdetails.addView(deviceImage);
            deviceText.setText(" "+ devicename);
        }else{
            deviceText.setText(MyAV.deviceTable[in][0]+" "+ devicename);

        }
        deviceText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        deviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.03 * tvbox));
        titleTVdetails.addView(deviceText);
        titleTVdetails.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleDevice.addView(titleTVdetails);

        TextView tvDetails=new TextView(mContext);

        tvDetails.setTextColor(Color.BLACK);
        // The IP, MAC and serial values come from columns 3, 31 and 50, and null values print as
        // "null". Debug mode, or a build name containing "test", adds columns 25 and 23 on two
        // further lines.
        String details0="IP = " +MyAV.deviceTable[in][3]+"   MAC ="+MyAV.deviceTable[in][31]+ " Serial="+MyAV.deviceTable[in][50];
        if (MyAV.debugMode || MyAV.buildName.contains("test")){
            details0=details0+"\n"+ MyAV.deviceTable[in][25]+"\n"+ MyAV.deviceTable[in][23];
        }

        tvDetails.setText(details0);
        tvDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.021 * tvbox));
        titleDevice.addView(tvDetails);

        titleDevice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        imageplusTV.addView(titleDevice);

        llall.addView(imageplusTV);

        // profiles================================================start
        if ((MyAV.deviceTable[in][17] != null) && (!MyAV.deviceTable[in][17].contains("-"))){
            // Profiles are offered when column 17 is set and has no '-', so modes such as "DLNA"
            // or "NET" get them while "AVR-NET" or "AVR-DLNA" do not. The launcher is handed llall
            // and runs before the zone row, so anything it appends lands above the zones.
            new ProfileDialogLauncher().showProfileDialog(activity, mContext, tvbox,llall,in);
        }//profiles end===========================================finished

        // zoneStart --------------------------------------------------------------------
        if ((MyAV.deviceTable[in][2] != null) && (MyAV.deviceTable[in][2].equals("AVR")) && (MyAV.deviceTable[in][12] != null)){
            // Column 12 is the zone count for AVR devices and must parse as an integer, or
            // parseInt throws NumberFormatException. A zone row is built only for counts above 1.
            int z = Integer.parseInt(MyAV.deviceTable[in][12]);
            RadioButton rb;
            if (z > 1){

                // The "Zone" label is a plain TextView inside the RadioGroup. The group tracks
                // only its RadioButton children, so the label takes no part in the checked state.
                RadioGroup radiogroup = new RadioGroup(mContext);
                radiogroup.setOrientation(LinearLayout.HORIZONTAL);

                TextView tvZone=new TextView(mContext);
                tvZone.setText("Zone ");
                tvZone.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tvZone.setTextColor(Color.WHITE);
                tvZone.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.033 * tvbox));
                radiogroup.addView(tvZone);

                rb = new RadioButton(mContext);
                // Buttons run from 1 to z inclusive and are tagged ZONE-n. Column 26, when set,
                // must also parse as an integer, and the button equal to it starts checked. E.g. z
                // = 3 and column 26 "2" gives buttons 1, 2 and 3 with 2 checked.
                for (int zonex = 1; zonex < (z+1); zonex++){
                    rb = new RadioButton(mContext);
                    rb.setText(""+zonex);
                    rb.setTag("ZONE-"+zonex);
                    rb.setContentDescription(""+in);
                    rb.setOnClickListener(new ButtonActionHandler().clickListener);
                    rb.setTextColor(Color.WHITE);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                    radiogroup.addView(rb);
                    if ((MyAV.deviceTable[in][26] != null) && (zonex == Integer.parseInt(MyAV.deviceTable[in][26]))){
                        rb.setChecked(true);
                    }else{
                        rb.setChecked(false);
                    }
                }

                llall.addView(radiogroup);
            }

        }
        // ZoneEnd --------------------------------------------------------------------

        GridLayout grid = (GridLayout) activity.findViewById(50100);

        // Column 17 containing "DLNA" or "NET" selects the media control section. Any other value,
        // or null, takes the else branch with the TV input, channel filter, advanced settings and
        // power sections. The upgrade section after both branches is shared.
        if ((MyAV.deviceTable[in][17] != null) && ((MyAV.deviceTable[in][17].contains("DLNA")) || (MyAV.deviceTable[in][17].contains("NET")))){
            RadioButton rb;
            RadioGroup radiogroup;
            // control is set to 1 only when the System option is shown and checked ("AVR-NET"); it
            // gates the Display row further down.
            int control = 0;

            radiogroup = new RadioGroup(mContext);
            radiogroup.setOrientation(LinearLayout.HORIZONTAL);

            TextView tvControl=new TextView(mContext);
            tvControl.setText("Control ");
            tvControl.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
            tvControl.setTextColor(Color.WHITE);
            tvControl.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
            radiogroup.addView(tvControl);
            // rb1 is built before the decision to show it and is added to the group only when the
            // input test below passes.
            RadioButton rb1 = new RadioButton(mContext);
            rb1.setText("DLNA");
            rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
            rb1.setTag("DLNACONTROLS-BROWSER");
            rb1.setContentDescription("" +in);
            rb1.setOnClickListener(new ButtonActionHandler().clickListener);
            rb1.setTextColor(Color.WHITE);
            InputRepository inputManager = new InputRepository();
            System.out.println("DNLA=== lastinputpress=="+MyAV.lastInputPressed);
            // show the DLNA option only when the last pressed input is a DLNA input
            List<String> inp = inputManager.getInputRow(MyAV.lastInputPressed);
            // The test also requires lastInputPressed below 40 and looks for "DLNA" in element 1
            // of that input's row, so the row must hold at least two entries. A null row leaves
            // checkDLNA empty and skips the option.
            String checkDLNA = (inp != null) ? inp.get(1) : "";
            if (inp!=null && (MyAV.lastInputPressed<40)  && checkDLNA.contains("DLNA")) {
                radiogroup.addView(rb1);
                if (MyAV.deviceTable[in][17].equals("DLNA")){
                    rb1.setChecked(true);
                }else{
                    rb1.setChecked(false);
                }
            }

            // System is offered only when capability column 33 contains "$GUI". It is checked for
            // column 17 "AVR-NET", which also sets control.
            if ((MyAV.deviceTable[in][33] != null) &&(MyAV.deviceTable[in][33].contains("$GUI"))){

                rb = new RadioButton(mContext);
                rb.setText("System");
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
                rb.setTag("DLNACONTROLS-NET");
                rb.setContentDescription(""+in);
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(Color.WHITE);
                radiogroup.addView(rb);
                System.out.println("AVR 17="+MyAV.deviceTable[in][17]);
                if (MyAV.deviceTable[in][17].equals("AVR-NET")){
                    rb.setChecked(true);
                    control = 1;
                }else{
                    rb.setChecked(false);
                }
            }

            // Direct is always added, so the Control row has at least this option. Across the
            // three buttons, column 17 "DLNA" checks DLNA (when shown), "AVR-NET" checks System
            // and "AVR-DLNA" checks Direct; a value such as "NET" leaves all of them unchecked.
            rb = new RadioButton(mContext);
            rb.setText("Direct");
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
            rb.setTag("DLNACONTROLS-BASIC");
            rb.setContentDescription("" +in);
            rb.setOnClickListener(new ButtonActionHandler().clickListener);
            rb.setTextColor(Color.WHITE);
            radiogroup.addView(rb);
            if (MyAV.deviceTable[in][17].equals("AVR-DLNA")){
                rb.setChecked(true);
            }else{
                rb.setChecked(false);
            }
            llall.addView(radiogroup);


            // The Display row appears only in System mode. Its checked state comes from the global
            // dlnaDisplayMode rather than the device row: "GRID" or "LIST" checks the matching
            // button, and null or anything else checks neither.
            if (control == 1){
                radiogroup = new RadioGroup(mContext);
                radiogroup.setOrientation(LinearLayout.HORIZONTAL);

                TextView tvDisplay=new TextView(mContext);
                tvDisplay.setText("Display ");
                tvDisplay.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tvDisplay.setTextColor(Color.WHITE);
                tvDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
                radiogroup.addView(tvDisplay);

                rb = new RadioButton(mContext);
                rb.setText("Grid");
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
                rb.setTag("DLNADISPLAY-GRID");
                rb.setContentDescription("" +in);
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(Color.WHITE);
                if ((MyAV.dlnaDisplayMode != null) && (MyAV.dlnaDisplayMode.equals("GRID"))){
                    rb.setChecked(true);
                }else{
                    rb.setChecked(false);
                }
                radiogroup.addView(rb);

                rb = new RadioButton(mContext);
                rb.setText("List");
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.028 * tvbox));
                rb.setTag("DLNADISPLAY-LIST");
                rb.setContentDescription("" +in);
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(Color.WHITE);
                if ((MyAV.dlnaDisplayMode != null) && (MyAV.dlnaDisplayMode.equals("LIST"))){
                    rb.setChecked(true);
                }else{
                    rb.setChecked(false);
                }
                radiogroup.addView(rb);
                llall.addView(radiogroup);
            }

            // Exact "DLNA" mode adds two rounded buttons, each preceded by a small spacer. Each
            // button is a RelativeLayout of the command box size holding a LabeledRoundRectView,
            // wired with both a TouchFeedbackHolder touch listener and the shared click listener.
            if (MyAV.deviceTable[in][17].equals("DLNA")){
                LinearLayout emptyL = new LinearLayout(mContext);
                emptyL.setLayoutParams(new TableRow.LayoutParams ((int)(MyAV.screenWidth * 0.008), (int)(MyAV.screenHeight * 0.008) ));
                llall.addView(emptyL);

                RelativeLayout rl = new RelativeLayout(mContext); //change dlnaserver
                rl.setLayoutParams(new TableRow.LayoutParams (boxwidthcommand, boxheightcommand ));

                // The drawn shape is 95% of the box, 456x102 for a 480x108 box, and the first size
                // argument is 5% of the box height, 5 px there.
                LabeledRoundRectView s = new LabeledRoundRectView(mContext, (int)(0.05 * (double)boxheightcommand), 255, Color.WHITE, Color.BLACK, 35, (int)(boxwidthcommand * 0.95), (int)(boxheightcommand * 0.95),(int) (MyAV.screenHeight *0.015),  "Change DLNA server", Color.WHITE, MyAV.customTypeface);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rl.addView(s);
                rl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                rl.setTag("CHANGEDLNASERVER");
                rl.setContentDescription("" +in);
                rl.setLayoutParams(new TableRow.LayoutParams (boxwidthcommand, boxheightcommand ));
                rl.setOnClickListener(new ButtonActionHandler().clickListener);
                llall.addView(rl);

                // if change server -> show name of current server
                if (MyAV.dlnaServerIndex != 999){
                    // When dlnaServerIndex is not 999 it indexes both dlnaServerNames and
                    // dlnaServerAddresses, so it must be in range for each, or get() throws
                    // IndexOutOfBoundsException.
                    TextView changeServerT=new TextView(mContext);
                    changeServerT.setText("The current DLNA server is "+ MyAV.dlnaServerNames.get(MyAV.dlnaServerIndex)+"  "+MyAV.dlnaServerAddresses.get(MyAV.dlnaServerIndex));
                    changeServerT.setTextColor(Color.WHITE);
                    changeServerT.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    changeServerT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.02));
                    llall.addView(changeServerT);

                }

                //reset default folder of dlna player
                LinearLayout emptyL2 = new LinearLayout(mContext);
                emptyL2.setLayoutParams(new TableRow.LayoutParams ((int)(MyAV.screenWidth * 0.008), (int)(MyAV.screenHeight * 0.008) ));
                llall.addView(emptyL2);

                // The second button has the same construction as the server button and differs
                // only in label and tag.
                RelativeLayout rl2 = new RelativeLayout(mContext);
                rl2.setLayoutParams(new TableRow.LayoutParams (boxwidthcommand, boxheightcommand ));
                LabeledRoundRectView r = new LabeledRoundRectView(mContext, (int)(0.05 * (double)boxheightcommand), 255, Color.WHITE, Color.BLACK, 35, (int)(boxwidthcommand * 0.95), (int)(boxheightcommand * 0.95),(int) (MyAV.screenHeight *0.015),  "Reset Default Folder", Color.WHITE, MyAV.customTypeface);
                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rl2.addView(r);
                rl2.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                rl2.setTag("DEFDLNAFOLDER-NONE");
                rl2.setContentDescription("" +in);
                rl2.setLayoutParams(new TableRow.LayoutParams (boxwidthcommand, boxheightcommand ));
                rl2.setOnClickListener(new ButtonActionHandler().clickListener);
                llall.addView(rl2);


            }
        }else{

            // ------------------------------- TV HDMI input selection --------------------------- Start
            if ((MyAV.fallbackDevice != 999) && MyAV.deviceTable[MyAV.fallbackDevice][12] != null){
                // The HDMI row is for devices other than the fallback device, whose command list
                // supplies the choices. Column 12 of the fallback row must parse as an integer and
                // caps how many HDMI buttons appear; zero or less shows none.
                if (in != MyAV.fallbackDevice){
                    int z = Integer.parseInt(MyAV.deviceTable[MyAV.fallbackDevice][12]);
                    if (z > 0){
                        //HORIZONTAL BUTTONS /////////////////////////////////////
                        HorizontalScrollView hs = new HorizontalScrollView(mContext);
                        RadioGroup RadioGroupTV = new RadioGroup(mContext);
                        RadioGroupTV.setOrientation(LinearLayout.HORIZONTAL);
                        TextView tvTV=new TextView(mContext);
                        tvTV.setText("TV HDMI ");
                        tvTV.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                        tvTV.setTextColor(Color.WHITE);
                        tvTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.035 * tvbox));
                        RadioGroupTV.addView(tvTV);
                        RadioButton rb2;
                        rb2 = new RadioButton(mContext);
                        rb2.setText("Off");
                        rb2.setTag("HDMI-OFF");
                        rb2.setContentDescription("" +in);
                        rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                        rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                        rb2.setTextColor(Color.WHITE);
                        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                        RadioGroupTV.addView(rb2);
                        // Off is checked when this device's column 39 is exactly "OFF". Column 39
                        // otherwise holds a chosen command name, which the buttons below are
                        // matched against.
                        if ((MyAV.deviceTable[in][39] != null) && MyAV.deviceTable[in][39].equals("OFF")){
                            rb2.setChecked(true);
                        }else{
                            rb2.setChecked(false);
                        }

                        // one button per HDMI input, at most z of them
                        int y = 0;
                        // The scan walks commandTable[fallbackDevice][2] from index 0 and stops at
                        // the first null, after 400 entries, or once z HDMI buttons exist, so a
                        // shorter array must contain a null before its end. E.g. names [POWER,
                        // HDMI1, HDMI2, HDMI3] with z = 2 give Off, HDMI1 and HDMI2.
                        for (int i = 0; i < 400; i++) {
                            if ((MyAV.commandTable[MyAV.fallbackDevice][2][i] == null))
                                break;
                            if (MyAV.commandTable[MyAV.fallbackDevice][2][i].contains("HDMI")) {
                                rb2 = new RadioButton(mContext);
                                rb2.setText(MyAV.commandTable[MyAV.fallbackDevice][2][i]);
                                rb2.setTag("HDMI-"+ MyAV.commandTable[MyAV.fallbackDevice][2][i]);
                                rb2.setContentDescription("" +in);
                                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                                rb2.setTextColor(Color.WHITE);
                                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                                RadioGroupTV.addView(rb2);
                                // Column 39 is compared with the full command name, the same text
                                // that follows "HDMI-" in the tag.
                                if ((MyAV.deviceTable[in][39] != null) && MyAV.commandTable[MyAV.fallbackDevice][2][i].equals(MyAV.deviceTable[in][39])){
                                    rb2.setChecked(true);
                                }else{
                                    rb2.setChecked(false);
                                }
                                y = y +1;
                                if (y >= z)
                                    break;
                            }

                        }

                        // The HorizontalScrollView lets a long row scroll sideways rather than
                        // being cut off. The padding here is a fixed 10 px, not scaled.
                        hs.addView(RadioGroupTV);
                        hs.setPadding(0, 10, 0, 10);
                        llall.addView(hs);

                    }
                }
            }
            //------------------------------- TV HDMI input selection ----------------------------- END


            // ------------------------------- default TV input selection -------------------------- START
            if ((MyAV.deviceTable[in][2] != null) && (MyAV.deviceTable[in][2].equals("TV"))){

                // Default TV input row for TV-type devices. Its choices are the fallback device's
                // commands whose names contain TVTV, TVDIGITAL, TVANALOG, TVSAT or TVCABLE.
                HorizontalScrollView hs = new HorizontalScrollView(mContext);
                RadioGroup RadioGroupTV = new RadioGroup(mContext);
                RadioGroupTV.setOrientation(LinearLayout.HORIZONTAL);
                TextView tvTV=new TextView(mContext);
                tvTV.setText(new DialogsLoader().lookupText("dialog_default")+" TV");
                tvTV.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tvTV.setTextColor(Color.WHITE);
                tvTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(tvTV);
                RadioButton rb2;
                rb2 = new RadioButton(mContext);
                rb2.setText("OFF");
                rb2.setTag("TVHDMI-OFF");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                rb2.setTextColor(Color.WHITE);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(rb2);
                if ((MyAV.deviceTable[in][39] != null) && MyAV.deviceTable[in][39].equals("OFF")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }

                // Unlike the HDMI scan, no count limit applies here. The fallbackDevice != 999
                // test sits in the loop condition, so with no fallback device only the Off button
                // is shown. The same null or 400 bound ends the scan.
                for (int i = 0; MyAV.fallbackDevice != 999 && i < 400; i++) {
                    if ((MyAV.commandTable[MyAV.fallbackDevice][2][i] == null))
                        break;
                    if (MyAV.commandTable[MyAV.fallbackDevice][2][i].contains("TVTV") || MyAV.commandTable[MyAV.fallbackDevice][2][i].contains("TVDIGITAL") || MyAV.commandTable[MyAV.fallbackDevice][2][i].contains("TVANALOG") || MyAV.commandTable[MyAV.fallbackDevice][2][i].contains("TVSAT") || MyAV.commandTable[MyAV.fallbackDevice][2][i].contains("TVCABLE")) {
                        rb2 = new RadioButton(mContext);
                        // The label comes from column 8 of the command table, while the tag and
                        // the column 39 match use the name in column 2.
                        rb2.setText(MyAV.commandTable[MyAV.fallbackDevice][8][i]);
                        rb2.setTag("TVHDMI-"+ MyAV.commandTable[MyAV.fallbackDevice][2][i]);
                        rb2.setContentDescription("" +in);
                        rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                        rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                        rb2.setTextColor(Color.WHITE);
                        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                        RadioGroupTV.addView(rb2);
                        if ((MyAV.deviceTable[in][39] != null) && MyAV.commandTable[MyAV.fallbackDevice][2][i].equals(MyAV.deviceTable[in][39])){
                            rb2.setChecked(true);
                        }else{
                            rb2.setChecked(false);
                        }
                    }
                }

                hs.addView(RadioGroupTV);
                hs.setPadding(0, 10, 0, 10);
                llall.addView(hs);



            }
            // ------------------------------- default TV input selection ------------- END---------------


            // ------------------------------- channel list filters ----------- Start--------------
            if (((MyAV.deviceTable[in][2] != null) && (MyAV.deviceTable[in][2].equals("HDR"))) || ((MyAV.deviceTable[in][2] != null) && (MyAV.deviceTable[in][2].equals("TV"))) || ((MyAV.deviceTable[in][2] != null) && (MyAV.deviceTable[in][2].equals("SAT"))) || ((MyAV.deviceTable[in][2] != null) && (MyAV.deviceTable[in][2].equals("CABLE")))){


                // Channel filter section for the HDR, TV, SAT and CABLE device types. The first
                // row lists the filter types ALL, FAVS, TV, RADIO, APP when supported, HD and
                // NONE, each tagged CHTYPE-<type>.
                HorizontalScrollView hs = new HorizontalScrollView(mContext);
                RadioGroup RadioGroupTV = new RadioGroup(mContext);
                RadioGroupTV.setOrientation(LinearLayout.HORIZONTAL);
                TextView tvTV=new TextView(mContext);
                tvTV.setText(new DialogsLoader().lookupText("dialog_channels")+" ");
                tvTV.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tvTV.setTextColor(Color.WHITE);

                tvTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(tvTV);
                RadioButton rb2;
                rb2 = new RadioButton(mContext);


                rb2 = new RadioButton(mContext);
                rb2.setText("ALL");
                rb2.setTag("CHTYPE-ALL");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                rb2.setTextColor(Color.WHITE);
                // Right padding spreads the buttons apart only above SDK 17; older versions keep
                // the default padding.
                if (MyAV.sdkVersion > 17)
                    rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));

                RadioGroupTV.addView(rb2);
                // Column 29 holds the current filter as the bare type name, the same text that
                // follows "CHTYPE-" in each tag, so exactly one matching button is checked or
                // none.
                if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("ALL")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }

                rb2 = new RadioButton(mContext);
                //star  button for favourite
                Bitmap bitmap_fav = BitmapFactory.decodeFile(MyAV.baseUrl + "images/favstar.png");
                Drawable  d = new BitmapDrawable(bitmap_fav);
                if (bitmap_fav != null) {
                    rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap_fav, (int) (MyAV.screenHeight * 0.05),(int) (MyAV.screenHeight * 0.05), true)), null);
                }else{
                    rb2.setText("Favourites");
                }
                rb2.setTag("CHTYPE-FAVS");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTextColor(Color.WHITE);
                if (MyAV.sdkVersion > 17)
                    rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                RadioGroupTV.addView(rb2);

                if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("FAVS")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }

                rb2 = new RadioButton(mContext);
                // The TV, RADIO and APP buttons use the same icon-or-text fallback but keep the
                // icon at its intrinsic size, without scaling.
                Bitmap bitmap_tvicon = BitmapFactory.decodeFile(MyAV.baseUrl + "images/icon_tv.png");
                Drawable  d2 = new BitmapDrawable(mContext.getResources(), bitmap_tvicon);
                if (bitmap_tvicon != null) {
                    rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
                }else{
                    rb2.setText("TV");
                }
                rb2.setTag("CHTYPE-TV");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                rb2.setTextColor(Color.WHITE);
                if (MyAV.sdkVersion > 17)
                    rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(rb2);
                if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("TV")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }


                rb2 = new RadioButton(mContext);
                Bitmap bitmap_radio = BitmapFactory.decodeFile(MyAV.baseUrl + "images/icon_radio.png");
                Drawable  d3 = new BitmapDrawable(mContext.getResources(), bitmap_radio);
                if (bitmap_radio != null) {
                    rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, d3, null);
                }else{
                    rb2.setText("RADIO");
                }
                rb2.setTag("CHTYPE-RADIO");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                rb2.setTextColor(Color.WHITE);
                if (MyAV.sdkVersion > 17)
                    rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(rb2);
                if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("RADIO")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }

                // app filter only for devices that report an app list
                if ((MyAV.deviceTable[in][3] != null)  && (MyAV.deviceTable[in][33] != null) &&(MyAV.deviceTable[in][33].contains("APPLIST"))){

                    // Besides "APPLIST" in column 33, the APP button also needs column 3 to be
                    // set.
                    rb2 = new RadioButton(mContext);
                    Bitmap bitmap_internet = BitmapFactory.decodeFile(MyAV.baseUrl + "images/icon_internet.png");
                    Drawable  d4 = new BitmapDrawable(mContext.getResources(), bitmap_internet);
                    if (bitmap_internet != null) {
                        rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, d4, null);
                    }else{
                        rb2.setText("APP");
                    }
                    rb2.setTag("CHTYPE-APP");
                    rb2.setContentDescription("" +in);
                    rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                    rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    rb2.setTextColor(Color.WHITE);
                    if (MyAV.sdkVersion > 17)
                        rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                    rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                    RadioGroupTV.addView(rb2);
                    if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("APP")){
                        rb2.setChecked(true);
                    }else{
                        rb2.setChecked(false);
                    }
                }

                rb2 = new RadioButton(mContext);
                rb2.setText("HD");
                rb2.setTag("CHTYPE-HD");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                rb2.setTextColor(Color.WHITE);
                if (MyAV.sdkVersion > 17)
                    rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(rb2);
                if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("HD")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }


                // NONE is the last filter and is drawn in red to set it apart from the type
                // filters.
                rb2 = new RadioButton(mContext);
                rb2.setText("X ");
                rb2.setTag("CHTYPE-NONE");
                rb2.setContentDescription("" +in);
                rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                rb2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                rb2.setTextColor(Color.RED);
                if (MyAV.sdkVersion > 17)
                    rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroupTV.addView(rb2);
                if ((MyAV.deviceTable[in][29] != null) && MyAV.deviceTable[in][29].equals("NONE")){
                    rb2.setChecked(true);
                }else{
                    rb2.setChecked(false);
                }

                hs.addView(RadioGroupTV);
                // This row's vertical padding is the tvbox-based buttonWidthSpacer, unlike the
                // fixed 10 px of the TV rows above.
                hs.setPadding(0, buttonWidthSpacer, 0, buttonWidthSpacer);
                llall.addView(hs);

                //--------------------------- GENRE START

                HorizontalScrollView hs2 = new HorizontalScrollView(mContext);
                // Genre row: one button per MyAV.genres entry, labelled with its first letter
                // upper-cased under Locale.US (e.g. "news" becomes "News") and tagged CHGENRE-
                // plus the raw entry. Column 28 chooses the checked button. Each entry must be
                // non-empty, as substring(0, 1) throws on an empty string; an empty list leaves
                // only the label.
                RadioGroup RadioGroup2 = new RadioGroup(mContext);
                RadioGroup2.setOrientation(LinearLayout.HORIZONTAL);
                TextView genreT = new TextView(mContext);
                genreT.setText("Genre ");
                genreT.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                genreT.setTextColor(Color.WHITE);
                genreT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                RadioGroup2.addView(genreT);

                rb2 = new RadioButton(mContext);
                for (int i = 0; i < MyAV.genres.size(); i++){
                    rb2 = new RadioButton(mContext);
                    rb2.setText(MyAV.genres.get(i).substring(0, 1).toUpperCase(Locale.US) + MyAV.genres.get(i).substring(1));
                    rb2.setTag("CHGENRE-"+MyAV.genres.get(i));
                    rb2.setContentDescription("" +in);
                    rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                    rb2.setTextColor(Color.WHITE);
                    if (MyAV.sdkVersion > 17)
                        rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                    rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                    RadioGroup2.addView(rb2);
                    if ((MyAV.deviceTable[in][28]!= null) && MyAV.genres.get(i).equals(MyAV.deviceTable[in][28])){
                        rb2.setChecked(true);
                    }else{
                        rb2.setChecked(false);
                    }
                }
                hs2.addView(RadioGroup2);
                hs2.setPadding(0, buttonWidthSpacer, 0, buttonWidthSpacer);
                llall.addView(hs2);

                //--------------------------- LANGUAGE START only show user language IF there are more than ONE possibility available

                if (MyAV.languages != null && (MyAV.languages.size()>1)){
                    // The language row repeats the genre pattern with MyAV.languages, the
                    // CHLANGUAGE- tag and column 43 as the current choice, with the same non-empty
                    // requirement on each entry.
                    HorizontalScrollView hs3 = new HorizontalScrollView(mContext);
                    RadioGroup RadioGroup3 = new RadioGroup(mContext);
                    RadioGroup3.setOrientation(LinearLayout.HORIZONTAL);
                    TextView languageT = new TextView(mContext);
                    languageT.setText("Language ");
                    languageT.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    languageT.setTextColor(Color.WHITE);
                    languageT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                    RadioGroup3.addView(languageT);

                    rb2 = new RadioButton(mContext);
                    for (int i = 0; i < MyAV.languages.size(); i++){

                        rb2 = new RadioButton(mContext);
                        rb2.setText(MyAV.languages.get(i).substring(0, 1).toUpperCase(Locale.US) + MyAV.languages.get(i).substring(1));
                        rb2.setTag("CHLANGUAGE-"+MyAV.languages.get(i));
                        rb2.setContentDescription("" +in);
                        rb2.setOnClickListener(new ButtonActionHandler().clickListener);
                        rb2.setTextColor(Color.WHITE);
                        if (MyAV.sdkVersion > 17)
                            rb2.setPadding(0, 0, buttonWidthSpacerSmall, 0);
                        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.028));
                        RadioGroup3.addView(rb2);
                        if ((MyAV.deviceTable[in][43]!= null) && MyAV.languages.get(i).equals(MyAV.deviceTable[in][43])){
                            rb2.setChecked(true);
                        }else{
                            rb2.setChecked(false);
                        }




                    }
                    hs3.addView(RadioGroup3);
                    hs3.setPadding(0, buttonWidthSpacer, 0, buttonWidthSpacer);
                    llall.addView(hs3);
                }



            }



            //----------------------  CHANNEL Details DONE until HERE

            // advanced settings button
            RelativeLayout rl = new RelativeLayout(mContext);
            // The advanced settings button, its note and the spacers are added for every device
            // outside the DLNA/NET branch, after whatever TV and channel rows came before.
            LinearLayout emptyLI2 = new LinearLayout(mContext);
            emptyLI2.setLayoutParams(new TableRow.LayoutParams ((int)(MyAV.screenWidth * 0.008), (int)(MyAV.screenHeight * 0.008)));
            llall.addView(emptyLI2);
            rl.setLayoutParams(new TableRow.LayoutParams (boxwidthcommand, boxheightcommand ));

            // Same rounded-button construction as the DLNA buttons, with the label looked up under
            // "button_advanced_settings".
            LabeledRoundRectView s = new LabeledRoundRectView(mContext, (int)(0.05 * (double)boxheightcommand), 255, Color.WHITE, Color.BLACK, 35, (int)(boxwidthcommand * 0.95), (int)(boxheightcommand * 0.95),(int) (MyAV.screenHeight *0.015),  new DialogsLoader().lookupText("button_advanced_settings"), Color.WHITE, MyAV.customTypeface);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl.addView(s);
            rl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
            rl.setTag("SETTINGS-ADV");
            rl.setContentDescription(""+in);
            rl.setLayoutParams(new TableRow.LayoutParams (boxwidthcommand, boxheightcommand ));
            rl.setOnClickListener(new ButtonActionHandler().clickListener);
            llall.addView(rl);

            //text below advanced config
            TextView reserveT=new TextView(mContext);
            reserveT.setText(new DialogsLoader().lookupText("dialog_for_advanced_settings"));

            reserveT.setTextColor(Color.WHITE);
            reserveT.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
            reserveT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.02));
            llall.addView(reserveT);


            // This spacer is taller, 2.4% of screen height against the usual 0.8%, to separate the
            // note from whatever follows.
            LinearLayout emptyL = new LinearLayout(mContext);
            emptyL.setLayoutParams(new TableRow.LayoutParams ((int)(MyAV.screenWidth * 0.012), (int)(MyAV.screenHeight * 0.024)));
            llall.addView(emptyL);

            // all power on / all power off buttons
            if (MyAV.allPlayersIndex == 999){
                // The power-all buttons appear only when allPlayersIndex is 999 and sit side by
                // side in the horizontal ll4.
                LinearLayout emptyLVtrials = new LinearLayout(mContext);//to add spaces in between
                emptyLVtrials.setLayoutParams(new TableRow.LayoutParams ((int)(MyAV.screenWidth * 0.008), (int)(MyAV.screenHeight * 0.008)));
                llall.addView(emptyLVtrials);

                //buttonPowerOn buttonPowerOFF
                LinearLayout ll4 = new LinearLayout(mContext);
                ll4.setOrientation(LinearLayout.HORIZONTAL);

                // The two buildButton calls differ only in image name and tag. The value after
                // 0.09 is 1.483 times 9% of screen height, 144.18 for a 1080 px screen, and it is
                // the same in both calls though written in a different order.
                ButtonLayoutBuilder dd = new ButtonLayoutBuilder();
                dd.buildButton(activity, mContext, 0, 0, ll4, "all_power_on", null, "ALLPOWERON", 0.09d, MyAV.screenHeight*0.09d*1.483,  0.9d, 0d, 0, 0);
                ButtonLayoutBuilder dd2 = new ButtonLayoutBuilder();
                dd2.buildButton(activity, mContext, 0, 0, ll4, "all_power_off", null, "ALLPOWEROFF", 0.09d,  1.483*(MyAV.screenHeight*0.09d),  0.9d, 0d, 0, 0);
                llall.addView(ll4);
            }

        }

        // upgrade button and note for the free version
        if ((MyAV.licenseStatus == 999) && LicenseKeyProvider.publicKey != null){

            // The upgrade section sits after both branches, so any device type shows it when
            // licenseStatus is 999 and LicenseKeyProvider.publicKey is set. It ends the column.
            View createBuyButt = new BuyButtonFactory().createBuyButton(activity, mContext);
            llall.addView(createBuyButt);

            TextView reserveUpdateT=new TextView(mContext);
            reserveUpdateT.setText("Buy the Pro version of MyAV to stop showing adverts");
            reserveUpdateT.setTextColor(Color.WHITE);
            reserveUpdateT.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
            reserveUpdateT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight * 0.02));
            llall.addView(reserveUpdateT);

        }

        // Every section is now in llall; placing it in the ScrollView lets the column run taller
        // than the panel.
        sv.addView(llall);


        RelativeLayout rrOuter = new RelativeLayout(mContext);
        // The panel is 55% of screen width (90% in portrait) by 80% of its height: 1920x1080 gives
        // 1056x864.
        int boxwidthrr=(int)(MyAV.screenWidth * 0.55);
        if (MyAV.screenRatio < 1.0){//resize dialog to fit smaller screen
            boxwidthrr=(int)(MyAV.screenWidth * 0.90);
        }
        int boxheightrr=(int)(MyAV.screenHeight * 0.80);
        rrOuter.setLayoutParams(new TableRow.LayoutParams (boxwidthrr, boxheightrr ));


        // RoundRectView draws the panel background at full panel size. It is added before the
        // ScrollView, so it is drawn beneath it.
        RoundRectView  ss1 = new RoundRectView(mContext, 0,  237, -6382708,  (int)(MyAV.screenHeight*0.045), (int)(MyAV.screenHeight*0.045), (int)(boxwidthrr), (int)(boxheightrr), 0);
        rrOuter.addView(ss1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The ScrollView fills the panel and is aligned to its top.
        rrOuter.addView(sv, params2);
        // Without an R.id.main layout in the activity, nothing is attached and the built views are
        // dropped.
        final RelativeLayout mainRL = (RelativeLayout)activity.findViewById(R.id.main);
        if (mainRL != null){
            final LinearLayout mainLL = new LinearLayout(mContext);
            // mainLL is the full-screen root of the overlay, with id 50005. Its right and top
            // gravity place the panel in the top-right corner.
            mainLL.setId(50005);
            mainLL.setLayoutParams(new TableRow.LayoutParams (MyAV.screenWidth, MyAV.screenHeight ));
            // touching the full-screen overlay closes the dialog
            mainLL.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Removing mainLL detaches the panel along with it, and returning true
                    // consumes the touch.
                    RelativeLayout mainRR = (RelativeLayout)activity.findViewById(R.id.main);
                    mainRR.removeView(mainLL);
                    return true;
                }
            });
            mainLL.setHorizontalGravity(Gravity.RIGHT);
            mainLL.setVerticalGravity(Gravity.TOP);
            mainLL.addView(rrOuter);
            // Adding the overlay to mainRL last puts it on top of the views already in the main
            // layout.
            mainRL.addView(mainLL);

        }
    }
}
