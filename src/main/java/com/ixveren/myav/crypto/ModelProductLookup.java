/*
 * Looks up a product by exact model in the local myDB database and returns its make, model, type,
 * xmladdr and port in the first five slots of a six-slot array.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixveren.myav.IrDatabaseHelper;

public class ModelProductLookup
{

	public ModelProductLookup()
	{
	}

 	/**
 	 * Only the first matching row is read; with no match every slot stays null.
 	 */
 	public String[] lookupByModel(Activity act, Context c, String r1)
	{
 		String retval[] = new String[6];
		IrDatabaseHelper helper = new IrDatabaseHelper(c, "myDB", null, 1);

		SQLiteDatabase db = helper.getReadableDatabase();
		// The model is bound as an argument; null is bound as the text "null", as plain concatenation would give
		Cursor cursor = db.rawQuery("SELECT make,model,type,xmladdr,port FROM products WHERE model= ? ",
									new String[] { String.valueOf(r1) });
		int rows = cursor.getCount();

		if (cursor != null && rows > 0)
		{
			cursor.moveToFirst();
			cursor.getString(cursor.getColumnIndex("make"));
			// Indexes 0 to 4 follow the SELECT column order, so slot 5 always stays null.
			retval[0] = cursor.getString(0);
			retval[1] = cursor.getString(1);
			retval[2] = cursor.getString(2);
			retval[3] = cursor.getString(3);
			retval[4] = cursor.getString(4);
			cursor.close();
		}
		helper.close();
		return retval;
	}

}
