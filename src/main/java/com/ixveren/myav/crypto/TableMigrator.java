package com.ixveren.myav.crypto;

import android.content.Context;
import android.database.Cursor;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

public class TableMigrator {
	
	public void dropColumn(Context ctx, String databaseName, String tableName, String columnName) 
	{
		
		IrDatabaseHelper irDBHelper = new IrDatabaseHelper(ctx,databaseName,null,1);
		
		//Get table info
		
		Cursor cTbInfo = irDBHelper.getReadableDatabase().rawQuery("PRAGMA table_info("+tableName+");",null);
		
		int cTbInfoCount = cTbInfo.getCount();
		boolean foundColumn = false;
		
		//Generate CreateSql for table
		
		String createSql = "(";
		String colsSel = "";
		if ( cTbInfoCount > 0 && cTbInfo != null){
			for(int c=0; c<cTbInfoCount; c++){
				cTbInfo.moveToPosition(c);
				String thisColName = cTbInfo.getString(1);
				if ( thisColName != null && !thisColName.equals(columnName)){
					
					//Column Name
					createSql+="\""+thisColName+"\" ";
					
					//Keep track of the columns that we're keeping
					colsSel+=thisColName+",";
					
					//Column type if exists
					String colType = cTbInfo.getString(2);
					if ( colType != null){
						createSql+=colType+" ";
					}
					
					//Column not null
					int notNull = cTbInfo.getInt(3);
					
					//Column default value
					String defaultValue = cTbInfo.getString(4);
					if ( defaultValue != null){
						createSql+="DEFAULT ("+defaultValue+") ";
					}
					//Primary key, if any
					
					if ( cTbInfo.getInt(5) == 1){
						createSql+="PRIMARY KEY ";
					}
					createSql+=",";
				} else {
					foundColumn=true;
				}
			}
		}
		
		if ( foundColumn == true ){
			
			//Take last "," out, its a comma
			createSql=createSql.substring(0,createSql.length()-1);
			
			//One column fewer remains after the drop
			
			cTbInfoCount=cTbInfoCount-1;
			
			createSql+=")";
			
			//Take last "," out of select columns, its a comma
			
			colsSel=colsSel.substring(0,colsSel.length()-1);
			
			//---------------------------- Time to make new table
			
			//Get rid of previous old table that may have come from a failed operation
			
			irDBHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+tableName+"_old;");
			
			//Alter the old table
			
			irDBHelper.getWritableDatabase().execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableName+"_old;");
			
			//Create the new table without the column we are now dropping
			
			irDBHelper.getWritableDatabase().execSQL("CREATE TABLE "+tableName+ createSql);
			
			//Select from old table that column field is null and get rows
			
			cTbInfo.close();
			cTbInfo = irDBHelper.getReadableDatabase().rawQuery("SELECT " +colsSel+ " FROM " +tableName+ "_old WHERE "+columnName+" IS NULL;",null);
				
			int rUpdateCount = cTbInfo.getCount();
				
			if ( rUpdateCount > 0 && cTbInfo != null){
				
				String rowsToAdd = "";
				
				for(int r=0; r<rUpdateCount; r++){
					
					cTbInfo.moveToPosition(r);
					
					String selectValues="(";
					
					for(int c=0; c<cTbInfoCount; c++){
						
						int colType = cTbInfo.getType(c);
						
						if ( colType > 2 ){
							selectValues+="'";
						}
						
						selectValues+= colType > 2 ? cTbInfo.getString(c).replace("'","''") : cTbInfo.getString(c);
						
						if ( colType > 2 ){
							selectValues+="'";
						}
						
						selectValues+=",";
					}
					
					//Take the last comma out
					
					selectValues=selectValues.substring(0,selectValues.length()-1);
					
					selectValues=selectValues+")";
					
					//Insert
					
					if ( MyAV.sdkVersion > 15 ){
						
						if ( r == 0){
							rowsToAdd = selectValues;
						} else {
							rowsToAdd += ","+selectValues;
						}
						
					} else {
						
						irDBHelper.getWritableDatabase().execSQL("INSERT INTO "+tableName+" ("+colsSel+") VALUES "+selectValues);
					
					}
				}
				
				if ( MyAV.sdkVersion > 15){
					
					irDBHelper.getWritableDatabase().execSQL("INSERT INTO "+tableName+" ("+colsSel+") VALUES "+rowsToAdd);
					
				} 
				
				irDBHelper.close();
			}
			
			//Now drop the old table
			
			irDBHelper.getWritableDatabase().execSQL("DROP TABLE "+ tableName +"_old;");
			
							
		}
		
		cTbInfo.close();
		irDBHelper.close();
	}

}
