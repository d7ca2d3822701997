package com.ixveren.myav.crypto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

public class ModelPatternLookup
{

	public ModelPatternLookup()
	{
	}

	/**
	 * r1, r2 and r3 are each matched against the model column as a LIKE pattern, so stored models act
	 * as patterns; r4 (a description URL, or null) is not matched. Only the first matching row is read.
	 */
	public String[] lookupByModels(Context c, String tablename, String r1, String r2, String r3, String r4)
	{
		String retval[] = new String[20];
		IrDatabaseHelper helper = new IrDatabaseHelper(c, "myDB", null, 1);

		SQLiteDatabase db = helper.getReadableDatabase();
		// Values are bound as arguments; null is bound as the text "null", as plain concatenation would give
		Cursor cursor = db.rawQuery("SELECT make,model,type,xmladdr,port FROM products WHERE  (? LIKE model OR " +
									"?  LIKE model OR  ? LIKE model) AND NOT core=9999",
									new String[] { String.valueOf(r1), String.valueOf(r2), String.valueOf(r3) });
		int rows = cursor.getCount();
		String lup = null;
		if (cursor != null && rows > 0)
		{
			cursor.moveToFirst();
			cursor.getString(cursor.getColumnIndex("make"));
			// Only slots 0 to 3 are filled. The rest stay null, as all do when nothing matches.
			retval[0] = cursor.getString(0);
			retval[1] = cursor.getString(1);
			retval[2] = cursor.getString(2);
			retval[3] = cursor.getString(3);
			lup = cursor.getString(4);
		}
		cursor.close();
		helper.close();
		// A ":IR" port while MyAV.irFound is 1 returns null.
		if ((lup != null) && lup.equals(":IR") && (MyAV.irFound == 1))	// Retval can be null
		{
			return null;
		}
		return retval;
	}


}
