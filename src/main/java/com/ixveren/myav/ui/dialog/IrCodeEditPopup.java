/*
 * Builds and shows a scrollable popup for editing the IR code of one button, identified by row and
 * col in MyAV.commandTable. From top to bottom it stacks a test button, an optional label editor,
 * the Pronto code editor, a Clear/Copy/Paste row and a delete button, each followed by its caption
 * or a small spacer. Edits are written on every keystroke both to MyAV.commandTable and to the
 * "buttons" table of the user IR database. The row is matched by the command name and by the make,
 * codeset and type in MyAV.deviceTable[row]. AppState.active is cleared while the popup is open
 * and set again when it is dismissed.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav_harman_trial.R;

/**
 * Holds no state: each call builds new views and replaces the shared MyAV.popupWindow, which the
 * delete handler uses to close the popup.
 */
public class IrCodeEditPopup {


    /**
     * row must index MyAV.deviceTable (entries 0, 2 and 11 are read) and, together with col,
     * MyAV.commandTable[row][k][col] for k = 0, 2 and 8. mAnchor is only used for its id after a
     * delete, and activity must contain a view with id R.id.main to anchor the popup.
     */
    public void showCodeEditor(Activity activity, Context context, String dev_type, int row, int col, View mAnchor)
    {
        /*
        *   Shows a popup for an IR button: a test button, an optional label editor,
        *   the Pronto code editor with Clear/Copy/Paste and a button to delete the learned code.
        * */

        int heightH = (int)(MyAV.screenHeight);
        // Cleared for as long as the popup is open; the dismiss listener and the delete handler
        // set it back to true.
        AppState.active=false;
        // heightH only scales caption text, at 0.038 * heightH. Below 1.0 both checks match and
        // the second one wins: with screenHeight 1000, density2 1.2 gives 800 and text 30px, while
        // density2 0.75 gives 500 and text 19px.
        if(MyAV.density2<1.5) {
            heightH = (int)(MyAV.screenHeight*0.8);
        }
        if(MyAV.density2<1.0) {
            heightH = (int)(MyAV.screenHeight*0.5);
        }


        // The popup is 0.7 of the screen height, so the stacked content can overflow; the
        // scrollbar is kept visible so this is noticeable.
        ScrollView mScroll = new ScrollView(context);
        mScroll.setScrollbarFadingEnabled(false);
        LinearLayout size_Layout = new LinearLayout(context);
        size_Layout.setOrientation(LinearLayout.VERTICAL);

        System.out.println("IRLEARN=LAY=" + row + " tag=" + dev_type);

        //TEST BUTTON

        ButtonLayoutBuilder lBuilder= new ButtonLayoutBuilder();
        // The builder is given size_Layout as its container and the row and device type of this
        // button, so the test button comes first, above its "Test Button" caption.
        lBuilder.buildButton(activity, context, 0, row, size_Layout, "btn_rectangle" + 0,
                "TEXT:TEST1", dev_type, 0.13, 0.13*MyAV.screenHeight, 0.5, 0.0, Color.parseColor("#FFFFFF"), Color.parseColor("#000000"));


        TextView txt2 = new TextView(context);
        txt2.setText("Test Button");
        txt2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        txt2.setTextColor(Color.BLACK);
        txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.038 * heightH));

        txt2.setGravity(Gravity.CENTER);

        size_Layout.addView(txt2);

        // An empty fixed-size LinearLayout is used as a vertical gap; with screenHeight 1000 it is
        // 16px tall.
        TableRow.LayoutParams tlp2 = new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.008), (int) (MyAV.screenHeight * 0.016));
        LinearLayout lin1 = new LinearLayout(context);
        lin1.setLayoutParams(tlp2);

        size_Layout.addView(lin1);

        // Slot 8 holds the button label, slot 0 the code with the "IR--1--0--" prefix, and slot 2
        // the command name used to find the database row.
        final String labelColor = MyAV.commandTable[row][8][col];
        String command = MyAV.commandTable[row][0][col];
        final EditText irlabel;
        // The prefix is stripped so only the Pronto text is edited, e.g. "IR--1--0--0000 006D"
        // shows as "0000 006D"; the code watcher adds it back when saving.
        if (command != null) {
            command = command.replace("IR--1--0--", "");
        }
        // The label editor appears only when a non-empty label is stored; otherwise irlabel is
        // never assigned and no label UI is added.
        if (labelColor != null && labelColor.length()>0) {
            irlabel = new EditText(context);
            irlabel.setInputType(InputType.TYPE_CLASS_TEXT);
            irlabel.setWidth((int) (MyAV.screenWidth * 0.4));
            irlabel.setSingleLine();
            irlabel.setId(60001);
            // The text is set before the watcher is attached, so filling the field does not
            // trigger a database write.
            irlabel.setText(""+labelColor);
            irlabel.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                    // On every change, single quotes are removed because the value is placed
                    // inside a single-quoted SQL literal. The in-memory label is updated first,
                    // and then a new helper is opened and closed for each keystroke to update the
                    // stored name.
                    if(arg0!=null){
                        String cursor=""+arg0;
                        cursor = cursor.replace("'", "");
                        System.out.println("IRLEARN:" + cursor+" COMMAND="+ MyAV.commandTable[row][2][col]+" MAKE="+MyAV.deviceTable[row][0]+"CODESET="+MyAV.deviceTable[row][11]+" TYPE="+ MyAV.deviceTable[row][2]);
                        MyAV.commandTable[row][8][col]=cursor;

                        IrDatabaseHelper db = new IrDatabaseHelper(context, "myuserIRDB", null, 1);
                        SQLiteDatabase MyTab = db.getWritableDatabase();
                        // codeset is compared unquoted while make, type and command are compared
                        // as quoted strings.
                        MyTab.execSQL("UPDATE buttons set name='" + cursor + "' WHERE COMMAND='" + MyAV.commandTable[row][2][col] + "' AND codeset=" + MyAV.deviceTable[row][11] + " and make='" + MyAV.deviceTable[row][0] + "' AND type='" + MyAV.deviceTable[row][2] + "' ");
                        db.close();
                    }
                }
            });

            size_Layout.addView(irlabel);

            // The caption is added after the field, so it sits below it.
            TextView txt = new TextView(context);
            txt.setText("Edit Label");
            txt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
            txt.setTextColor(Color.BLACK);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.038 * heightH));

            txt.setGravity(Gravity.CENTER);
            size_Layout.addView(txt);

        }

        TableRow.LayoutParams tlp = new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.008), (int) (MyAV.screenHeight * 0.016));
        LinearLayout lin = new LinearLayout(context);
        lin.setLayoutParams(tlp);
        size_Layout.addView(lin);


        final EditText editcode = new EditText(context);

        editcode.setInputType(InputType.TYPE_CLASS_TEXT);
        editcode.setWidth((int) (MyAV.screenWidth * 0.5));
        editcode.setLines(4);
        editcode.setId(60005);
        // The text is set before the watcher is attached, so filling the editor does not write to
        // the database. If no command is stored, the field starts empty.
        editcode.setText(command != null ? command : "");

        editcode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
                // Quotes, carriage returns and line feeds are removed, so a multi-line paste such
                // as "0000 006D\n0022" is stored as "0000 006D0022". Memory keeps the prefixed
                // form, while the database column gets the bare code.
                if(arg0!=null){
                    String cursor=""+arg0;
                    cursor = cursor.replace("'", "");
                    cursor = cursor.replace("\r", "");
                    cursor = cursor.replace("\n", "");
                    MyAV.commandTable[row][0][col]="IR--1--0--"+cursor;

                    IrDatabaseHelper db = new IrDatabaseHelper(context, "myuserIRDB", null, 1);
                    SQLiteDatabase MyTab = db.getWritableDatabase();
                    MyTab.execSQL("UPDATE buttons set code='" + cursor + "' WHERE COMMAND='" + MyAV.commandTable[row][2][col] + "' AND codeset=" + MyAV.deviceTable[row][11] + " and make='" + MyAV.deviceTable[row][0] + "' AND type='" + MyAV.deviceTable[row][2] + "' ");
                    db.close();
                }
            }
        });
        size_Layout.addView(editcode);

        //Smaller buttons on low-density screens
        int emptyw=(int)(MyAV.screenWidth*0.15);
        int emptyh=(int)(MyAV.screenHeight*0.05);
        if(MyAV.density2<1.0) {
            emptyw=(int)(MyAV.screenWidth*0.25);;
            emptyh=(int)(MyAV.screenHeight*0.04);;
        }



        LinearLayout linSelcet = new LinearLayout(context);
        linSelcet.setOrientation(LinearLayout.HORIZONTAL);




        RelativeLayout mainview= new RelativeLayout(context);
        TableRow.LayoutParams Holderlp= new TableRow.LayoutParams(emptyw, emptyh);
        mainview.setLayoutParams(Holderlp);

        // The labelled rounded rectangle is drawn at 95% of its holder, leaving a small margin
        // inside the touch area.
        LabeledRoundRectView mypath = new LabeledRoundRectView(context,  (int)(emptyh*0.05), 255, Color.WHITE,Color.BLACK, 35,(int)(emptyw*0.95),(int)(emptyh*0.95), (int)(MyAV.screenHeight * 0.005), "Clear",Color.WHITE, MyAV.customTypeface);
        RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lpv.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainview.addView(mypath);

        // Each button gets its own TouchFeedbackHolder listener, and its content description joins
        // row and col with "%-%", e.g. row 3, col 5 gives "3%-%5".
        TouchFeedbackHolder touchHolder=new TouchFeedbackHolder();
        mainview.setOnTouchListener(touchHolder.touchListener);
        mainview.setTag("CLEAR");
        mainview.setContentDescription(row+"%-%"+col);

        int btnw=emptyw;
        int btnh=emptyh;
        TableRow.LayoutParams blp= new TableRow.LayoutParams(btnw, btnh);
        mainview.setLayoutParams(blp);
        mainview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clearView) {

                // Setting empty text fires the code watcher, so the database code becomes an empty
                // string and memory becomes the bare prefix.
                if(editcode!=null){
                    editcode.setText("");
                }

            }
        });
        linSelcet.addView(mainview);

        lin1 = new LinearLayout(context);
        tlp2 = new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.008), (int) (MyAV.screenHeight * 0.016));
        lin1.setLayoutParams(tlp2);
        linSelcet.addView(lin1);



        mainview= new RelativeLayout(context);
        Holderlp= new TableRow.LayoutParams(btnw, btnh);
        mainview.setLayoutParams(Holderlp);

        mypath = new LabeledRoundRectView(context,  (int)(emptyh*0.05), 255, Color.WHITE,Color.BLACK, 35,(int)(emptyw*0.95),(int)(emptyh*0.95), (int)(MyAV.screenHeight * 0.005), "Copy",Color.WHITE, MyAV.customTypeface);
        lpv = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lpv.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainview.addView(mypath);

        touchHolder=new TouchFeedbackHolder();
        mainview.setOnTouchListener(touchHolder.touchListener);
        mainview.setTag("COPY");
        mainview.setContentDescription(row+"%-%"+col);
        blp= new TableRow.LayoutParams(btnw, btnh);
        mainview.setLayoutParams(blp);
        mainview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clearView) {
                // Copies what the editor shows, which excludes the "IR--1--0--" prefix, under the
                // clip label "prontotext".
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("prontotext", editcode.getText());
                clipboard.setPrimaryClip(clip);
            }
        });
        linSelcet.addView(mainview);


        lin1 = new LinearLayout(context);
        tlp2 = new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.008), (int) (MyAV.screenHeight * 0.016));
        lin1.setLayoutParams(tlp2);
        linSelcet.addView(lin1);


        mainview= new RelativeLayout(context);
        Holderlp= new TableRow.LayoutParams(btnw, btnh);
        mainview.setLayoutParams(Holderlp);

        mypath = new LabeledRoundRectView(context,  (int)(emptyh*0.05), 255, Color.WHITE,Color.BLACK, 35,(int)(emptyw*0.95),(int)(emptyh*0.95), (int)(MyAV.screenHeight * 0.005), "Paste",Color.WHITE, MyAV.customTypeface);
        lpv = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lpv.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainview.addView(mypath);

        touchHolder=new TouchFeedbackHolder();
        mainview.setOnTouchListener(touchHolder.touchListener);
        mainview.setTag("PASTE");
        mainview.setContentDescription(row+"%-%"+col);
        blp= new TableRow.LayoutParams(btnw, btnh);
        mainview.setLayoutParams(blp);
        mainview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clearView) {
                ClipboardManager clipboard =
                        (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is read, and a non-text item (getText returning null)
                // is ignored.
                ClipData pdata = clipboard.getPrimaryClip();
                // Nothing to paste when the clipboard is empty
                if (pdata == null || pdata.getItemCount() == 0) {
                    return;
                }
                ClipData.Item item = pdata.getItemAt(0);

                // Gets the clipboard as text.
                CharSequence clipText = item.getText();
                if (clipText == null) {
                    return;
                }

                // The editor text is replaced rather than inserted at the cursor, and the watcher
                // saves the pasted code at once.
                String   pasteData = clipText.toString();
                if(editcode!=null){
                    editcode.setText(""+pasteData);
                }

            }
        });
        linSelcet.addView(mainview);
        size_Layout.addView(linSelcet);


        // This caption follows the Clear/Copy/Paste row, so it appears below the editor and its
        // buttons.
        TextView txt_locate = new TextView(context);
        String toplabel="Edit Pronto Code";
        txt_locate.setText(toplabel);

        txt_locate.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        txt_locate.setTextColor(Color.BLACK);
        txt_locate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.038 * heightH));

        txt_locate.setGravity(Gravity.CENTER);
        size_Layout.addView(txt_locate);


        // The delete button is larger than the row buttons; below density2 1.0 it doubles in
        // width, e.g. from 200px to 400px on an 800px screen.
        int delw=(int)(MyAV.screenWidth * 0.25);
        int delh=(int)(MyAV.screenHeight * 0.1);
        if(MyAV.density2<1.0) {
            delw=(int)(MyAV.screenWidth * 0.5);
            delh=(int)(MyAV.screenHeight * 0.08);
        }

        lin1=new LinearLayout(context);
        tlp2=new TableRow.LayoutParams((int)(MyAV.screenWidth*0.008), (int)(MyAV.screenHeight*0.016));
        lin1.setLayoutParams(tlp2);
        size_Layout.addView(lin1);

        //delete button
        mainview= new RelativeLayout(context);
        Holderlp= new TableRow.LayoutParams(delw, delh);
        mainview.setLayoutParams(Holderlp);

        mypath = new LabeledRoundRectView(context,  (int)(delh*0.05), 255, Color.WHITE,Color.BLACK, 35,(int)(delw*0.95),(int)(delh*0.95), (int)(MyAV.screenHeight * 0.015), "Delete Learned Code",Color.WHITE, MyAV.customTypeface);
        lpv = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lpv.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainview.addView(mypath);

        touchHolder=new TouchFeedbackHolder();
        mainview.setOnTouchListener(touchHolder.touchListener);
        mainview.setTag("REMOVEIRCODE");
        mainview.setContentDescription(row+"%-%"+col);
        blp= new TableRow.LayoutParams(delw, delh);
        mainview.setLayoutParams(blp);
        mainview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike Clear, which stores an empty string, this sets the database code to SQL
                // NULL and resets memory to the bare prefix. The editor text is left as is, but
                // the popup closes right after.
                MyAV.commandTable[row][0][col]="IR--1--0--";
                MyAV.showOverlay("Code Removed", "#00FF00", 50028, 1f, false,0);

                // The anchor id is read so showOverlay can be called again for that view once the
                // database update is done.
                int viewId=mAnchor.getId();
                IrDatabaseHelper db = new IrDatabaseHelper(context, "myuserIRDB", null, 1);
                SQLiteDatabase MyTab = db.getWritableDatabase();
                MyTab.execSQL("UPDATE buttons set code=Null WHERE COMMAND='" + MyAV.commandTable[row][2][col] + "' AND codeset=" + MyAV.deviceTable[row][11] + " and make='" + MyAV.deviceTable[row][0] + "' AND type='" + MyAV.deviceTable[row][2] + "' ");
                db.close();
                MyAV.showOverlay("", "", viewId, 0.3f, false,0);
                // Set here as well as in the dismiss listener, which runs again on the dismiss
                // call below.
                AppState.active=true;

                MyAV.popupWindow.dismiss();
                System.out.println("DIMISS==15877");
            }
        });

        size_Layout.addView(mainview);


        // A new window replaces any earlier one in the shared field. It is focusable so the
        // EditTexts can take keyboard input, and touches outside it close it.
        MyAV.popupWindow = new PopupWindow(context);

        MyAV.popupWindow.setOutsideTouchable(true);
        MyAV.popupWindow.setFocusable(true);
        MyAV.popupWindow.setTouchable(true);

        mScroll.addView(size_Layout);
        // The transparent background leaves the RoundRectView as the only visible frame.
        MyAV.popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        RelativeLayout rFetchLayout = new RelativeLayout(context);
        // The popup is 0.45 of the screen width, or 0.85 below density2 1.0; on an 800px screen
        // that is 360px or 680px.
        double widthRatio = 0.45;

        if(MyAV.density2<1.0) {
            widthRatio=0.85;
        }

        TableRow.LayoutParams lpp= new TableRow.LayoutParams((int)(MyAV.screenWidth * widthRatio), (int)(MyAV.screenHeight*0.8));
        rFetchLayout.setLayoutParams(lpp);


        // The rounded background is drawn at the popup size (widthRatio by 0.7 height) and added
        // before mScroll, so the content scrolls over it.
        RoundRectView mRoundRectView2 = new RoundRectView(context, 0, 237, 0xFF9E9B8C,(int)(MyAV.screenHeight * 0.045),(int)(MyAV.screenHeight * 0.045), (int)(MyAV.screenWidth* widthRatio), (int)(MyAV.screenHeight*0.7), 0);

        rFetchLayout.addView(mRoundRectView2);

        RelativeLayout.LayoutParams bb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bb.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rFetchLayout.addView(mScroll, bb);

        MyAV.popupWindow.setContentView(rFetchLayout);
        MyAV.popupWindow.setHeight((int) (MyAV.screenHeight*0.7));
        // Runs however the popup is closed, including outside touches, so AppState.active does not
        // stay false.
        MyAV.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppState.active=true;
            }
        });


        MyAV.popupWindow.setWidth((int) (MyAV.screenWidth * widthRatio));
        MyAV.popupWindow.setContentView(rFetchLayout);
        View mainl=activity.findViewById(R.id.main);
        // Placement ignores mAnchor: the popup is centred horizontally at the top of the
        // activity's main view, 60px down.
        MyAV.popupWindow.showAtLocation(mainl, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 60);

    }

}
