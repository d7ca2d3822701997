/*
 * Imports a JSON array of channels into a per-device channel database on a background thread. The
 * device's ?CHANLIST command supplies a '----'-separated mapping from keywords such as chanId or
 * chanName to JSON field names. When the device database file is missing, it is created from the
 * blank_device_channels.db asset. Names, logos, genres and types from user_channels are loaded
 * into parallel lists for lookup. A record is skipped if its station id, or its name when no id is
 * mapped, already exists; otherwise it is inserted, with logo and genre found by exact or
 * substring name match. The static importing flag is set when the thread starts and cleared on its
 * normal exits.
 */
package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports channel JSON data into a device's channel database, taking logos
 * and genres from the user_channels database by exact or partial name match.
 */
public class ChannelImporter {

    /**
     * Set to true when an import thread starts and back to false when it returns normally,
     * including the early return when no ?CHANLIST command is found.
     */
    public static boolean importing = false;

    /**
     * Imports the channels of a JSON array into the device's channel database
     * on a background thread.
     *
     * @param context     the application context
     * @param activity    the calling activity
     * @param deviceIndex the index of the device
     * @param ccdLine     not used
     * @param jSONArray   the JSON array containing channel data to import
     */
    public void importChannels(final Context context, final Activity activity, final int deviceIndex, final String ccdLine, final JSONArray jSONArray) {


        // The work runs on a new thread, so importChannels returns before the import finishes.
        new Thread() {

            public void run() {
                importing = true;
                Boolean dirty = false;
                String chanlistCommand[] = null;
                // Scans up to 400 command slots, with names in column 2 and parameters in column
                // 7; a null slot ends the list, and reaching one before ?CHANLIST stops the import
                // with no changes.
                for (int ic = 0; ic < 400; ic++) {

                	// Find the ?CHANLIST command, which holds the JSON field mapping
                    if (MyAV.commandTable[deviceIndex][2][ic] == null) {
                        importing = false;
                        return;
                    }
                    if (MyAV.commandTable[deviceIndex][2][ic].equals("?CHANLIST")) {
                        // Entry 0 of the split is skipped by the mapping loop below, which starts
                        // at index 1.
                        chanlistCommand = MyAV.commandTable[deviceIndex][7][ic].split("----");


                        break;
                    }


                }


                String chanId = null;
                String chanName = null;
                String chanNum = null;
                String chanFormat = null;
                String chanType = null;
                String chanImg = null;
                String chanGende = null;
                String chanGendeId = null;
                
                // Map each keyword to the JSON field name that holds it
                for (int ibc = 1; ibc < chanlistCommand.length; ibc++) {
                    // Each entry has the form keyword=!field, e.g. chanName=!title maps chanName
                    // to the JSON field "title"; entries without =! are ignored, and a repeated
                    // keyword keeps its last value.
                    if (chanlistCommand[ibc].contains("=!")) {
                        String pair[] = chanlistCommand[ibc].split("=!");
                        if (pair[0].equals("chanId")) {
                            chanId = pair[1];
                        }
                        if (pair[0].equals("chanNum")) {
                            chanNum = pair[1];
                        }
                        if (pair[0].equals("chanName")) {
                            chanName = pair[1];
                        }
                        if (pair[0].equals("chanFormat")) {
                            chanFormat = pair[1];
                        }
                        if (pair[0].equals("chanImg")) {
                            chanImg = pair[1];
                        }
                        if (pair[0].equals("chanType")) {
                            chanType = pair[1];
                        }
                        if (pair[0].equals("chanGenre")) {
                            chanGende = pair[1];
                        }
                        if (pair[0].equals("chanGenreId")) {
                            chanGendeId = pair[1];
                        }
                    }
                }

                String deviceChannelsName=MyAV.deviceTable[deviceIndex][31];
        	    deviceChannelsName=deviceChannelsName.replace(":", "");
        	    File f=new File(MyAV.baseUrl+"databases/device_channels_"+deviceChannelsName);
        	    // Copies the bundled blank database in 1 KB chunks when the device file is absent;
        	    // a copy failure is only printed and the import carries on.
        	    if(!(f.exists()))
    			{
        	    	try (InputStream myInput = activity.getAssets().open("blank_device_channels.db");
        	             FileOutputStream myOutput = new FileOutputStream(f)) {
        	            byte[] buffer = new byte[1024];
        	            int length;
        	            while ((length = myInput.read(buffer)) > 0) {
        	                myOutput.write(buffer, 0, length);
        	            }
        	        } catch (FileNotFoundException e) {
        	            e.printStackTrace();
        	        } catch (IOException e) {
        	            e.printStackTrace();
        	        }
        	    	} 
                // user_channels is only read as a lookup source; every insert goes to the device
                // database.
                IrDatabaseHelper irDataBaseHelper = new IrDatabaseHelper(context, "user_channels", null, 1);
                IrDatabaseHelper deviceDataBaseHelper = new IrDatabaseHelper(context, "device_channels_"+deviceChannelsName, null, 1);
                SQLiteDatabase db = irDataBaseHelper.getReadableDatabase();
                Cursor c = db.rawQuery("SELECT logo,name,genre,type FROM channels", null);
                Integer rows = c.getCount();
                // sList holds names in US-locale upper case with spaces and apostrophes removed,
                // e.g. "News 24's" becomes "NEWS24S"; sList2, sList3 and sList4 hold the logo,
                // genre and type at the same index.
                List<String> sList = new ArrayList<String>();
                List<String> sList2 = new ArrayList<String>();
                List<String> sList3 = new ArrayList<String>();
                List<String> sList4 = new ArrayList<String>();
                if(rows>0 && c!=null)
                {
                    for(Integer i=0;i<rows;i++)
                    {
                        c.moveToPosition(i);
                        sList2.add(c.getString(0));
                        String xy=c.getString(1);
                        xy=xy.replace(" ", "");
                        xy=xy.replace("'", "");
                        xy=xy.toUpperCase(Locale.US);
                        sList.add(xy);
                        sList3.add(c.getString(2));
                        sList4.add(c.getString(3));
                    }
                }
                c.close();

                /*
                 * Process each channel object from the JSON array. Channels already
                 * present (by station id, or by name when there is no id) are skipped;
                 * the others are inserted into the device's channels table, with logo
                 * and genre taken from a matching user channel name where possible.
                 */
                for (int i = 0; i < jSONArray.length(); ++i) {

                    try {
                        JSONObject rec = jSONArray.getJSONObject(i);

                        String chanOrder = null;


                        String logo=null;
                        String typ=null;
                        String chanNameUp=null;
                        String chanGenre=null;
                        
                        String cn=null;
                        String cf=null;
                        String chanName2=null;
                        String chanGenId=null;
                        boolean isChanNameMatch=false;
                        Cursor chanCursor=null;
                       // With an id field mapped, the record's id becomes chanOrder, which is
                       // later stored as stationid, and an existing row with that stationid marks
                       // the record as a duplicate.
                       if(chanId!=null)
                       {
                           
                           // rec.get throws JSONException when the record lacks a mapped field,
                           // which skips the whole record through the catch below.
                           chanOrder=rec.get(chanId).toString();
                           chanCursor = deviceDataBaseHelper.getReadableDatabase().rawQuery("SELECT logo,type,name,scaled,genre,type,stationnum,genreid,stationid,stationformat FROM channels WHERE stationid=?", new String[]{chanOrder});
                           if(chanCursor.getCount()>0) {isChanNameMatch=true;}
                           chanCursor.close();
                          
                       }
                       if(chanName!=null)
                       {
                           chanName2=rec.get(chanName).toString();
                           // The name decides duplicates only when no id field is mapped.
                           if(chanOrder==null)
                           {
                               chanCursor = deviceDataBaseHelper.getReadableDatabase().rawQuery("SELECT logo,type,name,scaled,genre,type,stationnum,genreid,stationid,stationformat FROM channels WHERE name=?", new String[]{chanName2});
                               if(chanCursor.getCount()>0) {isChanNameMatch=true;}
                               chanCursor.close();
                           }
                       }
                       if(chanNum!=null)
                       {
                          cn=rec.get(chanNum).toString();
                           
                       }
                       if(chanFormat!=null)
                       {
                          cf=rec.get(chanFormat).toString();
                          cf=cf.toUpperCase(Locale.US);
                           
                       }
                       if(chanType!=null)
                       {
                           typ=rec.get(chanType).toString();
                           typ=typ.toUpperCase(Locale.US);
                           
                       }
                       else
                       {
                           // When no type field is mapped, the type defaults to "TV" unless the format says otherwise.
                           typ="TV";
                       }
                       if(chanGende!=null)
                       {
                           
                           chanGenre=rec.get(chanGende).toString();
                           chanGenre=chanGenre.toUpperCase(Locale.US);

                       }
                       if(chanGendeId!=null)
                       {
                           chanGenId=rec.get(chanGendeId).toString();
                       }
                       
                       
                       // Only when no type field is mapped, SD, HD and UHD give TV and RADIO gives
                       // RADIO; any other format keeps the TV default.
                       if(chanType==null && cf!=null)
                       {
                           if(cf.equals("SD") || cf.equals("HD") || cf.equals("UHD")) {typ="TV";}
                           if(cf.equals("RADIO")) {typ="RADIO";}
                       }
                       
                       
                       // Index of the matched user channel, with -999 meaning no match; when the
                       // logo comes from the record, no match is attempted and it stays -999.
                       int tio=-999;
                       
                       if(chanImg!=null)
                       {
                           
                           logo=rec.get(chanImg).toString();
                       }
                       else
                       {
                        if(chanName2!=null)
                        {
                            String chanNameUp2=chanName2.toUpperCase(Locale.US);
                            chanNameUp=chanNameUp2.replace(" ","");
                            chanNameUp=chanNameUp.replace("'","");
                            // The exact match uses the same normalisation as sList, so "News 24"
                            // is looked up as "NEWS24".
                            tio=sList.indexOf(chanNameUp);
                            if(tio>=0)
                            {
                                logo=sList2.get(tio);
                            }
            			else
            			{
            				/*
            				 * Fallback matching: use the first existing channel name that
            				 * is a substring of the candidate name, e.g. "BBC NEWS HD"
            				 * matches "BBCNEWS".
            				 */
                			if(chanNameUp.length()>2)
                			{
            					// Names must be longer than two characters on both sides, and the
            					// first hit in user_channels order wins, so list order decides
            					// between several contained names.
            					for(int u=0;u<sList.size();u++)
            					{
            						String thisChName=sList.get(u);
            						thisChName=thisChName.trim();

            						if(thisChName.length()>2 && chanNameUp.contains(thisChName))
            						{
            							logo=sList2.get(u);
            							tio=u;
            							System.out.println("WSS=====thisChName="+thisChName+" chanNameUp+"+chanNameUp);
            							break;
            						}
            					}
                			}
            			}
                        }
                       }
                       // A genre from the record takes priority, then the matched user channel's
                       // genre, and last a fixed placeholder text.
                       if(chanGenre==null)
                       {
                           if(tio>=0)
                           {
                               chanGenre=sList3.get(tio);
                           }
                           else
                           {
                            chanGenre="Unspecfied";
                           }
                       }
                       chanCursor.close();
                       // Duplicates are skipped only after all fields have been read, so only new
                       // records reach the insert.
                       if(isChanNameMatch==true)continue;
                       // Set once any row is inserted, so that importedDeviceIndex is published
                       // after the loop.
                       dirty = true;
                       // Ten bound parameters fill the row; scaled is always "1" and userorder is
                       // the record's index in the JSON array, e.g. the fourth record gets "3".
                       String sql="INSERT INTO channels (\"name\",\"genre\",\"logo\",\"type\",\"scaled\",\"stationnum\",\"genreid\",\"stationid\",\"stationformat\",\"userorder\") "
                               + " VALUES (?,?,?,?,?,?,?,?,?,?)";
                          deviceDataBaseHelper.getWritableDatabase().execSQL(sql, new Object[]{
                                  String.valueOf(chanName2), String.valueOf(chanGenre), String.valueOf(logo), String.valueOf(typ), "1",
                                  String.valueOf(cn), String.valueOf(chanGenId), String.valueOf(chanOrder), String.valueOf(cf), ""+i});
                       
                    } catch (JSONException e) {
                        // A malformed record or a missing mapped field is printed, and the loop
                        // moves on to the next record.
                        e.printStackTrace();
                    }
                }
                // Both helpers stay open for the whole loop and are closed only after the last
                // record.
                irDataBaseHelper.close();
                deviceDataBaseHelper.close();

                importing = false;
                // importing is cleared before importedDeviceIndex is set, and the index changes
                // only when at least one row was inserted.
                if (dirty == true) {
                    MyAV.importedDeviceIndex = deviceIndex;
                }


            }
        }.start();


    }
}
