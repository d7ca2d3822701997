/*
 * Lays out a device's custom keys from the column-indexed deviceTable, where each entry u gives a
 * code string (row 0), a command (row 2), a key type (row 7), a label (row 8) and optionally
 * another device index (row 9). Keys stack into vertical column layouts, columns fill a table row,
 * and each finished row goes either to the remote layout or, page by page, to the pager adapter.
 * Type 99 keys go into a horizontal input strip instead. Value displays are tied to queued
 * commands through field 15 of MyAV.commandQueue, which holds the ID of the view built for that
 * command. Processing stops at the first entry without a command, or after 200 entries.
 */
package com.ixveren.myav.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

public class MenuGridBuilder {

    // Next ID handed out to value display labels
    public int nextId = 67000;

    public void buildMenu(Activity activity, Context context, LinearLayout remote, int dn, String textColor, String styleSuffix, ViewPagerAdapter viewPagerAdapter, String[][] deviceTable, int rowLayout, int deviceNumber, int iconSize) {

        // When the activity has a view with ID 50038, a horizontal strip with ID 99999 and a
        // hidden scrollbar is added to it; type 99 input buttons are built into that strip.
        final LinearLayout layoutGif = (LinearLayout) activity.findViewById(50038);
        LinearLayout layoutGifX = new LinearLayout(context);

        HorizontalScrollView scrollView = null;
        // Width factor for the "+" and "-" buttons of value keys; it is multiplied by screen width
        // and by hsc.
        double or = 0.07;//or = btn scale
        if (MyAV.density2 > 1.0) {
            or = 0.06;
        }

        if (layoutGif != null) {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            layoutGifX.setOrientation(LinearLayout.HORIZONTAL);
            layoutGifX.setId(99999);
            scrollView.addView(layoutGifX);
            layoutGif.addView(scrollView);
        }

        // Key height factor is 1.4, 1.2 below density 1.6, and 1.1 below 0.6; at screenHeight 1000
        // and density 1.3 a menu key gets 0.104 × 1000 × 1.2 ≈ 124.8.
        float btnScale = 1.4f;

        if (MyAV.density2 < 1.6) {
            btnScale = 1.2f;
        }

        if (MyAV.density2 < 0.6) {
            btnScale = 1.1f;
        }

        TableLayout tl = new TableLayout(context);

        TableRow tr = new TableRow(context);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout ll = new LinearLayout(context);

        ll.setOrientation(LinearLayout.VERTICAL);

        // x counts slots used in the current column ll, and y counts columns in the current row
        // tr, starting at 1 for the column in progress.
        int x = 0;
        // Devices other than the current one with a DLNA entry start with the DLNA logo
        if (dn != MyAV.currentDevice && MyAV.deviceTable[dn][35] != null && MyAV.deviceTable[dn][35].length() > 1) {
            new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, ll, "btn_rectangle" + styleSuffix, "dlna_logo", "NOCODE-DLNA", 0.1055, MyAV.screenHeight * 0.1055 * btnScale, 0.5, 0, deviceNumber, 0);
            // The logo takes the first slot of the first column.
            x = 1;
        }
        int y = 1;
        int emptyArrayCount = 1;
        int clr;
        int idx;
        for (int u = 0; u < 200; u++) {

            LinearLayout leftarrow = new LinearLayout(context);
            LinearLayout leftarrow2 = new LinearLayout(context);

            // A null command ends the list, and the open column is attached before leaving.
            if (deviceTable[2][u] == null) {

                tr.addView(ll);

                break;
            } else {
                // clr goes where other calls pass deviceNumber; keys that address another device
                // through row 9 use that device's index and green, or red when that device's type
                // is "TV".
                clr = deviceNumber;
                idx = dn;
                if (deviceTable[9][u] != null) {
                    idx = Integer.parseInt(deviceTable[9][u]);
                    clr = Color.parseColor("#00FF00");

                    if (MyAV.deviceTable[idx][2] != null && MyAV.deviceTable[idx][2].equals("TV")) {
                        clr = Color.parseColor("#FF0000");
                    }
                }

                String showText = "";
                showText = "TEXT:" + deviceTable[8][u];

                int keyType = Integer.parseInt(deviceTable[7][u]);

                // A new column starts when five slots are used, when a type 1 or 40 key would not
                // be first in its column, or when a two-slot type 30 key would not fit after four
                // slots.
                if (x == 5 || ((keyType == 1 || keyType == 40) && x != 0) || (x == 4 && keyType == 30)) {
                    tr.addView(ll);

                    ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    y = y + 1;
                    x = 0;
                }

                // With rowLayout > 0, the first rowLayout columns form one table sent to the
                // remote layout. rowLayout is then zeroed so the remaining columns follow the
                // pager rules; with rowLayout 3, for example, the table is emitted when the fourth
                // column begins.
                if (rowLayout > 0 && y > rowLayout) {
                    tl.addView(tr);

                    tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                    remote.addView(tl);
                    tl = new TableLayout(context);
                    tr = new TableRow(context);
                    tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    y = 1;
                    x = 0;
                    rowLayout = 0;
                }

                int q = 0;

                // Types below 40 become buttons; a code string with three or more "%@"-separated
                // parts gets the menu background and has its command wrapped in brackets.
                if (keyType < 40) {
                    String[] splits = null;
                    if (deviceTable[0][u].contains("%@")) {
                        splits = deviceTable[0][u].split("%@");
                        q = splits.length;
                    }

                    int[] renderIds = null;
                    if (keyType != 30 && keyType != 31) {
                        if (q < 3) {
                            renderIds = new ButtonLayoutBuilder().buildButton(activity, context, 0, idx, ll, "btn_rectangle" + styleSuffix, showText, deviceTable[2][u], 0.104, MyAV.screenHeight*0.104 * btnScale, 0.5, 0, clr, iconSize);

                        } else {
                            renderIds = new ButtonLayoutBuilder().buildButton(activity, context, 0, idx, ll, "btn_rectmenu" + styleSuffix, showText, "[" + deviceTable[2][u] + "]", 0.104, MyAV.screenHeight*0.104 * btnScale,0.5, 0, clr, iconSize);

                        }

                    } else {
                        // Types 30 and 31 get a dark grey box. Type 30 is two keys tall and holds
                        // a display above a button, while type 31 is one key in size and holds
                        // only a display.
                        leftarrow.setOrientation(LinearLayout.VERTICAL);

                        if (keyType == 30) {
                            leftarrow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeight*0.208)));
                        } else {
                            leftarrow.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeight*0.104 * btnScale), (int) (MyAV.screenHeight*0.104)));
                        }

                        leftarrow.setBackgroundColor(0xFF303030);

                        if (keyType == 30) {

                            if (q < 3) {
                                renderIds = new ButtonLayoutBuilder().buildButton(activity, context, 0, idx, leftarrow2, "btn_rectangle" + styleSuffix, showText, deviceTable[2][u], 0.104, MyAV.screenHeight*0.104 * btnScale, 0.5, 0, clr, iconSize);

                            } else {
                                renderIds = new ButtonLayoutBuilder().buildButton(activity, context, 0, idx, leftarrow2, "btn_rectmenu" + styleSuffix, showText, "[" + deviceTable[2][u] + "]", 0.104, MyAV.screenHeight*0.104 * btnScale,0.5, 0, clr, iconSize);

                            }
                            // Together with the increment below, this makes a type 30 key use two
                            // slots.
                            x = x + 1;
                        }
                    }

                    x = x + 1;

                    // Remember the rendered view ID on the matching queued command
                    if (keyType == 20 && renderIds != null && renderIds.length > 0) {
                        // A match compares field 7 of each queue entry with the active device's
                        // row 17, then "?", then the command. The scan stops at the first empty
                        // entry and never overwrites an ID already stored.
                        for (int yu = 0; yu < 200; yu++) {
                            if (MyAV.commandQueue[MyAV.activeDeviceIndex][yu][0] == null) break;
                            if (MyAV.commandQueue[MyAV.activeDeviceIndex][yu][7].equals(MyAV.deviceTable[MyAV.activeDeviceIndex][17] + "?" + deviceTable[2][u])) {
                                if (MyAV.commandQueue[MyAV.activeDeviceIndex][yu][15] == null) {
                                    MyAV.commandQueue[MyAV.activeDeviceIndex][yu][15] = "" + renderIds[0];
                                }
                                break;
                            }
                        }
                    }
                }

                // Types 40, 30 and 31 add a value display; type 40 also adds "+" and "-" buttons
                // around it.
                if (keyType == 40 || keyType == 30 || keyType == 31) {
                    boolean questionUpIsQuestion = false;
                    float hsc = 1;

                    float btnH = 0.23f;

                    // Button height drops from 0.23 to 0.19 when a display will be shown: when the
                    // entry two ahead is QUESTION, or the key is type 30 or 31. Because && binds
                    // before ||, the QUESTION test counts as a single alternative.
                    if (deviceTable[0][u + 2] != null && deviceTable[0][u + 2].equals("QUESTION") || keyType == 30 || keyType == 31) {
                        btnH = 0.19f;
                        questionUpIsQuestion = true;
                    }

                    TableLayout tlx = new TableLayout(context);

                    // Low density widens the buttons 2.5 times (2.3 below 0.6) and raises the
                    // reduced height to 0.21.
                    if (MyAV.density2 < 1.0) {
                        hsc = 2.5f;
                        if(questionUpIsQuestion){
                            btnH = 0.21f;
                        }
                    }

                    if (MyAV.density2 < 0.6) {
                        hsc = 2.3f;
                    }

                    TableRow trx = new TableRow(context);
                    // Type 40 stacks a small top spacer, the label of entry u + 2, and the "+"
                    // button sending this entry's command. The display, if any, and the "-" button
                    // sending entry u + 1's command follow below.
                    if (keyType == 40) {
                        TextView question = new TextView(context);

                        LinearLayout llx = new LinearLayout(context);
                        llx.setOrientation(LinearLayout.VERTICAL);
                        llx.setGravity(Gravity.CENTER_HORIZONTAL);

                        if (MyAV.density2 > 1.0) {
                            llx.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth*0.084), (int) (MyAV.screenHeight*0.080)));
                        }

                        question.setText(deviceTable[8][u + 2]);
                        question.setTextColor(Color.WHITE);
                        question.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
                        question.setGravity(Gravity.CENTER_HORIZONTAL);


                        LinearLayout topM = new LinearLayout(context);
                        topM.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth*0.008), (int) (MyAV.screenHeight*0.015)));
                        trx.addView(topM);
                        tlx.addView(trx);

                        trx = new TableRow(context);

                        if (MyAV.density2 < 1.0) {
                            question.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.019));
                        } else {
                            question.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.024));
                        }

                        llx.addView(question);
                        tlx.addView(llx);

                        trx.setGravity(Gravity.CENTER);
                        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, trx, "btn_vol" + styleSuffix, "TEXT:+", deviceTable[2][u], btnH, MyAV.screenWidth * or * hsc, 0.5, 0, deviceNumber, 0);
                        tlx.addView(trx);
                    }

                    int viewId;

                    if (questionUpIsQuestion) {
                        TextView tv = new TextView(context);

                        // The ID stays 9999 when no queue entry matches. Otherwise a stored ID is
                        // reused, or a new one from nextId is stored, so repeated builds give the
                        // display for one command the same ID.
                        viewId = 9999;
                        for (int si = 0; si < 200; si++) {
                            if (MyAV.commandQueue[MyAV.activeDeviceIndex][si][0] == null) break;
                            if (MyAV.commandQueue[MyAV.activeDeviceIndex][si][7].equals(MyAV.deviceTable[MyAV.activeDeviceIndex][17] + "?" + deviceTable[2][u])) {
                                if (MyAV.commandQueue[MyAV.activeDeviceIndex][si][15] == null) {
                                    viewId = ++nextId;
                                    MyAV.commandQueue[MyAV.activeDeviceIndex][si][15] = "" + viewId;
                                } else {
                                    viewId = Integer.parseInt(MyAV.commandQueue[MyAV.activeDeviceIndex][si][15]);
                                }
                                break;
                            }
                        }
                        tv.setId(viewId);

                        tv.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
                        tv.setTextColor(0xFF1AB4F4);
                        // At screenHeight 1000 the display text is 59 px, or 38 px below density
                        // 1.0; for types 30 and 31 it becomes (int)(59 × 0.72) = 42.
                        int txtSize = (int) (MyAV.screenHeight*0.059);
                        tv.setText("--");

                        LinearLayout llx = new LinearLayout(context);

                        if (MyAV.density2 < 1.0) {
                            txtSize = (int) (MyAV.screenHeight*0.038);
                        }

                        if (keyType == 40) {
                            if (MyAV.density2 < 1.0) {
                                llx.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeight*0.03)));
                            } else {
                                llx.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeight*0.06)));

                            }
                        }

                        if (keyType == 30 || keyType == 31) {
                            txtSize = (int) (txtSize*0.72);
                            llx.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeight*0.1055)));
                        }

                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        tv.setGravity(Gravity.CENTER);

                        llx.addView(tv);

                        llx.setGravity(Gravity.CENTER);
                        int strutSize = (int) (MyAV.screenHeight*0.0060);
                        llx.setPadding(0, 0, 0, strutSize);

                        tlx.addView(llx);

                        // For types 30 and 31, the display and the button holder nest in the grey
                        // box; type 40 adds its table to the column below, after the "-" button.
                        if (keyType == 30 || keyType == 31) {
                            leftarrow.addView(tlx);
                            leftarrow.addView(leftarrow2);
                            ll.addView(leftarrow);
                        }
                    }

                    if (keyType == 40) {
                        trx = new TableRow(context);
                        trx.setGravity(Gravity.CENTER);

                        new ButtonLayoutBuilder().buildButton(activity, context, 180, dn, trx, "btn_vol" + styleSuffix, "TEXT:-", deviceTable[2][u + 1], btnH, hsc*(MyAV.screenWidth*or), 0.5, 0, deviceNumber, 0);
                        tlx.addView(trx);
                        ll.addView(tlx);
                    }

                    // The "+"/"-" pair uses two entries and fills the column
                    if (keyType == 40) {
                        // Setting x to 5 forces the next key into a new column. The u++ here,
                        // together with the loop increment, skips entry u + 1, whose command the
                        // "-" button already sends.
                        x = 5;
                        u++;
                    }
                }

                // Type 99 keys never use a column slot; they go to the horizontal strip, drawn
                // larger at densities of 1.0 and up.
                if (keyType == 99) {
                    showText = "TEXT:" + deviceTable[8][u] + ":#FFFFFF:0.5";
                    if (MyAV.density2 < 1.0) {
                        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, layoutGifX, "btn_inputnew", showText, deviceTable[2][u], 0.1, MyAV.screenHeight*0.13*1.3, 0.9, 0.4, deviceNumber, 0);
                    } else {
                        new ButtonLayoutBuilder().buildButton(activity, context, 0, dn, layoutGifX, "btn_inputnew", showText, deviceTable[2][u], 0.13, MyAV.screenHeight*0.16*1.6, 0.9, 0.5, deviceNumber, 0);
                    }
                }
                // Without rowLayout, each pager page gets four columns. When the fifth column
                // starts, the row is emitted with tag "cust1", "cust2" and so on, and the open
                // column moves into the new row.
                if (viewPagerAdapter != null && rowLayout == 0 && y == 5) {

                    tl.addView(tr);
                    tl.setTag("cust" + (emptyArrayCount));
                    emptyArrayCount += 1;
                    viewPagerAdapter.addView(tl);

                    tl = new TableLayout(context);
                    tr = new TableRow(context);
                    tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    y = 1;
                }
            }
        }

        // The column is unattached only when the loop ran all 200 entries without meeting a null
        // command.
        if (ll.getParent() == null) {
            tr.addView(ll);
        }
        tl.addView(tr);
        tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        // The last table takes the next "cust" tag when paging. Otherwise it goes to the remote
        // layout, which also happens when a positive rowLayout was never exceeded.
        if (viewPagerAdapter != null && rowLayout == 0) {
            tl.setTag("cust" + (emptyArrayCount));
            viewPagerAdapter.addView(tl);
        } else {
            remote.addView(tl);
        }
    }
}
