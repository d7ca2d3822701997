/*
 * Copies AppState.deviceList to or from a settings database table on a background thread. Writing
 * empties the table and, for "lightingsettings" only, inserts one row per list entry. Reading
 * replaces the list with one 25-value entry per row. The static syncing flag makes a call do
 * nothing while a sync is running.
 */
package com.ixveren.myav.settings;

import android.app.Activity;
import android.database.Cursor;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LightTableSync {
	
	static public volatile boolean syncing = false;
	
	public LightTableSync(final Activity activity, final String tableName, final boolean write){
		if(!syncing){
			
			syncing = true;
			Thread t = new Thread(){
				public void run(){
					IrDatabaseHelper databaseHelper = new IrDatabaseHelper(activity.getBaseContext(),
							"settings",
							null,
							1);
					if(write){
						databaseHelper.getWritableDatabase().execSQL("DELETE FROM " + tableName);
						
						String query = "";
						
						// Any other table name is emptied, and no rows are written back.
						if(tableName.equals("lightingsettings")){
							int lightListSize = AppState.deviceList.size();
							for(int i=0; i<lightListSize; i++){	
								List<String> light = AppState.deviceList.get(i);
								// Each row's _id is the entry's list position, followed by list
								// slots 0 to 24 in column order; slot 25 of a loaded light is not
								// stored.
								query = "INSERT INTO " + tableName + " (" +
										"_id," +
										"uuid," +
										"system," +
										"tn," +
										"type," +
										"name," +
										"brightscale," +
										"bri," +
										"onoff," +
										"hue," +
										"sat," +
										"ct," +
										"xy," +
										"reachable," +
										"profilenumber," +
										"lightgroup," +
										"favbar," +
										"lightnum," +
										"lightoncode," +
										"lightoffcode," +
										"briupcode," +
										"bridowncode," +
										"commandelay," +
										"hsvcode," +
										"hsvrange," +
										"rgbcolourcode) VALUES (" + i;
								for(int n=0; n<25; n++){
									String col = light.get(n);
									if(col != null){
										// Single quotes are doubled for SQL, so Bob's lamp is
										// written as 'Bob''s lamp'; null slots become SQL null.
										col = col.replace("'", "''");
									}
									if(col != null){
										query += ",'" + col + "'";
									}else{
										query += ",null";
									}
								}
								query += ");";
								databaseHelper.getWritableDatabase().execSQL(query);
							}
							
						}
					}else{
						String query = "SELECT * FROM " + tableName;
						Cursor c = databaseHelper.getReadableDatabase().rawQuery(query, null);
						
						int count = c.getCount();
						
						// The list is replaced even when the table has no rows, which leaves it
						// empty.
						AppState.deviceList = new ArrayList<List<String>>();
						
						if(count > 0){
							if(c != null){
								for(int p=0; p < count; p++){
									c.moveToPosition(p);
									List<String> settingsList = new ArrayList<String>();
									// Column 0 is _id and is skipped, so each entry loaded here
									// holds 25 values.
									for(int i=1; i<26; i++){
										String col= c.getString(i);
										settingsList.add(col);
									}
									AppState.deviceList.add(settingsList);
								}
							}
						}
						c.close();
					}
					
					databaseHelper.close();
					// The flag is cleared only after the database is closed, so a new sync cannot
					// start while this one still holds it open.
					syncing = false;
				}
			};
			t.start();
		}
	}

}
