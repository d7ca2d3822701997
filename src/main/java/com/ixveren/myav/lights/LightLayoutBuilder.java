/*
 * Registers per-bulb device records for a bulb hub and builds the light-control views from the
 * shared device list. buildBulbLayout first adds one record per bulb for a hub device whose
 * command table has an ADDBULBS row. It then draws a vertical tile of brightness, on/off, colour
 * and settings buttons for each light whose profile is 0 or the current one. buildOnOffLayout
 * draws a single row of on/off buttons for scene records. Both methods read each light's record in
 * AppState.deviceList by fixed field positions, look up its command rows in MyAV.commandTable, and
 * fill placeholders such as <lightnum>, <controlip> and <authcookie> to make the URLs given to
 * listeners. addButton builds each button and attaches the listener its action string selects,
 * using the context and activity fields that a build method must set first; on screens with
 * density2 below 1 the tiles are split into ViewPager pages, each with a shortcut icon.
 */
package com.ixveren.myav.lights;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.buttons.listeners.ButtonTouchListener;
import com.ixveren.myav.buttons.listeners.ColourLightClickListener;
import com.ixveren.myav.buttons.listeners.LightTouchListener;
import com.ixveren.myav.buttons.listeners.PageChangeListener;
import com.ixveren.myav.buttons.listeners.ShortcutClickListener;

import java.util.ArrayList;
import java.util.List;

public class LightLayoutBuilder {

    /**
     * Set by each build method and read by addButton when it creates views and listeners; it stays
     * null until a build method has run.
     */
    Context context;
    /**
     * One adapter per builder instance: every page that buildBulbLayout closes is added here, so
     * repeated calls on the same builder keep adding to the same adapter.
     */
    ViewPagerAdapter pageAdapter = new ViewPagerAdapter();
    /**
     * Activity passed to the listeners and searched for the shortcut bar; it is set together with
     * context.
     */
    Activity activity;


    /**
     * Returns a horizontal LinearLayout carrying RelativeLayout params that place it above the
     * view with id parentLayoutId. Any hue other than 999 is taken as a device table row whose
     * bulbs are registered before drawing, so they appear in this same call. buttonColour tints
     * the up and down buttons.
     */
    public LinearLayout buildBulbLayout(Activity activity, Context context, int parentLayoutId, double scale, int buttonColour, int hue) {
        System.out.println("HUE="+hue+" produ"+ MyAV.deviceTable[hue][2]);


        this.context = context;
        this.activity=activity;


        // Captured before any bulb is added, so the duplicate check below only scans records that
        // existed on entry; bulbs added in this call cannot match each other because their numbers
        // differ.
        int numberofBulbs=0;
        int numOfExistingBulbs = AppState.deviceList.size();
        //test for Hue
        if(hue!=999) {
            // Only the first 20 command rows are searched for ADDBULBS, and the break at the end
            // stops after the first match.
            for (int commandRow = 0; commandRow < 20; commandRow++) {

                if (MyAV.commandTable[hue][2][commandRow] != null && MyAV.commandTable[hue][2][commandRow].equals("ADDBULBS")) {
                    // Column 0 of the ADDBULBS row holds the bulb count and must parse as an int,
                    // or a NumberFormatException leaves this method.
                    numberofBulbs = Integer.parseInt(MyAV.commandTable[hue][0][commandRow]);
                    String bulKNames = MyAV.deviceTable[hue][1];

                    for (int b = 1; b < numberofBulbs + 1; b++) {
                        // The name joins the device name, the profile and the 1-based bulb number:
                        // device Lounge in profile 2 with a count of 3 gives Lounge-2-1,
                        // Lounge-2-2 and Lounge-2-3.
                        String bulbName = bulKNames + "-" + MyAV.currentProfile + "-" + b;
                        Boolean found = false;
                        for (int e = 0; e < numOfExistingBulbs; e++) {
                            List<String> tempDeviceDetailsArray = new ArrayList<String>();
                            tempDeviceDetailsArray = AppState.deviceList.get(e);
                            String tempDeviceName = tempDeviceDetailsArray.get(0);
                            // A record with the same name keeps all its stored fields except field
                            // 2, which is pointed at this hub row, so brightness, colour and group
                            // survive a rebuild.
                            if (tempDeviceName != null && tempDeviceName.equals(bulbName)) {
                                //update values
                                tempDeviceDetailsArray.set(2, hue + "");
                                AppState.deviceList.set(e, tempDeviceDetailsArray);

                                found = true;
                            }
                        }
                        if (found == false) {
                            // New records hold 26 fields read by position: 0 name, 1 device name,
                            // 2 device row, 3 type, 4 kind, 6 brightness, 7 on flag, 8 and 9 hue
                            // and saturation, 13 profile, 14 group, 15 scene flag, 16 light
                            // number, and 17 to 20 the on, off, brightness up and brightness down
                            // URLs. Field 21 holds a value taken from the off command row. The
                            // readers below use these same positions.
                            List<String> deviceDetailsArray = new ArrayList<String>();
                            deviceDetailsArray.add(bulbName);
                            deviceDetailsArray.add(bulKNames);
                            deviceDetailsArray.add(hue + "");
                            deviceDetailsArray.add("DIMMABLE");
                            deviceDetailsArray.add("BULB");
                            deviceDetailsArray.add("1-32");
                            deviceDetailsArray.add("0");
                            deviceDetailsArray.add("on");
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(MyAV.currentProfile + "");//13
                            deviceDetailsArray.add(0 + "");//14 group
                            deviceDetailsArray.add("false");//15 scene
                            deviceDetailsArray.add("" + b+"");//16 light num
                            deviceDetailsArray.add(null);//17
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);
                            deviceDetailsArray.add(null);//22
                            deviceDetailsArray.add(null);//23
                            deviceDetailsArray.add(null);//24
                            deviceDetailsArray.add(null);//25
                            //get commands
                            for (int commandLine = 0; commandLine < 40; commandLine++) {
                                if (MyAV.commandTable[hue][2][commandLine] == null) {
                                    break;
                                }

                                if (MyAV.commandTable[hue][2][commandLine].equals("LIGHTON")) {
                                    String url = "";
                                    // <lightnum> becomes the bulb number and <roomprofile> the
                                    // current profile. <controlip> is left in place, and the tile
                                    // builders in this class rebuild their URLs from the command
                                    // table rather than from these fields.
                                    url = MyAV.commandTable[hue][0][commandLine].replace("<lightnum>", "" + b).replace("<roomprofile>", "" + MyAV.currentProfile);
                                    //used for auth based systems
                                    if( MyAV.deviceTable[hue][38]!=null){
                                        url=url.replace("<authcookie>",  MyAV.deviceTable[hue][38]);
                                    }
                                    deviceDetailsArray.set(17, url);

                                }
                                if (MyAV.commandTable[hue][2][commandLine].equals("LIGHTOFF")) {
                                    String url = "";
                                    url = MyAV.commandTable[hue][0][commandLine].replace("<lightnum>", "" + b).replace("<roomprofile>", "" + MyAV.currentProfile);
                                    //used for auth based systems
                                    if( MyAV.deviceTable[hue][38]!=null){
                                        url=url.replace("<authcookie>",  MyAV.deviceTable[hue][38]);
                                    }
                                    deviceDetailsArray.set(18, url);
                                    // Field 21 takes column 5 of the LIGHTOFF row as stored text.
                                    deviceDetailsArray.set(21, MyAV.commandTable[hue][5][commandLine]);
                                }
                                if (MyAV.commandTable[hue][2][commandLine].equals("+LIGHTBRI")) {
                                    String url = "";
                                    url = MyAV.commandTable[hue][0][commandLine].replace("<lightnum>", "" + b).replace("<roomprofile>", "" + MyAV.currentProfile);
                                    //used for auth based systems
                                    if( MyAV.deviceTable[hue][38]!=null){
                                        url=url.replace("<authcookie>",  MyAV.deviceTable[hue][38]);
                                    }
                                    deviceDetailsArray.set(19, url);

                                }

                                if (MyAV.commandTable[hue][2][commandLine].equals("+LIGHTBRIDOWN")) {
                                    String url = "";
                                    url = MyAV.commandTable[hue][0][commandLine].replace("<lightnum>", "" + b).replace("<roomprofile>", "" + MyAV.currentProfile);
                                    //used for auth based systems
                                    if( MyAV.deviceTable[hue][38]!=null){
                                        url=url.replace("<authcookie>",  MyAV.deviceTable[hue][38]);
                                    }
                                    deviceDetailsArray.set(20, url);

                                }

                            }
                            System.out.println("HUE===="+"adding bulb="+bulbName);


                            //add new bulb
                            AppState.deviceList.add(deviceDetailsArray);


                        }

                    }

                    System.out.println("HUE===="+"numberofBulbs"+numberofBulbs);

                   break;
                }
            }

        }






        LinearLayout mainLayout = new LinearLayout(context);
        int controlCount = 0;
        // Read after registration, so the loop below also covers the bulbs just added.
        controlCount = AppState.deviceList.size();



        //Horizontal layout
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        //build the dynamic layout.
        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setGravity(Gravity.CENTER);

        // Tiles are tileHeight wide and tileWidth tall (see the LinearLayout.LayoutParams in the
        // loop). With screenHeight 1920 that is 249 by 1286 px, or 249 by 1190 px on the paged
        // layout.
        int tileWidth = (int) (MyAV.screenHeight * 0.67);
        int tileHeight =  (int) (MyAV.screenHeight * 0.13);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These are RelativeLayout rules, so they take effect only when the caller adds mainLayout
        // to a RelativeLayout; the layout is then placed above the parentLayoutId view.
        layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
        layoutParams2.addRule(RelativeLayout.ABOVE, parentLayoutId);
        mainLayout.setLayoutParams(layoutParams2);


        // Stays null when density2 is 1 or more. The paging check at the end of each loop pass and
        // the final branch test the same density condition, so the pager is only touched when it
        // exists.
        ViewPager mViewPager1=null;
        if(MyAV.density2<1) {
            tileWidth= (int)(MyAV.screenHeight *0.62);

            // The pager is as tall as a tile and reports page switches to PageChangeListener.
            mViewPager1 = new ViewPager(context);
            mViewPager1.setId(50109);
            mViewPager1.setOnPageChangeListener(new PageChangeListener(this.activity, context  ));
            mViewPager1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tileWidth));
         }

        int screenWidth = MyAV.screenWidth;
        // The page width limit drops to 90% when MyAV.fallbackDevice or MyAV.activeZone differs
        // from 999, e.g. 1080 becomes 972; this limit is used only to break pages.
        if (MyAV.fallbackDevice != 999 || MyAV.activeZone != 999) {
            screenWidth = (int) (screenWidth * 0.90);
        }

        double offset = 0;
        float boost=1;
        float hight1Boost = 1;

        //handle smaller normal screens /tablets
        if (MyAV.density2 < 1) {
            boost = 2;
            hight1Boost = 2.5f;


        }

        //super narrow
        if(MyAV.density2 < 0.6){
            boost=1.7f;
            hight1Boost = 2.3f;
        }

        double onOffBoost = hight1Boost;
        double bulbBoost = boost;

        //Handle heigh density and small length
        if(MyAV.density2>1){
            offset=0.06;
        }  else {
            offset=0.08;
        }

        int screenWidthBoost = MyAV.screenWidth;

        // 9999 marks a command not found yet. The indexes are reset for each device scanned.
        int lightOnCellNum=9999;
        // maxBulbBri is only overwritten when a +LIGHTBRI row is scanned, so it keeps the last
        // scanned value. lastHue starts at 999, so the first included device is scanned unless its
        // row is itself 999.
        int maxBulbBri = 100;
        int lastHue=999;
        int lightBriDownCelNum=9999;
        int lightOffCellNum=9999;
        int hsvCellNum=9999;

        // Ids run from 70100 upward. In each tile the brightness label takes the current value and
        // the on/off, colour and settings buttons the next three; 10 more are then skipped, so
        // tiles start 13 apart.
        int view2Id =70100;

        int screenWidthUsed=0;
        int pageNum=0;
        int lightBriIncCelNum=9999;

        for (int b = 0; b < controlCount; b++) {
            List<Integer> masterButtons = new ArrayList<Integer>();

            List<String> profileArray = AppState.deviceList.get(b);
            LinearLayout tempLayout = null;
            tempLayout = new LinearLayout(context);
            tempLayout.setOrientation(LinearLayout.VERTICAL);
            //Now populate that
            LinearLayout.LayoutParams lightLayoutParams = new LinearLayout.LayoutParams(tileHeight, tileWidth);
            tempLayout.setLayoutParams(lightLayoutParams);

            String url = "";
            // Fields 13 and 14 must parse as ints in every record, including records from other
            // profiles, or the loop throws.
            int profileNumber = Integer.parseInt(profileArray.get(13));
            int lightGroup = Integer.parseInt(profileArray.get(14));
            String type = profileArray.get(3);
            Boolean include = false;
            // Profile 0 lights show in every profile; other lights show only in their own profile.
            if (profileNumber == 0) {
                include = true;
            }
            if (profileNumber == MyAV.currentProfile) {
                include = true;
            }
            if (include) {

                System.out.println("HUE==="+"profileNum"+profileNumber);
                int cellNum = 0;
                String controlIp = "";//set control ip


                int lightDevice = Integer.parseInt(profileArray.get(2));
                // Command indexes are rescanned only when the device row differs from that of the
                // last included light, so consecutive bulbs of one hub reuse the scan. All five
                // indexes are reset first, so a missing command reads as 9999.
                if (lastHue != lightDevice) {//reduce loop if same
                    lightOnCellNum=9999; lightBriIncCelNum=9999; lightBriDownCelNum=9999; lightOffCellNum=9999; hsvCellNum=9999;
                    // The scan stops at the first null code or after 400 rows. A +LIGHTBRI row
                    // also supplies the maximum brightness from column 5, which must parse as an
                    // int.
                    for (cellNum = 0; cellNum < 400; cellNum++) {
                        System.out.println("HUE="+ MyAV.commandTable[lightDevice][2][cellNum]);
                        if (MyAV.commandTable[lightDevice][2][cellNum] == null) {
                            break;
                        }
                        //now step through grabbing the context sependent values.


                        if (MyAV.commandTable[lightDevice][2][cellNum].equals("LIGHTON")) {
                            lightOnCellNum=cellNum;

                        }
                        if (MyAV.commandTable[lightDevice][2][cellNum].equals("LIGHTOFF")) {
                            lightOffCellNum=cellNum;
                        }
                        if (MyAV.commandTable[lightDevice][2][cellNum].equals("+LIGHTBRI")) {
                            maxBulbBri = Integer.parseInt(MyAV.commandTable[lightDevice][5][cellNum]);
                            lightBriIncCelNum = cellNum;
                        }

                        if (MyAV.commandTable[lightDevice][2][cellNum].equals("+LIGHTHSV")) {
                            hsvCellNum = cellNum;
                        }

                        if (MyAV.commandTable[lightDevice][2][cellNum].equals("+LIGHTBRIDOWN")) {
                            lightBriDownCelNum = cellNum;
                        }
                    }
                    lastHue=lightDevice;
                }



                int lightBrightness = Integer.parseInt(profileArray.get(6));
                // True only when field 7 holds true in any letter case; any other text, including
                // null, gives false.
                Boolean isOn = Boolean.parseBoolean(profileArray.get(7));

                // masterButtons lists the device list indexes this tile controls: just this light
                // when the group is 0, otherwise every record with the same group and profile,
                // this one included. For example, lights 2 and 5 in group 3 of profile 1 both get
                // [2, 5].
                if (lightGroup == 0) {//no group so add ID of self

                    masterButtons.add(b);
                } else {//group so find other matches
                    //loop though devices looking for group matches


                    for (int g = 0; g < AppState.deviceList.size(); g++) {
                        List<String> deviceSearchDetails = new ArrayList<String>();
                        deviceSearchDetails = AppState.deviceList.get(g);
                        // The comparison is done as text, so fields 13 and 14 must hold plain
                        // decimal numbers to match.
                        if (deviceSearchDetails.get(14).equals(lightGroup + "") && deviceSearchDetails.get(13).equals(profileNumber + "")) {
                            //add to list

                            masterButtons.add(g);

                        }
                    }


                }

                // Column 3 of the device row replaces <controlip>. controlIp and
                // controlIpReplacement hold the same value and go to different listener arguments.
                controlIp = MyAV.deviceTable[lightDevice][3];
                String controlIpReplacement = MyAV.deviceTable[lightDevice][3];
                // The tile is built only when LIGHTON, +LIGHTBRI, +LIGHTBRIDOWN and LIGHTOFF commands
                // exist for this device. Otherwise the light gets no controls at all.
                if (lightOnCellNum != 9999 && lightBriIncCelNum != 9999 && lightBriDownCelNum != 9999 && lightOffCellNum != 9999
                        && MyAV.commandTable[lightDevice][0][lightOnCellNum] != null) {

                    String bulbNumString=profileArray.get(16);
                    // Field 16 is the light number and must be non-null, because String.replace
                    // throws NullPointerException on a null replacement.
                    url = MyAV.commandTable[lightDevice][0][lightOnCellNum].replace("<lightnum>", bulbNumString).replace("<controlip>", controlIp).replace("<roomprofile>",MyAV.currentProfile+"");
                    //used for auth based systems
                    if( MyAV.deviceTable[lightDevice][38]!=null){
                        url=url.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
                    }

                    String incUrl = "";
                    // The brightness-up URL gets <lightnum>, <controlip> and <authcookie> filled,
                    // but not <roomprofile>.
                    incUrl = MyAV.commandTable[lightDevice][0][lightBriIncCelNum].replace("<lightnum>", profileArray.get(16)).replace("<controlip>", controlIp);
                    //used for auth based systems
                    if( MyAV.deviceTable[lightDevice][38]!=null){
                        incUrl=incUrl.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
                    }

                    // Up button: rotation 0, width MyAV.screenWidth x offset x bulbBoost, height
                    // 15.5% of the screen height, tinted with buttonColour. view2Id is passed to
                    // its listener for the brightness label made next; addButton replaces this
                    // button's own id with a counter value, so the label alone keeps view2Id.
                    addButton(0,lightDevice, tempLayout, "btn_vol0", "TEXT:+", "UP", controlIp, controlIpReplacement, incUrl, "", "", maxBulbBri, lightBriIncCelNum, url, masterButtons, 0.155f, MyAV.screenWidth*offset*bulbBoost, 0.5, 0,buttonColour,0,1,view2Id,b);

                    //add brightness here
                    TextView tvButton = new TextView(context);
                    tvButton.setId(view2Id);

                    tvButton.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
                    tvButton.setTextColor(0xFF1AB4F4);

                    // With screenHeight 1920 the font base is 113 px (72 px on low density), which
                    // gives text of 81 px (51 px) in a row 76 px tall.
                    int tileHeightNew = (int) (MyAV.screenHeight * 0.059);

                    tvButton.setText("" + lightBrightness);
                    LinearLayout myZoneLayoutTemp = new LinearLayout(context);
                    int fontHeighht=tileHeightNew;
                    if(MyAV.density2<1){
                        fontHeighht= (int) (MyAV.screenHeight*0.038);
                    }
                    int textHeight1 = (int) (fontHeighht *0.72);
                    myZoneLayoutTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(MyAV.screenHeight*0.04)));
                    tvButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight1);
                    tvButton.setGravity(Gravity.CENTER);
                    myZoneLayoutTemp.addView(tvButton);
                    myZoneLayoutTemp.setGravity(Gravity.CENTER);
                    myZoneLayoutTemp.setPadding(0,0,0,(int)(MyAV.screenHeight*0.006));
                    tempLayout.addView(myZoneLayoutTemp);

                    String decUrl = "";
                    decUrl = MyAV.commandTable[lightDevice][0][lightBriDownCelNum].replace("<lightnum>", profileArray.get(16)).replace("<roomprofile>",MyAV.currentProfile+"").replace("<controlip>", controlIp);
                    //used for auth based systems
                    if( MyAV.deviceTable[lightDevice][38]!=null){
                        decUrl=decUrl.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
                    }

                    // The down button reuses the + label rotated 180 degrees, with the same label
                    // id and group list as the up button.
                    addButton(180,lightDevice, tempLayout, "btn_vol0", "TEXT:-", "DOWN", controlIp, controlIpReplacement, decUrl, "", "", maxBulbBri, lightBriDownCelNum, url, masterButtons, 0.155f, MyAV.screenWidth*offset*bulbBoost, 0.5, 0,buttonColour,0,1,view2Id,b);

                    String iconToUse = "lighton";
                    if (isOn == false) {
                        iconToUse = "lightoff";
                    }

                    //used for auth based systems
                    String offUrl = MyAV.commandTable[lightDevice][0][lightOffCellNum].replace("<lightnum>",profileArray.get(16)).replace("<controlip>", controlIp);
                    if( MyAV.deviceTable[lightDevice][38]!=null){
                        offUrl=offUrl.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
                    }

                    //work out alpha look up brightness
                    int colourInt =Color.parseColor("#FFFFFF");

                    //This works out the current colour for the light
                    String hueValue = profileArray.get(8);
                    // A non-null field 8 means a colour is stored. The hue is scaled from the
                    // command's range to degrees, taking the range from column 4 of the +LIGHTHSV
                    // row, or 360 if there is none: a range of 100 and a stored hue of 25 give 25
                    // / 100 x 360 = 90. The saturation from field 9, or 1 when it is null, serves
                    // as both saturation and value.
                    if (hueValue != null) {
                        String sat = profileArray.get(9);

                        int finalSat = 1;
                        if (sat != null) {
                            finalSat = Integer.parseInt(sat);
                        }
                        float finalHue = Integer.parseInt(hueValue);
                        int hueMax=360;
                        if(hsvCellNum != 9999 && MyAV.commandTable[lightDevice][4][hsvCellNum]!=null){
                            hueMax=Integer.parseInt(MyAV.commandTable[lightDevice][4][hsvCellNum]);

                        }
                        finalHue =  (finalHue / hueMax) *360;

                        float hsv[] = {finalHue, finalSat, finalSat};
                        colourInt = Color.HSVToColor(hsv);
                    }

                    // On lights fade with brightness out of 255, with a floor of 0.3: 204 gives
                    // 0.8 and 51 gives 0.3. Off lights stay fully opaque and lose their colour
                    // tint.
                    float alpha=1;
                    if(isOn){
                        float alpha1 = (float)lightBrightness/255;
                        if(alpha1<0.3){
                            alpha1=0.3f;
                        }
                        alpha=alpha1;
                    } else {
                        colourInt =Color.parseColor("#FFFFFF");
                    }

                    view2Id++;
                    // The on/off button is tinted with the light's colour and faded by alpha. It
                    // carries the off, up and down URLs plus the on URL, and the LIGHTON row index
                    // as its command number.
                    addButton(0,lightDevice, tempLayout, iconToUse, "", "ONOFF", controlIp, controlIpReplacement, offUrl, incUrl, decUrl, maxBulbBri, lightOnCellNum, url, masterButtons, 0.09f, screenWidthBoost*0.05*onOffBoost, 0.5, 0,colourInt,0,alpha,view2Id,b);


                    LinearLayout spaceLayout = new LinearLayout(context);
                    spaceLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(MyAV.screenWidth*0.01), (int)(MyAV.screenHeight* 0.015)));
                    tempLayout.addView(spaceLayout);

                    //add colour icon for colour bulbs
                    String colButton = "blank";
                    String callback = "NO";
                    // Only records whose field 3 is COLOUR get the rgb icon and a CLICK action;
                    // others get a blank icon whose action NO attaches no listener.
                    if (type.equals("COLOUR")) {
                        colButton = "rgb";
                        callback = "CLICKCOLOURPICKER";

                    }

                    view2Id++;
                    // The colour and settings buttons both pass hsvCellNum, which is 9999 when the
                    // device has no +LIGHTHSV row.
                    addButton(0, lightDevice, tempLayout, colButton, "", callback, controlIp, controlIpReplacement, offUrl, incUrl, decUrl, maxBulbBri, hsvCellNum, url, masterButtons, 0.065f, screenWidthBoost*0.04*onOffBoost, 0.4, 0, 0,0,1,view2Id,b);


                    spaceLayout = new LinearLayout(context);
                    spaceLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(MyAV.screenWidth*0.01), (int)(MyAV.screenHeight* 0.015)));
                    tempLayout.addView(spaceLayout);


                    view2Id++;
                    // Tint -1 is opaque white, so the multiply filter leaves the icon's colours
                    // unchanged.
                    addButton(0, lightDevice, tempLayout, "setup", "", "CLICKLIGHTSETTINGS", controlIp, controlIpReplacement, offUrl, incUrl, decUrl, maxBulbBri, hsvCellNum, url, masterButtons, 0.06f, screenWidthBoost*0.04*onOffBoost, 0.4, 0, -1,0,1,view2Id,b);

                    subLayout.addView(tempLayout);

                    // Each drawn tile is tileHeight wide, so that is what it adds to the width
                    // used on the current page.
                    screenWidthUsed=screenWidthUsed+tileHeight;

                    view2Id=view2Id+10;

                }
            }
            // A page closes when one more tile would pass screenWidth or when this is the last
            // record. With screenWidth 972 and tiles 249 wide, three tiles use 747 and 747 + 249 =
            // 996 exceeds 972, so pages hold three tiles. The check also runs for records that
            // drew nothing, so the last page closes even when the last record is skipped.
            if(mViewPager1!=null){
                // if side swiping is turned on
                if ( ((screenWidthUsed+tileHeight) <= screenWidth)&&(b!=controlCount-1)) {
                    //carry on
                } else{

                    // Tags read cust<page>1, e.g. cust01 for the first page; the shortcut code
                    // below relies on the cust prefix.
                    subLayout.setTag("cust" + pageNum + "1");
                    pageAdapter.addView(subLayout);
                    subLayout = new LinearLayout(context);
                    subLayout.setOrientation(LinearLayout.HORIZONTAL);
                    subLayout.setGravity(Gravity.CENTER);
                    pageNum++;
                    screenWidthUsed=0;

                }



            }

        }

        // This is the same condition used to create the pager, so mViewPager1 is non-null here.
        if(MyAV.density2<1) {


            mainLayout.addView(mViewPager1);
            mViewPager1.setAdapter(pageAdapter);
            //show icon per view

            ///add icon
            int numberOfParger = pageAdapter.getCount();
            // Shortcut icons go into the activity's view with id 50112 when it exists; without it
            // the pager still works but no shortcuts are made.
            LinearLayout insertPoint = (LinearLayout) activity.findViewById(50112);
            if (insertPoint != null) {
                int currentPager = mViewPager1.getCurrentItem();
                for (int x = 0; x < numberOfParger; x++) {

                    View myvv = pageAdapter.getView(x);
                    if (myvv != null) {
                        String myTag = (String) myvv.getTag();
                        System.out.println("HUE===tag==" + myTag);

                        if (myTag != null) {
                            LinearLayout rowLayout = new LinearLayout(this.activity);
                            rowLayout.setBackgroundColor(Color.CYAN);
                            // The tag joins the pager's id and the page tag, e.g.
                            // SHORTCUT-50109-cust01.
                            rowLayout.setTag("SHORTCUT-50109-" + myTag);

                            // The page showing at build time gets a fully opaque shortcut; the
                            // others are dimmed to 0.7.
                            if (x != currentPager) {
                                rowLayout.setAlpha(0.7f);
                            } else {
                                rowLayout.setAlpha(1f);
                            }

                            // Every page tag collapses to cust here, so all pages use the image
                            // shortcut_cust.
                            if (myTag.startsWith("cust")) {
                                myTag = "cust";
                            }

                            applyShortcutIcon(rowLayout, "shortcut_" + myTag, 0);
                            rowLayout.setContentDescription("999");

                            rowLayout.setOnClickListener(new ShortcutClickListener(this.activity ));


                            rowLayout.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeight * 0.06)  , (int) (MyAV.screenHeight * 0.06)  ));

                            insertPoint.addView(rowLayout);
                            LinearLayout spaceLayout = new LinearLayout(this.activity);
                            spaceLayout.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeight * 0.01), (int) (MyAV.screenHeight * 0.05)));
                            insertPoint.addView(spaceLayout);
                        }
                    }
                }
            }


        } else {
            mainLayout.addView(subLayout);
        }


        return mainLayout;
    }

    /**
     * Returns a centred horizontal row with one on/off button per scene record (field 15 true)
     * whose profile is 0 or the current one and whose light number is set. It does not register
     * bulbs, apply a button colour or split the row into pages.
     */
    public LinearLayout buildOnOffLayout(Activity activity, Context context) {
        this.context = context;
        this.activity=activity;

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        float hight1Boost = 1;

        //handle smaller normal screens /tablets
        if (MyAV.density2 < 1) {
            hight1Boost = 2.5f;


        }
        //super narrow
        if(MyAV.density2 < 0.6){
            hight1Boost = 2.3f;
        }

        double onOffBoost = hight1Boost;

        // These command indexes are not reset between records, so a record whose device lacks a
        // command keeps the index found for an earlier device.
        int lightOnCommandCellNum=9999;
        int maxBri =100;
        int lightBriIncCelNum=9999;
        int lightOffCommandCellNum=9999;
        int lightBriDownCelNum=9999;

        int view2Id =70100;

        for (int profileItemNumber = 0; profileItemNumber < AppState.deviceList.size(); profileItemNumber++) {

            List<Integer> masterButtons = new ArrayList<Integer>();
            List<String> profileArray = AppState.deviceList.get(profileItemNumber);

            LinearLayout lightLayout = null;


            String url = "";
            int profileNumber = Integer.parseInt(profileArray.get(13));
            int lightGroup = Integer.parseInt(profileArray.get(14));
            Boolean isScene = Boolean.parseBoolean(profileArray.get(15));
            Boolean include = false;
            String lightNumber=profileArray.get(16);

            if (profileNumber == 0) {
                include = true;
            }
            if (profileNumber == MyAV.currentProfile) {
                include = true;
            }
            // Records that are off-profile, are not scenes or have no light number are skipped
            // before any command scan.
            if (!include || !isScene || lightNumber==null ) {
             continue;
            }



            lightLayout = new LinearLayout(context);
            lightLayout.setOrientation(LinearLayout.HORIZONTAL);


            int lightDevice = Integer.parseInt(profileArray.get(2));

            for (int p = 0; p < 400; p++) {
                if (MyAV.commandTable[lightDevice][2][p] == null) {
                    break;
                }


                //now step through grabbing the context sependent values.
                if (MyAV.commandTable[lightDevice][2][p].equals("LIGHTON")) {
                    lightOnCommandCellNum=p;
                }
                if (MyAV.commandTable[lightDevice][2][p].equals("LIGHTOFF")) {
                    lightOffCommandCellNum=p;
                }
                if (MyAV.commandTable[lightDevice][2][p].equals("+LIGHTBRI")) {
                    maxBri = Integer.parseInt(MyAV.commandTable[lightDevice][5][p]);
                    lightBriIncCelNum = p;
                }


                if (MyAV.commandTable[lightDevice][2][p].equals("+LIGHTBRIDOWN")) {
                    lightBriDownCelNum=p;
                }


            }

            // While no LIGHTON row has been found for any record so far, the index is still 9999,
            // and the method returns the row built so far without visiting later records.
            if(lightOnCommandCellNum>400){
                return mainLayout;
            }



            int lightBrightness = Integer.parseInt(profileArray.get(6));
            Boolean isOn = Boolean.parseBoolean(profileArray.get(7));


            //work out if part of group, if so find use anchor

            if (lightGroup == 0) {//no group so add ID of self

                masterButtons.add(profileItemNumber);
            } else {//group so find other matches
                //loop though devices looking for group matches
                List<String> deviceSearchDetails = new ArrayList<String>();

                for (int g = 0; g < AppState.deviceList.size(); g++) {

                    deviceSearchDetails = AppState.deviceList.get(g);
                    if (deviceSearchDetails.get(14).equals(lightGroup + "") && deviceSearchDetails.get(13).equals(profileNumber + "") ) {
                        //add to list

                        masterButtons.add(g);

                    }
                }


            }


            String controlIp = MyAV.deviceTable[lightDevice][3];
            String controlIpReplacement = MyAV.deviceTable[lightDevice][3];
            url = MyAV.commandTable[lightDevice][0][lightOnCommandCellNum].replace("<lightnum>", profileArray.get(16)).replace("<controlip>", controlIp);
            //used for auth based systems
            if( MyAV.deviceTable[lightDevice][38]!=null){
                url=url.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
            }

            String incUrl = "";
            incUrl = MyAV.commandTable[lightDevice][0][lightBriIncCelNum].replace("<lightnum>", profileArray.get(16)).replace("<controlip>", controlIp);
            //used for auth based systems
            if( MyAV.deviceTable[lightDevice][38]!=null){
                incUrl=incUrl.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
            }


            String decUrl = "";
            decUrl = MyAV.commandTable[lightDevice][0][lightBriDownCelNum].replace("<lightnum>", profileArray.get(16)).replace("<controlip>", controlIp);
            //used for auth based systems
            if( MyAV.deviceTable[lightDevice][38]!=null){
                decUrl=decUrl.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
            }

            String iconToUse = "lighton";
            if (isOn == false) {
                iconToUse = "lightoff";
            }

            //used for auth based systems
            String offUrl = MyAV.commandTable[lightDevice][0][lightOffCommandCellNum].replace("<lightnum>", profileArray.get(16)).replace("<controlip>", controlIp);
            if( MyAV.deviceTable[lightDevice][38]!=null){
                offUrl=offUrl.replace("<authcookie>",  MyAV.deviceTable[lightDevice][38]);
            }


            //work out alpha look up brightness
            int colourInt = Color.parseColor("#FFFFFF");

            //This works out the current colour for the light
            String hue = profileArray.get(8);
            if (hue != null) {
                String sat = profileArray.get(9);

                int finalSat = 1;
                if (sat != null) {
                    finalSat = Integer.parseInt(sat);
                }
                float finalHue = Integer.parseInt(hue);
                int hueMax=360;
                // Here the hue range comes from field 23 of the record instead of the +LIGHTHSV
                // row; when that field is null, 360 is used.
                if(profileArray.get(23)!=null){
                    hueMax=Integer.parseInt(profileArray.get(23));
                }
                finalHue = (finalHue / hueMax) *360;
                float hsv[] = {finalHue, finalSat, finalSat};
                colourInt = Color.HSVToColor(hsv);
            }

            float alpha=1;
            if(isOn){
                float alpha1 = (float)lightBrightness/255;
                if(alpha1<0.3){
                    alpha1=0.3f;
                }
                alpha=alpha1;
            } else {
                colourInt =Color.parseColor("#FFFFFF");
            }



            view2Id++;
            // This is the same on/off button as in a bulb tile, but sized from MyAV.screenWidth,
            // with ids starting at 70101 and stepping by 11 per record.
            addButton(0, lightDevice, lightLayout, iconToUse, "", "ONOFF", controlIp, controlIpReplacement, offUrl, incUrl, decUrl, maxBri, lightOnCommandCellNum, url, masterButtons, 0.09f, MyAV.screenWidth*0.05*onOffBoost, 0.5, 0,colourInt,0,alpha,view2Id,profileItemNumber);

            mainLayout.addView(lightLayout);

            view2Id=view2Id+10;

        }


        return mainLayout;
    }



    /**
     * Sets the view's background to the cached bitmap for name, fetched from images/<name>.png
     * under MyAV.baseUrl. A null view is ignored, and a rotation of 0 leaves the view's rotation
     * as it was.
     */
    protected void applyShortcutIcon(View  thisView, String name, int rotation) {
        if (thisView != null) {
            Bitmap myBitmap;
            myBitmap = MyAV.getCachedBitmap(name, MyAV.baseUrl + "images/" + name + ".png");
            Drawable draw = new BitmapDrawable(myBitmap);

            if (rotation != 0) {
                thisView.setRotation(rotation);
            }

            thisView.setBackgroundDrawable(draw);
        }
    }


    /**
     * Builds one button as a RelativeLayout with the cached icon as background and an inner
     * centred RelativeLayout for a text or image label. It adds the button to parent and returns
     * the counter value it took, paired with 1000. buttonAction chooses the listener: UP and DOWN
     * get ButtonTouchListener, ONOFF gets one LightTouchListener for click, long click and touch,
     * and actions starting with CLICK get ColourLightClickListener.
     */
    protected int[] addButton(int orientation, int bulbNumber, LinearLayout parent, String iconFolder, String buttonLabel, String buttonAction, String controlUrl, String controlUrls, String urlAdd, String Url1, String Url2, int maxBriUp, int commandNumUp, String urlOff, List<Integer> additionalCommands, double useThis, double useThisTransformed, double reSize, double imageReSize, int getColour, int imageColourValue, float alphaChannel, int viewId, int lightIndex) {
        RelativeLayout testParent = new RelativeLayout(context);


        // MyAV.viewIdCounter is bumped once for the outer layout, once for the inner one and once
        // per label view, so each button uses at least two values.
        MyAV.viewIdCounter++;


        int myColumnWidth = MyAV.viewIdCounter;
        // A non-zero viewId becomes the button's id, except for UP and DOWN, where the counter
        // value replaces it below.
        if (viewId != 0) {
            testParent.setId(viewId);
        } else {
            testParent.setId(myColumnWidth);
        }
        testParent.setTag(buttonAction);
        Bitmap myBitmap;
        myBitmap = MyAV.getCachedBitmap(iconFolder, MyAV.baseUrl + "images/" + iconFolder + ".png");
        Drawable draw = new BitmapDrawable(myBitmap);
        // A colour of 0 leaves the icon untinted; any other value is multiplied into it.
        if (getColour != 0) {
            draw.setColorFilter((getColour), PorterDuff.Mode.MULTIPLY);
        }


        testParent.setBackgroundDrawable(draw);

        //Allow for auto repeart

        if (buttonAction.equals("UP") || buttonAction.equals("DOWN")) {
            testParent.setOnTouchListener(new ButtonTouchListener(this.activity,context,additionalCommands,viewId,maxBriUp,commandNumUp));
            testParent.setId(myColumnWidth);
        } else


        if (buttonAction.equals("UP") || buttonAction.equals("ONOFF")) {
            testParent.setContentDescription("U");
            LightTouchListener myTouchList = new LightTouchListener(this.activity,context, "", bulbNumber, urlAdd, Url1, Url2, controlUrls, commandNumUp, lightIndex, urlOff, viewId, maxBriUp, additionalCommands);
            testParent.setOnLongClickListener(myTouchList);
            testParent.setOnClickListener(myTouchList);
            testParent.setOnTouchListener(myTouchList);
        }


        // CLICK actions read additionalCommands.get(0), so the group list must hold at least one
        // entry. Alpha is forced to 1, so these icons never fade.
        if (buttonAction.startsWith("CLICK")) {
            testParent.setOnClickListener(new ColourLightClickListener(this.activity,context, "", bulbNumber, urlAdd, controlUrls, commandNumUp, additionalCommands.get(0).intValue(), urlOff,viewId,additionalCommands));

            alphaChannel = 1;
        }


        testParent.setAlpha(alphaChannel);


        if (iconFolder.startsWith("btn_rectmenu")) {
            //allow long press
            testParent.setLongClickable(true);
            testParent.setTag(buttonAction);
            testParent.setContentDescription(bulbNumber + "%-%" + 1000);
        }

        //turn layout
        if (orientation != 90 && orientation != 270) {
            testParent.setRotation(orientation);
        }

        RelativeLayout testParent2 = new RelativeLayout(context);
        MyAV.viewIdCounter++;
        testParent2.setId(MyAV.viewIdCounter);
        testParent2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        testParent2.setGravity(Gravity.CENTER);


        // reSize 0 makes the button fill the parent's width; any other value, as in every call in
        // this class, uses useThisTransformed as the width. The height is screenHeight x useThis,
        // e.g. 0.155 of 1920 gives 297 px.
        if (reSize == 0) {

            testParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeight * useThis)));

        } else {

            testParent.setLayoutParams(new LinearLayout.LayoutParams((int) (useThisTransformed), (int) (MyAV.screenHeight * useThis)));

        }

        testParent.addView(testParent2);

        String imageToAdd = "";
        // Only labels starting with TEXT: are drawn, e.g. TEXT:+ for the brightness buttons; empty
        // labels go straight to adding the button.
        if (buttonLabel != null && buttonLabel.startsWith("TEXT:") && !buttonAction.equals("blank")) {
            TextView tvButton = new TextView(context);


            tvButton.setTypeface(MyAV.customTypeface, Typeface.NORMAL);

            tvButton.setTextColor(0xFF000000);
            tvButton.setGravity(Gravity.CENTER);

            if (buttonLabel.contains("IMG:")) {

                buttonLabel = buttonLabel.replace("TEXT:", "");
            } else {
                // TEXT:+ splits into TEXT and +, giving the label +. A third part, as in
                // TEXT:+:#FF0000, sets the text colour.
                String[] labelArray = buttonLabel.split(":");
                String labelText = labelArray[1];

                if (labelArray.length > 2) {
                    tvButton.setTextColor(Color.parseColor(labelArray[2]));
                }


                if (labelText != null && labelText.startsWith("IMG:")) {
                    String[] labelMasterArray = labelText.split(":");

                    imageToAdd = labelMasterArray[1];

                    LinearLayout backLayout = new LinearLayout(context);
                    MyAV.viewIdCounter++;
                    backLayout.setId(MyAV.viewIdCounter);

                    Bitmap myBitmap2;
                    myBitmap2 = MyAV.getCachedBitmap(imageToAdd, MyAV.baseUrl + "images/" + imageToAdd + ".png");
                    if (myBitmap2 != null) {
                        Drawable draw2 = new BitmapDrawable(myBitmap2);
                        if (imageColourValue != 0) {
                            draw2.setColorFilter((imageColourValue), PorterDuff.Mode.MULTIPLY);
                        }
                        backLayout.setBackgroundDrawable(draw2);

                        // The image keeps the bitmap's aspect ratio and is sized to reSize times
                        // the button height.
                        double ratio = myBitmap2.getWidth() / (double) myBitmap2.getHeight();
                        backLayout.setLayoutParams(new LinearLayout.LayoutParams((int) ((MyAV.screenHeight * useThis) * reSize * ratio), (int) ((MyAV.screenHeight * useThis) * reSize)));


                        testParent2.addView(backLayout);
                        backLayout.setGravity(Gravity.CENTER);

                    }


                } else {

                    // Text size starts at half the button width, is capped at 70% of the button
                    // height, and shrinks for longer labels. For a + button 64 px wide and 297 px
                    // tall this gives 32 px, with no length cut and no imageReSize; a
                    // three-character label would give 32 / 2 / 1.5 = 10 px.
                    int textHeight = (int) (useThisTransformed * 0.5);
                    if (textHeight > (MyAV.screenHeight * useThis)) {

                        textHeight = (int) ((MyAV.screenHeight * useThis) * 0.7);
                    } else {


                        if (labelText.length() > 1) {
                            textHeight = textHeight / 2;
                        }
                        if (labelText.length() > 2) {

                            textHeight = (int) (textHeight / 1.5);
                        }
                    }
                    if (labelText.length() > 4) {
                        textHeight = (int) (textHeight / 1.1);
                    }

                    if (labelText.length() > 6) {
                        textHeight = (int) (textHeight / 1.1);
                    }

                    if (labelText.length() > 8) {
                        textHeight = (int) (textHeight / 1.1);
                    }

                    if (imageReSize > 0) {

                        textHeight = (int) (textHeight * imageReSize);
                    }
                    tvButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);

                    tvButton.setText("" + labelText);
                    MyAV.viewIdCounter++;
                    tvButton.setId(MyAV.viewIdCounter);

                    testParent2.addView(tvButton);

                    // The whole label then becomes an image name, so the lookup below adds an
                    // image only if the cache returns a bitmap for it.
                    imageToAdd = buttonLabel;
                }

                if (imageToAdd != null) {

                    LinearLayout backLayout = new LinearLayout(context);
                    MyAV.viewIdCounter++;
                    backLayout.setId(MyAV.viewIdCounter);

                    Bitmap myBitmap2;
                    myBitmap2 = MyAV.getCachedBitmap(imageToAdd, MyAV.baseUrl + "images/" + imageToAdd + ".png");
                    if (myBitmap2 != null) {
                        Drawable draw2 = new BitmapDrawable(myBitmap2);
                        if (imageColourValue != 0) {
                            draw2.setColorFilter((imageColourValue), PorterDuff.Mode.MULTIPLY);
                        }
                        backLayout.setBackgroundDrawable(draw2);

                        double ratio = myBitmap2.getWidth() / (double) myBitmap2.getHeight();
                        backLayout.setLayoutParams(new LinearLayout.LayoutParams((int) ((MyAV.screenHeight * useThis) * reSize * ratio), (int) ((MyAV.screenHeight * useThis) * reSize)));


                        testParent2.addView(backLayout);
                        backLayout.setGravity(Gravity.CENTER);

                    }
                }
            }


        }

        // parent's gravity is set to centre on every call, so a tile's children stay centred.
        parent.addView(testParent);
        parent.setGravity(Gravity.CENTER);
        // The first element is the counter value taken at entry; it is the button's id only when
        // viewId is 0 or the action is UP or DOWN.
        int[] retunrArray = {myColumnWidth, 1000};
        return retunrArray;
    }



}
