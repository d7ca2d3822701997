/*
 * Builds one horizontally scrollable row and adds it to layout with the given top and bottom
 * padding. The row starts with a white text label sized from the screen height. It then holds one
 * button for each InputRepository entry whose tag is not AVHOME, holds no "[", and has an empty
 * type. ButtonLayoutBuilder builds each button, with an id string that carries the input's index.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

import java.util.List;

public class DeviceReassigner{

	
	public void addInputRow(Activity activity, Context context,String label, int padding, LinearLayout layout, String idvar, String idvar2){	
 		HorizontalScrollView inputscroll1=new HorizontalScrollView(context);
 		LinearLayout inputrow=new LinearLayout(context);
 		inputrow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout mitext=new LinearLayout(context);
		// The label cell is 7% of the screen height tall and the text is 2.8% of it, so 2000 px
		// gives 140 and 56.
		mitext.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(MyAV.screenHeight*0.07)));
		TextView tvt=new TextView(context);
		tvt.setText(label);
		tvt.setTypeface(MyAV.customTypeface,Typeface.NORMAL);
		tvt.setTextColor(0xFFFFFFFF);
		tvt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(MyAV.screenHeight*0.028));;
		mitext.setGravity(Gravity.CENTER_VERTICAL);
		mitext.addView(tvt);
		inputrow.addView(mitext);
        
 		InputRepository curr=new InputRepository();
   	 	int avrch=curr.count();
    		 	    		
   		for(int d=0;d<avrch;d++){
   			List<String> inputRow=curr.getInputRow(d);	
   	   		String inputTag=inputRow.get(11);
   	   		String inputType=inputRow.get(2);
   			final String inputName=inputRow.get(0);


   			// Inputs that already have a type, the AVHOME input, and tags with "[" get no button.
   			if(inputTag.equals("AVHOME") || inputTag.contains("[")||inputType.length()!=0){		
   				// do nothing
   			}else{
   	 			int margin=0;	
   	 			String nname= "TEXT:"+ inputName +":#"+"000000"+":0.5";
   	 			ButtonLayoutBuilder bl=new ButtonLayoutBuilder();
   	 			// The id string is idvar2, then the index, a dash and idvar; with "re", 3 and "x"
   	 			// it is re3-x.
   	 			bl.buildButton(activity, context,0,MyAV.currentDevice, inputrow, "btn_inputnew", nname, idvar2+d+"-"+idvar,  0.05, MyAV.screenWidth*0.12, 0.5, 0, margin,margin);
   			} 
 		}
 		inputscroll1.addView(inputrow);
 		inputscroll1.setPadding(0, padding, 0, padding);
		layout.addView(inputscroll1);
 

    
     
}
}
