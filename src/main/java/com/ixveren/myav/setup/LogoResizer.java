/*
 * Rescales bundled logo PNGs to the screen and writes them under MyAV.baseUrl/images. It reads the
 * rows of the images table in myDB whose scaled value equals the given scale, decodes, sizes and
 * saves each chosen logo, and then marks the processed rows scaled '1' in a single UPDATE. The
 * first row is always processed; later rows are processed only when their version is newer than
 * installedVersion or scale is above 0. Any exception ends the pass before the UPDATE runs.
 */
package com.ixveren.myav.setup;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class LogoResizer {
	public void resizeLogos(Activity mCxt, Context mCt, int scale){
		IrDatabaseHelper imgHelper;


		new ProgressPopup().showProgress(mCxt, mCt, "Optimising MyAV for your device", 0);
		try {
			imgHelper = new IrDatabaseHelper(mCt,"myDB", null, 1);

			SQLiteDatabase db;

			db = imgHelper.getReadableDatabase();

			// The column order logo, _id, hratio, version is what the positional getters below
			// rely on.
			Cursor imgCsr= db.rawQuery("SELECT logo,_id,hratio,version FROM images WHERE  scaled='"+scale+"'", null);
			int ct= imgCsr.getCount();
			System.out.println("resizelogos==ct=="+ct);
			String batchLogoId="";
			if(ct>0 && imgCsr!=null){

				imgCsr.moveToFirst();


				//do first logo
				imgCsr.getString(imgCsr.getColumnIndex("_id"));
				String logoName = imgCsr.getString(0);
				int logoId= imgCsr.getInt(1);

				double heightRatio2= Double.parseDouble(imgCsr.getString(2));
				AssetManager am = mCt.getAssets();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Equal inDensity and inTargetDensity stop BitmapFactory from density-scaling, so
				// the bitmap keeps the asset's pixel size.
				options.inDensity=1;
				options.inTargetDensity=1;

				File outFile = new File(MyAV.baseUrl+"images/"+logoName+".png");
				outFile.exists();
				System.out.println("resizelogos====destinationFile=;= "+logoName+" exists"+outFile.exists());
				outFile.setWritable(true);
				FileOutputStream outputStream = new FileOutputStream(outFile);


				InputStream logoIn = am.open("images/"+logoName+".png");
				Bitmap bm = BitmapFactory.decodeStream(logoIn,null, options);
				logoIn.close();
				bm.setDensity(0);		//resize width and height maintaining aspect ratio
				Double ratio=bm.getWidth()/ (double)bm.getHeight();
				// Height is hratio times the shorter screen side, and width follows the logo's
				// aspect ratio; for example, a 1080x1920 screen with hratio 0.1 gives h 108, and a
				// 200x100 logo then gets w 216.
				int h = MyAV.screenHeight > MyAV.screenWidth ? (int)  (MyAV.screenWidth*heightRatio2) : (int)  (MyAV.screenHeight*heightRatio2);
				int w = (int) (h * ratio);
				Bitmap sizedBitmap= Bitmap.createScaledBitmap(bm, w, h, true);
				sizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();


				// Builds the WHERE clause for the final UPDATE, such as "_id=3 OR _id=7"; rows
				// skipped below are not added and stay unscaled.
				batchLogoId=("_id="+logoId);

				int processed = 1;
				while(imgCsr.moveToNext()){
					if(imgCsr==null){
						break;
					}
					processed++;
					logoName = imgCsr.getString(0);
					int version=imgCsr.getInt(3);
					logoId= imgCsr.getInt(1);

					double heightRatio= Float.parseFloat(imgCsr.getString(2));

					if(version>MyAV.installedVersion || scale>0){ //new logo or forced rescale
						// For example, the 5th of 20 rows shows 25%.
						int progress= (int) (((float)processed/(float)ct)*100);
						new ProgressPopup().showProgress(mCxt, mCt, "Optimising MyAV for your device:\n"+logoName, progress);

						outFile = new File(MyAV.baseUrl+"images/"+logoName+".png");
						outFile.createNewFile();
						outFile.setWritable(true);
						outputStream = new FileOutputStream(outFile);


						logoIn = am.open("images/"+logoName+".png");
						bm = BitmapFactory.decodeStream(logoIn,null, options);
						logoIn.close();
						bm.setDensity(0);		//resize width and height maintaining aspect ratio
						ratio=bm.getWidth()/ (double)bm.getHeight();
						h = MyAV.screenHeight > MyAV.screenWidth ? (int)  (MyAV.screenWidth*heightRatio) : (int)  (MyAV.screenHeight*heightRatio);
						w = (int) (h * ratio);
						sizedBitmap= Bitmap.createScaledBitmap(bm, w, h, true);
						sizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.close();

						batchLogoId= batchLogoId+" OR _id="+logoId;

					}


				}
			}
			imgCsr.close();

			// ct above 0 guarantees that batchLogoId holds at least the first row's id.
			if(ct>0){
				imgHelper.getWritableDatabase().execSQL("UPDATE images SET scaled = '1' WHERE "+batchLogoId);
			}
			imgHelper.close();
			Date setupTime = new Date();
			MyAV.lastSetupMillis= setupTime.getTime();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
