package com.ixveren.myav.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.io.File;

/**
 * Shows a phone-number input dialog allowing the user to renumber (manually assign
 * a new channel number to) a channel. Prepends leading zeros to match the
 * original length, replaces '*' and '#' with '-', updates the SQLite channel table,
 * and rebuilds the channel list UI.
 */
public class ChannelRenumberDialog {

    /**
     * Opens a text-input dialog for renumbering a channel.
     * On confirmation, pads the new number with leading zeros, updates
     * the channels table of the user or device channel database, and rebuilds
     * the channel list UI.
     *
     * @param activity      the calling activity
     * @param context       the application context
     * @param pos           the index into MyAV.channelTable for the channel being renumbered
     * @param scrollX       passed on to the channel list rebuild
     */
    public void showRenumberDialog(final Activity activity, final Context context, final int pos, final int scrollX) {
        String pp = MyAV.channelTable[pos][9];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Renumber " + MyAV.channelTable[pos][0] + " " + MyAV.channelTable[pos][1] + "\n Use '*' for '-'");
        final EditText input = new EditText(context);
        // The phone keypad offers '*' and '#', which are both turned into '-' below.
        int pInputType = InputType.TYPE_CLASS_PHONE;
        input.setInputType(pInputType);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the old number is "007" and the user types "5", the padding gives "005".
                String m_Text = input.getText().toString();
                if (m_Text != null) {
                    // Pad with leading zeros to match the original channel number width
                    while (m_Text.length() < MyAV.channelTable[pos][0].length()) {
                        m_Text = "0" + m_Text;
                    }
                    // Normalize separators: '*' represents '-', '#' as well
                    m_Text = m_Text.replace("*", "-");
                    m_Text = m_Text.replace("#", "-");
                    System.out.println("RAWTEXT:" + m_Text + " id=" + MyAV.channelTable[pos][8]);
                    
                    // The database choice matches the drag reorder: a '$'-marked device with an
                    // existing device_channels file, otherwise user_channels.
                    String importDevice = "user_channels";

                    if (MyAV.deviceTable[MyAV.activeDeviceIndex][9] != null && MyAV.deviceTable[MyAV.activeDeviceIndex][9].startsWith("$")) {

                        String deviceChannelsName = MyAV.deviceTable[MyAV.activeDeviceIndex][31];
                        deviceChannelsName = deviceChannelsName.replace(":", "");
                        File f = new File(MyAV.baseUrl + "databases/device_channels_" + deviceChannelsName);
                        if (f.exists()) {
                            importDevice = "device_channels_" + deviceChannelsName;
                        }
                    }

                    IrDatabaseHelper irDataBaseHelper = new IrDatabaseHelper(context, importDevice, null, 1);
                    SQLiteDatabase db = irDataBaseHelper.getWritableDatabase();

                    // The column name is taken from channelTable column 10 and placed in the SQL
                    // text; the value and the _id are bound as parameters.
                    String dbCommand = "UPDATE channels SET " + MyAV.channelTable[pos][10] + "  = ? WHERE _id=?";
                    
                    db.execSQL(dbCommand, new Object[]{m_Text, MyAV.channelTable[pos][8]});
                    irDataBaseHelper.close();

                    // Update the cached channel number so the UI reflects the change immediately
                    MyAV.channelTable[pos][0] = m_Text;

                    // Rebuild the channel list to show the updated number
                    ChannelListBuilder cb = new ChannelListBuilder();
                    // scrollX is passed on so the rebuilt list can keep its horizontal position.
                    cb.buildChannelList(activity, context, scrollX, 0, null);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(input);
        builder.show();
    }
}
