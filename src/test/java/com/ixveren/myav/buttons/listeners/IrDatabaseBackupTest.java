/*
 * Backs up the user IR database, edits a learned code, restores the backup and checks that the
 * code from before the edit is back. Both steps go through the settings screens via Runs. The
 * backup folder sits under target and is set through the static MyAV.irBackupFolder before the
 * activity starts.
 */
package com.ixveren.myav.buttons.listeners;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.ShadowIrEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIrEmitter.class)
public class IrDatabaseBackupTest {
	/** The learned POWER code of a user's TV in myuserIRDB, read only: a writing open could change a file the restore is writing. */
	static String learnedCode(MyAV a) {
		// Each call opens the database read-only and closes it, along with the cursor, so polling
		// never keeps the file open.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("myuserIRDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT code FROM buttons WHERE _id=90000", null)) {
			return c.moveToFirst() ? c.getString(0) : "none";
		} catch (SQLiteException e) {
			return "none"; // the restore is still writing the file
		}
	}

	static void setCode(MyAV a, String code) {
		// Flag 0 is OPEN_READWRITE. INSERT OR REPLACE on the fixed _id 90000 makes a second call
		// overwrite the first code.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("myuserIRDB").getPath(), null, 0);
		db.execSQL("INSERT OR REPLACE INTO buttons (_id, command, type, make, codeset, code) VALUES (90000, 'POWER', 'TV', 'MYTV', 900, ?)", new Object[] {code});
		db.close();
	}

	@Test
	public void aBackupRestoredBringsBackTheEditedUserIrDatabase() throws Exception {
		File folder = new File("target/irbackup/");
		// Any earlier backup is deleted so that the length wait below cannot pass on an old file.
		new File(folder, "myuserIRDB").delete();
		MyAV.irBackupFolder = folder.getAbsolutePath() + "/";
		MyAV.countryHost = "127.0.0.1";
		ActivityController<MyAV> c = Runs.start();
		MyAV a = c.get();
		Runs.waitFor(a, "MANIP");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "GENERAL");
		setCode(a, "0000 006D 0001 0000 0010 0020");
		Runs.click(a, "IRDBBACKUP");
		// Waits up to 10 s until the backup is at least as long as the live database. A timeout is
		// not an error here; the final assert decides.
		long end = System.currentTimeMillis() + 10000;
		while (new File(folder, "myuserIRDB").length() < a.getDatabasePath("myuserIRDB").length() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// This edit ends in 0040, so only the restore can bring back a code ending in 0020.
		setCode(a, "0000 006D 0001 0000 0030 0040");
		Runs.click(a, "IRDBRESTORE"); // a first press only asks to press again
		Runs.until("the ask to press again", () -> "Press again to confirm".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		Runs.click(a, "IRDBRESTORE");
		end = System.currentTimeMillis() + 10000;
		// learnedCode returns none while the file is being written, so polling continues until the
		// 0020 code reads back or 10 s pass.
		while (!learnedCode(a).endsWith("0020") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("0000 006D 0001 0000 0010 0020", learnedCode(a));
		Runs.stop(c);
		Runs.reset();
		MyAV.irBackupFolder = "/storage/emulated/0/myav/";
	}
}
