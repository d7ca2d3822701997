/*
 * Builds the whole remote-control screen for device row T in one call. It reads the device,
 * command and mode tables and the screen metrics from static MyAV and AppState fields, and writes
 * view ids, icon ids and a temporarily scaled screen height back into them. Layout versions 0, 3
 * and 7 first build the frame, the zone volume column and the mute button, and versions 0 and 3
 * also build the bottom strip of surround modes and tiles. Every other version then looks up view
 * 50001 and fills it with the power command bar, the control pads, an optional pager, the bottom
 * buttons and hidden drag targets. The static building flag is true while this runs.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.util.TypedValue;
import android.graphics.Typeface;
import android.view.Gravity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.channel.ChannelListBuilder;
import com.ixveren.myav.lights.LightLayoutBuilder;
import com.ixveren.myav.ui.dialog.BridgeLogin;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.PageChangeListener;
import com.ixveren.myav.buttons.listeners.RearrangeDragListener;
import com.ixveren.myav.buttons.listeners.RemoteButtonListener;
import com.ixveren.myav.buttons.listeners.ShortcutClickListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.remote.ChannelControlBuilder;
import com.ixveren.myav.remote.ChannelVolumePanel;
import com.ixveren.myav.remote.MenuGridBuilder;
import com.ixveren.myav.remote.NavigationPadBuilder;
import com.ixveren.myav.remote.NumberPadBuilder;
import com.ixveren.myav.remote.PreVolumePanel;
import com.ixveren.myav.remote.TransportPanel;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav.ui3.BackgroundImageSetter;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemoteLayoutBuilder
{

  /**
   * Static and shared by every instance. It is set true once the colours are worked out and reset
   * to false both on the orientation early return and at the end of the pass. It is left untouched
   * when the pin-status guard skips the pass entirely.
   */
  public static boolean building = false;
  /**
   * T indexes MyAV.deviceTable and MyAV.commandTable and is used unchecked in many places, so it
   * must be a valid row. layoutVersion picks which phases run, and it may be reassigned to 6 below
   * when T is a lights device.
   */
  public void buildLayout(Activity thisActivity, Context thisContext, int T, int layoutVersion)
  {
    // single pass, only while the pin status allows building
    for (int pass = 1; AppState.pinStatus >= 9 && pass == 1; pass--)
    {
        // Dark text is the default, switched to white when the device colour is dark, so labels
        // drawn on the device colour stay readable.
        String textColor = "#000000";

        int deviceColor;
        // Only a seven-character "#RRGGBB" string in column 48 is parsed. A null, short or
        // non-hex-prefixed value leaves deviceColor at 0, and rows 21 and above are never read
        // here.
        if (T < 21 && MyAV.deviceTable[T][48] != null && MyAV.deviceTable[T][48].startsWith("#") && MyAV.deviceTable[T][48].length() == 7) {
          deviceColor = Color.parseColor(MyAV.deviceTable[T][48]);
          // Brightness test: the sum of the red, green and blue channels is compared with 450. For
          // example, "#336699" gives 51 + 102 + 153 = 306, which is below 450, so the text turns
          // white. "#CCCCCC" gives 612, so the text stays black.
          if (Color.red(deviceColor) + Color.green(deviceColor) + Color.blue(deviceColor) < 450) {
            textColor = "#FFFFFF";
          }
        } else
        {
        deviceColor = 0;

        }
        // textColorInt is later passed to the power, navigation and pad builders as the foreground
        // colour on deviceColor.
        int textColorInt = Color.parseColor(textColor);

        building = true;
        // busy3 is cleared at the start of every build that passes the pin guard.
        MyAV.busy3 = false;
        // The unscaled height is kept here because MyAV.screenHeight is multiplied down and back
        // up several times below. The Rename label size at the end reads this copy.
        int originalScreenHeight = MyAV.screenHeight;
        // Stamps the last event time in milliseconds since the epoch.
        MyAV.lastEventTime = (new Date().getTime());
        // Any popup still showing is dismissed before the views under it are removed and rebuilt.
        if ((MyAV.popupWindow != null) && (MyAV.popupWindow.isShowing()))
        {
          MyAV.popupWindow.dismiss();
          System.out.println("DIMISS==9881");
        }

        int newOrientation = thisContext.getResources().getConfiguration().orientation;

        // When lastIndex is 2, currentOrientation is not 1 and the live configuration orientation
        // differs from 2, the method only requests orientation 6, clears the building flag and
        // returns. No views are built in that call.
        if ((MyAV.lastIndex == 2) && (MyAV.currentOrientation != 1) && (newOrientation != MyAV.lastIndex))
        {

            thisActivity.setRequestedOrientation(6);
          building = false;
          System.out.println("CHANGING to LANDSCAPE");
          return;
        }
        // Same value as originalScreenHeight. It is used to restore MyAV.screenHeight after the
        // command bar and after the pads.
        int originalHeight = MyAV.screenHeight;
        // Icon colour suffix appended to names such as "btn_circle" for the power button and the
        // pads. It defaults to "#FFFFFF" and is taken from column 37 only for rows below 21.
        String coloriconname = "#FFFFFF";
        if ((T < 21) && (MyAV.deviceTable[T][37] != null))
        {
          coloriconname = MyAV.deviceTable[T][37];
        }

        // The active zone wins over the fallback device, and 999 means "none". When both are 999,
        // the previous activeZoneColor, activeZoneIcon and activeZoneIndex are kept unchanged.
        if ((MyAV.activeZone != 999) || (MyAV.fallbackDevice != 999))
        {
          if (MyAV.activeZone != 999)
          {
            MyAV.activeZoneColor = MyAV.deviceTable[MyAV.activeZone][48];
            MyAV.activeZoneIcon = MyAV.deviceTable[MyAV.activeZone][37];
            MyAV.activeZoneIndex = MyAV.activeZone;
          }
          else
          {
            MyAV.activeZoneColor = MyAV.deviceTable[MyAV.fallbackDevice][48];
            MyAV.activeZoneIcon = MyAV.deviceTable[MyAV.fallbackDevice][37];
            MyAV.activeZoneIndex = MyAV.fallbackDevice;
          }
        }
        // Both normalisations leave activeZoneColor as a "#"-prefixed string before it reaches
        // Color.parseColor below. A null value or a value without "#" becomes white.
        if (MyAV.activeZoneColor == null) {
          MyAV.activeZoneColor = "#FFFFFF";
        }

        if ((MyAV.activeZoneColor != null) && (!MyAV.activeZoneColor.startsWith("#"))) {
          MyAV.activeZoneColor = "#FFFFFF";
        }
        // Same 450 brightness rule as the device colour, applied to the zone colour. With the
        // default white zone, the sum is 765, so zone text is black.
        String zoneTextColor = "#000000";
        int activeZoneColorInt = Color.parseColor(MyAV.activeZoneColor);
        if (Color.red(activeZoneColorInt) + Color.green(activeZoneColorInt) + Color.blue(activeZoneColorInt) < 450) {

          zoneTextColor = "#FFFFFF";
        }
        int zoneTextColorInt = Color.parseColor(zoneTextColor);

        // The second info label is blanked on every rebuild.
        MyAV.infoLabels[1] = "";

        // X1Factor and X2Factor split the screen width between the main column and the volume
        // column, and they always add up to 1. On screens with density2 below 1 the split is 0.85
        // / 0.15 instead of 0.9 / 0.1, which gives the volume buttons more room.
        Double X1Factor = 0.9;
        if (MyAV.density2 < 1)
          X1Factor = 0.85;
        Double X2Factor = 0.1;
        if (MyAV.density2 < 1)
          X2Factor = 0.15;

        // First phase. Versions 0 and 3 build the full frame. Version 7 only refreshes the volume
        // column and the mute button.
        if ((layoutVersion == 0) || (layoutVersion == 3) || (layoutVersion == 7))
        {
          // mainTopBottomLayout and backgroundBottom are created for all three versions, but they
          // are attached to the activity only inside the version 0 / 3 branch.
          LinearLayout mainTopBottomLayout = new LinearLayout(thisContext);


          LinearLayout backgroundBottom = new LinearLayout(thisContext);

          if ((layoutVersion == 0) || (layoutVersion == 3))
          {
            // A fixed main row height of 1800 is set for the full layouts.
            MyAV.mainRowHeight = 1800;
            // The existing main container is cleared and reused. If it cannot be found, a new
            // container is created but never attached, so the later findViewById(50001) lookup
            // returns null and the second phase is skipped.
            RelativeLayout mainpage = (RelativeLayout)thisActivity.findViewById(R.id.main);
            if (mainpage != null)
            {
              mainpage.removeAllViewsInLayout();
            }
            else
            {
              mainpage = new RelativeLayout(thisContext);
            }
            mainTopBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainTopBottomLayout.setLayoutParams(new TableRow.LayoutParams(-1, -1));
            mainpage.addView(mainTopBottomLayout);

            LinearLayout topbottomLayout = new LinearLayout(thisContext);
            topbottomLayout.setOrientation(LinearLayout.VERTICAL);
            // The left column takes X1Factor of the width. For example, a width of 1080 with
            // density2 of 1 or more gives 972 px, and the remaining 108 px go to the volume column
            // added at the end of this branch.
            topbottomLayout.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * X1Factor), MyAV.screenHeight));

            RelativeLayout topLayoutArea = new RelativeLayout(thisContext);
            // Id 50001 is how the second phase and the drag-target code find this area again,
            // since they only query the activity by id.
            topLayoutArea.setId(50001);

            // The top area gets 78% of the height and the bottom strip 15%. For a height of 1920,
            // that is 1497 px and 288 px.
            topLayoutArea.setLayoutParams(new TableRow.LayoutParams(-1, (int)(MyAV.screenHeight * 0.78)));

            topbottomLayout.addView(topLayoutArea);
            backgroundBottom.setOrientation(LinearLayout.HORIZONTAL);
            backgroundBottom.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            backgroundBottom.setLayoutParams(new TableRow.LayoutParams(-1, (int)(MyAV.screenHeight * 0.15)));
            backgroundBottom.setId(50003);
            backgroundBottom.setBaselineAligned(false);
            backgroundBottom.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            topbottomLayout.addView(backgroundBottom);

            mainTopBottomLayout.addView(topbottomLayout);
          }

          // The volume column keeps id 50089 across rebuilds, so a later call can find, clear and
          // refill it instead of stacking a second one.
          LinearLayout volumeAreaLayout = (LinearLayout)thisActivity.findViewById(50089);
          if (volumeAreaLayout != null)
          {
            volumeAreaLayout.removeAllViewsInLayout();
          }
          else
          {
            volumeAreaLayout = new LinearLayout(thisContext);
            volumeAreaLayout.setId(50089);
          }
          volumeAreaLayout.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * X2Factor), -1));

          volumeAreaLayout.setOrientation(LinearLayout.VERTICAL);

          // usingT and zoneSuffix choose which device and command prefix the volume and mute
          // buttons target. They default to T and "" when neither a zone nor a fallback is set,
          // and they are also used for the mute button after this block.
          int usingT = T;
          String zoneSuffix = "";
          if ((MyAV.activeZone != 999) || (MyAV.fallbackDevice != 999))
          {
            if (MyAV.activeZone != 999)
            {

              usingT = MyAV.activeZone;
              zoneSuffix = "";
            }
            else
            {
              usingT = T;
              zoneSuffix = "";
            }
            // Only when there is no active zone but a fallback exists do the commands get the "TV"
            // prefix and target the fallback row, so VOLUP becomes "TVVOLUP" and MUTE becomes
            // "TVMUTE".
            if ((MyAV.activeZone == 999) && (MyAV.fallbackDevice != 999))
            {
              zoneSuffix = "TV";
              usingT = MyAV.fallbackDevice;
            }

            // Low-density screens use the "btn_volv" icon family with a 2-pixel top padding. Other
            // screens use "btn_vol" with no padding.
            int volumeIconTopPadding = 0;
            if (MyAV.density2 < 1)
              volumeIconTopPadding = 2;
            if (MyAV.density2 < 1)
            {
              ButtonLayoutBuilder bl = new ButtonLayoutBuilder();
              // The up and down buttons share everything except the third argument (0 versus 180),
              // the "+" or "-" label and the VOLUP or VOLDOWN command. Both are coloured with the
              // zone colour and its contrasting text colour.
              bl.buildButton(thisActivity, thisContext, 0, usingT, volumeAreaLayout, "btn_volv" + MyAV.activeZoneIcon, "TEXT:+:" + zoneTextColor, zoneSuffix + "VOLUP", 0.44D, MyAV.screenWidth * 0.1D, 0.0D, volumeIconTopPadding, activeZoneColorInt, 0);

              new ButtonLayoutBuilder()
                      .buildButton(thisActivity, thisContext, 180, usingT, volumeAreaLayout, "btn_volv" + MyAV.activeZoneIcon, "TEXT:-:" + zoneTextColor, zoneSuffix + "VOLDOWN", 0.44D, MyAV.screenWidth * 0.1D, 0.0D, volumeIconTopPadding, activeZoneColorInt, 0);

            }
            else
            {
              ButtonLayoutBuilder bl = new ButtonLayoutBuilder();
              bl.buildButton(thisActivity, thisContext, 0, usingT, volumeAreaLayout, "btn_vol" + MyAV.activeZoneIcon, "TEXT:+:" + zoneTextColor, zoneSuffix + "VOLUP", 0.44D, MyAV.screenWidth * 0.1D, 0.0D, volumeIconTopPadding, activeZoneColorInt, 0);

              new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 180, usingT, volumeAreaLayout, "btn_vol" + MyAV.activeZoneIcon, "TEXT:-:" + zoneTextColor, zoneSuffix + "VOLDOWN", 0.44D, MyAV.screenWidth * 0.1D, 0.0D, volumeIconTopPadding, activeZoneColorInt, 0);
            }
            TextView volumeTextView = new TextView(thisContext);
            volumeTextView.setId(50026);
            volumeTextView.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
            volumeTextView.setTextColor(-15026956);

            // The readout size starts at 6.5% of the screen height and drops to 3.8% for density2
            // up to 1.1 and to 3% for density2 up to 0.7. Longer values are then shrunk: for
            // example, a height of 1920 at density2 1.5 gives 124 px, and a five-character value
            // such as "-35.5" scales it by 0.7 to 86 px.
            int volumeTextSize = (int)(MyAV.screenHeight * 0.065D);
            if (MyAV.density2 <= 1.1D)
              volumeTextSize = (int)(MyAV.screenHeight * 0.038D);
            if (MyAV.density2 <= 0.7D)
              volumeTextSize = (int)(MyAV.screenHeight * 0.03D);
            // "--" is shown until MyAV.volumeValues[0] holds a value.
            String volumeText = "--";
            if (MyAV.volumeValues[0] != null)
              volumeText = MyAV.volumeValues[0];
            if (volumeText.length() == 3)
              volumeTextSize = (int)(volumeTextSize * 0.85D);
            if (volumeText.length() == 4)
              volumeTextSize = (int)(volumeTextSize * 0.75D);
            if (volumeText.length() == 5)
              volumeTextSize = (int)(volumeTextSize * 0.7D);
            volumeTextView.setText(volumeText);
            volumeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, volumeTextSize);

            // The readout area is clickable. It is tagged "VOLCHANGE-" and carries T (not usingT)
            // as its content description, and the click listener obtained from ButtonActionHandler
            // handles it.
            LinearLayout volumeBackground = new LinearLayout(thisContext);
            volumeTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            volumeBackground.setContentDescription(T + "");
            volumeBackground.setTag("VOLCHANGE-");
            volumeBackground.setOnClickListener(new ButtonActionHandler().clickListener);
            volumeBackground.addView(volumeTextView);
            volumeBackground.setGravity(Gravity.CENTER);
            volumeAreaLayout.addView(volumeBackground);
            volumeBackground.setLayoutParams(new TableRow.LayoutParams(-1, -1));
          }

          // Version 7 rebuilds the mute button inside the existing container 50088. This happens
          // only when that container is found and the first stored mute icon id is greater than 1.
          if (layoutVersion == 7)
          {
            LinearLayout muteButtonContainer = (LinearLayout)thisActivity.findViewById(50088);
            if ((MyAV.muteIconIds[0] > 1) && (muteButtonContainer != null))
            {
              muteButtonContainer.removeAllViewsInLayout();
              Double segment = Double.valueOf(0.5D);
              if (MyAV.density2 < 1.0D)
                segment = Double.valueOf(0.3D);
              // The ids returned for the new mute button replace MyAV.muteIconIds, and the second
              // slot is then overwritten with 9999. The same pattern follows the general mute
              // button further down.
              MyAV.muteIconIds = new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, usingT, muteButtonContainer, "btn_circle" + MyAV.activeZoneIcon, "icon_mute", zoneSuffix + "MUTE", 0.13D, 0.12D * MyAV.screenWidth, segment.doubleValue(), 0.0D, activeZoneColorInt, zoneTextColorInt);

              MyAV.muteIconIds[1] = 9999;
            }
          }

          // For versions 0 and 3, the volume column is attached beside the main column and the
          // bottom strip is filled.
          if ((layoutVersion == 3) || (layoutVersion == 0)) {
            mainTopBottomLayout.addView(volumeAreaLayout);

            // zoneT is the active zone, or T when there is none; the fallback device is not
            // considered. It feeds the mode-tile content descriptions and the tile grid.
            int zoneT;

              if (MyAV.activeZone != 999)
              {
                zoneT = MyAV.activeZone;

              }
              else
              {
                zoneT = T;

              }

            LinearLayout layout1row2 = new LinearLayout(thisContext);

            layout1row2.setLayoutParams(new TableRow.LayoutParams((int)MyAV.dialogWidthB, -1));


            int[] btnID = new int[2];
            btnID[0] = 0;

            // The surround-mode column appears only when the active zone's column 2 is "AVR". Its
            // tiles are added only when column 26 is "1"; otherwise the scroll view 50021 stays
            // empty.
            if ((MyAV.activeZone != 999) && (MyAV.deviceTable[MyAV.activeZone][2] != null) && (MyAV.deviceTable[MyAV.activeZone][2].equals("AVR")))
            {
              ScrollView surroundScrollView = new ScrollView(thisContext);
              surroundScrollView.setId(50021);
              surroundScrollView.setVerticalScrollBarEnabled(false);

              if ((MyAV.deviceTable[MyAV.activeZone][26] != null) && (MyAV.deviceTable[MyAV.activeZone][26].equals("1"))) {
                LinearLayout surroundLayout = new LinearLayout(thisContext);
                surroundLayout.setId(50045);
                surroundLayout.setOrientation(LinearLayout.VERTICAL);


                // Mode tiles are 20% of the width by 8% of the height. Low-density screens use 33%
                // by 5.8%.
                int toggleWidth = (int)(MyAV.screenWidth * 0.2D);
                int toggleHeight = (int)(MyAV.screenHeight * 0.08D);
                if (MyAV.density2 < 1.0D) {
                  toggleWidth = (int)(MyAV.screenWidth * 0.33D);
                  toggleHeight = (int)(MyAV.screenHeight * 0.058D);
                }
                TileBuilder cl = new TileBuilder();
                // At most 10 modes are shown, and the loop stops at the first mode whose column 0
                // is null.
                for (int i = 0; i < 10 && MyAV.modeTable[i][0] != null; i++) {
                  String shadowColor = "#B3B1B1";
                  // Each tile gets id 71900 + i, for example 71903 for the fourth mode. That id is
                  // written back into modeTable column 4 so the mode row can be matched to its
                  // tile later.
                  btnID[0] = (71900 + i);
                  String finalText = "TEXT:" + MyAV.modeTable[i][3] + ":#FFFFFF:0.8";
                  if ((i == MyAV.selectedModeIndex) && (MyAV.activeZone != 999)) {
                    shadowColor = "#8080FF";
                  }

                  // The selected mode is marked only by a different shadow colour passed to
                  // buildTile.
                  RelativeLayout cBG = cl.buildTile(thisActivity, thisContext, finalText, null, btnID[0], toggleWidth, toggleHeight, shadowColor, null);
                  cBG.setTag(MyAV.modeTable[i][0]);
                  cBG.setOnClickListener(new RemoteButtonListener());
                  // The tag holds the mode's column 0. The content description joins zoneT and the
                  // mode's column 5 with "%-%", for example "2%-%x" for zone 2, and
                  // RemoteButtonListener receives the click.
                  cBG.setContentDescription("" + zoneT + "%-%" + MyAV.modeTable[i][5]);
                  cBG.setClickable(true);
                  cBG.setOnTouchListener(new TouchFeedbackHolder().touchListener);

                  MyAV.modeTable[i][4] = ("" + btnID[0]);

                  surroundLayout.addView(cBG);
                }

                surroundScrollView.addView(surroundLayout);
              }

              layout1row2.addView(surroundScrollView);
            }
            else if ((MyAV.density2 < 1.0D) && (MyAV.activeZone == 999))
            {
              // On low-density screens without an active zone, a 15%-high placeholder holding
              // image view 50029 takes the place of the surround column.
              LinearLayout byPass = new LinearLayout(thisContext);
              byPass.setLayoutParams(new TableRow.LayoutParams((int)MyAV.dialogWidthB, (int)(MyAV.screenHeight * 0.15D)));
              byPass.setOrientation(LinearLayout.VERTICAL);
              byPass.setGravity(Gravity.BOTTOM | Gravity.LEFT);
              ImageView notFullLayoutButton = new ImageView(thisContext);
              notFullLayoutButton.setId(50029);
              byPass.addView(notFullLayoutButton);
              layout1row2.addView(byPass);
            }
            backgroundBottom.addView(layout1row2);

            // Only screens with density2 above 1 get the extra icon column, with image 50025 and
            // stream-source text 50030. The text starts as a single space.
            if (MyAV.density2 > 1.0D)
            {
              LinearLayout icon2 = new LinearLayout(thisContext);
              icon2.setOrientation(LinearLayout.VERTICAL);
              icon2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.08D), (int)(MyAV.screenHeight * 0.15D)));
              icon2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
              ImageView btnImageView = new ImageView(thisContext);
              btnImageView.setId(50025);
              icon2.addView(btnImageView);

              TextView txtStreamSource = new TextView(thisContext);
              txtStreamSource.setId(50030);
              txtStreamSource.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
              txtStreamSource.setTextColor(-15026956);
              txtStreamSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(MyAV.screenHeight * 0.02D));
              txtStreamSource.setText(" ");
              txtStreamSource.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
              icon2.addView(txtStreamSource);
              backgroundBottom.addView(icon2);
            }

            LinearLayout centralLayout = new LinearLayout(thisContext);
            centralLayout.setOrientation(LinearLayout.VERTICAL);

            // The three marquee labels (ids 50031, 50023 and 50024) are single-line and selected,
            // which is what lets a marquee scroll start. They are created with no text and are
            // reached by id.
            int centralTextSizeSmall = (int)(MyAV.screenHeight * 0.02D);
            if (MyAV.density2 > 1.0D) {
              TextView txtStreamSourceLabel1 = new TextView(thisContext);
              txtStreamSourceLabel1.setId(50031);
              txtStreamSourceLabel1.setTextColor(-5771837);

              txtStreamSourceLabel1.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
              txtStreamSourceLabel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, centralTextSizeSmall);
              txtStreamSourceLabel1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
              txtStreamSourceLabel1.setMarqueeRepeatLimit(1);
              txtStreamSourceLabel1.setHorizontallyScrolling(true);
              txtStreamSourceLabel1.setSingleLine();
              txtStreamSourceLabel1.setSelected(true);
              centralLayout.addView(txtStreamSourceLabel1);

              TextView txtStreamSourceLabel2 = new TextView(thisContext);
              txtStreamSourceLabel2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
              txtStreamSourceLabel2.setMarqueeRepeatLimit(1);
              txtStreamSourceLabel2.setHorizontallyScrolling(true);
              txtStreamSourceLabel2.setSingleLine();
              txtStreamSourceLabel2.setId(50023);
              txtStreamSourceLabel2.setSelected(true);

              txtStreamSourceLabel2.setTextColor(-1);
              txtStreamSourceLabel2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
              txtStreamSourceLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, centralTextSizeSmall);
              centralLayout.addView(txtStreamSourceLabel2);

              TextView txtStreamSourceLabel3 = new TextView(thisContext);
              txtStreamSourceLabel3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
              txtStreamSourceLabel3.setMarqueeRepeatLimit(1);
              txtStreamSourceLabel3.setHorizontallyScrolling(true);
              txtStreamSourceLabel3.setSingleLine();
              txtStreamSourceLabel3.setId(50024);
              txtStreamSourceLabel3.setSelected(true);
              txtStreamSourceLabel3.setTextColor(-1);
              txtStreamSourceLabel3.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
              txtStreamSourceLabel3.setTextSize(TypedValue.COMPLEX_UNIT_PX, centralTextSizeSmall);
              txtStreamSourceLabel3.setTextColor(-1);
              txtStreamSourceLabel3.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
              centralLayout.addView(txtStreamSourceLabel3);
            }
            HorizontalScrollView selectionScrollView = new HorizontalScrollView(thisContext);
            ScrollView selectionVerticalScrollView = new ScrollView(thisContext);
            Double verticalIconSpacingFraction = Double.valueOf(0.9D);
            Double spacingFraction = Double.valueOf(0.0D);
            // Low-density screens wrap the tile grid in a vertical scroll view, id 50049, sized
            // dialogWidthB by 15% of the height. Other screens use the horizontal scroll view, id
            // 50022, and give the central column half the width.
            if (MyAV.density2 < 1.0D)
            {
              selectionVerticalScrollView = new ScrollView(thisContext);
              selectionVerticalScrollView.setId(50049);
              selectionVerticalScrollView.setLayoutParams(new TableRow.LayoutParams((int)MyAV.dialogWidthB, (int)(MyAV.screenHeight * 0.15D)));
              selectionVerticalScrollView.setVerticalScrollBarEnabled(false);
              verticalIconSpacingFraction = Double.valueOf(0.65D);
              spacingFraction = Double.valueOf(0.79D);
            }
            else
            {
              selectionScrollView.setId(50022);
              selectionScrollView.setHorizontalScrollBarEnabled(false);
            }
            // TileGridBuilder returns the grid for zoneT, and it is placed in whichever scroll
            // view was chosen above.
            TileGridBuilder tb = new TileGridBuilder();
            LinearLayout vLayout = tb.buildTileGrid(thisActivity, thisContext, zoneT);
            vLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            if (MyAV.density2 < 1.0D)
            {
              selectionVerticalScrollView.addView(vLayout);
            }
            else {
              selectionScrollView.addView(vLayout);
              centralLayout.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.5D), (int)(MyAV.screenHeight * 0.15D)));
            }
            centralLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            if (MyAV.density2 < 1.0D)
              centralLayout.addView(selectionVerticalScrollView);
            else
              centralLayout.addView(selectionScrollView);
            backgroundBottom.addView(centralLayout);
          }

          // Id 50088 on this container is what the version 7 refresh looks for. This block runs
          // for versions 0, 3 and 7.
          LinearLayout volumeBackground = new LinearLayout(thisContext);
          volumeBackground.setId(50088);
          Double muteButtonVerticalShift = Double.valueOf(0.5D);
          if (MyAV.density2 < 1.0D)
            muteButtonVerticalShift = Double.valueOf(0.3D);
          // The mute button uses the same usingT and zoneSuffix as the volume buttons, so with
          // only a fallback device it sends "TVMUTE" to the fallback row. The vertical shift is
          // 0.5, or 0.3 on low-density screens.
          MyAV.muteIconIds = new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, usingT, volumeBackground, "btn_circle" + MyAV.activeZoneIcon, "icon_mute", zoneSuffix + "MUTE", 0.13D, 0.12D * MyAV.screenWidth, muteButtonVerticalShift.doubleValue(), 0.0D, activeZoneColorInt, zoneTextColorInt);

          MyAV.muteIconIds[1] = 9999;
          backgroundBottom.addView(volumeBackground);
          backgroundBottom.setLayoutParams(new TableRow.LayoutParams(-1, (int)(MyAV.screenHeight * 0.15D)));
          backgroundBottom.setBaselineAligned(false);
          backgroundBottom.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        // A lights device (row below 20, column 2 "!LIGHTS", device list loaded) is forced to
        // version 6. From here on that swaps the pads for the bulb layout, gives the bottom bar
        // zero height and skips the drag targets.
        if ((T < 20) && (MyAV.deviceTable[T][2] != null) && (MyAV.deviceTable[T][2].equals("!LIGHTS")) && (AppState.deviceList != null))
        {
          layoutVersion = 6;
        }

        // Second phase: runs for every version except 3 and 7, so it covers 0, 5, 6 and any other
        // value.
        if ((layoutVersion != 3) && (layoutVersion != 7))
        {
        // Version 5 checks column 17 instead of column 2 when deciding whether to show the
        // all-power buttons at the bottom.
        int productTypeIndex;
        if (layoutVersion == 5)
        {
          productTypeIndex = 17;
        }
        else
        {
          productTypeIndex = 2;
        }
        // Everything in this phase depends on finding area 50001 in the activity. If it is not
        // found, the phase does nothing.
        RelativeLayout topLayoutArea = (RelativeLayout)thisActivity.findViewById(50001);
        if (topLayoutArea != null)
        {
          topLayoutArea.removeAllViewsInLayout();

          // The command bar (id 50037) is attached only when the version is not 5. The power row
          // is also built only in that case.
          LinearLayout commandBarLayout = new LinearLayout(thisContext);
          if (layoutVersion != 5)
          {
            commandBarLayout.setId(50037);
            commandBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            commandBarLayout.setVerticalGravity(48);
            topLayoutArea.addView(commandBarLayout);
          }

          LinearLayout topLayoutArea2 = new LinearLayout(thisContext);
          topLayoutArea2.setId(50111);

            // The pad area background comes from column 49 of the active device. A null value or a
            // value without "#" becomes "#000000".
            if (MyAV.activeDeviceIndex != 999)
            {
              String tColor = MyAV.deviceTable[MyAV.activeDeviceIndex][49];
              if (tColor == null)
                tColor = "#000000";
              if ((MyAV.deviceTable[MyAV.activeDeviceIndex][49] != null) && (tColor != null) && (!MyAV.deviceTable[MyAV.activeDeviceIndex][49].startsWith("#")))
                tColor = "#000000";
              topLayoutArea2.setBackgroundColor(Color.parseColor(tColor));
            }
          LinearLayout pagerLayout = new LinearLayout(thisContext);
          LinearLayout bottomLayoutArea = new LinearLayout(thisContext);
          bottomLayoutArea.setId(50038);
          bottomLayoutArea.setOrientation(LinearLayout.HORIZONTAL);
          HorizontalScrollView pagerLayoutHorizontal = new HorizontalScrollView(thisContext);
          pagerLayoutHorizontal.setHorizontalScrollBarEnabled(false);

          // On screens with density2 above 1, the pads go into a horizontal scroll view and the
          // pad area is placed against the bottom bar 50038. Otherwise a pager strip 50110 sits
          // above that bar and the pad area is placed against the strip.
          int pagerLayoutUsed = 50110;
          if (MyAV.density2 > 1.0D) {
            topLayoutArea2.addView(pagerLayoutHorizontal);
            pagerLayoutUsed = 50038;
          }
          else {
            pagerLayout.setId(50110);
            pagerLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The strip spans 85% of the width, or the full width when there is neither a zone nor
            // a fallback, because no volume column is shown then.
            int channelLayoutWidth = (int)(MyAV.screenWidth * 0.85D);
            if ((MyAV.activeZone == 999) && (MyAV.fallbackDevice == 999)) {
              channelLayoutWidth = MyAV.screenWidth;
            }
            // The strip is 8% of the screen height. Its inner row psLayout (id 50112) is later
            // filled with page-indicator squares.
            RelativeLayout.LayoutParams backgroundfixedLayout = new RelativeLayout.LayoutParams(new TableRow.LayoutParams(channelLayoutWidth, (int)(MyAV.screenHeight * 0.08D)));
            backgroundfixedLayout.addRule(5, RelativeLayout.TRUE);
            backgroundfixedLayout.addRule(2, 50038);
            pagerLayout.setLayoutParams(backgroundfixedLayout);
            topLayoutArea.addView(pagerLayout);
            LinearLayout psLayout = new LinearLayout(thisContext);
            psLayout.setOrientation(LinearLayout.HORIZONTAL);
            psLayout.setId(50112);

            psLayout.setGravity(Gravity.CENTER);
            psLayout.setLayoutParams(new TableRow.LayoutParams(channelLayoutWidth, (int)(MyAV.screenHeight * 0.08D)));
            pagerLayout.addView(psLayout);
          }

          topLayoutArea2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * X1Factor), -1));
          // Lights devices get the bulb layout from LightLayoutBuilder in place of the pad area.
          if (layoutVersion == 6)
          {
            LightLayoutBuilder lb1 = new LightLayoutBuilder();
            topLayoutArea.addView(lb1.buildBulbLayout(thisActivity, thisContext, pagerLayoutUsed, X1Factor, deviceColor, T));
          }
          else
          {
            RelativeLayout.LayoutParams backgroundfixedLayout = new RelativeLayout.LayoutParams(-2, -2);
            backgroundfixedLayout.addRule(5, RelativeLayout.TRUE);
            backgroundfixedLayout.addRule(2, pagerLayoutUsed);
            topLayoutArea2.setLayoutParams(backgroundfixedLayout);
            topLayoutArea.addView(topLayoutArea2);
          }
          // The bottom bar 50038 is 10% of the height at every density and 0 for lights. It is
          // pinned to the bottom and centred horizontally by its relative rules.
          if (layoutVersion != 5) {
            if (bottomLayoutArea != null) {
              int volumeHeight = (int)(MyAV.screenHeight * 0.1D);
              if (MyAV.density2 < 1.0D) {
                volumeHeight = (int)(MyAV.screenHeight * 0.1D);
              }
              if (layoutVersion == 6) {
                volumeHeight = 0;
              }
              RelativeLayout.LayoutParams backgroundLayout = new RelativeLayout.LayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * X1Factor), volumeHeight));
              backgroundLayout.addRule(12, RelativeLayout.TRUE);
              backgroundLayout.addRule(14, RelativeLayout.TRUE);

              bottomLayoutArea.setLayoutParams(backgroundLayout);
              bottomLayoutArea.setGravity(Gravity.CENTER);
              topLayoutArea.addView(bottomLayoutArea);
            }
            // Below density2 1.5, MyAV.screenHeight is temporarily cut to 80% while the power row
            // is sized. For example, 1280 becomes 1024. It is restored to originalHeight once the
            // bar is done.
            if (MyAV.density2 < 1.5D)
            {
              MyAV.screenHeight = (int)(MyAV.screenHeight * 0.8D);
            }

            TableLayout powerTableLayout = new TableLayout(thisContext);
            TableRow pLayout = new TableRow(thisContext);
            LinearLayout byPass = new LinearLayout(thisContext);
            // The power row height fraction is 0.09, or 0.08 above density2 1. The same fraction
            // sizes the heading, image slot and setup button below.
            double powerIconVerticalSizeFraction = 0.09D;
            if (MyAV.density2 > 1.0D) {
              powerIconVerticalSizeFraction = 0.08D;
            }
            float powerIconVerticalSizeFactor = 0.5F;

            pLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Devices whose column 17 is "AVR-BD" send BDPOWER from the front power button. This
            // can be reset to POWER just below.
            String frontPowerCommand = "POWER";

            if ((MyAV.activeDeviceIndex != 999) && (MyAV.deviceTable[MyAV.activeDeviceIndex][17] != null) && (MyAV.deviceTable[MyAV.activeDeviceIndex][17].equals("AVR-BD"))) {
              frontPowerCommand = "BDPOWER";
            }
            String colorName = null;
            String powerIconCommandOriginal = "powersymbol";
            // When the active device's column 2 equals column 17, a stored power state in column
            // 22 recolours the button. PWON gives green, PWOFF gives red, and any other value
            // keeps deviceColor.
            if ((MyAV.activeDeviceIndex != 999) && (MyAV.deviceTable[MyAV.activeDeviceIndex][22] != null) && (MyAV.deviceTable[MyAV.activeDeviceIndex][17] != null) && (MyAV.deviceTable[MyAV.activeDeviceIndex][2] != null) && (MyAV.deviceTable[MyAV.activeDeviceIndex][2].equals(MyAV.deviceTable[MyAV.activeDeviceIndex][17])))
            {
              if (MyAV.deviceTable[MyAV.activeDeviceIndex][22].equals("PWON")) {
                frontPowerCommand = "POWER";
                colorName = "#00C000";
              }

              if (MyAV.deviceTable[MyAV.activeDeviceIndex][22].equals("PWOFF")) {
                frontPowerCommand = "POWER";
                colorName = "#FF4040";
              }
            }

            int powerIconNameInt;
              if (colorName != null) {
                powerIconNameInt = Color.parseColor(colorName);
              } else {
                powerIconNameInt = deviceColor;
              }

            // The returned ids are kept in MyAV.powerIconIds. The second entry decides, just
            // below, whether the single toggle stays.
            MyAV.powerIconIds = new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, T, pLayout, "btn_circle" + coloriconname, powerIconCommandOriginal, frontPowerCommand, powerIconVerticalSizeFraction, MyAV.screenHeight * powerIconVerticalSizeFraction, powerIconVerticalSizeFactor, 0.0D, powerIconNameInt, textColorInt);

            Boolean singlePowerButton = Boolean.valueOf(false);


            // separate on and off buttons instead of a single power toggle
            if (MyAV.powerIconIds[1] == 1000)
            {
              // The just-added toggle at index 0 is removed and replaced by green PWON and red
              // PWOFF buttons separated by a spacer 1% of the width. singlePowerButton becomes
              // true in this branch, which narrows the heading widths below.
              pLayout.removeViewAt(0);
              LinearLayout powerIconLayout = new LinearLayout(thisContext);
              powerIconLayout.setOrientation(LinearLayout.HORIZONTAL);

              new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, T, powerIconLayout, "btn_circle" + coloriconname, powerIconCommandOriginal, "PWON", powerIconVerticalSizeFraction, MyAV.screenHeight * powerIconVerticalSizeFraction, powerIconVerticalSizeFactor, 0.0D, Color.parseColor("#00C000"), textColorInt);

              byPass.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.01D), (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));
              powerIconLayout.addView(byPass);

              new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, T, powerIconLayout, "btn_circle" + coloriconname, powerIconCommandOriginal, "PWOFF", powerIconVerticalSizeFraction, MyAV.screenHeight * powerIconVerticalSizeFraction, powerIconVerticalSizeFactor, 0.0D, Color.parseColor("#FF4040"), textColorInt);

              pLayout.addView(powerIconLayout);
              singlePowerButton = true;
            }
            else {
              pLayout.addView(byPass);
            }

            TextView headText = new TextView(thisContext);
            headText.setId(50027);
            headText.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
            // The heading colour has a default, a second value for devices whose column 2 is not
            // "AVR", and an override from column 13 whenever that column is set.
            int theColor = -15026956;

            if ((MyAV.deviceTable[T][2] != null) && (!MyAV.deviceTable[T][2].equals("AVR")))
              theColor = -16680729;
            if (MyAV.deviceTable[T][13] != null)
              theColor = Color.parseColor(MyAV.deviceTable[T][13]);
            headText.setTextColor(theColor);
            LinearLayout commandBarPadLayout = new LinearLayout(thisContext);

            commandBarPadLayout.setOrientation(LinearLayout.VERTICAL);
            // The heading takes 55% of the width, or 40% when the two power buttons are shown.
            int headingWidth = (int)(MyAV.screenWidth * 0.55D);
            if (singlePowerButton.booleanValue())
              headingWidth = (int)(MyAV.screenWidth * 0.4D);
            commandBarPadLayout.setLayoutParams(new TableRow.LayoutParams(headingWidth, (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));

            // The heading text is 5% of the height, or 3.3% on low-density screens, measured on
            // the reduced height. For example, density2 1.5 with a height of 1920 is not reduced
            // and gives 96 px.
            int headTextVerticalShift = (int)(MyAV.screenHeight * 0.05D);
            if (MyAV.density2 < 1.0D)
              headTextVerticalShift = (int)(MyAV.screenHeight * 0.033D);
            headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headTextVerticalShift);

            // The first heading reads "IR Learning Mode" only while AppState.active is set.
            headText.setText(AppState.active ? "IR Learning Mode" : " ");
            headText.setGravity(8388631);

            LinearLayout headerTextLayout = new LinearLayout(thisContext);
            // Wider screens put both headings side by side in a centred horizontal row.
            // Low-density screens stack them vertically in commandBarPadLayout.
            if (MyAV.density2 > 1.0D) {
              headerTextLayout.setOrientation(LinearLayout.HORIZONTAL);
              headerTextLayout.setGravity(Gravity.CENTER);
              if (singlePowerButton.booleanValue())
                headerTextLayout.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.5D), (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));
              else
                headerTextLayout.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.6D), (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));
              headerTextLayout.addView(headText);
            }
            else {
              headText.setGravity(Gravity.CENTER);
              commandBarPadLayout.addView(headText);
            }

            byPass = new LinearLayout(thisContext);
            if (MyAV.density2 > 1.0D) {
              byPass.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.01D), (int)(MyAV.screenHeight * 0.006D)));
              headerTextLayout.addView(byPass);
            }
            else {
              pLayout.addView(byPass);
            }
            TextView headText2 = new TextView(thisContext);

            headText2.setId(50028);
            headText2.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
            headText2.setTextColor(theColor);
            headText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, headTextVerticalShift);

            // In active mode, the second heading shows the device name from column 1 with "@"
            // replaced by spaces when column 32 starts with "9". Otherwise it shows "Cannot edit
            // this device". Column 32 is read without a null check here.
            if (AppState.active) {
              if (MyAV.deviceTable[T][32].startsWith("9")) {
                headText2.setText(MyAV.deviceTable[T][1].replace("@", " "));
              }
              else
                headText2.setText("Cannot edit this device");
            }
            else
            {
              headText2.setText(" ");
            }
            LinearLayout byPass2 = new LinearLayout(thisContext);
            headText2.setGravity(23);
            if (MyAV.density2 > 1.0D) {
              headerTextLayout.addView(headText2);
              headText.setGravity(Gravity.CENTER);
              pLayout.addView(headerTextLayout);
              byPass2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.01D), (int)(MyAV.screenHeight * 0.006D)));
              pLayout.addView(byPass2);
            } else {
              byPass2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.2D), (int)(MyAV.screenHeight * 0.006D)));
              commandBarPadLayout.addView(byPass2);
              headText2.setGravity(Gravity.CENTER);
              commandBarPadLayout.addView(headText2);
              pLayout.addView(commandBarPadLayout);
            }


            // Screens with density2 above 1 get an image slot, id 50029, that is 16% wide,
            // followed by a 1% spacer before the setup button.
            if (MyAV.density2 > 1.0D) {
              ImageView btnImageView = new ImageView(thisContext);
              btnImageView.setId(50029);
              LinearLayout byPass4 = new LinearLayout(thisContext);
              byPass4.setGravity(Gravity.CENTER);
              byPass4.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.16D), (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));
              byPass4.addView(btnImageView);

              pLayout.addView(byPass4);
              LinearLayout byPass2x = new LinearLayout(thisContext);
              byPass2x.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.01D), (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));
              pLayout.addView(byPass2x);
            }
            // The setup button sends "SETTINGS-MYAV" and is given 0 for both colours.
            ButtonLayoutBuilder bb = new ButtonLayoutBuilder();
            bb.buildButton(thisActivity, thisContext, 0, T, pLayout, "setup", null, "SETTINGS-MYAV", powerIconVerticalSizeFraction, MyAV.screenHeight * powerIconVerticalSizeFraction, powerIconVerticalSizeFactor, 0.0D, 0, 0);

            powerTableLayout.addView(pLayout);
            powerTableLayout.setLayoutParams(new TableRow.LayoutParams(-1, (int)(MyAV.screenHeight * powerIconVerticalSizeFraction)));

            // Table columns 1, 3 and 5 stretch, so the spacers and heading take up extra width
            // while the buttons keep their own size.
            powerTableLayout.setColumnStretchable(1, true);
            powerTableLayout.setColumnStretchable(3, true);
            powerTableLayout.setColumnStretchable(5, true);
            pLayout.setGravity(Gravity.CENTER);
            powerTableLayout.setGravity(Gravity.CENTER);
            commandBarLayout.addView(powerTableLayout);
          }

          MyAV.screenHeight = originalHeight;


          // Below density2 1.5 the pads are sized on 90% of the original height. For example, 1280
          // becomes 1152. The original value is restored before the bottom buttons are built.
          if (MyAV.density2 < 1.5D) {
            MyAV.screenHeight = (int)(MyAV.screenHeight * 0.9D);
          }
          LinearLayout shortcutLayout = new LinearLayout(thisContext);

          // Low-density screens page the pads through a ViewPager that is 57% of the height. On
          // other screens the adapter is nulled, so pads go straight into the horizontal
          // shortcutLayout unless an adapter is created later for a split.
          ViewPagerAdapter myPagerAdapter = new ViewPagerAdapter();
          ViewPager myPager = new ViewPager(thisContext);
          myPager.setId(50109);
          myPager.setOnPageChangeListener(new PageChangeListener(thisActivity, thisContext));

          if (MyAV.density2 < 1.0D) {
            myPager.setLayoutParams(new TableRow.LayoutParams(-2, (int)(MyAV.screenHeight * 0.57D)));
          }
          else {
            shortcutLayout.setOrientation(LinearLayout.HORIZONTAL);
            myPagerAdapter = null;
          }

          // realProductType2 is derived only when column 17 differs from column 2. A value with no
          // "-" maps to "NET"; otherwise the second part is used, so "AVR-TUNER" gives "TUNER".
          // "DLNA" is treated as NET, and product_type then becomes column 2 plus "-NET".
          String product_type = MyAV.deviceTable[T][17];

          String realProductType2 = "";
          if ((MyAV.deviceTable[T][17] != null) && (!MyAV.deviceTable[T][2].equals(MyAV.deviceTable[T][17])) && (!MyAV.deviceTable[T][2].equals(MyAV.deviceTable[T][17])))
          {
            String[] productArray = MyAV.deviceTable[T][17].split("-");
            if (productArray.length == 1)
              realProductType2 = "NET";
            else {
              realProductType2 = productArray[1];
            }
            if (realProductType2.equals("DLNA")) {
              product_type = MyAV.deviceTable[T][2] + "-NET";
              realProductType2 = "NET";
            }
          }

          int horizontalPads;
          // Column 33 lists the pads to show. When it is null, no pads or pager are built and
          // horizontalPads is 0.
          if (MyAV.deviceTable[T][33] != null) {
            // savedHeight captures the 90% value, so the extra 1.1 factor for low-density screens
            // is undone at the end of the pads. For example: 1280 becomes 1152, then 1267, then
            // back to 1152, and finally back to 1280.
            int savedHeight = MyAV.screenHeight;
            if (MyAV.density2 < 1.0D)
            {
              MyAV.screenHeight = (int)(MyAV.screenHeight * 1.1D);
            }

            // pages collects the pixel width of each pad in build order. The split search below
            // uses these widths.
            List pages = new ArrayList();

            // hub enlarges the transport pad width by 1.1, or by 1.05 below density2 0.6.
            float hub = 1.1F;

            if (MyAV.density2 < 0.6D)
              hub = 1.05F;
            int isTuner;
            int hasNavPad;
            // NAVPAD claims 43% of the height as its width. TUNER and HDRADIO devices also get the
            // pre-volume panel next to the navigation pad.
            if (MyAV.deviceTable[T][33].contains("NAVPAD"))
            {
              pages.add(Integer.valueOf((int)(MyAV.screenHeight * 0.43D)));

              if ((!realProductType2.equals("TUNER")) && (!realProductType2.equals("HDRADIO"))) {
                isTuner = 0;
                hasNavPad = 1;
              } else {
                hasNavPad = 1;
                isTuner = 1;
              }

            }
            else
            {
              hasNavPad = 0;
              isTuner = 0;
            }

            int hasNumberPad;
            // A number pad, 0.39 of the height wide, is added when it is listed, and also for BD,
            // CD and TV product types even when it is not listed.
            if ((MyAV.deviceTable[T][33].contains("NUMBERPAD")) || (realProductType2.equals("BD")) || (realProductType2.equals("CD")) || (realProductType2.equals("TV")))
            {
              pages.add(Integer.valueOf((int)(MyAV.screenHeight * 0.13D * 3.0D)));

              hasNumberPad = 1;
            }
            else
            {
              hasNumberPad = 0;
            }

            int hasTransportPad;
            // The transport pad is added when it is listed and also for NET, IPOD, CD, BD and TV.
            // Its width is 0.45 of the height times hub.
            if ((MyAV.deviceTable[T][33].contains("TRANSPAD")) || (realProductType2.equals("NET")) || (realProductType2.equals("IPOD")) || (realProductType2.equals("CD")) || (realProductType2.equals("BD")) || (realProductType2.equals("TV")))
            {
              pages.add(Integer.valueOf((int)(MyAV.screenHeight * 0.15D * 3.0D * hub)));

              hasTransportPad = 1;
            }
            else
            {
              hasTransportPad = 0;
            }

            // horizontalPads is 1 only when column 44 is "Y" and density2 is above 1.
            // volPadIsSeparate is still false at this point, so the channel pad depends only on
            // TVCHANPAD being listed.
            Boolean volPadIsSeparate = false;
            if ((MyAV.deviceTable[T][44] != null) && (MyAV.deviceTable[T][44].equals("Y")) && (MyAV.density2 > 1.0D))
            {
              horizontalPads = 1;
            }
            else
            {
              horizontalPads = 0;
            }

            int hasChanPad;
            if ((MyAV.deviceTable[T][33].contains("TVCHANPAD")) && ((!volPadIsSeparate.booleanValue()) || (horizontalPads == 1))) {
              pages.add(Integer.valueOf((int)(MyAV.screenHeight * 0.13D * 3.0D)));

              hasChanPad = 1;
            }
            else
            {
              hasChanPad = 0;
            }

            // customButtons is column-major: rows 0 to 8 copy the command fields and row 9 holds
            // the source device for borrowed buttons. Each column is one button, and
            // numberofCustomButtons counts the filled columns.
            String[][] customButtons = new String[20][200];
            int numberofCustomButtons = 0;
            int nextRow = 0;

            int extraBits = 0;
            // All 400 command slots of the device are scanned, and null slots are skipped.
            for (int x = 0; x < 400; x++)
            {
              if (MyAV.commandTable[T][2][x] != null) {
                // A PAIRINGSTART command on a device with no column 38 value opens the BridgeLogin
                // dialog during the scan. This happens once for each such command found.
                if ((MyAV.deviceTable[T][38] == null) && (MyAV.commandTable[T][2][x].equals("PAIRINGSTART")))
                {

                  new BridgeLogin(thisActivity, thisContext, T);
                }

                // Commands starting with "!" or "?", or containing "$", are never turned into
                // custom buttons.
                if ((MyAV.commandTable[T][2][x].startsWith("!")) || (MyAV.commandTable[T][2][x].startsWith("?")) || (MyAV.commandTable[T][2][x].contains("$"))) {
                  continue;
                }
                // Only commands whose column 6 equals product_type and whose column 7 is an
                // integer are kept. Numbers 50 and above are dropped, except 99.
                if ((MyAV.commandTable[T][7][x] != null) && (MyAV.commandTable[T][6][x].equals(product_type)) && (MyAV.isInteger(MyAV.commandTable[T][7][x])))
                {
                  int cNumber = Integer.parseInt(MyAV.commandTable[T][7][x]);

                  if ((cNumber >= 50) && (cNumber != 99))
                  {
                    continue;
                  }
                  customButtons[0][numberofCustomButtons] = MyAV.commandTable[T][0][x];
                  customButtons[1][numberofCustomButtons] = MyAV.commandTable[T][1][x];
                  customButtons[2][numberofCustomButtons] = MyAV.commandTable[T][2][x];
                  customButtons[3][numberofCustomButtons] = MyAV.commandTable[T][3][x];
                  customButtons[4][numberofCustomButtons] = MyAV.commandTable[T][4][x];
                  customButtons[5][numberofCustomButtons] = MyAV.commandTable[T][5][x];
                  customButtons[6][numberofCustomButtons] = MyAV.commandTable[T][6][x];
                  customButtons[7][numberofCustomButtons] = ("" + cNumber);

                  customButtons[8][numberofCustomButtons] = MyAV.commandTable[T][8][x];


                  // Row counting: button numbers 1 and 40 start a new row, and any other number
                  // below 50 adds to the current row, wrapping after 5. For example, 1, 2, 3, 4,
                  // 5, 6, 7 gives nextRow 2. Number 99 becomes a button but is not counted.
                  if (cNumber < 50) {
                    if ((cNumber != 1) && (cNumber != 40))
                      extraBits++;
                    else {
                      nextRow++;
                      extraBits = 0;
                    }
                    if (extraBits == 5) {
                      nextRow++;
                      extraBits = 0;
                    }
                  }
                  numberofCustomButtons++;
                }
              }
            }
            // When T is neither the fallback, the zone nor the extra device, the first
            // "IMG:aspect" TV command from the fallback row is borrowed. It gets number 0, row 9
            // records the fallback index, and it counts toward the row count like any other
            // button.
            if ((MyAV.fallbackDevice < 21) && (T != MyAV.fallbackDevice) && (T != MyAV.activeZone) && (T != MyAV.extraDevice)) {
              for (int x = 0; x < 400; x++)
              {
                if ((MyAV.commandTable[MyAV.fallbackDevice][2][x] == null) || (MyAV.commandTable[MyAV.fallbackDevice][2][x].startsWith("!")) || (MyAV.commandTable[MyAV.fallbackDevice][2][x].startsWith("?")) || (MyAV.commandTable[MyAV.fallbackDevice][2][x].contains("$")) || (MyAV.commandTable[MyAV.fallbackDevice][6][x] == null) || (!MyAV.commandTable[MyAV.fallbackDevice][6][x].equals("TV")) || (MyAV.commandTable[MyAV.fallbackDevice][8][x] == null) || (!MyAV.commandTable[MyAV.fallbackDevice][8][x].equals("IMG:aspect")))
                  continue;
                customButtons[0][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][0][x];
                customButtons[1][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][1][x];
                customButtons[2][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][2][x];
                customButtons[3][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][3][x];
                customButtons[4][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][4][x];
                customButtons[5][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][5][x];
                customButtons[6][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][6][x];
                customButtons[7][numberofCustomButtons] = ("" + 0);
                customButtons[8][numberofCustomButtons] = MyAV.commandTable[MyAV.fallbackDevice][8][x];
                customButtons[9][numberofCustomButtons] = ("" + MyAV.fallbackDevice);

                extraBits++;
                if (extraBits == 5) {
                  nextRow++;
                  extraBits = 0;
                }
                numberofCustomButtons++;
                break;
              }
            }
            // The extra device can likewise lend its first "IMG:aspect" command whose column 6 is
            // "!PROJECTOR". Here nextRow grows only if this button would fill the fifth slot, and
            // extraBits is left unchanged.
            if ((MyAV.extraDevice < 21) && (T != MyAV.extraDevice) && (T != MyAV.activeZone) && (T != MyAV.fallbackDevice))
            {
              for (int x = 0; x < 400; x++)
              {
                if ((MyAV.commandTable[MyAV.extraDevice][2][x] == null) || (MyAV.commandTable[MyAV.extraDevice][2][x].startsWith("!")) || (MyAV.commandTable[MyAV.extraDevice][2][x].startsWith("?")) || (MyAV.commandTable[MyAV.extraDevice][2][x].contains("$")) || (!MyAV.commandTable[MyAV.extraDevice][6][x].equals("!PROJECTOR")) || (MyAV.commandTable[MyAV.extraDevice][8][x] == null) || (!MyAV.commandTable[MyAV.extraDevice][8][x].equals("IMG:aspect")))
                  continue;
                customButtons[0][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][0][x];
                customButtons[1][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][1][x];
                customButtons[2][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][2][x];
                customButtons[3][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][3][x];
                customButtons[4][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][4][x];
                customButtons[5][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][5][x];
                customButtons[6][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][6][x];
                customButtons[7][numberofCustomButtons] = ("" + 0);
                customButtons[8][numberofCustomButtons] = MyAV.commandTable[MyAV.extraDevice][8][x];
                customButtons[9][numberofCustomButtons] = ("" + MyAV.extraDevice);
                if (extraBits + 1 == 5) {
                  nextRow++;
                }
                numberofCustomButtons++;
                break;
              }
            }
            System.out.println("number of custom cols===" + nextRow);

            // Pads may use 90% of the width, or the full width when no volume column is shown.
            int usableScreenWidth = (int)(MyAV.screenWidth * 0.9D);
            if ((MyAV.activeZone == 999) && (MyAV.fallbackDevice == 999)) {
              usableScreenWidth = MyAV.screenWidth;
            }
            int pageSize = pages.size();
            int totalPadWidth;
            int splitWidth;
            int splitPager;

            // find the pad after which the pads are split onto a second page
            if (MyAV.density2 > 1.0D) {
              if (nextRow > 0) {
                double vScroll = (int)(MyAV.screenWidth * 0.088D);

                for (int f = 0; f < nextRow; f++) {

                  pages.add(Integer.valueOf((int)vScroll));
                }
              }

              // On screens with density2 above 1, each custom-button row adds a column 8.8% of the
              // width. The first pad that pushes the running total past 47% of the usable width
              // sets splitPager to its position plus one. For example, with a width of 1920, a
              // height of 1080 and a zone set, the widths 464, 421 and 534 against a limit of 812
              // give splitPager 2, splitWidth 1306 and a total of 1419.
              int l = pages.size();
              totalPadWidth = 0;
              splitPager = 0;
              splitWidth = 0;
              for (int h = 0; h < l; h++) {
                totalPadWidth += ((Integer)pages.get(h)).intValue();
                if ((splitPager == 0) && (totalPadWidth > (int)(usableScreenWidth * 0.47D))) {
                  splitWidth = totalPadWidth + ((Integer)pages.get(h)).intValue();
                  splitPager = h + 1;
                }
              }

            }
            else
            {
              splitPager = 0;
              splitWidth = 0;
              totalPadWidth = 0;
            }

            // With a zone, or with a non-fallback device and no zone, TVVOLPAD plus TVCHANPAD make
            // the volume pad separate when the screen is low-density or the pads split. In that
            // case the channel pad is dropped unless the pads are laid out horizontally.
            if (((MyAV.activeZone != 999) || ((MyAV.activeZone == 999) && (T != MyAV.fallbackDevice))) && (MyAV.deviceTable[T][33] != null) && (MyAV.deviceTable[T][33].contains("TVVOLPAD")) && ((MyAV.density2 < 1.0D) || (splitPager > 0)) && (MyAV.deviceTable[T][33].contains("TVCHANPAD")))
            {
              volPadIsSeparate = true;
              if (horizontalPads == 0) {
                hasChanPad = 0;
              }

            }
            System.out.println("numberOfCustomButtons==" + numberofCustomButtons + " padItem=" + splitPager + " breakW=" + splitWidth + " usableScreenWidth" + usableScreenWidth + "  totalPadWidth" + totalPadWidth);


            // Horizontal layouts and low-density screens never split the pads across pages.
            if (horizontalPads == 1)
            {
              splitPager = 0;
            }
            if (MyAV.density2 < 1.0D) {
              splitPager = 0;
            }

            int shiftCount;
            // The navigation pad always comes first. shiftCount counts the pads already placed, so
            // it can be compared with splitPager to decide where the pager starts.
            if (hasNavPad == 1)
            {
              if (isTuner == 1)
              {
                new NavigationPadBuilder().buildNavPad(thisActivity, thisContext, shortcutLayout, T, "", coloriconname, myPagerAdapter, deviceColor, textColorInt);

                new PreVolumePanel().buildPreVolumePanel(thisActivity, thisContext, shortcutLayout, T, realProductType2, coloriconname, myPagerAdapter, deviceColor, textColorInt);
              }
              else {
                new NavigationPadBuilder().buildNavPad(thisActivity, thisContext, shortcutLayout, T, realProductType2, coloriconname, myPagerAdapter, deviceColor, textColorInt);
              }
              shiftCount = 1;
            }
            else
            {
              shiftCount = 0;
            }

            int sumX;
            // When there is a split and more than 5% of the width is left over, a leading spacer
            // takes the leftover divided by 2.1. In the example, 1728 - 1419 = 309, which is more
            // than 86, so the spacer is 147 px.
            if ((splitPager > 0) && ((sumX = usableScreenWidth - totalPadWidth) > (int)(usableScreenWidth * 0.05D)))
            {
              LinearLayout byPass7 = new LinearLayout(thisContext);
              byPass7.setLayoutParams(new TableRow.LayoutParams((int)(sumX / 2.1D), (int)(MyAV.screenHeight * 0.1D)));
              shortcutLayout.addView(byPass7);
            }
            else if (splitPager == 2)
            {
              // Otherwise, with splitPager exactly 2, the spacer is the width left after
              // splitWidth divided by 3.1, or by 4.0 below density2 1.6.
              Double f = Double.valueOf(3.1D);
              if (MyAV.density2 < 1.6D)
                f = Double.valueOf(4.0D);
              int h = (int)((usableScreenWidth - splitWidth) / f.doubleValue());
              LinearLayout byPass7 = new LinearLayout(thisContext);
              byPass7.setLayoutParams(new TableRow.LayoutParams(h, (int)(MyAV.screenHeight * 0.1D)));
              shortcutLayout.addView(byPass7);
            }
            // In horizontal layouts every pad is built in order into shortcutLayout, and the menu
            // receives split 0.
            if (horizontalPads == 1)
            {
              if (hasNumberPad == 1) {
                new NumberPadBuilder()
                        .buildNumPad(thisActivity, thisContext, shortcutLayout, realProductType2, T, coloriconname, myPagerAdapter, deviceColor, textColorInt);
              }
              if (hasTransportPad == 1) {
                new TransportPanel()
                        .buildTransportPanel(thisActivity, thisContext, shortcutLayout, T, realProductType2, coloriconname, myPagerAdapter, hub, deviceColor, textColorInt);
              }
              if (hasChanPad == 1) {
                new ChannelControlBuilder()
                        .buildChannelControl(thisActivity, thisContext, shortcutLayout, T, coloriconname, myPagerAdapter, deviceColor, textColorInt);
              }
              volPadIsSeparate = false;

              new MenuGridBuilder()
                      .buildMenu(thisActivity, thisContext, shortcutLayout, T, product_type, coloriconname, myPagerAdapter, customButtons, 0, deviceColor, textColorInt);
            }
            else {
              // Between density2 1 and 1.2, an adapter is created up front and shiftCount is
              // lowered, so all pads are paged.
              if ((MyAV.density2 > 1.0D) && (MyAV.density2 < 1.2D) && (myPagerAdapter == null)) {
                myPagerAdapter = new ViewPagerAdapter();
                shiftCount--;
              }
              if (hasNumberPad == 1) {
                new NumberPadBuilder()
                        .buildNumPad(thisActivity, thisContext, shortcutLayout, realProductType2, T, coloriconname, myPagerAdapter, deviceColor, textColorInt);
                shiftCount++;
              }
              // Once the number of placed pads reaches splitPager, a fresh adapter is created, and
              // the pads after that point are handed to it. In the example, nav and number pads
              // make shiftCount 2, so the transport pad goes into the pager.
              if (splitPager == shiftCount) {
                myPagerAdapter = new ViewPagerAdapter();
              }
              if (hasTransportPad == 1) {
                shiftCount++;
                new TransportPanel()
                        .buildTransportPanel(thisActivity, thisContext, shortcutLayout, T, realProductType2, coloriconname, myPagerAdapter, hub, deviceColor, textColorInt);
              }
              if ((splitPager == shiftCount) && (myPagerAdapter == null)) {
                myPagerAdapter = new ViewPagerAdapter();
              }
              if (hasChanPad == 1) {
                new ChannelControlBuilder()
                        .buildChannelControl(thisActivity, thisContext, shortcutLayout, T, coloriconname, myPagerAdapter, deviceColor, textColorInt);
              }
              // An adapter is created here only if none exists and the split is after the second
              // pad. In every other case splitPager is zeroed before it reaches MenuGridBuilder.
              if ((MyAV.density2 > 1.0D) && (myPagerAdapter == null) && (splitPager > 1)) {
                myPagerAdapter = new ViewPagerAdapter();
              }
              else {
                splitPager = 0;
              }
              new MenuGridBuilder()
                      .buildMenu(thisActivity, thisContext, shortcutLayout, T, product_type, coloriconname, myPagerAdapter, customButtons, splitPager, deviceColor, textColorInt);
            }

            MyAV.screenHeight = savedHeight;

            // The channel/volume panel is built whenever TVVOLPAD is listed, under the same zone
            // test as above. It receives whether the volume pad was made separate.
            if (((MyAV.activeZone != 999) || ((MyAV.activeZone == 999) && (T != MyAV.fallbackDevice))) && (MyAV.deviceTable[T][33] != null) && (MyAV.deviceTable[T][33].contains("TVVOLPAD")))
            {
              new ChannelVolumePanel().buildChannelVolumePanel(thisActivity, thisContext, shortcutLayout, T, coloriconname, myPagerAdapter, volPadIsSeparate, deviceColor);
            }

            // The pager is attached on screens with density2 above 1 only if an adapter was
            // created. It is 52% of the height, and the indicator row is built from its page
            // count.
            if ((MyAV.density2 > 1.0D) && (myPagerAdapter != null))
            {
              myPager.setContentDescription(T + "");
              myPager.setOnPageChangeListener(new PageChangeListener(thisActivity, thisContext));
              myPager.setLayoutParams(new TableRow.LayoutParams(-2, (int)(MyAV.screenHeight * 0.52D)));
              myPager.setAdapter(myPagerAdapter);
              pageSize = myPagerAdapter.getCount();
              int horizontalIndent;
              // The last page is remembered in column 41 when column 2 equals column 17. A missing
              // value is written back as "0" before it is parsed.
              if ((MyAV.deviceTable[T][2] != null) && (MyAV.deviceTable[T][2].equals(MyAV.deviceTable[T][17])))
              {
                if (MyAV.deviceTable[T][41] == null) {
                  MyAV.deviceTable[T][41] = "0";
                }
                horizontalIndent = Integer.parseInt(MyAV.deviceTable[T][41]);
                if (horizontalIndent <= pageSize) {
                  myPager.setCurrentItem(horizontalIndent);
                }
              }
              else
              {
                horizontalIndent = 0;
              }

              LinearLayout pagerInnerLayout = new LinearLayout(thisContext);

              pagerInnerLayout.setOrientation(LinearLayout.VERTICAL);
              pagerInnerLayout.setGravity(Gravity.CENTER);
              int distanceToSpace = MyAV.screenWidth;
              pagerInnerLayout.addView(myPager);
              // Indicator squares are drawn only when there is more than one page. Their row
              // reuses id 50112.
              if (pageSize > 1) {
                LinearLayout byPass5 = new LinearLayout(thisContext);
                byPass5.setOrientation(LinearLayout.HORIZONTAL);
                byPass5.setId(50112);
                byPass5.setGravity(Gravity.CENTER);

                byPass5.setLayoutParams(new TableRow.LayoutParams(-1, (int)(MyAV.screenHeight * 0.05D)));

                // A page gets a square only if its view carries a String tag. The square is tagged
                // "SHORTCUT-50109-<tag>", which ties it to the pager id. The current page is fully
                // opaque and the others are at 0.7.
                for (int y = 0; y < pageSize; y++)
                {
                  View view = myPagerAdapter.getView(y);
                  if (view != null) {
                    String mytag = (String)view.getTag();
                    if (mytag != null) {
                      LinearLayout byPass6 = new LinearLayout(thisContext);
                      byPass6.setBackgroundColor(-16711681);
                      byPass6.setTag("SHORTCUT-" + 50109 + "-" + mytag);
                      if (y != horizontalIndent) {
                        byPass6.setAlpha(0.7F);
                      }
                      else
                        byPass6.setAlpha(1.0F);
                      // All tags starting with "cust" share the "shortcut_cust" image.
                      if (mytag.startsWith("cust")) {
                        mytag = "cust";
                      }
                      BackgroundImageSetter bgSetter1 = new BackgroundImageSetter();
                      bgSetter1.setBackgroundImage(thisActivity, thisContext, byPass6, "shortcut_" + mytag, 0);
                      byPass6.setContentDescription(T + "");
                      byPass6.setOnClickListener(new ShortcutClickListener(thisActivity));

                      byPass6.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * 0.05D), (int)(MyAV.screenHeight * 0.05D)));

                      byPass5.addView(byPass6);
                      LinearLayout byPass6x = new LinearLayout(thisContext);
                      byPass6x.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * 0.01D), (int)(MyAV.screenHeight * 0.05D)));

                      byPass5.addView(byPass6x);
                    }
                  }
                }
                pagerInnerLayout.addView(byPass5);
              }
              shortcutLayout.addView(pagerInnerLayout);
            }
          }
          else
          {
            horizontalPads = 0;
          }

          // Version 5 adds an empty vertical scroll view, id 50046, to the pad row.
          if (layoutVersion == 5) {
            ScrollView vScrollView = new ScrollView(thisContext);
            vScrollView.setId(50046);
            shortcutLayout.addView(vScrollView);
          }
          // On low-density screens the adapter created at the top is still set, so the pager is
          // always filled here. The saved page is restored the same way as on larger screens.
          if (MyAV.density2 < 1.0D) {
            myPager.setAdapter(myPagerAdapter);
            int pageSize = myPagerAdapter.getCount();
            if ((MyAV.deviceTable[T][17] != null) && (MyAV.deviceTable[T][2] != null) && (MyAV.deviceTable[T][2].equals(MyAV.deviceTable[T][17])))
            {
              if (MyAV.deviceTable[T][41] == null)
                MyAV.deviceTable[T][41] = "0";
              int xy = Integer.parseInt(MyAV.deviceTable[T][41]);
              if (xy <= pageSize) {
                myPager.setCurrentItem(xy);
              }
            }
            if (layoutVersion != 6) {
              // The indicator squares go into strip 50112, looked up from the activity. They are
              // 6% of the height, and this step is skipped for lights or when the strip is not
              // found.
              LinearLayout psL = (LinearLayout)thisActivity.findViewById(50112);
              if (psL != null) {
                int currentItem = myPager.getCurrentItem();
                for (int y = 0; y < pageSize; y++) {
                  View view = myPagerAdapter.getView(y);
                  if (view != null) {
                    String mytag = (String)view.getTag();
                    if (mytag != null)
                    {
                      LinearLayout byPass6 = new LinearLayout(thisContext);
                      byPass6.setBackgroundColor(-16711681);
                      byPass6.setTag("SHORTCUT-" + 50109 + "-" + mytag);
                      if (y != currentItem) {
                        byPass6.setAlpha(0.7F);
                      }
                      else {
                        byPass6.setAlpha(1.0F);
                      }
                      if (mytag.startsWith("cust")) {
                        mytag = "cust";
                      }
                      BackgroundImageSetter bgSetter1 = new BackgroundImageSetter();
                      bgSetter1.setBackgroundImage(thisActivity, thisContext, byPass6, "shortcut_" + mytag, 0);
                      byPass6.setContentDescription(T + "");
                      byPass6.setOnClickListener(new ShortcutClickListener(thisActivity));

                      byPass6.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * 0.06D), (int)(MyAV.screenHeight * 0.06D)));

                      psL.addView(byPass6);
                      LinearLayout byPass6x = new LinearLayout(thisContext);

                      byPass6x.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * 0.01D), (int)(MyAV.screenHeight * 0.05D)));

                      psL.addView(byPass6x);
                    }
                  }
                }
              }
            }
            topLayoutArea2.addView(myPager);
          } else if (horizontalPads == 1) {
            // Horizontal layouts put the whole pad row inside the horizontal scroll view. Other
            // wide layouts place it directly in the pad area.
            pagerLayoutHorizontal.addView(shortcutLayout);
          } else {
            topLayoutArea2.addView(shortcutLayout);
          }

          MyAV.screenHeight = originalHeight;

          // The all-power buttons use a size fraction of 0.06, or 0.08 on low-density screens,
          // with their width 1.483 times their height.
          double verticalSpaceNeed = 0.06D;
          System.out.println("bottomb==prodtype=" + productTypeIndex);
          if (MyAV.density2 < 1.0D)
            verticalSpaceNeed = 0.08D;
          // The all-power buttons appear only for AVR or AMP devices (column 2, or column 17 for
          // version 5) whose column 2 equals column 17. The lights on/off layout is added after
          // them when a device list is loaded.
          if ((bottomLayoutArea != null) && (MyAV.deviceTable[T][productTypeIndex] != null) && (MyAV.deviceTable[T][17] != null) && ((MyAV.deviceTable[T][productTypeIndex].equals("AVR")) || (MyAV.deviceTable[T][productTypeIndex].equals("AMP"))) && (MyAV.deviceTable[T][2].equals(MyAV.deviceTable[T][17])))
          {
            new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, T, bottomLayoutArea, "all_power_on", null, "ALLPOWERON", verticalSpaceNeed, MyAV.screenHeight * verticalSpaceNeed * 1.483D, 0.9D, 0.0D, 0, 0);

            new ButtonLayoutBuilder().buildButton(thisActivity, thisContext, 0, T, bottomLayoutArea, "all_power_off", null, "ALLPOWEROFF", verticalSpaceNeed, MyAV.screenHeight * verticalSpaceNeed * 1.483D, 0.9D, 0.0D, 0, 0);

            LightLayoutBuilder lb = new LightLayoutBuilder();
            if (AppState.deviceList != null) {
              bottomLayoutArea.addView(lb.buildOnOffLayout(thisActivity, thisContext));
            }
          }
          // Channel content applies to HDR, TV, CABLE, IPTV and SAT devices, and to any device
          // whose column 9 is "apps".
          if ((MyAV.deviceTable[T][2] != null) && ((MyAV.deviceTable[T][2].equals("HDR")) || (MyAV.deviceTable[T][2].equals("TV")) || (MyAV.deviceTable[T][2].equals("CABLE")) || (MyAV.deviceTable[T][2].equals("IPTV")) || (MyAV.deviceTable[T][2].equals("SAT")))
                  || ((MyAV.deviceTable[T][9] != null) && (MyAV.deviceTable[T][9].equals("apps"))))
          {
            // channelDbStatus 1 (a channel database found) shows the channel list. Otherwise, an invalid licence on a TV-type
            // device replaces the bottom strip with a country button tagged CHANGECOUNTRY.
            if (MyAV.channelDbStatus == 1)
            {
              System.out.println("bottomb==prodtype=" + MyAV.deviceTable[T][2]);

              // The channel list builder receives T, 1 and null.
              ChannelListBuilder b = new ChannelListBuilder();
              b.buildChannelList(thisActivity, thisContext, T, 1, null);

            }
            else if ((MyAV.licenceInvalid) && (MyAV.deviceTable[T][2] != null) && ((MyAV.deviceTable[T][2].equals("HDR")) || (MyAV.deviceTable[T][2].equals("TV")) || (MyAV.deviceTable[T][2].equals("CABLE")) || (MyAV.deviceTable[T][2].equals("IPTV")) || (MyAV.deviceTable[T][2].equals("SAT")))) {
              // The country button replaces everything in bottom bar 50038. It is only placed if
              // that bar is found in the activity.
              LinearLayout b2 = (LinearLayout)thisActivity.findViewById(50038);
              if (b2 != null) {
                b2.removeAllViewsInLayout();
                b2.removeAllViews();
                // The button is 25% of the width by 10% of the height, or 50% by 8% on low-density
                // screens. The rounded rectangle inside it takes 95% of each dimension.
                int objectwidth = (int)(MyAV.screenWidth * 0.25D);
                int objectheight = (int)(MyAV.screenHeight * 0.1D);

                if (MyAV.density2 < 1.0D) {
                  objectwidth = (int)(MyAV.screenWidth * 0.5D);
                  objectheight = (int)(MyAV.screenHeight * 0.08D);
                }
                RelativeLayout countryLayout = new RelativeLayout(thisContext);

                countryLayout.setLayoutParams(new TableRow.LayoutParams(objectwidth, objectheight));

                LabeledRoundRectView countryObject = new LabeledRoundRectView(thisContext, (int)(0.05D * objectheight), 255, -1, -16777216, 35, (int)(objectwidth * 0.95D), (int)(objectheight * 0.95D), (int)(MyAV.screenHeight * 0.015D), "Select a country to load channel logos", -1, MyAV.customTypeface);
                countryLayout.addView(countryObject);

                RelativeLayout.LayoutParams backgroundfixedLayout = new RelativeLayout.LayoutParams(-1, -1);

                backgroundfixedLayout.addRule(10);

                countryLayout.setOnTouchListener(new TouchFeedbackHolder().touchListener);
                // The CHANGECOUNTRY tag and the T content description are what the
                // ButtonActionHandler click listener receives.
                countryLayout.setTag("CHANGECOUNTRY");

                countryLayout.setContentDescription(T + "");

                countryLayout.setLayoutParams(new TableRow.LayoutParams(objectwidth, objectheight));
                countryLayout.setOnClickListener(new ButtonActionHandler().clickListener);


                b2.addView(countryLayout);
              }
            }
          }
        }
        // Hidden drag targets are added for every version in this phase except lights.
        if (layoutVersion != 6) {
          LinearLayout thirdRowIcon = new LinearLayout(thisContext);

          // The bin target's image is fetched through MyAV.getCachedBitmap, with a cache key and a
          // path under MyAV.baseUrl.
          Bitmap logoTest = MyAV.getCachedBitmap("bin_icon", MyAV.baseUrl + "images/bin_icon.png");
          BitmapDrawable bitmapDrawablelogoTest = new BitmapDrawable(logoTest);
          thirdRowIcon.setBackgroundDrawable(bitmapDrawablelogoTest);

          if (MyAV.density2 < 1.0D) {
            thirdRowIcon.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.2D), (int)(MyAV.screenHeight * 0.2D)));
          }
          else {
            thirdRowIcon.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.2D), (int)(MyAV.screenHeight * 0.35D)));
          }

          // All three targets start invisible and share RearrangeDragListener, which receives drag
          // events on them. They keep the ids 50040, 50041 and 50043.
          thirdRowIcon.setOnDragListener(new RearrangeDragListener());

          thirdRowIcon.setVisibility(View.INVISIBLE);
          thirdRowIcon.setId(50040);
          // The top area is looked up again by id. If it is missing, the targets are built but not
          // attached.
          topLayoutArea = (RelativeLayout)thisActivity.findViewById(50001);
          if (topLayoutArea != null) {
            topLayoutArea.addView(thirdRowIcon);
          }

          LinearLayout thirdRow = new LinearLayout(thisContext);
          thirdRow.setId(50041);

          thirdRow.setVisibility(View.INVISIBLE);

          thirdRow.setOrientation(LinearLayout.VERTICAL);
          thirdRow.setOnDragListener(new RearrangeDragListener());

          // The Rename target is 30% of the width by 40% of the height and centred horizontally.
          // Inside it are a spacer row, a keyboard image and a label.
          RelativeLayout.LayoutParams backgroundfixedLayout = new RelativeLayout.LayoutParams((int)(MyAV.screenWidth * 0.3D), (int)(MyAV.screenHeight * 0.4D));

          backgroundfixedLayout.addRule(14, RelativeLayout.TRUE);
          thirdRow.setLayoutParams(backgroundfixedLayout);

          LinearLayout layout2Row1 = new LinearLayout(thisContext);

          layout2Row1.setGravity(Gravity.CENTER_HORIZONTAL);
          layout2Row1.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.3D), (int)(MyAV.screenHeight * 0.1D)));
          layout2Row1.setGravity(Gravity.CENTER);
          thirdRow.addView(layout2Row1);

          LinearLayout layout2Row2 = new LinearLayout(thisContext);
          Bitmap logoRotation3 = MyAV.getCachedBitmap("akeyboard", MyAV.baseUrl + "images/akeyboard.png");
          BitmapDrawable bitmapDrawableLogoRotation3 = new BitmapDrawable(logoRotation3);
          layout2Row2.setBackgroundDrawable(bitmapDrawableLogoRotation3);

          layout2Row2.setGravity(Gravity.CENTER_HORIZONTAL);
          layout2Row2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.3D), (int)(MyAV.screenHeight * 0.18D)));
          layout2Row2.setGravity(Gravity.CENTER);
          thirdRow.addView(layout2Row2);
          TextView label = new TextView(thisContext);
          label.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
          label.setTextColor(-1);
          // The label is 3.8% of the unscaled height, or 2.7% on screens with density2 of 1 or
          // less.
          if (MyAV.density2 > 1.0D)
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(originalScreenHeight * 0.038D));
          else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(originalScreenHeight * 0.027D));
          }
          label.setText("Rename");
          label.setGravity(Gravity.CENTER);
          thirdRow.addView(label);
          if (topLayoutArea != null) {
            topLayoutArea.addView(thirdRow);
          }

          LinearLayout fourthRow = new LinearLayout(thisContext);
          fourthRow.setId(50043);
          fourthRow.setVisibility(View.INVISIBLE);
          fourthRow.setOrientation(LinearLayout.VERTICAL);
          fourthRow.setOnDragListener(new RearrangeDragListener());
          RelativeLayout.LayoutParams backgroundfixedLayout3 = new RelativeLayout.LayoutParams((int)(MyAV.screenWidth * 0.3D), (int)(MyAV.screenHeight * 0.4D));

          // The Jump To target has the same size as Rename but sits against the right edge. Its
          // label reads MyAV.screenHeight, which already equals the original height at this point.
          backgroundfixedLayout3.addRule(11, RelativeLayout.TRUE);
          fourthRow.setLayoutParams(backgroundfixedLayout3);

          LinearLayout layout4Row2 = new LinearLayout(thisContext);
          Bitmap logoRotation4 = MyAV.getCachedBitmap("jumpto", MyAV.baseUrl + "images/jumpto.png");
          BitmapDrawable bitmapDrawableLogoRotation4 = new BitmapDrawable(logoRotation4);
          layout4Row2.setBackgroundDrawable(bitmapDrawableLogoRotation4);

          layout4Row2.setGravity(Gravity.CENTER_HORIZONTAL);
          layout4Row2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.3D), (int)(MyAV.screenHeight * 0.3D)));

          fourthRow.addView(layout4Row2);
          TextView label2 = new TextView(thisContext);
          label2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
          label2.setTextColor(-1);
          if (MyAV.density2 > 1.0D)
            label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(MyAV.screenHeight * 0.038D));
          else {
            label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(MyAV.screenHeight * 0.028D));
          }
          label2.setText("Jump To");
          label2.setGravity(Gravity.CENTER);
          fourthRow.addView(label2);
          if (topLayoutArea != null) {
            topLayoutArea.addView(fourthRow);
          }

        }
        }

      // Clearing the flag marks the rebuild as finished. This runs after every completed pass,
      // including when the second phase was skipped because area 50001 was missing.
      building = false;
      System.out.println("resizeELisstopped==" + MyAV.deviceTable[T][2]);
    }
  }


}
