/*
 * Copies a bundled channel database into the given file. The asset is chosen from
 * MyAV.countryCode, with blank_channels.db as the fallback, and whether a country asset was found
 * is recorded in the UserInfo preferences and in MyAV.channelDbFound. Returns true only when the
 * country asset exists, even if the copy then failed.
 */
package com.ixveren.myav.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.util.AssetFileChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ChannelDbInstaller {

	public Boolean installChannelDatabase(Activity mCxt, Context ctx, File userChannelsDb){

		// Locale.US keeps lower-casing independent of the device language; for example, "GB" gives
		// "gb_channels.db". countryCode must be non-null.
		String dbSourceFilename= MyAV.countryCode.toLowerCase(Locale.US)+"_channels.db";

		Boolean customDbExists= new AssetFileChecker().exists(mCxt, dbSourceFilename);

		if(customDbExists){
			SharedPreferences settings = mCxt.getSharedPreferences("UserInfo", 0);
			SharedPreferences.Editor prefEditor = settings.edit();	
			prefEditor.putInt("CHANDBFOUND", 1 );
			prefEditor.commit();
			MyAV.channelDbFound=1;

		}
		else{
			// no country specific database, fall back to the blank one
			dbSourceFilename="blank_channels.db";

			SharedPreferences settings = mCxt.getSharedPreferences("UserInfo", 0);
			SharedPreferences.Editor prefEditor = settings.edit();	
			prefEditor.putInt("CHANDBFOUND", 0 );
			prefEditor.putInt("RESIZECHANLOGOS", 0 );
			MyAV.channelSettingsFlag=0;
			MyAV.channelLogosResized=0;
			prefEditor.commit();
			MyAV.channelDbFound=0;

		}
		try {


			// Read and write errors are only printed; the nested finally blocks close both streams
			// either way.
			InputStream myInput = mCxt.getAssets().open(dbSourceFilename);
			try {
				FileOutputStream myOutput = new FileOutputStream(userChannelsDb);
				try {
					byte[] buffer;
					int size= 1024;
					buffer = new byte[size];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
				} finally {
					myOutput.close();
				}
			} finally {
				myInput.close();
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}	

		if(customDbExists){
			return true;
		}

		return false;

	}

}
