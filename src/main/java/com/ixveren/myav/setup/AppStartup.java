/*
 * Runs the app's start-up sequence against the shared static state in MyAV. A UI-thread step keeps
 * the screen on and may enable Wi-Fi. The country code is then fetched if it is empty. On first
 * run, a forced update, a version upgrade or a logo-resize request, working directories are
 * created and bundled assets are copied into files under MyAV.baseUrl, and the settings database
 * is migrated in place for older installs. Logos are then resized, the ProgressPopup panel that
 * these steps keep updating is removed, defaults are reset and a Bluetooth scan may start;
 * setupComplete records whether the file step threw.
 */
package com.ixveren.myav.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.WindowManager;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.AesCipher;
import com.ixveren.myav.crypto.TableColumns;
import com.ixveren.myav.util.AssetFileChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ixveren.myav.util.PreferenceReader;

import bluetooth.JellyBeanBluetoothScanner;
import bluetooth.LollipopBluetoothScanner;

public class AppStartup {

	/**
	 * Set only by the UI-thread Runnable in runSetup after it asks WifiManager to enable Wi-Fi;
	 * read later to decide whether to show the Wi-Fi notice during an update.
	 */
	public static Boolean wifiTurnedOn =false;
	/**
	 * Static and shared: false until runSetup reaches its end, then true unless the directory and
	 * file copy step threw.
	 */
	public static Boolean setupComplete =false;

	/**
	 * Blocking start-up work: file copies, the network lookup and logo resizing all run on the
	 * calling thread, while ProgressPopup sends each popup change to the UI thread. The steps run
	 * in order, and later ones read MyAV fields that earlier ones set.
	 */
	public void runSetup(final Activity mActivity, final Context ctx){

		// Window flags must be changed on the UI thread, so this step is posted there;
		// runOnUiThread runs it at once when already on the UI thread, otherwise later, alongside
		// the steps below.
		mActivity.runOnUiThread(new Runnable() {
			// Only a stored "0" for SCREENON turns keep-screen-on off; any other value, null
			// included, keeps the screen lit.
			@Override
			public void run() {
				//set screen to be constantly lit
				if(!"0".equals(new PreferenceReader().read(mActivity, "SCREENON", "SCREENON")))
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Wi-Fi is enabled only when it is inactive, fewer than two enable attempts are
				// recorded and the force-Wi-Fi setting is on.
				if(!MyAV.wifiActive && MyAV.wifiEnableAttempts<2 && MyAV.forceWifi<2){
					//activate wi-fi
					WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
					// getSystemService returns null when the service is unavailable; Wi-Fi is then
					// left alone and wifiTurnedOn stays false.
					if(wifi != null){
						wifi.setWifiEnabled(true);
						wifiTurnedOn=true;

					}
				}
			}
		});


		//Find country
		if(MyAV.countryCode!=null && MyAV.countryCode.length()==0){
			// Reached only when countryCode is an empty string; null skips both the lookup and the
			// later channel database install. The fetch blocks for up to its HTTP timeouts and may
			// set MyAV.countryCode.
			new CountryCodeFetcher().fetchCountryCode(mActivity, ctx);

			// The update popups below sit inside the empty-country-code test, so they appear only
			// on that path.
			Boolean mustupdateLogos =  MyAV.resizeLogos==1 ? true : false;
			// Non-short-circuit | evaluates all three tests; for example, resizeLogos 0 and
			// forceUpdate 0 with appVersion 216 over installedVersion 215 still shows the popups.
			if(mustupdateLogos | MyAV.forceUpdate==1 | MyAV.appVersion>MyAV.installedVersion){
				System.out.println("=========="+"UPDATING"+"============"+MyAV.appVersion);

				new ProgressPopup().showProgress(mActivity, ctx, "Please wait...\nChecking Files... \n", 0);
				// wifiTurnedOn is written by the Runnable posted above, so if that has not yet run
				// on the UI thread, this notice is not shown.
				if(wifiTurnedOn){

					new ProgressPopup().showProgress(mActivity, ctx, "Your Wi-Fi was turned OFF, MyAV will now attempt to turn it ON \nDevices cannot be discovered by MyAV unless they are on the same Wi-Fi network. Please restart MyAV if you are not connected to the right network", 0);

				}
			}
		}
		// Recorded on every start, whether or not the file step runs; it gates the encrypted logo
		// copy below.
		MyAV.logoAvailable=new AssetFileChecker().exists(mActivity, "images/logolarge.bmp");

		// A missing products_found database is treated as a first run and forces the whole file
		// step, even with no version change.
		Boolean pfExists= new File(MyAV.baseUrl + "databases/products_found").exists();
		boolean setupFailed = false;
		if(MyAV.resizeLogos==1 | MyAV.forceUpdate==1 | MyAV.appVersion>MyAV.installedVersion | pfExists==false){

			try {
				File file = new File(MyAV.baseUrl +  "databases/");
				// mkdirs leaves existing directories as they are, and its result is not checked,
				// so a failure only shows when a later FileOutputStream throws.
				file.mkdirs(); // make database dir

				file = new File(MyAV.baseUrl +  "certs/"); // make cert dir
				file.mkdirs();
				file = new File(MyAV.baseUrl +  "channellogos/");
				file.mkdirs(); // make channel logo dir
				file = new File(MyAV.baseUrl +  "channellogos/applogos/");
				file.mkdirs(); // make app logo dir
				file = new File(MyAV.baseUrl + "images/");
				file.mkdirs(); // make image dir
				file = new File(MyAV.baseUrl + "albumArt/");
				file.mkdirs();   // make album art dir       

				//first run, forced update or version upgrade
				if(new File(MyAV.baseUrl + "databases/myDB").exists()==false || pfExists==false || MyAV.forceUpdate==1 || MyAV.appVersion>MyAV.installedVersion || MyAV.resizeLogos==1){

					new ProgressPopup().showProgress(mActivity, ctx, "Performing first time setup. \n This may take a few minutes on slower devices", 0);

					SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor prefEditor = settings.edit();
					// INSTALLTIME is stored as a string built from the in-memory installTime.
					prefEditor.putString("INSTALLTIME", ""+MyAV.installTime);
					prefEditor.commit();

					// Chooses how databases/myDB is filled below: decrypted from
					// images/myavlogolarge.bmp when that asset is bundled, otherwise copied byte
					// for byte from images/logolarge.bmp.
					Boolean myavLogoAvailbale = new AssetFileChecker().exists(mActivity, "images/myavlogolarge.bmp");        
					// Needs logolarge.bmp in the assets and a cipherKey of at least two
					// characters; writes an encrypted copy to a fixed external-storage path after
					// creating its directory.
					if(MyAV.logoAvailable && MyAV.cipherKey!=null && MyAV.cipherKey.length()>1){
						new File("/storage/emulated/0/myav/").mkdirs();
						new AesCipher().cryptFile(mActivity, "images/logolarge.bmp", null, "/storage/emulated/0/myav/myavlogolarge.bmp" , MyAV.cipherKey, "PLACEHOLDER_KEY_", true);
					}					
					if(!myavLogoAvailbale){
						InputStream in = mActivity.getAssets().open("images/logolarge.bmp");
						FileOutputStream out = new FileOutputStream(MyAV.baseUrl + "databases/myDB");
						byte[] buff = new byte[1024];
						int read = 0;
						while ((read = in.read(buff)) > 0)
							out.write(buff, 0, read);

						out.flush(); 
						out.close(); 
						in.close();  
					}
					else{
						//Decrypt and write to file
						new AesCipher().cryptFile(mActivity, "images/myavlogolarge.bmp", null, MyAV.baseUrl + "databases/myDB" , MyAV.cipherKey, "PLACEHOLDER_KEY_", false);
					}


					System.out.println("STARTUP==  pfExists" +pfExists);
					// products_found is copied only on a first install or when it is missing,
					// never on a plain upgrade, so an existing copy is kept. The same branch also
					// copies images/stop.png to mvav_v001_distrib.p12 under baseUrl.
					if(MyAV.installedVersion==0 || pfExists==false){
						System.out.println("STARTUP==copying products found++++++++++++++++++++++++++++++++++++++++++++++++++");

						InputStream inpf = ctx.getAssets().open("products_found.db");
						File pf = new File(MyAV.baseUrl +  "databases/products_found");
						pf.setWritable(true);
						FileOutputStream outpf = new FileOutputStream(pf);
						System.out.println("STARTUP==copying products found+++++++++++++++++ available=="+inpf.available());
						byte[] buffpf = new byte[1024];
						int readpf = 0;
						while ((readpf = inpf.read(buffpf))!=-1){
							outpf.write(buffpf, 0, readpf);
						}
						outpf.flush(); 
						outpf.close(); 
						inpf.close();  
						File mCubeurl = new File(MyAV.baseUrl + "databases");
						System.out.println("STARTUP=="+"filepath="+MyAV.baseUrl+" direxists="+mCubeurl.isDirectory());

						pf = new File(MyAV.baseUrl +  "databases/products_found");
						System.out.println("STARTUP==copying products found+++++++++++++++++++++++PF exists" + pf.exists());

						inpf = mActivity.getAssets().open("images/stop.png");
						outpf = new FileOutputStream(MyAV.baseUrl +"mvav_v001_distrib.p12" );
						byte[] buff = new byte[1024];
						int read = 0;
						while ((read = inpf.read(buff)) > 0){
							outpf.write(buff, 0, read);
						}
						outpf.flush(); 
						outpf.close(); 
						inpf.close();  
					}


					// settings is copied fresh only on a first install or when it is missing;
					// otherwise the existing file is kept and, for installs older than 215,
					// migrated in place.
					Boolean settingsExists=new File(MyAV.baseUrl + "databases/settings").isFile();
					if( (MyAV.installedVersion==0) | settingsExists==false){
						File settingsdb = new File(MyAV.baseUrl +  "databases/settings");

						InputStream inDb = mActivity.getAssets().open("settings.db");
						OutputStream out = new FileOutputStream(settingsdb);
						byte[] buff = new byte[1024];
						int read = 0;
						while ((read = inDb.read(buff)) > 0)
							out.write(buff, 0, read);
						out.flush(); 
						out.close(); 
						inDb.close();  


					}
					else{
						// Example: upgrading from 214 adds the avrinputs "type" column if
						// listColumns does not report it; from 215 or newer nothing is checked.
						if(MyAV.installedVersion<215){
							IrDatabaseHelper settingsHelper= new IrDatabaseHelper(ctx, "settings", null, 1);

							TableColumns checkColumns= new TableColumns();

							List<String> myCols=checkColumns.listColumns(mActivity, ctx, "avrinputs",  settingsHelper);
							// Checking first keeps the ALTER from running on a table that already
							// has the column, which SQLite would reject as a duplicate.
							if( !myCols.contains("type")){
								SQLiteDatabase db;

								db = settingsHelper.getWritableDatabase();
								db.execSQL("ALTER TABLE \"main\".\"avrinputs\" ADD COLUMN \"type\" TEXT");
							}
							settingsHelper.close();
						}



					}

					// Unlike the files around it, myIRDB is rewritten from
					// images/logowithwhite.bmp every time this branch runs, so any earlier content
					// is replaced.
					File irDb = new File(MyAV.baseUrl +  "databases/myIRDB");


					InputStream inDb = mActivity.getAssets().open("images/logowithwhite.bmp");
					OutputStream out = new FileOutputStream(irDb);
					byte[] buff = new byte[1024];
					int read = 0;
					while ((read = inDb.read(buff)) > 0)
						out.write(buff, 0, read);
					out.flush(); 
					out.close(); 
					inDb.close();  


					// myuserIRDB follows the same rule as settings, without the migration: it is
					// copied only on a first install or when it is missing.
					Boolean userirdbExists= new File (MyAV.baseUrl + "databases/myuserIRDB").isFile();
					if(MyAV.installedVersion==0 || userirdbExists==false){
						File userirdb = new File(MyAV.baseUrl +  "databases/myuserIRDB");
						inDb = mActivity.getAssets().open("userirdatabase.db");
						out = new FileOutputStream(userirdb);
						buff = new byte[1024];
						read = 0;
						while ((read = inDb.read(buff)) > 0)
							out.write(buff, 0, read);
						out.flush(); 
						out.close(); 
						inDb.close();  
					}                      
				}

				File userChannelsDb = new File(MyAV.baseUrl +  "databases/user_channels");

				// Runs whenever the file step does, outside the first-run branch. It needs a
				// non-null countryCode because ChannelDbInstaller builds the asset name from it.
				if((userChannelsDb.exists()==false | MyAV.forceUpdate==1) && MyAV.countryCode!=null){
					new ChannelDbInstaller().installChannelDatabase(mActivity, ctx, userChannelsDb);
				}

				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				// Any exception stops the remaining copies, leaves files that were partly written
				// in place and marks the run as failed; the steps after this block still run.
				e.printStackTrace();
				setupFailed = true;
			}
		}


		System.out.println( "resizelogos==b4=="+MyAV.resizeLogos);
		// Resizing runs on a pending request or on any version increase, even if the file step
		// failed; scale 0 selects only logo rows not yet scaled.
		if(MyAV.resizeLogos==1 || MyAV.appVersion>MyAV.installedVersion){
			System.out.println( "resizelogos==aft=="+MyAV.resizeLogos);

			new LogoResizer().resizeLogos(mActivity, ctx, 0);
			Date setupTime = new Date();
			MyAV.lastSetupMillis= setupTime.getTime();
			// Clearing and persisting RESIZELOGOS stops the next start from resizing on this flag
			// alone; a version increase still triggers it.
			MyAV.resizeLogos=0;
			SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("RESIZELOGOS", MyAV.resizeLogos);
			prefEditor.commit();

		}
		// A null message removes the progress panel that the earlier steps created or updated.
		new ProgressPopup().showProgress(mActivity, ctx, null, 0);

		System.out.println("INSTALL TIME=" + MyAV.installTime);




		Date setupTime = new Date();
		// Overwrites the time LogoResizer stored, so after a completed run lastSetupMillis holds
		// the time runSetup finished.
		MyAV.lastSetupMillis=setupTime.getTime();
		//setup defaults

		MyAV.resourceIds[0][0]="2131165184";

		MyAV.labels[1]="";

		// Replaced with empty slots on every setup.
		MyAV.deviceNames = new ArrayList<String>(MyAV.templateList);
		if(MyAV.bluetoothSupported){

			//BT start scanning to see if we have any devices
			boolean blte = BluetoothAdapter.getDefaultAdapter().isEnabled();  
			System.out.println("blte=="+blte );
			if(blte && (MyAV.bluetoothState!=BluetoothAdapter.STATE_OFF )){
				// API 21 and up use the Lollipop scanner and API 18 to 20 the Jelly Bean one;
				// older releases start no scan.
				if(MyAV.sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
					new LollipopBluetoothScanner().startScan(0);
				}
				else if(MyAV.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2){
					new JellyBeanBluetoothScanner().startScan(0);
				}

			}

		}

		// Written last, so a reader that sees true knows every step above has run.
		setupComplete=!setupFailed;

	}	


}
