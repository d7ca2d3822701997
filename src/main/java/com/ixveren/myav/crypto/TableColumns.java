package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.ixveren.myav.IrDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TableColumns {
	
	
	public List<String> listColumns(Activity generalActivity, Context ctx, String table, IrDatabaseHelper irDBHelper){
	
		//Get table info
		
		Cursor cTbInfo = irDBHelper.getReadableDatabase().rawQuery("PRAGMA table_info("+table+");",null);
		
		int cTbInfoCount = cTbInfo.getCount();
		
		List<String> columnList = new ArrayList<String>();
		
		if ( cTbInfoCount > 0 && cTbInfo != null){
			for(int c=0; c<cTbInfoCount; c++){
				cTbInfo.moveToPosition(c);
				
				String colName = null;
				
				colName = cTbInfo.getString(1);
				
				columnList.add(colName);
			}
		} else {
			// A missing table or one with no columns yields null rather than an empty list, so
			// callers must check for null.
			columnList = null;
		}
	
		cTbInfo.close();
		return columnList;
	
	}
	
}
