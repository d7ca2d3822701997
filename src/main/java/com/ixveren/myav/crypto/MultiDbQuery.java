/*
 * Runs one SQL query against each named database in turn, chains the resulting cursors with a
 * MergeCursor and returns the first column of every row as strings, closing all cursors and
 * helpers before returning.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import com.ixveren.myav.IrDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiDbQuery {
	
	public static List<String> queryDatabases(Activity generalActivity, Context ctx, String[] dbResourceArray, String sql){
		
		int dbResourceCount = dbResourceArray.length;
		
		IrDatabaseHelper[] irDBHelper = new IrDatabaseHelper[dbResourceCount];
		Cursor[] cArray = new Cursor[dbResourceCount];
		
		for (int x=0; x<dbResourceCount; x++){
			irDBHelper[x] = new IrDatabaseHelper(ctx,dbResourceArray[x],null,1);
			cArray[x] = irDBHelper[x].getReadableDatabase().rawQuery(sql,null);
		}
		
		//Merge the cursors
		List<String> resultList = new ArrayList<String>();
		
		// MergeCursor walks the cursors in array order, so rows from dbResourceArray[0] come
		// first; an empty array or no matching rows gives an empty list.
		MergeCursor mainCursor=new MergeCursor(cArray);
		int rowCount = mainCursor.getCount();
		
		if (mainCursor != null && rowCount > 0){
			
			mainCursor.moveToFirst();
			String result = mainCursor.getString(0);
			resultList.add(result);
			
			while ( mainCursor.moveToNext() && mainCursor != null){
				result = mainCursor.getString(0);
				resultList.add(result);
			}
		}
		
		mainCursor.close();
		
		//Close references to databases and cursors
		
		for (int x=0; x<dbResourceCount; x++){
			cArray[x].close();
			irDBHelper[x].close();
		}
		
		return resultList;
		
	}
	

}
