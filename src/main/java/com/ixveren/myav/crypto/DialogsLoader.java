/*
 * Loads localized dialog texts from a SQLite database shipped as an asset into static parallel
 * lists, then serves lookups by tag. loadDialogs copies the asset into place when needed and
 * checks whether the table has a column named after the device language. It reads the English
 * text, using that language's text instead where present. lookupText needs loadDialogs to have run
 * first.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogsLoader {
	
	/**
	 * Parallel lists: position i of tags, images and texts describes the same row.
	 */
	public static List<String> tags;
	public static List<String> images;
	public static List<String> texts;	

	
	public void loadDialogs(Activity activity, Context context){
				
			File dir = null;
			Boolean pathIsFile = new File(MyAV.baseUrl + "databases/"+"dialogs").isFile();
			Locale loc = Locale.getDefault();
			String isoCode = loc.getLanguage();
			String country = loc.getCountry();
			System.out.println("APPDIALOGS==country="+country+" isoCode="+isoCode);
			
			// The bundled database is copied on first run, when the file is missing, or when the
			// app version is newer than the recorded one. The copy overwrites any existing file.
			if (MyAV.initState == 0 || !pathIsFile || MyAV.appVersion > MyAV.initState) {
				System.out.println("APPDIALOGS==making folder= last version="+MyAV.initState+" ispres="+pathIsFile+" ");
				try {
					dir = new File(MyAV.baseUrl + "databases/");
					dir.mkdirs();
					dir = new File(MyAV.baseUrl + "databases/");
					dir.mkdirs();
					File f = new File(MyAV.baseUrl + "databases/" + "dialogs"); 

					InputStream in = activity.getAssets().open("dialogs.db");
					System.out.println("APPDIALOGS==copying db");
					OutputStream out = new FileOutputStream(f);
					byte buf[] = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns no more data.
					while((len = in.read(buf))>0) 
					out.write(buf,0,len);
					out.flush();
					out.close();
					in.close();
						
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		
			//get table schema and find columns matching local iso codes
			IrDatabaseHelper irdbh = new IrDatabaseHelper(context, "dialogs", null, 1);
			Cursor cursor = irdbh.getReadableDatabase().rawQuery("PRAGMA table_info(dialogs);",null);
			int numRows = cursor.getCount();
			boolean languageMatch = false;
			if (numRows >0 && cursor!= null){
				for (int i=0;i< numRows;i++) {
					cursor.moveToPosition(i);
					String tcolName = cursor.getString(1);
					System.out.println("APPDIALOGS==tcolname=="+tcolName);
					if (tcolName != null && isoCode != null && tcolName.equals(isoCode)) {
						languageMatch = true;
					}
				}
			}
			
			
			String select = "";
			
			// English, or a language without a column, reads only the en column. languageMatch is
			// cleared so column 3 is never read.
			if (isoCode.equals("en") || !languageMatch){// English text only
				select = "SELECT tag,image,en FROM dialogs";
				languageMatch = false;
			}else {
				select = "SELECT tag,image,en," +isoCode+" FROM dialogs";
			}
			
			
			cursor.close();
			cursor = irdbh.getReadableDatabase().rawQuery(select,null);
			numRows = cursor.getCount();
			// The lists are replaced only when the query returns rows.
			if (numRows >0 && cursor!= null){
				tags =  new ArrayList<String>();
				images =  new ArrayList<String>();
				texts =  new ArrayList<String>();
				for (int i=0;i< numRows;i++) {
					cursor.moveToPosition(i);
					String tag = cursor.getString(0);
					String img = cursor.getString(1);
					// Missing images, whether null or the text "null", become empty strings.
					if (img == null || (img != null && img.equalsIgnoreCase("null"))) img="";
					String txt = cursor.getString(2);
					if (languageMatch) {
						String langtxt = cursor.getString(3);
						// Missing translations fall back to the English text.
						if (langtxt == null || (langtxt != null && langtxt.equalsIgnoreCase("null"))) langtxt= txt;
						txt = langtxt;
					}
					tags.add(tag);
					images.add(img);
					texts.add(txt);
				}				
			}
			cursor.close();
			irdbh.close();
			irdbh = null;
			
	}

	public String lookupText(String tag){
		
		String lookupTxt = "";
				// Returns the text of the first row with this tag, or an empty string when none
				// matches.
				int index = tags.indexOf(tag);// reference an existing row entry
				if (index >=0) {
					lookupTxt = texts.get(index);			
				}						

		return lookupTxt;
	}

}
