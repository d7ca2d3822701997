/*
 * Rebuilds the productsfound table in the products_found database from the parallel device lists
 * held statically in MyAV, where index c across the lists describes one device. A busy flag makes
 * a second call poll until the first finishes, unless AppState.pinStatus is 1. Each rewrite first
 * deletes every row, then inserts one row per remaining entry, and clears list entries whose model
 * name marks a timeout.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

public class ProductsFoundStore{
	
	/**
	 * Set while a rewrite runs; it is an instance field, so only calls on this same object wait on
	 * it.
	 */
	boolean busy = false;

	//Rewrite the products found table from the in-memory device lists
	
	public void rewriteProductsFound(Activity generalActivity, Context ctx){
		
		
		// Polls every 100 ms; the wait ends when the earlier call clears busy, or as soon as
		// pinStatus equals 1 even if busy is still set.
		while (AppState.pinStatus != 1 && busy){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		busy = true;
		
		//Refresh SQLite Products Found //
		
		////Delete all rows and values
		////Reprocess all records back into the database
		
		int c=0; 
		int foundSize=0;
		
		IrDatabaseHelper irDBHelper = new IrDatabaseHelper(ctx,"products_found",null,1);
		
		// Old rows are removed before any insert, so an exception partway through the loop leaves
		// the table holding only the rows written so far.
		irDBHelper.getWritableDatabase().execSQL("DELETE FROM productsfound");
		irDBHelper.close();
		
		irDBHelper = new IrDatabaseHelper(ctx,"products_found",null,1);
		
		foundSize=MyAV.deviceUuids.size();
		
		String Sql="";
		
		// Every list read with get(c) must be at least as long as deviceUuids, or the loop throws
		// IndexOutOfBoundsException; a null uuid skips the entry.
		for (c=0; c<foundSize; c++) {
			
			String d = MyAV.deviceUuids.get(c);
			
			if ( d != null ){
				
				String dm = MyAV.deviceModels.get(c);
				String pt = MyAV.modelNames.get(c);
				
				// A model name such as "TIMEOUT-x" drops the device: no row is written and its
				// uuid is nulled, so later rewrites skip index c too.
				if ( (pt != null) && (pt.contains("TIMEOUT-")) ){
					
						//Timed out: clear the entry's data
					
						MyAV.deviceUuids.set(c,null);
						MyAV.deviceHosts.set(c,null);
						MyAV.profileNumbers.set(c,null);
						MyAV.deviceControlUrls.set(c,null);
						MyAV.deviceModels.set(c,null);
						MyAV.modelNames.set(c,null);
						MyAV.deviceNames.set(c,null);
						MyAV.xmlUrls.set(c,null);
						MyAV.irPowerOnFlags.set(c,null);
						MyAV.presetUrls.set(c,null);
						MyAV.isFixedFlags.set(c,null);
						MyAV.channelLists.set(c,null);
				} else {
				
					boolean dpt = true;
					
					// "TIMEOUTNC" does not contain "TIMEOUT-", so that device is still stored; the
					// flag only keeps any "$" in its model, while otherwise "AB$C" becomes "ABC".
					if ( pt != null && pt.equals("TIMEOUTNC")){
						dpt = false;
					}
					
					if ( dm != null && dpt == true){
						dm=dm.replace("$","");
					}
					
					String upns = MyAV.contentDirectories.get(c);
					String i = MyAV.deviceNames2.get(c);
					String a = MyAV.deviceControlUrls.get(c);
					String n = MyAV.friendlyNames.get(c);
					String s = MyAV.deviceNames.get(c);
					String f = MyAV.isFixedFlags.get(c);
					String h = MyAV.deviceHosts.get(c);
					String mn = MyAV.modelNumbers.get(c);
					String lrm = MyAV.foundMakes.get(c);
					String lrdm = MyAV.foundFlags.get(c);
					String upnt = MyAV.upnpTransports.get(c);
					String x = MyAV.xmlUrls.get(c);
					String p = MyAV.profileNumbers.get(c);
					String tlu = MyAV.inputLabels.get(c);
					String irp = MyAV.irPowerOnFlags.get(c);
					String pd = MyAV.powerOnDevices.get(c);
					String w = MyAV.presetUrls.get(c);
					String ser = MyAV.serials.get(c);
					String cu = MyAV.channelLists.get(c);
					String un = MyAV.macroLists.get(c);
					String pw = MyAV.passwords.get(c);
						
					// Beacon entries are stored with a null xmlurl whatever the list holds.
					if ( dm != null && dm.equals("BEACON")){
						x = null;
					}
					
					// The _id is the list index, so ids can have gaps where entries were skipped;
					// the values after it are positional, so the order of the blocks below must
					// match the 25-name column list.
					Sql ="INSERT INTO productsfound (_id,uuid,ip,xmlurl,type,modelname,make,friendlyname,modelnumber,iconurl,mac,upnptransport," +
							"upnpserver,foundmake,foundmodel,profilenumber,updatetime,isfixed,irpoweron,wol," +
							"powerondevice,serials,controlurls,username,password) VALUES (" + c + "," + DatabaseUtils.sqlEscapeString(d);
						
						// sqlEscapeString wraps each value in single quotes and doubles any inner
						// quote, while a null list value becomes the SQL literal null.
						if ( h != null){
							Sql+=","+DatabaseUtils.sqlEscapeString(h);
						} else {
							Sql+=",null";
						}
						
						if ( x !=null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(x);
						}else {
							Sql+=",null";
						}
						
						if ( dm != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(dm);
						} else {
							Sql+=",null";
						}
						
						if ( pt != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(pt);
						} else {
							Sql+=",null";
						}
						
						if ( a != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(a);
						}else {
							Sql+=",null";
						}
						
						if ( n != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(n);
						}else {
							Sql+=",null";
						}
						
						if ( mn != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(mn);
						}else {
							Sql+=",null";
						}
						
						if ( i != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(i);
						}else {
							Sql+=",null";
						}
						
						if ( s != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(s);
						}else {
							Sql+=",null";
						}
						
						if ( upnt != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(upnt);
						} else {
							Sql+=",null";
						}
						
						if ( upns != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(upns);
						} else {
							Sql+=",null";
						}
						
						if ( lrm != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(lrm);
						}else {
							Sql+=",null";
						}
						
						if ( lrdm != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(lrdm);
						}else {
							Sql+=",null";
						}
						
						if ( p != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(p);
						}else {
							Sql+=",null";
						}
						
						if ( tlu != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(tlu);
						}else {
							Sql+=",null";
						}
						
						if ( f != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(f);
						}else {
							Sql+=",null";
						}
						
						if ( irp != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(irp);
						}else {
							Sql+=",null";
						}
						
						if ( w != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(w);
						}else{
							Sql+=",null";
						}
						
						if ( pd != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(pd);
						}else{
							Sql+=",null";
						}
						
						if ( ser != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(ser);
						}else{
							Sql+=",null";
						}
						
						if ( cu != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(cu);
						}else{
							Sql+=",null";
						}
						
						if ( un != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(un);
						}else{
							Sql+=",null";
						}
						
						if ( pw != null ){
							Sql+=","+DatabaseUtils.sqlEscapeString(pw);
						}else{
							Sql+=",null";
						}
						
						Sql+=");";
						
						// Each row is its own execSQL statement, with no enclosing transaction.
						irDBHelper.getWritableDatabase().execSQL(Sql);
					}
				}
			}
		
		irDBHelper.close(); // Closing database connection
		
		// Releases waiting callers; if an exception escapes above, busy stays true.
		busy = false;
	}
}
