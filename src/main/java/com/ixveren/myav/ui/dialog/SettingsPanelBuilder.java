/*
 * Fills the settings dialog's panel with controls for one settings category, reading device rows,
 * discovery lists and flags from the static fields of MyAV and AppState. buildPanel clears the
 * panel, sizes tiles from the screen, dims the chosen category tab, then runs the block whose name
 * matches the category string: DEVICE, GENERAL, PROFILES, ABOUT or DISPLAY. Almost every button is
 * a RelativeLayout wrapping a drawn label view, with a tag naming the action, the device index as
 * content description and a fresh ButtonActionHandler click listener, so the actions run
 * elsewhere. Checkbox listeners are the exception: they write to MyAV fields, preferences or
 * device entries at once. Nothing is built unless the panel layout is already in the activity's
 * views.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.crypto.ProductsFoundStore;
import com.ixveren.myav.inputs.DeviceReassigner;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.ui2.ProfileDialogLauncher;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.PinClickListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav.util.NameFormatter;
import com.ixveren.myav.util.PreferenceReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Builds the content of the settings dialog panel for each settings category
 * (DEVICE, GENERAL, PROFILES, ABOUT, DISPLAY), based on the values in the
 * statics of MyAV.
 */
public class SettingsPanelBuilder {

    /**
     * Holds the category passed to the most recent buildPanel call. It is set before the panel is
     * looked up, so it changes even when no panel is found and nothing gets built.
     */
    public String category = null;

    /**
     * Rebuilds the panel for one category. index is the row in MyAV.deviceTable that
     * device-specific controls act on, and button is the view id of the category tab to mark as
     * selected. Several parts read MyAV.activeDeviceIndex instead of index, so the two can point
     * at different rows. In DISPLAY, index values of 900 and above drop the sample display, and
     * 999 and above also drop the controls that need a real device row; ABOUT appends a response
     * buffer only below 999.
     */
    public void buildPanel(final Activity activity, final Context context, final int index, String category, int button) {
        // Tile sizes start at zero and get real values only once the panel exists; every block
        // that uses them runs inside that check.
        int mXtileWidth = 0;
        int mYtileHeight = 0;
        this.category = category;
        // Final alias of index, read by the AVR extras, the wake-on-LAN listener, the emitter
        // chooser, the PROFILES dialog launcher and the ABOUT block.
        final int deviceIndex = index;
        //lets do common set up stuff here.
        int available_height = MyAV.screenHeight;

        //make a layout or access the one on the settings dialog
        LinearLayout llh1 = null;
        // Finds the panel by view id. If the settings dialog has not put that layout on screen,
        // findViewById returns null and the whole method does nothing apart from recording the
        // category.
        llh1 = (LinearLayout) activity.findViewById(50050); //settings dialog panel layout


        if (llh1 != null) {
            // Each call starts from an empty panel, so switching categories replaces the earlier
            // content instead of appending to it.
            llh1.removeAllViewsInLayout();
            //Calculate a margin
            double temp = (MyAV.screenHeight) * 0.015;
            // The inset is 1.5% of screen height, for example 28 px on a 1920 px tall screen. It
            // is handed to the reassign row in DEVICE and used as top and bottom padding of the
            // colour strip in DISPLAY.
            int inset = (int) temp;
            // Standard tiles are a quarter of the width and a tenth of the height, so a 1080 by
            // 1920 screen gives 270 by 192 px buttons. Every LabeledRoundRectView below is drawn
            // at 95% of its tile, leaving a margin inside it.
            mXtileWidth = (int) (MyAV.screenWidth * .25); //set default
            mYtileHeight = (int) (MyAV.screenHeight * .1); //set default
            // When MyAV.density2 is below 1 the tiles widen to half the screen width and shrink to
            // 8% of its height, e.g. 540 by 153 px on 1080 by 1920. The same test widens text
            // fields and colour swatches further down.
            if (MyAV.density2 < 1) {
                mXtileWidth = (int) (MyAV.screenWidth * .5);
                mYtileHeight = (int) (MyAV.screenHeight * .08);
            }

            //check to see if we have the category buttons on display and dim the selected one to 0.3
            for (int i = 50440; i < 50460; i++) {
                // Tab views sit on consecutive ids from 50440. The loop stops at the first id it
                // cannot find, so only an unbroken run of tabs is handled, and at most twenty ids
                // are checked.
                LinearLayout tabLayout = (LinearLayout) activity.findViewById(i);
                if (tabLayout != null) {
                    // button is compared with the view id itself, so the caller passes the id of
                    // the chosen tab, not its position. Every other found tab is reset to full
                    // opacity so that an earlier selection does not stay dimmed.
                    if (i == button) {
                        tabLayout.setAlpha(0.3f);
                    } else {
                        tabLayout.setAlpha(1.0f);
                    }
                } else {
                    break;
                }

            }

            // DEVICE adds its parts in a fixed order: header, input rename, manual IP, country,
            // reassign, remove, room profile, AVR extras, authorisation reset, app list,
            // wake-on-LAN and network standby checkboxes, then the IR emitter chooser. Each part
            // has its own test on the device row, so any of them may be absent.
            if (category.equals("DEVICE")) {
                System.out.println("ADVMENU==layout==" + MyAV.activeDeviceIndex);
                /*
                This bit gets added all the time
                */


                InputRepository inputs = new InputRepository();
                // The selected input row is fetched only when MyAV.selectedInputIndex is below 50
                // and less than the number of input rows; otherwise currentinput, and with it the
                // input code and name, stay null.
                int inputcount = inputs.count();
                List<String> currentinput = null;
                if ((MyAV.selectedInputIndex < 50) && (inputcount > MyAV.selectedInputIndex)) {
                    currentinput = inputs.getInputRow(MyAV.selectedInputIndex);
                }
                String currentinputcode = null;
                String currentinputname = null;
                if (currentinput != null) {
                    // Column 11 of an input row is read as the input code and column 0 as its
                    // name; a non-empty column 16 replaces that name. For example a row whose
                    // column 0 is HDMI1 and column 16 is Console shows Console in the rename
                    // field.
                    currentinputcode = currentinput.get(11);
                    currentinputname = currentinput.get(0);
                    String newinputname = currentinput.get(16);
                    if (newinputname.length() > 0) {
                        currentinputname = newinputname;
                    }
                }


                TextView tv = null;
                LinearLayout ll = null;
                // 9999 stands for no zone, and every later use of zonecode tests for it first. The
                // zone number is parsed from column 42 of the active device row, not of row index.
                int zonecode = 9999;
                if (MyAV.deviceTable[MyAV.activeDeviceIndex][42] != null) {
                    zonecode = Integer.parseInt(MyAV.deviceTable[MyAV.activeDeviceIndex][42]);
                }


                RelativeLayout cl = null;


                //First add a header
                tv = new TextView(context);
                // The header joins column 0, the model in brackets, the type from column 2 passed
                // through NameFormatter, and the word Settings.
                String item = MyAV.deviceTable[index][2];
                item = new NameFormatter().format(item);

                String modelName = MyAV.deviceTable[index][1];
                // A model in column 1 containing % or _ is replaced by column 47 when that column
                // is set; with column 1 holding AV_100 and column 47 set, the header shows column
                // 47. A plain column 1 is used unchanged.
                if (MyAV.deviceTable[index][1] != null && MyAV.deviceTable[index][47] != null) {
                    if (MyAV.deviceTable[index][1].contains("%") || MyAV.deviceTable[index][1].contains("_")) {
                        modelName = MyAV.deviceTable[index][47];
                    }
                }
                tv.setText(MyAV.deviceTable[index][0] + " (" + modelName + ") " + item + " Settings");

                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                // Text sizes in this method are raw pixels derived from screen height; 3.5% of a
                // 1920 px screen gives a 67 px header.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                llh1.addView(tv);


                int fixed = 0;

                // fixed becomes 1 when this device is the active zone, or when a selected input
                // exists whose code contains [ or equals AVHOME. The short-circuit order means
                // currentinputcode is only read when currentinput is non-null.
                if ((index == MyAV.activeZone) || ((MyAV.selectedInputIndex != 999) && (currentinput != null) && ((currentinputcode.contains("[")) || (currentinputcode.equals("AVHOME"))))) {
                    fixed = 1;
                }

                // The rename row appears only for a non-fixed input and only when MyAV.activeZone
                // is not 999.
                if ((fixed == 0) && (MyAV.activeZone != 999)) {
                    //change input name
                    ll = new LinearLayout(context);
                    // Spacers are empty LinearLayouts sized from the screen; this one is 0.8% of
                    // width by 0.8% of height and only pushes the next row down.
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    LinearLayout horiz = new LinearLayout(context);
                    horiz.setOrientation(LinearLayout.HORIZONTAL);
                    EditText et = null;
                    tv = new TextView(context);
                    tv.setText("Current input name:");
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.03));
                    horiz.addView(tv);
                    et = new EditText(context);
                    // The field text is 2.5% of screen height and the field is 14% of screen
                    // width, widened to 24% when density2 is below 1.
                    et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.025));
                    int fieldwidth = (int) (MyAV.screenWidth * 0.14);
                    if (MyAV.density2 < 1) {
                        fieldwidth = (int) (MyAV.screenWidth * 0.24);
                    }
                    et.setWidth(fieldwidth);
                    // The field is prefilled with the renamed or default input name found above.
                    et.setText(currentinputname);
                    et.setFocusable(true);
                    et.setBackgroundColor(0xffffffff);
                    // The field gets id 60042 and tag RENAMEI. The OK button beside it holds no
                    // reference to the field, only its own tag and the device index.
                    et.setId(60042);
                    et.setGravity(Gravity.CENTER_HORIZONTAL);
                    et.setTag("RENAMEI");
                    horiz.addView(et);
                    LinearLayout ll3 = new LinearLayout(context);
                    ll3.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                    horiz.addView(ll3);
                    cl = new RelativeLayout(context);


                    // The round OK button is a square 6% of screen height wide, 115 px on a 1920
                    // px screen; the circle is given half that and the label 45% of it.
                    int x = (int) (MyAV.screenHeight * 0.06);

                    cl.setLayoutParams(new TableRow.LayoutParams(x, x));
                    CircleLabelView cl1 = new CircleLabelView(context, x / 2, 255, 0xffffffff, 0xff000000, (int) (x * 0.45), (int) (MyAV.screenHeight * 0.007), "OK", 0xffffffff, MyAV.customTypeface, null, null, 0);
                    cl.addView(cl1);
                    RelativeLayout.LayoutParams pa1 = new RelativeLayout.LayoutParams(-1, -1);
                    pa1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("RENAMEINPUT");
                    // The tag names the action and the content description carries the device
                    // index as text; these two are the only data this code attaches to the button
                    // for its click listener.
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(x, x));
                    View.OnClickListener clickListener1 = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListener1);
                    horiz.addView(cl);
                    LinearLayout ll2 = new LinearLayout(context);
                    ll2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                    horiz.addView(ll2);
                    // The whole row, label, field, spacer, OK button and trailing spacer, joins
                    // the panel as one horizontal line.
                    llh1.addView(horiz);
                }

                //Manual IP address editing
                if ((zonecode != 9999) && (MyAV.isFixedFlags.get(zonecode) != null) && (MyAV.isFixedFlags.get(zonecode).equals("YMANIP"))) {
                    // Only zones whose MyAV.isFixedFlags entry equals YMANIP get the address
                    // editor; their host is read from MyAV.deviceHosts at the zone number.
                    String remoteHost = MyAV.deviceHosts.get(zonecode);
                    // Label text is 3% of screen height, or 2.3% when density2 is below 1.
                    int textsize = (int) (MyAV.screenHeight * 0.03);
                    if (MyAV.density2 < 1) {
                        textsize = (int) (MyAV.screenHeight * 0.023);
                    }
                    String host = remoteHost;


                    String[] parts = host.split("\\.");

                    LinearLayout horiz = new LinearLayout(context);
                    horiz.setOrientation(LinearLayout.HORIZONTAL);
                    horiz.setGravity(Gravity.LEFT);
                    tv = new TextView(context);

                    // The label comes from DialogsLoader by key, as do most texts in this method.
                    tv.setText(new DialogsLoader().lookupText("change_ip"));
                    tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    tv.setTextColor(0xffffffff);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                    horiz.addView(tv);
                    // Each octet box is 15% of screen width, so the four boxes together take 60%
                    // of the row.
                    int xs = (int) (MyAV.screenWidth * 0.15);
                    EditText iptext1 = new EditText(context);
                    iptext1.setWidth(xs);
                    iptext1.setText(parts[0]);
                    iptext1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iptext1.setFocusable(true);
                    // Ids 60001 to 60004 chain focus downward from box to box through
                    // setNextFocusDownId; the fourth box sets no next id. The PROFILES name field
                    // also uses 60001, which cannot clash because the panel holds one category at
                    // a time.
                    iptext1.setId(60001);
                    iptext1.setNextFocusDownId(60002);
                    // Tags IPADDPT1 to IPADDPT4 mark the octets in order, and each box accepts
                    // numeric input only.
                    iptext1.setTag("IPADDPT1");
                    horiz.addView(iptext1);
                    EditText iptext2 = new EditText(context);
                    iptext2.setWidth(xs);
                    iptext2.setText(parts[1]);
                    iptext2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iptext2.setFocusable(true);
                    iptext2.setId(60002);
                    iptext2.setNextFocusDownId(60003);
                    iptext2.setTag("IPADDPT2");
                    horiz.addView(iptext2);
                    EditText iptext3 = new EditText(context);
                    iptext3.setWidth(xs);
                    iptext3.setText(parts[2]);
                    iptext3.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iptext3.setFocusable(true);
                    iptext3.setId(60003);
                    iptext3.setNextFocusDownId(60004);
                    iptext3.setTag("IPADDPT3");
                    horiz.addView(iptext3);
                    EditText iptext4 = new EditText(context);
                    iptext4.setWidth(xs);
                    iptext4.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iptext4.setFocusable(true);
                    iptext4.setText(parts[3]);
                    iptext4.setId(60004);
                    iptext4.setTag("IPADDPT4");
                    horiz.addView(iptext4);
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                    horiz.addView(ll);
                    cl = new RelativeLayout(context);


                    int x = (int) (MyAV.screenHeight * 0.06);
                    cl.setLayoutParams(new TableRow.LayoutParams(x, x));


                    CircleLabelView cl1 = new CircleLabelView(context, x / 2, 255, 0xffffffff, 0xff000000, (int) (x * 0.45), (int) (MyAV.screenHeight * 0.007), "OK", 0xffffffff, MyAV.customTypeface, null, null, 0);


                    cl.addView(cl1);
                    RelativeLayout.LayoutParams pa1 = new RelativeLayout.LayoutParams(-1, -1);
                    pa1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    // Tagged UPDATEIP with the device index. No listener watches the boxes, so
                    // editing them changes nothing until this button is pressed.
                    cl.setTag("UPDATEIP");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(x, x));
                    View.OnClickListener clickListener1 = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListener1);
                    horiz.addView(cl);
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                    horiz.addView(ll);
                    llh1.addView(horiz);
                }

                // A country button appears for device types HDR, TV, SAT, CABLE and IPTV in column
                // 2. Its label shows MyAV.countryCode so the current setting is visible before
                // pressing.
                if (((MyAV.deviceTable[index][2].equals("HDR")) || (MyAV.deviceTable[index][2].equals("TV")) || (MyAV.deviceTable[index][2].equals("SAT")) || (MyAV.deviceTable[index][2].equals("CABLE")) || (MyAV.deviceTable[index][2].equals("IPTV")))) {
                    int d = 0;
                    if (MyAV.density2 < 1) {
                        d = -1;
                    } else if (MyAV.density2 == 1) {
                        d = 0;
                    } else {
                        d = 1;
                    }

                    int screenheight = MyAV.screenHeight;

                    tv = new TextView(context);
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    //Button to change the country
                    cl = new RelativeLayout(context);
                    // The tile layout params are set before and again after the listeners, with
                    // the same size each time.
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr1 = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), "Change country " + MyAV.countryCode, 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr1);
                    RelativeLayout.LayoutParams pan = new RelativeLayout.LayoutParams(-1, -1);
                    pan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    // Tag CHANGECOUNTRY, with the device index as content description, like all
                    // tiles in this section.
                    cl.setTag("CHANGECOUNTRY");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListener2 = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListener2);
                    llh1.addView(cl);
                    // An italic line in 2% of screen height under a tile is the help text for that
                    // tile, a pattern repeated throughout the panel.
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("change_country"));
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                    llh1.addView(tv);
                }

                // Reassignment is offered when some zone is active, this device is not that zone,
                // and the type in column 2 is set and has no ! in it.
                if ((MyAV.activeZone != 999) && (MyAV.activeZone != index) && (MyAV.deviceTable[index][2] != null) && (!MyAV.deviceTable[index][2].contains("!"))) {
                    //offer to reassign this device to another zone
                    DeviceReassigner das = new DeviceReassigner();
                    String sort = new DialogsLoader().lookupText("reassign_to");
                    String wot = "NOAVR-REASSIGN-";
                    // DeviceReassigner builds the whole row into llh1 itself, given the label
                    // text, the inset, the device index as a string and the action prefix
                    // NOAVR-REASSIGN-.
                    das.addInputRow(activity, context, sort, inset, llh1, Integer.toString(index), wot);

                }
                //offer to remove device from system
                if (((MyAV.deviceTable[index][3] != null) && (MyAV.deviceTable[index][3].equals("IR"))) || ((zonecode != 9999) && (MyAV.isFixedFlags.get(zonecode) != null) && (MyAV.isFixedFlags.get(zonecode).equals("YMANIP")))) {
                    // Removal is offered for IR devices, where column 3 is exactly IR, and for
                    // manual-IP zones, the same YMANIP test as the address editor above.
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr1 = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("remove_device"), 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr1);
                    RelativeLayout.LayoutParams pan = new RelativeLayout.LayoutParams(-1, -1);
                    pan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("REMOVEDEV");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListener2 = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListener2);
                    llh1.addView(cl);
                }

                //set room profile
                if ((MyAV.deviceTable[index][3] != null) && (MyAV.deviceTable[index][2] != null) && (!MyAV.deviceTable[index][3].equals("IR")) && (!MyAV.deviceTable[index][2].equals("!LIGHTS"))) {
                    // Profile assignment is skipped for IR devices and for the !LIGHTS type, and
                    // needs columns 2 and 3 set. MyAV.currentProfile is both the index into
                    // MyAV.profileList and the number shown in brackets.
                    String profileName = MyAV.profileList.get(MyAV.currentProfile);
                    String mode = "SETPROF";
                    String profileCans = new DialogsLoader().lookupText("set_only_to") + profileName + "(" + MyAV.currentProfile + ")";

                    // When the zone already has a MyAV.profileNumbers entry the tile switches to
                    // REMOVEPROF, so the same position either adds or removes the device. A null
                    // entry, or zonecode 9999, keeps SETPROF.
                    if ((zonecode != 9999) && (MyAV.profileNumbers.get(zonecode) != null)) {
                        mode = "REMOVEPROF";
                        profileCans = new DialogsLoader().lookupText("remove_from") + profileName + "(" + MyAV.currentProfile + ")";
                    }
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    cl = new RelativeLayout(context);


                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), profileCans, 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr);
                    RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                    pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    // The tag is the chosen mode, so label, action and the help text below always
                    // agree.
                    cl.setTag(mode);
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListener = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListener);
                    llh1.addView(cl);
                    // The help text starts as the set version and is swapped for the remove
                    // version in REMOVEPROF mode.
                    String instructions = new DialogsLoader().lookupText("profile_set_text_set");


                    if (mode.equals("REMOVEPROF")) {
                        instructions = new DialogsLoader().lookupText("profile_set_text_remove");
                    }
                    tv = new TextView(context);
                    tv.setText(instructions);
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                    llh1.addView(tv);

                }

                /*
                 * The following buttons are specific to AVRs
                 */
                if ((MyAV.deviceTable[deviceIndex][17] != null) && (MyAV.deviceTable[deviceIndex][17].equals("AVR"))) {
                    // Column 14 holds a comma-separated volume range and only its second value is
                    // inspected. A second value starting with - labels the scale -dB and anything
                    // else Abs, so 0,-80 gives -dB and 0,98 gives Abs. Without a comma the scaling
                    // tile is left out.
                    if ((MyAV.deviceTable[deviceIndex][14] != null) && (MyAV.deviceTable[deviceIndex][14].contains(","))) {
                        String sc = "Abs";
                        String bits[] = MyAV.deviceTable[deviceIndex][14].split(",");
                        if (bits[1].startsWith("-")) {
                            sc = "-dB";
                        }
                        //offer change scaling button
                        ll = new LinearLayout(context);
                        ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                        llh1.addView(ll);
                        cl = new RelativeLayout(context);

                        cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                        LabeledRoundRectView wv = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("volume_scale") + sc, 0xffffffff, MyAV.customTypeface);
                        cl.addView(wv);
                        RelativeLayout.LayoutParams painfact = new RelativeLayout.LayoutParams(-1, -1);
                        painfact.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                        // Tag VOLCHANGE- with a trailing dash and no value after it; the label
                        // shows the current scale.
                        cl.setTag("VOLCHANGE-");
                        cl.setContentDescription(Integer.toString(index));
                        cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                        View.OnClickListener clickListener10 = new ButtonActionHandler().clickListener;

                        cl.setOnClickListener(clickListener10);

                        llh1.addView(cl);
                    }
                    // Reset-inputs is added for every AVR, whether or not the scaling tile
                    // appeared.
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                    llh1.addView(ll);
                    // This button does a device refresh to reset inputs to default ones.
                    cl = new RelativeLayout(context);

                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("reset_inputs"), 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr);
                    RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                    pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    // Tag RESETINPUTS, carrying the device index like the other tiles.
                    cl.setTag("RESETINPUTS");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListener10 = new ButtonActionHandler().clickListener;

                    cl.setOnClickListener(clickListener10);

                    llh1.addView(cl);

                    //now CEC blu ray
                    if ((MyAV.deviceTable[deviceIndex][33] != null) && (MyAV.deviceTable[deviceIndex][33].contains("CEC"))) {
                        ll = new LinearLayout(context);
                        ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                        llh1.addView(ll);
                        cl = new RelativeLayout(context);
                        cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                        LabeledRoundRectView wcrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("bluray_cec"), 0xffffffff, MyAV.customTypeface);
                        cl.addView(wcrr);
                        RelativeLayout.LayoutParams pancc = new RelativeLayout.LayoutParams(-1, -1);
                        pancc.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                        // Tag ADDCEC-BD; the tile is shown only for an AVR whose column 33
                        // contains CEC.
                        cl.setTag("ADDCEC-BD");
                        cl.setContentDescription(Integer.toString(index));
                        cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                        View.OnClickListener clickListener11 = new ButtonActionHandler().clickListener;
                        cl.setOnClickListener(clickListener11);

                        llh1.addView(cl);
                    }
                }

                // The authorisation reset needs column 38 set and column 3 starting with something
                // other than IR, a prefix test where the removal check above used an exact match.
                if ((MyAV.deviceTable[index][38] != null) && (!MyAV.deviceTable[index][3].startsWith("IR"))) {
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    // Two spacers are stacked here, doubling the gap above this tile.
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("reset_auth"), 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr);
                    RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                    pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("RESETAUTH");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListener10 = new ButtonActionHandler().clickListener;

                    cl.setOnClickListener(clickListener10);
                    llh1.addView(cl);

                }
                //Apps button
                if (((MyAV.deviceTable[index][9] != null) && (MyAV.deviceTable[index][9].equals("apps"))) || ((MyAV.deviceTable[index][28] != null) && (MyAV.deviceTable[index][28].contains("APP")))) {
                    // Shown when column 9 is exactly apps or column 28 contains APP; the tile is
                    // tagged APPLIST.
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("refresh_applist"), 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr);
                    RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                    pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("APPLIST");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListener10a = new ButtonActionHandler().clickListener;

                    cl.setOnClickListener(clickListener10a);
                    llh1.addView(cl);

                }

                // cb is reused for both the wake-on-LAN and network standby checkboxes.
                CheckBox cb = null;

                // The wake-on-LAN box needs a zone with a MyAV.presetUrls entry and WOLDEVICE in
                // column 33. The entry starts with START while wake-on-start is on, so the initial
                // tick comes straight from that prefix.
                if ((zonecode != 9999) && (MyAV.presetUrls.get(zonecode) != null)) {

                    LinearLayout ih = new LinearLayout(context);
                    if (MyAV.deviceTable[index][33] != null) {
                        if (MyAV.deviceTable[index][33].contains("WOLDEVICE")) {
                            //We have a WOL device to put on
                            cb = new CheckBox(context);
                            String isi = MyAV.presetUrls.get(zonecode);
                            if ((isi != null) && (isi.startsWith("START"))) {
                                cb.setChecked(true);
                            } else {
                                cb.setChecked(false);
                            }
                            // Final copies let the anonymous listener capture the device row and
                            // the zone.
                            final int ldeviceIndex = deviceIndex;
                            final int zonetemp = zonecode;
                            // The listener is attached after setChecked, so showing the current
                            // state does not fire it; only user changes do.
                            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    //nb index is still device number here
                                    if (isChecked) {
                                        // Ticking stores START followed by column 31, unticking
                                        // stores column 31 alone, so the prefix is the whole
                                        // on/off state. ProductsFoundStore then rewrites the saved
                                        // product list so the change is written right away.
                                        MyAV.presetUrls.set(zonetemp, "START" + MyAV.deviceTable[ldeviceIndex][31]);
                                    } else {
                                        MyAV.presetUrls.set(zonetemp, MyAV.deviceTable[ldeviceIndex][31]);
                                    }
                                    ProductsFoundStore pfs = new ProductsFoundStore();
                                    pfs.rewriteProductsFound(activity, context);

                                }
                            });
                            cb.setText(new DialogsLoader().lookupText("startup_wol"));
                            cb.setTextColor(0xffffffff);
                            llh1.addView(cb);
                        }
                    }
                }
                //reset network standby button
                if (MyAV.deviceTable[index][40] != null) {
                    // Column 40 holds 1 when network standby is on; any other non-null value shows
                    // the box unticked.
                    cb = new CheckBox(context);
                    if (MyAV.deviceTable[index][40].equals("1")) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                    final int ldeviceIndex = index;

                    // Network standby: store the setting and send the matching standby command
                    cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            //nb index is still device number here
                            String send = "NETWORKSTANDBYON";
                            if (isChecked) {
                                send = "NETWORKSTANDBYON";
                                // The new state is saved under NETWORKSTANDBY keyed by column 31
                                // and mirrored into column 40 before any command is sent, so a
                                // rebuild of the panel shows the new tick.
                                MyAV.saveDeviceEntry(activity, context, "NETWORKSTANDBY", MyAV.deviceTable[ldeviceIndex][31], "1");
                                MyAV.deviceTable[ldeviceIndex][40] = "1";

                            } else {
                                send = "NETWORKSTANDBYOFF";
                                MyAV.saveDeviceEntry(activity, context, "NETWORKSTANDBY", MyAV.deviceTable[ldeviceIndex][31], "0");
                                MyAV.deviceTable[ldeviceIndex][40] = "0";
                            }
                            // Command names sit in commandTable[device][2]; the scan ends at the
                            // first null slot or after 400 slots. Every slot whose name equals
                            // send is dispatched, not just the first.
                            for (int i = 0; i < 400; i++) {
                                if (MyAV.commandTable[ldeviceIndex][2][i] != null) {
                                    if (MyAV.commandTable[ldeviceIndex][2][i].equals(send)) {
                                        // The sent string is the column 5 prefix, the command body
                                        // from plane 0 and the column 6 suffix; with prefix @,
                                        // body NSB1 and empty suffix it sends @NSB1. The slot
                                        // index and the bare body are passed along too.
                                        CommandDispatcher.dispatch(activity, context, (MyAV.deviceTable[ldeviceIndex][5] + MyAV.commandTable[ldeviceIndex][0][i] + MyAV.deviceTable[ldeviceIndex][6]), ldeviceIndex, MyAV.commandTable[ldeviceIndex][0][i], i, null, null);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    });
                    cb.setText(new DialogsLoader().lookupText("netowrk_standby"));
                    cb.setTextColor(0xffffffff);
                    llh1.addView(cb);
                }

                // A spacer 1.5% of screen height tall separates the checkboxes from the emitter
                // chooser.
                LinearLayout hz = new LinearLayout(context);
                hz.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .015)));
                llh1.addView(hz);
                //now configure IR emitter
                if (Collections.frequency(MyAV.deviceModels, "^IRB") > 0) {
                    int irb = MyAV.deviceModels.indexOf("^IRB");
                    int last = MyAV.deviceModels.lastIndexOf("^IRB");
                    RadioButton rb = null;
                    RadioGroup linh2 = new RadioGroup(context);
                    linh2.setOrientation(LinearLayout.VERTICAL);
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("use_emitter"));
                    tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    tv.setTextColor(0xffffffff);
                    int txtsize = (int) (available_height * 0.028);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                    linh2.addView(tv);
                    String selectemitter = "";
                    int selectedport = 0;
                    //MyAV.deviceTable[deviceIndex][45] holds the selected emitter as dongle!name!port
                    //Set the radio button on the one in the table

                    if (MyAV.deviceTable[deviceIndex][45] != null) {
                        // Column 45 stores the chosen emitter as dongle!name!port; the name and
                        // port decide which radio starts ticked, and each radio's tag after USEIR-
                        // uses the same three-part form.
                        String[] bits = MyAV.deviceTable[deviceIndex][45].split("!");
                        selectemitter = bits[1];
                        selectedport = Integer.parseInt(bits[2]);
                    }
                    int totalblasters = 0;
                    // A built-in emitter counts as one and is tagged USEIR-IOB!IOB!1; it starts
                    // ticked when the stored name is IOB.
                    if ((MyAV.hasIrEmitter) || (MyAV.irdaOnboard)) {
                        //built-in emitter
                        totalblasters = 1;
                        rb = new RadioButton(context);
                        rb.setText(new DialogsLoader().lookupText("built_in"));
                        if (selectemitter.equals("IOB")) {
                            rb.setChecked(true);
                        } else {
                            rb.setChecked(false);
                        }
                        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                        rb.setTag("USEIR-IOB!IOB!1");
                        rb.setContentDescription(Integer.toString(index));
                        rb.setOnClickListener(new ButtonActionHandler().clickListener);
                        rb.setTextColor(0xffffffff);
                        linh2.addView(rb);
                    }
                    for (int i = irb; i < last + 1; i++) {
                        String host = MyAV.deviceModels.get(i);
                        if ((host != null) && (host.startsWith("^IRB"))) {
                            // For each dongle, MyAV.powerOnDevices holds dongle!portcount at the
                            // same index, and the parallel lists MyAV.modelNames and
                            // MyAV.deviceNames give the label.
                            String ports[] = MyAV.powerOnDevices.get(i).split("!");
                            String dongle = ports[0];
                            String portstaken = ports[1];
                            String mn = MyAV.deviceControlUrls.get(i);
                            String fn = MyAV.modelNames.get(i);
                            String fndsc = MyAV.deviceNames.get(i);


                            int totalports = Integer.parseInt(portstaken);
                            //if multiports, put one entry for each, else use existing
                            if (totalports > 1) {
                                for (int ii = 1; ii < totalports + 1; ii++) {
                                    totalblasters += 1;
                                    rb = new RadioButton(context);
                                    // A multi-port radio starts ticked only when both stored name
                                    // and port match; the single-port radio below compares the
                                    // name alone.
                                    if (selectemitter.equals(fndsc) && (selectedport == ii)) {
                                        rb.setChecked(true);
                                    } else {
                                        rb.setChecked(false);
                                    }
                                    rb.setText(fn + " " + fndsc + " " + ii);
                                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                                    rb.setTag("USEIR-" + dongle + "!" + fndsc + "!" + ii);
                                    rb.setContentDescription(Integer.toString(index));
                                    rb.setOnClickListener(new ButtonActionHandler().clickListener);
                                    rb.setTextColor(0xffffffff);
                                    // A dongle with no host in MyAV.deviceHosts still gets its
                                    // radio, only in grey text.
                                    if (MyAV.deviceHosts.get(i) == null) {
                                        rb.setTextColor(0xffc0c0c0);
                                    }
                                    linh2.addView(rb);
                                }
                            } else {
                                totalblasters += 1;
                                rb = new RadioButton(context);
                                String txt = fn + " " + fndsc;
                                rb.setText(txt);
                                if (selectemitter.equals(fndsc)) {
                                    rb.setChecked(true);
                                } else {
                                    rb.setChecked(false);
                                }
                                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                                rb.setTag("USEIR-" + dongle + "!" + fndsc + "!1");
                                rb.setContentDescription(Integer.toString(index));
                                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                                rb.setTextColor(0xffffffff);
                                if (MyAV.deviceHosts.get(i) == null) {
                                    rb.setTextColor(0xffc0c0c0);
                                }
                                linh2.addView(rb);
                            }
                        }
                    }
                    // The group is shown only with more than one emitter. Built-in plus one
                    // single-port dongle gives 2 and shows the chooser; a lone dongle with no
                    // built-in gives 1 and the chooser is left out.
                    if (totalblasters > 1) {
                        System.out.println("totalBlasters" + totalblasters);
                        llh1.addView(linh2);
                    }
                }
            }//end device configure

            /*
             General settings: device searches, IR tools and app options.
             */
            if (category.equals("GENERAL")) {
                //First add a header
                TextView tv = new TextView(context);
                // GENERAL has no device-specific content; index only rides along as content
                // description on its controls.
                tv.setText(new DialogsLoader().lookupText("dialog_general_myav_settings"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                llh1.addView(tv);
                //Manual IP - do a setTag so we can catch this
                //and we just build a RoundRect here on the fly and point some touch feedback at it
                LinearLayout horiz = new LinearLayout(context);
                horiz.setOrientation(LinearLayout.HORIZONTAL);
                // Local copies of the tile size, equal to the values worked out above.
                int mXtileWidth2 = mXtileWidth;
                int mYtileHeight2 = mYtileHeight;

                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight2 * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth2 * .95), (int) (mYtileHeight2 * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_manual_ip_add"), 0xffffffff, MyAV.customTypeface);
                rl.addView(wrr);
                RelativeLayout.LayoutParams pan = new RelativeLayout.LayoutParams(-1, -1);
                pan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                // Tag MANIP; this tile and the MANSEARCH tile after it share one horizontal row.
                rl.setTag("MANIP");
                rl.setContentDescription(Integer.toString(index));
                rl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                View.OnClickListener clickListener3 = new ButtonActionHandler().clickListener;
                rl.setOnClickListener(clickListener3);
                horiz.addView(rl);


                LinearLayout ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .005), (int) (MyAV.screenHeight * .005)));
                // This spacer joins the panel before the row it precedes does, so it sits above
                // the row and not between the two tiles.
                llh1.addView(ll);
                rl = new RelativeLayout(context);
                rl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                LabeledRoundRectView wrr2 = new LabeledRoundRectView(context, (int) (mYtileHeight2 * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth2 * .95), (int) (mYtileHeight2 * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_manual_search"), 0xffffffff, MyAV.customTypeface);
                rl.addView(wrr2);
                RelativeLayout.LayoutParams paniw = new RelativeLayout.LayoutParams(-1, -1);
                paniw.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                rl.setTag("MANSEARCH");
                rl.setContentDescription(Integer.toString(index));
                rl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                View.OnClickListener clickListener4 = new ButtonActionHandler().clickListener;
                rl.setOnClickListener(clickListener4);
                horiz.addView(rl);
                llh1.addView(horiz);

                LinearLayout horiz2 = new LinearLayout(context);
                horiz2.setOrientation(LinearLayout.HORIZONTAL);
                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                llh1.addView(ll);
                RelativeLayout rl2 = new RelativeLayout(context);
                rl2.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                LabeledRoundRectView wrr3 = new LabeledRoundRectView(context, (int) (mYtileHeight2 * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth2 * .95), (int) (mYtileHeight2 * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_broadlink_search"), 0xffffffff, MyAV.customTypeface);
                rl2.addView(wrr3);
                RelativeLayout.LayoutParams paniwr = new RelativeLayout.LayoutParams(-1, -1);
                paniwr.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rl2.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                // The BLSEARCH tile is always present; the MANIR tile joins it in the same second
                // row only when MyAV.irFound is 2.
                rl2.setTag("BLSEARCH");
                rl2.setContentDescription(Integer.toString(index));
                rl2.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                View.OnClickListener clickListener5 = new ButtonActionHandler().clickListener;
                rl2.setOnClickListener(clickListener5);

                horiz2.addView(rl2);
                //add an IR device manually
                if (MyAV.irFound == 2) {
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    // This spacer also goes straight into the panel, so it ends up above the
                    // second row along with the earlier one.
                    llh1.addView(ll);
                    RelativeLayout cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                    LabeledRoundRectView wrr4 = new LabeledRoundRectView(context, (int) (mYtileHeight2 * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth2 * .95), (int) (mYtileHeight2 * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_ir_add"), 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr4);
                    RelativeLayout.LayoutParams pan2 = new RelativeLayout.LayoutParams(-1, -1);
                    pan2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("MANIR");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                    View.OnClickListener clickListener2 = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListener2);
                    horiz2.addView(cl);
                }
                llh1.addView(horiz2);
                // Backup and restore tiles, tagged IRDBBACKUP and IRDBRESTORE, share a third row,
                // again only when MyAV.irFound is 2. Their labels are fixed English text rather
                // than DialogsLoader lookups.
                if (MyAV.irFound == 2) {
                    //quick backup and restore of the user IR database
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    LinearLayout horiz3 = new LinearLayout(context);
                    horiz3.setOrientation(LinearLayout.HORIZONTAL);

                    RelativeLayout cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                    LabeledRoundRectView wrr4 = new LabeledRoundRectView(context, (int) (mYtileHeight2 * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth2 * .95), (int) (mYtileHeight2 * .95), (int) (MyAV.screenHeight * 0.015), "Backup user IR Database", 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr4);
                    RelativeLayout.LayoutParams pan2 = new RelativeLayout.LayoutParams(-1, -1);
                    pan2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("IRDBBACKUP");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                    View.OnClickListener clickListenerIr = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListenerIr);
                    horiz3.addView(cl);

                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    horiz3.addView(ll);

                    cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                    LabeledRoundRectView wrr5 = new LabeledRoundRectView(context, (int) (mYtileHeight2 * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth2 * .95), (int) (mYtileHeight2 * .95), (int) (MyAV.screenHeight * 0.015), "Restore user IR Database", 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr5);
                    RelativeLayout.LayoutParams pan3 = new RelativeLayout.LayoutParams(-1, -1);
                    pan3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("IRDBRESTORE");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth2, mYtileHeight2));
                    View.OnClickListener clickListenerR = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListenerR);
                    horiz3.addView(cl);

                    llh1.addView(horiz3);
                }

                if (AppState.discovering) {
                    // The learning checkbox exists only while AppState.discovering is set, and its
                    // tick mirrors AppState.active.
                    CheckBox checkbox = new CheckBox(context);
                    if (AppState.active) {
                        checkbox.setChecked(true);
                    } else {
                        checkbox.setChecked(false);
                    }
                    checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                AppState.active = true;
                                //only start the IR helper on HTC if it is not ready yet
                                if (MyAV.brand.equals("htc")) {
                                    if (MyAV.irHelper != null) {
                                        if (!MyAV.irHelper.isReady()) {
                                            MyAV.irHelper.start();
                                        }
                                    }
                                }
                            } else {
                                AppState.active = false;
                            }
                        }
                    });
                    checkbox.setText(new DialogsLoader().lookupText("dialog_enable_ir_learn"));
                    checkbox.setTextColor(0xffffffff);
                    checkbox.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                    llh1.addView(checkbox);
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("dialog_ir_learning"));
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.02));
                    llh1.addView(tv);

                }

                //forcewifi
                CheckBox checkbox = new CheckBox(context);
                // Force-Wi-Fi is stored in MyAV.forceWifi: 1 means on and 2 means off. Any value
                // below 2 shows as ticked. The value is written to "FORCEWIFION" in the "UserInfo"
                // preferences. commit() writes synchronously on the UI thread.
                if (MyAV.forceWifi < 2) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            MyAV.forceWifi = 2;
                        } else {
                            MyAV.forceWifi = 1;
                        }
                        SharedPreferences settings = activity.getSharedPreferences("UserInfo", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("FORCEWIFION", MyAV.forceWifi);
                        editor.commit();
                    }
                });
                checkbox.setText(new DialogsLoader().lookupText("dialog_force_wifi"));
                checkbox.setTextColor(0xffffffff);
                checkbox.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                llh1.addView(checkbox);

                //haptic feedback
                CheckBox checkboxv = new CheckBox(context);
                // Haptic uses its own numbering: 2 means on and 1 off, saved under HAPTICON in the
                // same UserInfo preferences with a synchronous commit.
                if (MyAV.hapticOn == 2) {
                    checkboxv.setChecked(true);
                } else {
                    checkboxv.setChecked(false);
                }
                checkboxv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            MyAV.hapticOn = 1;
                        } else {
                            MyAV.hapticOn = 2;
                        }
                        SharedPreferences settings = activity.getSharedPreferences("UserInfo", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("HAPTICON", MyAV.hapticOn);
                        editor.commit();
                    }
                });
                checkboxv.setText(new DialogsLoader().lookupText("dialog_haptic"));
                checkboxv.setTextColor(0xffffffff);
                checkboxv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                checkboxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                llh1.addView(checkboxv);

                //So in keeping with most settings we need a chooser
                HorizontalScrollView hs1 = new HorizontalScrollView(context);
                // UPnP search mode is a row of three radios whose tags carry the value to store:
                // 999 off, 15 at startup, 1 continuous. The row scrolls sideways so narrow screens
                // can reach all three.
                RadioGroup rg = new RadioGroup(context);
                rg.setOrientation(RadioGroup.HORIZONTAL);
                tv = new TextView(context);
                tv.setText("UPnP " + new DialogsLoader().lookupText("dialog_search"));
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setTextColor(0xffffffff);
                int txtsize = (int) (available_height * 0.028);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rg.addView(tv);


                RadioButton rb = new RadioButton(context);
                rb.setText(new DialogsLoader().lookupText("dialog_off"));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rb.setTag("UPNPSEARCH-999");
                rb.setContentDescription(Integer.toString(index));
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(0xffffffff);
                rg.addView(rb);
                // Ticks are set directly, and selection reaches ButtonActionHandler only through
                // its click listener, so setting them here starts no action.
                if (MyAV.lifecycleCount == 999) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
                rb = new RadioButton(context);
                rb.setText(new DialogsLoader().lookupText("dialog_at_startup"));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rb.setTag("UPNPSEARCH-15");
                rb.setContentDescription(Integer.toString(index));
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(0xffffffff);
                rg.addView(rb);
                // Any MyAV.lifecycleCount above 1 other than 999 shows as at startup, not only 15.
                if ((MyAV.lifecycleCount > 1) && (MyAV.lifecycleCount != 999)) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
                rb = new RadioButton(context);
                rb.setText(new DialogsLoader().lookupText("dialog_continuous"));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rb.setTag("UPNPSEARCH-1");
                rb.setContentDescription(Integer.toString(index));
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(0xffffffff);
                rg.addView(rb);
                if (MyAV.lifecycleCount == 1) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
                hs1.addView(rg);
                llh1.addView(hs1);
                //So in keeping with most settings we need a chooser
                hs1 = new HorizontalScrollView(context);
                rg = new RadioGroup(context);
                rg.setOrientation(RadioGroup.HORIZONTAL);
                tv = new TextView(context);
                tv.setText("MDNS " + new DialogsLoader().lookupText("dialog_search") + " ");
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setTextColor(0xffffffff);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rg.addView(tv);

                rb = new RadioButton(context);
                rb.setText(new DialogsLoader().lookupText("dialog_off"));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rb.setTag("MDNSSEARCH-999");
                rb.setContentDescription(Integer.toString(index));
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(0xffffffff);
                rg.addView(rb);
                if (MyAV.mdnsAutoDiscovery == 999) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
                rb = new RadioButton(context);
                rb.setText(new DialogsLoader().lookupText("dialog_at_startup"));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rb.setTag("MDNSSEARCH-10");
                rb.setContentDescription(Integer.toString(index));
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(0xffffffff);
                rg.addView(rb);
                if ((MyAV.mdnsAutoDiscovery > 1) && (MyAV.mdnsAutoDiscovery != 999)) {  //1==continuous
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
                rb = new RadioButton(context);
                rb.setText(new DialogsLoader().lookupText("dialog_continuous"));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                rb.setTag("MDNSSEARCH-1");
                rb.setContentDescription(Integer.toString(index));
                rb.setOnClickListener(new ButtonActionHandler().clickListener);
                rb.setTextColor(0xffffffff);
                rg.addView(rb);
                if (MyAV.mdnsAutoDiscovery == 1) {  //1==continuous
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
                hs1.addView(rg);
                llh1.addView(hs1);
                tv = new TextView(context);
                // One warning line follows both search choosers.
                tv.setText(new DialogsLoader().lookupText("dialog_continuous_warning"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.02));
                llh1.addView(tv);

            }
            // end general
            if (category.equals("PROFILES")) {
                //First add a header
                TextView tv = new TextView(context);
                tv.setText("Room Profile Settings");
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                llh1.addView(tv);

                // ProfileDialogLauncher adds its own controls to llh1 between the header and the
                // per-device tile, given the screen height and the device row.
                ProfileDialogLauncher pd = new ProfileDialogLauncher();
                pd.showProfileDialog(activity, context, available_height, llh1, deviceIndex);
                // The per-device profile tile needs index below 20 and a device whose column 3 is
                // set and does not start with IR.
                if ((index < 20) && (MyAV.deviceTable[index][3] != null) && (!MyAV.deviceTable[index][3].startsWith("IR"))) {
                    int zonecodea = 9999;
                    if (MyAV.deviceTable[MyAV.activeDeviceIndex][42] != null) {
                        zonecodea = Integer.parseInt(MyAV.deviceTable[MyAV.activeDeviceIndex][42]);
                    }
                    // The zone comes from column 42 of the active device row, as in DEVICE, and
                    // 9999 again means none.
                    int zone = zonecodea;
                    String profileName = MyAV.profileList.get(MyAV.currentProfile);
                    String deviceName = MyAV.deviceTable[index][1];
                    // Column 47 replaces a column 1 name containing % or _, as in the DEVICE
                    // header.
                    if (MyAV.deviceTable[index][1] != null && MyAV.deviceTable[index][47] != null) {
                        if (MyAV.deviceTable[index][1].contains("%") || MyAV.deviceTable[index][1].contains("_")) {
                            deviceName = MyAV.deviceTable[index][47];
                        }
                    }


                    String mode = "SETPROF";
                    // A device named Receiver in profile Lounge numbered 2 reads Receiver =
                    // Lounge(2) followed by the looked-up only text.
                    String profileCans = deviceName + " = " + profileName + "(" + MyAV.currentProfile + ") " + new DialogsLoader().lookupText("only");

                    // A zone already listed in MyAV.profileNumbers switches the tile to REMOVEPROF
                    // with the device-to-profile label, and the help text follows the mode.
                    if ((zone != 9999) && (MyAV.profileNumbers.get(zone) != null)) {
                        mode = "REMOVEPROF";
                        profileCans = new DialogsLoader().lookupText("remove") + deviceName + " ---> " + profileName + "(" + MyAV.currentProfile + ")";

                    }
                    //Set room profile
                    LinearLayout ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .008)));
                    llh1.addView(ll);
                    RelativeLayout cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), profileCans, 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr);
                    RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                    pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag(mode);
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListenera = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListenera);
                    llh1.addView(cl);
                    String instructions = new DialogsLoader().lookupText("profile_set_text");
                    if (mode.equals("REMOVEPROF")) {
                        instructions = new DialogsLoader().lookupText("profile_remove_text");
                    }
                    tv = new TextView(context);
                    tv.setText(instructions);
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                    llh1.addView(tv);

                }
                // A new profile can be added while fewer than ten exist; with ten or more this
                // tile is left out.
                if (MyAV.profileList.size() < 10) {
                    //add an extra profile
                    LinearLayout ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .014)));
                    llh1.addView(ll);
                    RelativeLayout cl = new RelativeLayout(context);
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), "Add extra room profile", 0xffffffff, MyAV.customTypeface);
                    cl.addView(wrr);
                    RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                    pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    cl.setTag("EXTRAROOMPROFILE");
                    cl.setContentDescription(Integer.toString(index));
                    cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListenera = new ButtonActionHandler().clickListener;
                    cl.setOnClickListener(clickListenera);
                    llh1.addView(cl);
                }
                // Reset the current room profile.
                LinearLayout ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .014)));
                llh1.addView(ll);
                RelativeLayout cl = new RelativeLayout(context);
                cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                // The reset tile is always present, and its label ends with the current profile
                // number.
                LabeledRoundRectView wrr = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("reset_profile") + MyAV.currentProfile, 0xffffffff, MyAV.customTypeface);
                cl.addView(wrr);
                RelativeLayout.LayoutParams pana = new RelativeLayout.LayoutParams(-1, -1);
                pana.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                cl.setTag("RESETPROFILE");
                cl.setContentDescription(Integer.toString(index));
                cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                View.OnClickListener clickListener10 = new ButtonActionHandler().clickListener;

                cl.setOnClickListener(clickListener10);
                llh1.addView(cl);

                // Put in editable text field
                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                llh1.addView(ll);
                LinearLayout horiz = new LinearLayout(context);
                horiz.setOrientation(LinearLayout.HORIZONTAL);

                EditText et = null;
                tv = new TextView(context);
                tv.setText(new DialogsLoader().lookupText("edit_name"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.03));
                horiz.addView(tv);
                //Edit the profile name
                et = new EditText(context);
                et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.025));
                int fieldwidth = (int) (MyAV.screenWidth * 0.14);
                if (MyAV.density2 < 1) {
                    fieldwidth = (int) (MyAV.screenWidth * 0.24);
                }
                et.setWidth(fieldwidth);
                // The field starts with the current profile's name and is identified by id 60001
                // and tag EDITPNAME; the OK circle beside it is tagged EDITPROFILENAME.
                et.setText(MyAV.profileList.get(MyAV.currentProfile));
                et.setFocusable(true);
                et.setBackgroundColor(0xffffffff);
                et.setId(60001); //keep track id so we can access
                et.setGravity(Gravity.CENTER_HORIZONTAL);
                et.setTag("EDITPNAME");
                horiz.addView(et);
                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                horiz.addView(ll);

                cl = new RelativeLayout(context);
                // The OK circle is sized exactly as the one in the DEVICE rename row.
                int x = (int) (MyAV.screenHeight * 0.06);
                cl.setLayoutParams(new TableRow.LayoutParams(x, x));
                CircleLabelView cl1 = new CircleLabelView(context, x / 2, 255, 0xffffffff, 0xff000000, (int) (x * 0.45), (int) (MyAV.screenHeight * 0.007), "OK", 0xffffffff, MyAV.customTypeface, null, null, 0);
                cl.addView(cl1);
                RelativeLayout.LayoutParams pa1 = new RelativeLayout.LayoutParams(-1, -1);
                pa1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                cl.setTag("EDITPROFILENAME");
                cl.setContentDescription(Integer.toString(index));
                cl.setLayoutParams(new TableRow.LayoutParams(x, x));
                clickListener10 = new ButtonActionHandler().clickListener;
                cl.setOnClickListener(clickListener10);

                cl.setGravity(Gravity.CENTER_VERTICAL);
                horiz.addView(cl);
                cl.setGravity(Gravity.CENTER_VERTICAL);
                llh1.addView(horiz);


                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .01)));
                llh1.addView(ll);
                // Beacon options need MyAV.hasBluetoothLe, an enabled default adapter and
                // MyAV.sdkVersion of 18 or more. The flag is tested first, so the adapter is only
                // queried when it is set.
                if (MyAV.hasBluetoothLe && BluetoothAdapter.getDefaultAdapter().isEnabled() && MyAV.sdkVersion >= 18) {
                    HorizontalScrollView hs = new HorizontalScrollView(context);
                    RadioGroup rg = new RadioGroup(context);
                    rg.setOrientation(RadioGroup.HORIZONTAL);
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("ble_beacons"));
                    tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    tv.setTextColor(0xffffffff);
                    int txtsize = (int) (available_height * 0.028);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                    rg.addView(tv);

                    RadioButton rb = new RadioButton(context);
                    rb.setText(new DialogsLoader().lookupText("dialog_off"));
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                    // Beacon mode radios store 10 for off, 8 for at startup and 9 for continuous;
                    // a stored 7 also shows as at startup.
                    rb.setTag("BTEBEACONS-10");
                    rb.setContentDescription(Integer.toString(index));
                    rb.setOnClickListener(new ButtonActionHandler().clickListener);
                    rb.setTextColor(0xffffffff);
                    rg.addView(rb);
                    if (MyAV.beaconDiscoveryInterval == 10) {
                        rb.setChecked(true);
                    } else {
                        rb.setChecked(false);
                    }
                    rb = new RadioButton(context);
                    rb.setText(new DialogsLoader().lookupText("dialog_at_startup"));
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                    rb.setTag("BTEBEACONS-8");
                    rb.setContentDescription(Integer.toString(index));
                    rb.setOnClickListener(new ButtonActionHandler().clickListener);
                    rb.setTextColor(0xffffffff);
                    rg.addView(rb);
                    if ((MyAV.beaconDiscoveryInterval == 8) || (MyAV.beaconDiscoveryInterval == 7)) {
                        rb.setChecked(true);
                    } else {
                        rb.setChecked(false);
                    }
                    rb = new RadioButton(context);
                    rb.setText(new DialogsLoader().lookupText("dialog_continuous"));
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                    rb.setTag("BTEBEACONS-9");
                    rb.setContentDescription(Integer.toString(index));
                    rb.setOnClickListener(new ButtonActionHandler().clickListener);
                    rb.setTextColor(0xffffffff);
                    rg.addView(rb);
                    if (MyAV.beaconDiscoveryInterval == 9) {
                        rb.setChecked(true);
                    } else {
                        rb.setChecked(false);
                    }
                    hs.addView(rg);
                    llh1.addView(hs);
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("ble_beacon_extra"));
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.02));
                    llh1.addView(tv);

                    // Any beacon mode other than off looks for the nearest beacon among the
                    // discovery lists.
                    if (MyAV.beaconDiscoveryInterval != 10) {
                        // Find the beacon with the strongest signal
                        int irb = 0;
                        int last = 0;
                        int beacons = 0;
                        int seen = 999;
                        int maxstrength = -9999;
                        // More than one BEACON entry in MyAV.deviceModels is required, so a single
                        // beacon is never considered. Among entries with a host and a strength in
                        // MyAV.xmlUrls, the highest parsed number wins: readings -70 and -55 pick
                        // the -55 entry.
                        if (Collections.frequency(MyAV.deviceModels, "BEACON") > 1) {
                            irb = MyAV.deviceModels.indexOf("BEACON");
                            last = MyAV.deviceModels.lastIndexOf("BEACON");
                            for (int i = irb; i < last + 1; i++) {
                                String host = MyAV.deviceModels.get(i);
                                if ((host != null) && (host.equals("BEACON"))) {
                                    if (MyAV.deviceHosts.get(i) != null) {
                                        String sigstrx = MyAV.xmlUrls.get(i);
                                        if (sigstrx != null) {
                                            beacons++;
                                            //we have a strength
                                            int strength = Integer.parseInt(sigstrx);
                                            if ((strength) > maxstrength) {
                                                seen = i;
                                                maxstrength = strength;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // seen stays 999 when nothing qualified. Otherwise a SETBEACON tile for
                        // the current profile is added, with the winning beacon's model name,
                        // strength and address shown below it.
                        if ((seen != 999) && (beacons > 0)) {
                            String fn = MyAV.modelNames.get(seen);
                            String strn = MyAV.xmlUrls.get(seen);
                            String add = MyAV.deviceNames.get(seen);
                            ll = new LinearLayout(context);
                            ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .024)));
                            llh1.addView(ll);
                            cl = new RelativeLayout(context);
                            cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                            LabeledRoundRectView wv = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), "Set/clear beacons for " + MyAV.profileList.get(MyAV.currentProfile) + "(" + MyAV.currentProfile + ")", 0xffffffff, MyAV.customTypeface);
                            cl.addView(wv);
                            RelativeLayout.LayoutParams painfact = new RelativeLayout.LayoutParams(-1, -1);
                            painfact.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                            cl.setTag("SETBEACON");
                            cl.setContentDescription(Integer.toString(index));
                            cl.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                            View.OnClickListener clickListeneray = new ButtonActionHandler().clickListener;

                            cl.setOnClickListener(clickListeneray);

                            llh1.addView(cl);
                            TextView tve = new TextView(context);
                            tve.setText(("Nearest beacon is " + fn + ", Signal Strength:" + strn + ", Address=" + add));
                            tve.setTextColor(0xffffffff);
                            tve.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                            tve.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                            llh1.addView(tve);
                        }
                    }
                }


            }//end PROFILES if


            if (category.equals("ABOUT")) {
                //First add a header
                TextView tv = new TextView(context);
                tv.setText("About MyAV");
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.035));
                llh1.addView(tv);

                tv = new TextView(context);
                String html = "MyAV Universal Remote by Sample Software Co " + (char) 169 + Calendar.getInstance().get(Calendar.YEAR) + "<br>Website <a href='http://www.remote-app.example'> www.remote-app.example </a> <br> <br>email <a href='mailto:info@remote-app.example'>info@remote-app.example</a>";
                tv.setClickable(true);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(Html.fromHtml(html));

                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.03));
                llh1.addView(tv);

                tv = new TextView(context);
                tv.setTextColor(0xffffffff);
                // Diagnostic lines: Android ID, app version code and name, Android release,
                // MyAV.irFrequency and local IP, followed by blank lines.
                String lan = "\n\n\nAndroid ID= " + MyAV.androidId + "\nMyAV Version" + MyAV.appVersion + " (" + MyAV.appVersionName + ")";
                tv.setText(lan + "\nAndroid Build=" + MyAV.androidRelease + " IR Ratio=" + MyAV.irFrequency + " ip=" + MyAV.localIp + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
                int txtsize = (int) (available_height * 0.021);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                llh1.addView(tv);
                // The device count comes from MyAV.deviceUuids, and the same index is used on
                // every other list below.
                int devices = MyAV.deviceUuids.size();
                tv = new TextView(context);
                tv.setTextColor(0xffffffff);
                // item holds the heading text and is then reused as the start of the device list,
                // so the list view repeats the heading above its entries.
                String item = "\n\n Current devices\n\n ";
                tv.setText(item);
                txtsize = (int) (available_height * 0.027);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                llh1.addView(tv);
                tv = new TextView(context);
                tv.setTextColor(0xffffffff);
                // Each entry shows its number, then uuid, host and name, then model, model name,
                // found flag, model number and user name, profile, power-on device and IR power-on
                // flag, all read at that index.
                for (int item_no = 0; item_no < devices; item_no++) {
                    item += "" + item_no;
                    item += "\n";
                    item += MyAV.deviceUuids.get(item_no) + " " + MyAV.deviceHosts.get(item_no) + " " + MyAV.deviceNames.get(item_no);
                    item += "\n";
                    item += MyAV.deviceModels.get(item_no) + " mn=" + MyAV.modelNames.get(item_no) + " fn=" + MyAV.foundFlags.get(item_no) + " fnum=" + MyAV.modelNumbers.get(item_no) + " fnm=" + MyAV.deviceUsernames.get(item_no);
                    item += " Profile=" + MyAV.profileNumbers.get(item_no);
                    item += " poweron=" + MyAV.powerOnDevices.get(item_no) + "\n poweroncode" + MyAV.irPowerOnFlags.get(item_no) + "\n\n";
                }
                // With a device index below 999, the response buffer is appended, taken from
                // MyAV.activeDeviceIndex rather than from index.
                if (deviceIndex < 999) {
                    item += "\n" + AppState.responseBuffers[MyAV.activeDeviceIndex] + "\n\n";
                }
                // The list is one TextView with small text, 2.1% of screen height.
                tv.setText(item);

                txtsize = (int) (available_height * 0.021);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                llh1.addView(tv);

            }

            if (category.equals("DISPLAY")) {


                LinearLayout ll = null;
                TextView tv = null;
                RelativeLayout cl = null;


                tv = new TextView(context);
                tv.setText(new DialogsLoader().lookupText("display_settings"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.028));
                llh1.addView(tv);
                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .024)));
                llh1.addView(ll);
                // put in sample displays
                if (index < 900) {
                    LinearLayout counterfull = new LinearLayout(context);
                    counterfull.setBackgroundColor(0xff000000);
                    TextView ct = new TextView(context);
                    ct.setText("888888");
                    ct.setId(60707);
                    int fgc = 0xff1ab4f4;
                    // The preview colour is #1AB4F4 for an AVR or unset type and #0178E7 for any
                    // other set type; a colour string in column 13 replaces both. The two defaults
                    // also appear among the swatches below.
                    if ((MyAV.deviceTable[index][2] != null) && (!MyAV.deviceTable[index][2].equals("AVR"))) {
                        fgc = 0xff0178e7;
                    }
                    if (MyAV.deviceTable[index][13] != null) {
                        fgc = Color.parseColor(MyAV.deviceTable[index][13]);
                    }
                    ct.setTextColor(fgc);
                    ct.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
                    ct.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.033));
                    ct.setGravity(Gravity.CENTER_HORIZONTAL);
                    counterfull.addView(ct);
                    counterfull.setGravity(Gravity.CENTER_HORIZONTAL);
                    llh1.addView(counterfull);
                }
                // Seven swatches, each a coloured box tagged DISCOL- plus its hex string, so the
                // chosen colour travels in the tag.
                List coloravailable = new ArrayList<>();
                coloravailable.add("#FF0F0F");
                coloravailable.add("#FBA807");
                coloravailable.add("#22E468");
                coloravailable.add("#1AB4F4");
                coloravailable.add("#0178E7");
                coloravailable.add("#FF00FF");
                coloravailable.add("#FFFFFF");


                HorizontalScrollView hs = new HorizontalScrollView(context);
                LinearLayout colours = new LinearLayout(context);
                colours.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout bv1 = new LinearLayout(context);
                bv1.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeight * 0.05)));
                tv = new TextView(context);
                tv.setText(new DialogsLoader().lookupText("display_colour"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);

                int txtsize = (int) (available_height * 0.028);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                bv1.setGravity(Gravity.CENTER_VERTICAL);
                bv1.addView(tv);
                colours.addView(bv1);
                for (int i = 0; i < coloravailable.size(); i++) {
                    String col = (String) coloravailable.get(i);
                    LinearLayout bv2 = new LinearLayout(context);
                    // Swatches are 8% of screen width, or 16% when density2 is below 1, and 5% of
                    // height, inside a row that scrolls sideways.
                    bv2.setBackgroundColor(Color.parseColor(col));
                    if (MyAV.density2 < 1) {
                        bv2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.16), (int) (MyAV.screenHeight * 0.05)));
                    } else {
                        bv2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.08), (int) (MyAV.screenHeight * 0.05)));
                    }
                    bv2.setTag("DISCOL-" + col);
                    bv2.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    bv2.setContentDescription(Integer.toString(index));
                    bv2.setOnClickListener(new ButtonActionHandler().clickListener);
                    colours.addView(bv2);
                }
                hs.addView(colours);
                // The strip is padded above and below by the inset from the start of the method.
                hs.setPadding(0, inset, 0, inset);

                // The swatch strip and its help line join the panel only with a real device index;
                // the strip is built either way.
                if (index < 999) {
                    llh1.addView(hs);
                    TextView etv = new TextView(context);
                    etv.setText(new DialogsLoader().lookupText("extra_display_colour"));
                    etv.setTextColor(0xffffffff);
                    etv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    etv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                    llh1.addView(etv);
                }

                // Two button style samples, tagged CHANGEBUTTONSTYLE-0 and CHANGEBUTTONSTYLE-1,
                // each 18% by 12% of screen height.
                if (index < 999) {
                    LinearLayout btns = new LinearLayout(context);
                    btns.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout bv = new LinearLayout(context);
                    bv.setOrientation(LinearLayout.VERTICAL);
                    bv.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeight * 0.18), (int) (MyAV.screenHeight * 0.12)));
                    Bitmap bm = null;
                    Drawable bmd = null;

                    // Sample images come from MyAV.getCachedBitmap under a cache key, with a path
                    // under MyAV.baseUrl.
                    bm = MyAV.getCachedBitmap("btn_rectangle0", MyAV.baseUrl + "images/btn_rectangle0.png");
                    bmd = new BitmapDrawable(bm);
                    // Column 48 of the active device row tints both samples by multiplying, so
                    // they preview the current button colour. A parsed value of 0, which is fully
                    // transparent black, leaves them untinted.
                    int cola = Color.parseColor(MyAV.deviceTable[MyAV.activeDeviceIndex][48]);
                    if (cola != 0) {
                        bmd.setColorFilter(cola, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    bv.setBackgroundDrawable(bmd);
                    bv.setTag("CHANGEBUTTONSTYLE-0");
                    bv.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    bv.setContentDescription(Integer.toString(index));
                    bv.setOnClickListener(new ButtonActionHandler().clickListener);
                    btns.addView(bv);

                    bv = new LinearLayout(context);
                    bv.setOrientation(LinearLayout.VERTICAL);
                    bv.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeight * 0.18), (int) (MyAV.screenHeight * 0.12)));
                    bm = MyAV.getCachedBitmap("btn_rectangle1", MyAV.baseUrl + "images/btn_rectangle1.png");
                    bmd = new BitmapDrawable(bm);

                    if (cola != 0) {
                        bmd.setColorFilter(cola, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }

                    bv.setBackgroundDrawable(bmd);
                    bv.setBackgroundDrawable(bmd);
                    bv.setTag("CHANGEBUTTONSTYLE-1");
                    bv.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    bv.setContentDescription(Integer.toString(index));
                    bv.setOnClickListener(new ButtonActionHandler().clickListener);
                    btns.addView(bv);
                    llh1.addView(btns);
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * 0.025)));
                    llh1.addView(ll);
                }


                if (index < 999) {
                    LinearLayout counterfull = new LinearLayout(context);
                    counterfull.setOrientation(LinearLayout.HORIZONTAL);
                    RelativeLayout ws = null;
                    RelativeLayout.LayoutParams pan = null;

                    ws = new RelativeLayout(context);
                    ws.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    // The button colour and background colour tiles sit side by side in one row.
                    LabeledRoundRectView wv = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_colour"), 0xffffffff, MyAV.customTypeface);
                    ws.addView(wv);
                    pan = new RelativeLayout.LayoutParams(-1, -1);
                    pan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ws.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    ws.setTag("BUTTONCOLOUR");
                    // These two tiles pass 0 as content description instead of the device index.
                    ws.setContentDescription("0");
                    ws.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListenervf = new ButtonActionHandler().clickListener;

                    ws.setOnClickListener(clickListenervf);
                    counterfull.addView(ws);

                    ws = new RelativeLayout(context);
                    ws.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    wv = new LabeledRoundRectView(context, (int) (mYtileHeight * 0.05), 255, 0xffffffff, 0xff000000, 35, (int) (mXtileWidth * .95), (int) (mYtileHeight * .95), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("background_colour"), 0xffffffff, MyAV.customTypeface);
                    ws.addView(wv);
                    pan = new RelativeLayout.LayoutParams(-1, -1);
                    pan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ws.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                    ws.setTag("BACKGROUNDCOLOUR");
                    ws.setContentDescription("0");
                    ws.setLayoutParams(new TableRow.LayoutParams(mXtileWidth, mYtileHeight));
                    View.OnClickListener clickListenerbb = new ButtonActionHandler().clickListener;
                    ws.setOnClickListener(clickListenerbb);
                    counterfull.addView(ws);
                    llh1.addView(counterfull);
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("extra_button_colour"));
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (available_height * 0.02));
                    llh1.addView(tv);
                    ll = new LinearLayout(context);
                    ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * 0.025)));
                    llh1.addView(ll);
                }


                new LinearLayout(context);
                LinearLayout lh = new LinearLayout(context);
                cl = new RelativeLayout(context);
                int wid = (int) (MyAV.screenHeight * 0.1);
                cl.setLayoutParams(new TableRow.LayoutParams(wid, wid));
                RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(-1, -1);
                pa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                cl.setTag("COLOUR");
                cl.setContentDescription(Integer.toString(index));
                cl.setLayoutParams(new TableRow.LayoutParams(wid, wid));
                View.OnClickListener clickListener9 = new PinClickListener();
                cl.setOnClickListener(clickListener9);
                lh.addView(cl);
                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * 0.024)));
                llh1.addView(ll);


                LinearLayout lh1 = new LinearLayout(context);
                lh1.setOrientation(LinearLayout.HORIZONTAL);
                tv = new TextView(context);
                tv.setText(new DialogsLoader().lookupText("screen"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);

                // txtsize is reset to 3.5% of height here and reused by the screen-on and slider
                // checkboxes.
                txtsize = (int) (available_height * 0.035);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                lh1.addView(tv);

                //cl holds RoundRect and we can touch off it
                cl = new RelativeLayout(context);
                int x = (int) (MyAV.screenHeight * 0.11);
                int y = (int) (MyAV.screenHeight * 0.08);
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                // The rotation buttons AUTO, Landscape and Portrait are tagged ROTATE-0, ROTATE-2
                // and ROTATE-1. Whichever matches MyAV.lastIndex is drawn at alpha 125 instead of
                // 255 to mark it as current.
                int trans = 255;
                if (MyAV.lastIndex == 0) {
                    trans = 125;
                }
                LabeledRoundRectView cl1 = new LabeledRoundRectView(context, (int) (y * 0.05), trans, 0xff000000, 0xffffffff, 15, (int) (x * .95), (int) (y * .95), (int) (MyAV.screenHeight * 0.01), "AUTO", 0xff000000, MyAV.customTypeface);
                cl.addView(cl1);
                RelativeLayout.LayoutParams pa1 = new RelativeLayout.LayoutParams(-1, -1);
                pa1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                cl.setTag("ROTATE-0");
                cl.setContentDescription(Integer.toString(index));
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                View.OnClickListener clickListener10 = new ButtonActionHandler().clickListener;
                cl.setOnClickListener(clickListener10);
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                lh1.addView(cl);
                //Give it some spacing
                ll = new LinearLayout(context);
                // Spacers between rotation buttons are 0.5% of width and zero high, so they only
                // add horizontal room.
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .005), 0));
                lh1.addView(ll);

                cl = new RelativeLayout(context);
                x = (int) (MyAV.screenHeight * 0.11);
                y = (int) (MyAV.screenHeight * 0.08);
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                trans = 255;
                if (MyAV.lastIndex == 2) {
                    trans = 125;
                }
                cl1 = new LabeledRoundRectView(context, (int) (y * 0.05), trans, 0xff000000, 0xffffffff, 15, (int) (x * .95), (int) (y * .95), (int) (MyAV.screenHeight * 0.01), "Landscape", 0xff000000, MyAV.customTypeface);
                cl.addView(cl1);
                pa1 = new RelativeLayout.LayoutParams(-1, -1);
                pa1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                cl.setTag("ROTATE-2");
                cl.setContentDescription(Integer.toString(index));
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                clickListener10 = new ButtonActionHandler().clickListener;
                cl.setOnClickListener(clickListener10);
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                lh1.addView(cl);
                //Give it some spacing
                ll = new LinearLayout(context);
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .005), 0));
                lh1.addView(ll);


                //cl holds RoundRect and we can touch off it
                cl = new RelativeLayout(context);
                // Portrait is taller than wide, 9% by 11% of screen height, where the other two
                // are 11% by 8%.
                x = (int) (MyAV.screenHeight * 0.09);
                y = (int) (MyAV.screenHeight * 0.11);
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                trans = 255;
                if (MyAV.lastIndex == 1) {
                    trans = 125;
                }
                cl1 = new LabeledRoundRectView(context, (int) (y * 0.05), trans, 0xff000000, 0xffffffff, 15, (int) (x * .95), (int) (y * .95), (int) (MyAV.screenHeight * 0.01), "Portrait", 0xff000000, MyAV.customTypeface);
                cl.addView(cl1);
                pa1 = new RelativeLayout.LayoutParams(-1, -1);
                pa1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cl.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                cl.setTag("ROTATE-1");
                cl.setContentDescription(Integer.toString(index));
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                View.OnClickListener clickListene11 = new ButtonActionHandler().clickListener;
                cl.setOnClickListener(clickListene11);
                cl.setLayoutParams(new TableRow.LayoutParams(x, y));
                lh1.addView(cl);
//          end rotation

                llh1.addView(lh1);
                int available_width = MyAV.screenWidth;
                available_height = MyAV.screenHeight;

                if (MyAV.density2 < 1) {
                    available_width = MyAV.screenWidth;
                    available_height = MyAV.screenHeight;
                }

                CheckBox cb = new CheckBox(context);
                // Keep-screen-on is read through PreferenceReader with SCREENON as both arguments,
                // and only the value 1 ticks the box.
                String settingVal = new PreferenceReader().read(activity, "SCREENON", "SCREENON");

                if ((settingVal != null) && (settingVal.equals("1"))) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                // Each change saves the value and also sets or clears FLAG_KEEP_SCREEN_ON on the
                // activity window, so it takes effect without rebuilding the panel.
                cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            MyAV.saveDeviceEntry(activity, context, "SCREENON", "SCREENON", "1");
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            MyAV.saveDeviceEntry(activity, context, "SCREENON", "SCREENON", "0");
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                    }
                });
                cb.setText(new DialogsLoader().lookupText("screen_on"));
                cb.setTextColor(0xffffffff);
                cb.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                llh1.addView(cb);
                tv = new TextView(context);
                tv.setText(new DialogsLoader().lookupText("extra_screen_on"));
                tv.setTextColor(0xffffffff);
                tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                llh1.addView(tv);


                // The slider option appears only when density2 is above 1 and the device index is
                // below 999; column 44 holds Y or N.
                if ((MyAV.density2 > 1) && (index < 999)) {
                    settingVal = MyAV.deviceTable[index][44];
                    cb = new CheckBox(context);
                    if ((settingVal != null) && (settingVal.equals("Y"))) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                    cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            //nb index is still device number here

                            if (isChecked) {
                                // The listener uses index directly, which Java allows because the
                                // parameter is final.
                                MyAV.deviceTable[index][44] = "Y";
                            } else {
                                MyAV.deviceTable[index][44] = "N";
                            }
                            // The value is saved under SLIDERDISPLAY keyed by column 1 of the row,
                            // after the table is updated.
                            MyAV.saveDeviceEntry(activity, context, "SLIDERDISPLAY", MyAV.deviceTable[index][1], MyAV.deviceTable[index][44]);
                        }
                    });
                    cb.setText(new DialogsLoader().lookupText("slider_on"));
                    cb.setTextColor(0xffffffff);
                    cb.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                    cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
                    llh1.addView(cb);
                    tv = new TextView(context);
                    tv.setText(new DialogsLoader().lookupText("extra_slider_on"));
                    tv.setTextColor(0xffffffff);
                    tv.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.02));
                    llh1.addView(tv);
                }

                //empty space
                ll = new LinearLayout(context);
                // A final spacer 20% of screen height tall ends the panel.
                ll.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * .008), (int) (MyAV.screenHeight * .2)));
                llh1.addView(ll);


            }

        }
    }
}
