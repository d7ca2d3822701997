/*
 * Saves and restores the inputs of one device model in the avrinputs table of the settings
 * database, with avrmodel as the key. saveInputs replaces all rows for the model with one row per
 * InputRepository entry, and gives each row its repository index as prodorder. loadInputs reads
 * the rows in ascending prodorder and hands each one to InputRepository.addInput, so the saved
 * order is read back in sequence. deleteInputs only removes the model's rows. Each method opens
 * its own IrDatabaseHelper and closes it before returning.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class ChannelLoader{
    
    public void deleteInputs(Activity activity, Context context,final String nm){
	        IrDatabaseHelper dbInputsHelper  = new IrDatabaseHelper(context, "settings", null, 1);
	        dbInputsHelper.getWritableDatabase().execSQL("DELETE FROM avrinputs WHERE avrmodel=?", new Object[]{nm}); 
	        dbInputsHelper.close();          		
			
    }
    
    
    public void saveInputs(Activity activity, Context context,final String nm){

	        IrDatabaseHelper dbInputsHelper  = new IrDatabaseHelper(context, "settings", null, 1);
	        // Deleting first means that saving the same model twice leaves one row per input
	        // rather than duplicates.
	        dbInputsHelper.getWritableDatabase().execSQL("DELETE FROM avrinputs WHERE avrmodel=?", new Object[]{nm}); 
	        InputRepository g=new InputRepository();
	        int countch=g.count();

			String command="";
			String defaultlabel="";
			String userlabel="";
			String sendpoweron="";
			String macro=null;
			String prodorder="";
			String bgcolour="";
			String selectedcolour="";
			String oftype="";
	        // Rows are written in repository order, so the index d also sets the order that
	        // loadInputs reads them back in.
	        for(int d=0; d<countch; d++){
	        	List<String> gef=g.getInputRow(d);
	        	defaultlabel=gef.get(0);
				command=gef.get(11);
				// A command starting with NOAVR- is stored as NOAVR-999, and the row is left out
				// completely when MyAV.currentDevice is not 999. For example, NOAVR-3 is skipped
				// with currentDevice 2 and saved as NOAVR-999 with currentDevice 999.
				boolean nobreak=false;

				if(command!=null){
	            	if(command.startsWith("NOAVR-")){
	            	command="NOAVR-999";
	            		if(MyAV.currentDevice!=999){
	            	nobreak=true; 
	            		}
	            	}
				}	
				if(!nobreak){
	        	macro=gef.get(6);	        	
	        	sendpoweron=gef.get(13);	        	
	        	prodorder=gef.get(10);	        	
	        	bgcolour=gef.get(16);
	        	selectedcolour=gef.get(14);
	    		userlabel=gef.get(15);
				oftype=gef.get(2);
		       	List<Object> args=new ArrayList<Object>();
		       	args.add(nm);
		       	// Values follow the column list by position, not by variable name: bgcolour holds
		       	// the user label, macro the assigned device, prodorder the macro, selectedcolour the
		       	// background colour and userlabel the selected colour.
		       	// Each null value is written as the literal null without an argument, so the ?
		       	// placeholders always match args in number and order.
		       	String cms="INSERT INTO avrinputs (avrmodel,command,defaultlabel,userlabel,assignedto,sendpoweron,macro,bgcolour,selectedcolour,type,prodorder) VALUES (?";
		       	if(command!=null){cms=cms+",?";args.add(command);}else{cms=cms+",null";} 
		       	if(defaultlabel!=null){cms=cms+",?";args.add(defaultlabel);}else{cms=cms+",null";}      	
		       	if(bgcolour!=null){cms=cms+",?";args.add(bgcolour);}else{cms=cms+",null";} 
		       	if(macro!=null){cms=cms+",?";args.add(macro);}else{cms=cms+",null";}  
		       	if(sendpoweron!=null){cms=cms+",?";args.add(sendpoweron);}else{cms=cms+",null";}
		        if(prodorder!=null){cms=cms+",?";args.add(prodorder);}else{cms=cms+",null";}
		       	if(selectedcolour!=null){cms=cms+",?";args.add(selectedcolour);}else{cms=cms+",null";}
		       	if(userlabel!=null){cms=cms+",?";args.add(userlabel);}else{cms=cms+",null";}
		       	if(oftype!=null){cms=cms+",?";args.add(oftype);}else{cms=cms+",null";}
				// prodorder takes the loop index as a literal number rather than a placeholder, so
				// args needs no extra entry; the third input gets prodorder 2.
				cms=cms+","+d+");";

		        dbInputsHelper.getWritableDatabase().execSQL(cms, args.toArray());		
		     	}
	        }
	// close database
	       	dbInputsHelper.close();  
	    	 
	    }

	
/**
 * Rows for the device are added to InputRepository one at a time, in the order of their prodorder
 * values.
 */
public void loadInputs(Activity activity, Context context,final String device){
         InputRepository curr=new InputRepository();
         IrDatabaseHelper mainDBHelper  = new IrDatabaseHelper(context, "settings", null, 1);
         SQLiteDatabase db = mainDBHelper.getReadableDatabase();
         Cursor cursor = db.rawQuery("SELECT command,defaultlabel,userlabel,assignedto,sendpoweron,macro,prodorder,bgcolour,selectedcolour,type FROM avrinputs WHERE avrmodel=? ORDER BY prodorder ASC",new String[]{device});         
         int count= cursor.getCount();
         String command="";
         if ((count>0) && (cursor!=null)){

         	for (int i=0; i<count; i++){       
					cursor.moveToPosition(i);
            	String defaultlabel=cursor.getString(1);
           	command=cursor.getString(0);
            	String strassignedto=cursor.getString(3);
            	// assignedto stays -1 when the column is SQL null, the text null, or not numeric
            	// by MyAV.isNumeric; "3" gives 3.
            	int assignedto=-1;
            	if(strassignedto!=null){
            		if(!strassignedto.equals("null")){
	            		if(MyAV.isNumeric(strassignedto)){
	            			assignedto=Integer.parseInt(strassignedto);
	            		}
            		}
            	}
            	
            	String strsendpoweron=cursor.getString(4);            	
            	
            	String strmacro=cursor.getString(5);            	
            	// macro follows the same rule: a non-numeric or null value becomes -1.
            	int macro=-1;
            	if(strmacro!=null){
                	if(MyAV.isNumeric(strmacro)){
                		macro=Integer.parseInt(strmacro);
                	}
            	}
            	String userlabel=cursor.getString(2);
            	if(userlabel!=null){
            		// The stored text null becomes an empty label, but an SQL null label is passed
            		// on as null.
            		if(userlabel.equals("null")){
           		userlabel="";
            		}
            	}
            	String bgcolour=cursor.getString(7);
            	String selectedcolour=cursor.getString(8);     
            	cursor.getString(9);
            	curr.addInput(999, defaultlabel,"","","","","",assignedto,-1,-1,-1,macro,command,strsendpoweron,userlabel,bgcolour,selectedcolour);
         	}
         }
         cursor.close();  
         mainDBHelper.close();  
	}
	

}
