/*
 * Toggles and dims a group of lights from one on-screen button. A tap (onClick) switches each
 * light listed in indices on or off, following the power state of the row at stateIndex, and
 * redraws the icon view. A hold (onLongClick, then onTouch) drives repeatRunnable, which steps
 * each light's level up or down until the finger lifts. All three callbacks share the longPressed
 * flag, the view tag ("D" or "U") and the device rows in AppState.deviceList, whose string slots
 * hold each light's level, power state and command templates. onLongClick must set longPressed
 * before onClick runs, so that a hold does not also toggle the lights.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;

import java.util.Date;
import java.util.List;

/**
 * Registered as the touch, long-click and click listener of one button. Returning false from
 * onTouch and onLongClick lets Android still deliver the long click and the click.
 */
public class LightTouchListener implements View.OnTouchListener, View.OnLongClickListener,View.OnClickListener {
    
    /**
     * direction holds the tag read from the view on the latest event, not the constructor argument
     * of the same name.
     */
    String direction="",deviceCode="",label="";
    /**
     * The constructor replaces 999 and 9999. repeatDelay is reloaded from initialDelay on every
     * touch event and zeroed on release.
     */
    int deviceIndex=999,commandCode=9999,repeatDelay,stateIndex=999,initialDelay=0,viewId;
    /**
     * Non-null only while a repeat loop is posted; ACTION_DOWN uses it to tell whether a loop is
     * already running.
     */
    private Handler handler;
    /**
     * The view of the latest touch or long click. repeatRunnable dispatches and redraws against it
     * because a Runnable gets no view argument.
     */
    View lastView=null;
    public boolean longPressed=false;
    Context context;
    Activity activity;
    /**
     * Positions in AppState.deviceList of the lights this button drives; each tap and each repeat
     * step loops over all of them.
     */
    List<Integer> indices;
    
    /**
     * Keeps only the fields the callbacks read. The direction, remoteGroup, displayGroup and
     * formCode arguments are not stored; direction is taken from the view tag on each event
     * instead.
     */
    public LightTouchListener(Activity activity,Context context,  String direction,  int deviceIndex, String deviceCode, String remoteGroup,  String displayGroup, String label, int commandCode, int stateIndex, String formCode, int viewId, int initialDelay, List<Integer> indices) {
        this.deviceIndex=deviceIndex;
        this.context=context;
        this.activity=activity;
        this.deviceCode=deviceCode;
        this.commandCode=commandCode;
        this.initialDelay= initialDelay;
        this.label=label;
        this.viewId=viewId;
        this.stateIndex=stateIndex;
        this.indices=indices;
        
    }
    
    @Override
    public void onClick(View v) {
        System.out.println("JSONtagCLICK="+direction+ " longclick="+longPressed+deviceIndex+ " code"+deviceCode+" delay="+repeatDelay);
        // The tag doubles as the hold direction; a null tag disables the tap toggle.
        direction=(String)v.getTag();

        if (direction != null && !longPressed) {
        

            // One lead row decides the action for the whole group. If its slot 7 is anything but
            // "true" (case ignored), every light is switched on; otherwise every light is switched
            // off, so a mixed group ends up in one state.
            Boolean stateResult=Boolean.parseBoolean(AppState.deviceList.get(stateIndex).get(7));
            for (int i=0; i < indices.size(); i++) {

                System.out.println("HUE====="+String.valueOf( indices.get(i))+" tag="+direction);
                List<String> devices = AppState.deviceList.get(indices.get(i));
                String deviceName = devices.get(19);
                // Slot 2 selects the row of MyAV.deviceTable whose columns 5 and 6 are wrapped
                // around every command sent for this light.
                int tableCode = Integer.parseInt(devices.get(2));
                int arrayNo = Integer.parseInt(devices.get(14));
                Boolean powerState = false;
                String icon = "";
                if (stateResult == false) {
                    System.out.println("HUE====="+"on"+String.valueOf( indices.get(i)));
                    // Sends the on command from slot 17; the off branch below sends slot 18.
                    CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[tableCode][5] + devices.get(17) + MyAV.deviceTable[tableCode][6], tableCode, devices.get(17), commandCode, v, null);
                    powerState = true;
                    icon = "lighton";
                } else {

                    icon = "lightoff";
                    CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[tableCode][5] + devices.get(18) + MyAV.deviceTable[tableCode][6], tableCode, devices.get(18), commandCode, v, null);

                }
                float alpha = 1;
                // The icon view is looked up by viewId in the button's grandparent, so the button
                // and icon must share that container.
                View parentV = (View) v.getParent().getParent();
                if (parentV != null) {
                    View viewx = parentV.findViewById(viewId);
                    if (viewx != null) {
                        Bitmap myIcon = MyAV.getCachedBitmap(icon, MyAV.baseUrl + "images/" + icon + ".png");

                        BitmapDrawable icond = new BitmapDrawable(myIcon);


                        if (powerState == true) {
                            //set brightness by setting alpha and  colour by applying color filter
                            int lightValue = Integer.parseInt(devices.get(6));
                            String lightHue = devices.get(8);

                            int outputColour = Color.parseColor("#FFFFFF");
                            if (lightHue != null) {
                                String lightSat = devices.get(9);
                                float lightHueF, maxHueF;
                                int lightSatInt = 1;
                                if (lightSat != null) {
                                    lightSatInt = Integer.parseInt(lightSat);
                                }
                                String maxHue = devices.get(23);
                                if (maxHue != null) {
                                    maxHueF = (float) Integer.parseInt(maxHue);
                                } else {
                                    maxHueF = 360;
                                }
                                // Scales the raw hue from 0..maxHue into degrees: hue 32768 with
                                // slot 23 = 65535 gives about 180, a cyan tint. Without slot 23
                                // the hue is taken as degrees already.
                                lightHueF = (float) ((Integer.parseInt(lightHue)) / maxHueF * 360);
                                // Saturation and value both take the slot 9 integer, or 1 when
                                // slot 9 is null.
                                float[] hsv = {lightHueF, lightSatInt, lightSatInt};
                                outputColour = Color.HSVToColor(hsv);


                            }
                            alpha = 1;
                            System.out.println("HUE====" + "powerstat=" + powerState + " outputcolour" + outputColour + " alpha=" + alpha);
                            if (powerState == true) {
                                // Opacity is the level over 255 with a floor. Level 204 gives 0.8;
                                // level 51 gives 0.2, which is raised to 0.3 so a dim light stays
                                // visible.
                                alpha = (float) lightValue / 255;
                                if (alpha < .3) {
                                    alpha = 0.3f;
                                }
                            } else {
                                outputColour = Color.parseColor("#FFFFFF");
                            }
                            System.out.println("HUE====" + "powerstat=" + powerState + " outputcolour" + outputColour + " alpha=" + alpha);
                            // MULTIPLY tints the bitmap with the colour. A light switched off
                            // keeps the untinted icon at full opacity.
                            icond.setColorFilter(outputColour, PorterDuff.Mode.MULTIPLY);
                        }

                        if (icond != null) {
                            viewx.setBackgroundDrawable(icond);
                        }
                        viewx.setAlpha(alpha);

                    }
                }
                // Writes the new state back to each row. The next tap reads it as the lead state
                // for whichever row sits at stateIndex.
                devices.set(7, "" + powerState);
                AppState.deviceList.set(indices.get(i), devices);
            }

        }
        // Clearing the flag after every click means a hold suppresses only the click that ends it.
        longPressed=false;

    }
    
    @Override
    public boolean onLongClick(View v) {
        // Marks the hold so that repeatRunnable starts stepping and the following onClick skips
        // the toggle. Returning false leaves the click to be delivered too.
        lastView=v;
        longPressed=true;
        System.out.println("JSONtag=long click"+direction+ " "+deviceIndex+ " code"+deviceCode+" delay="+repeatDelay);
        return false;
    }
    
    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        lastView=view;
        direction=(String)view.getTag();
        // Every event reloads the interval, so the loop started on ACTION_DOWN ticks every
        // initialDelay ms. With initialDelay 0 the loop reposts without ever stepping.
        repeatDelay=initialDelay;

        switch(motionEvent.getAction()) {
                
            // A DOWN while a loop is still posted stops that loop instead of starting another.
            // Otherwise a new loop begins at once but does nothing until onLongClick sets
            // longPressed.
            case MotionEvent.ACTION_DOWN :
                System.out.println("JSONDOWN");
                AppState.pinStatus=10;
                if(handler!= null) {
                    handler.removeCallbacks(repeatRunnable);
                    handler=null;
                }
                else {
                    handler = new Handler();
                    handler.post(repeatRunnable);
                }


                break;
            case MotionEvent.ACTION_UP :AppState.pinStatus=11;
                if(handler!= null) {
                    handler.removeCallbacks(repeatRunnable);
                }
                repeatDelay =0;
                view.setAlpha(1f);
                handler=null;
                // Flipping the tag makes the next hold go the other way: a hold that dimmed ("D")
                // leaves "U", so the following hold brightens.
                view.setTag(direction.equals("D")?"U":"D");
                break;
            case MotionEvent.ACTION_OUTSIDE :AppState.pinStatus=11;
                if(handler!= null) {
                    handler.removeCallbacks(repeatRunnable);
                }
                repeatDelay =0;
                view.setAlpha(1f);
                handler=null;
                view.setTag(direction.equals("D")?"U":"D");
            // A cancelled gesture ends the loop and resets the button like a release, including
            // the tag flip.
            case MotionEvent.ACTION_CANCEL :AppState.pinStatus=11;
                if(handler!= null) {
                    handler.removeCallbacks(repeatRunnable);
                }
                repeatDelay =0;
                view.setAlpha(1f);
                handler=null;
                view.setTag(direction.equals("D")?"U":"D");
        }
        return false;
    }
    
    // while the button is held after a long press, steps the light level up or down
    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Steps only during a long press with a non-zero interval. Otherwise the task just
            // reposts itself at the end, so it keeps polling until a release removes it.
            if(repeatDelay !=0 &&longPressed==true) {

                for (int i=0; i < indices.size(); i++) {
                    List<String> devices = AppState.deviceList.get(indices.get(i));
                    String deviceName = devices.get(19);
                    int tableCode = Integer.parseInt(devices.get(2));
                    int arrayNo = Integer.parseInt(devices.get(14));
                    String dispatchCode = deviceCode;
                    int maxValue = 100;
                    int currentValue = 0;
                    boolean switchedOn = false;
                    Boolean powerState = false;
                    // The step template comes from slot 20 when dimming and slot 19 when
                    // brightening.
                    if (direction.equals("D")) {
                        dispatchCode = devices.get(20);
                    } else {
                        dispatchCode = devices.get(19);
                    }
                    AppState.lastSearchTime = new Date().getTime();
                    // A template reads prefix¬%step,min,max, optionally followed by ¬%suffix. For
                    // example, P¬%10,5,254¬%S at level 50 brightening sends P60S; dimming from 12
                    // gives 2, clamped up to 5. A template without the marker is sent unchanged
                    // and the label shows 0.
                    if (dispatchCode != null && dispatchCode.contains("¬%")) {
                        String dispatchStep[] = dispatchCode.split("¬%");
                        String bitsOfDispatch[] = dispatchStep[1].split(",");
                        powerState = Boolean.parseBoolean(devices.get(7));
                        // A light that is off is first sent its slot 17 on command and recorded as
                        // on, so any step leaves it lit.
                        if (powerState == false) {
                            powerState = true;
                            switchedOn = true;
                            CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[tableCode][5] + devices.get(17) + MyAV.deviceTable[tableCode][6], tableCode, devices.get(17), commandCode, lastView, null);
                        }
                        String lightValue = devices.get(6);
                        int lowestLimit = Integer.parseInt(bitsOfDispatch[1]);
                        maxValue = Integer.parseInt(bitsOfDispatch[2]);
                        if (lightValue != null) {
                            if (direction.equals("D")) {
                                currentValue = Integer.parseInt(lightValue) - Integer.parseInt(bitsOfDispatch[0]);
                                if (currentValue < lowestLimit) {
                                    currentValue = lowestLimit;
                                }
                            } else {
                                currentValue = Integer.parseInt(lightValue) + Integer.parseInt(bitsOfDispatch[0]);
                                if (currentValue > maxValue) {
                                    currentValue = maxValue;
                                }
                            }
                        } else {
                            devices.set(6, "50");
                            // A row with no stored level is treated as 50 before stepping.
                            currentValue = direction.equals("D") ? Math.max(50 - Integer.parseInt(bitsOfDispatch[0]), lowestLimit) : Math.min(50 + Integer.parseInt(bitsOfDispatch[0]), maxValue);
                        }
                        // The stepped level and power state are saved before sending, so the next
                        // tick steps from this value.
                        devices.set(6, "" + currentValue);
                        devices.set(7, "" + powerState);
                        AppState.deviceList.set(indices.get(i), devices);
                        // A third part after a second marker is appended as the suffix after the
                        // number.
                        if (dispatchStep.length > 2) {
                            dispatchCode = dispatchStep[0] + currentValue + dispatchStep[2];
                        } else {
                            dispatchCode = dispatchStep[0] + currentValue;
                        }
                    }
                    // Sends the stepped command, wrapped with the table row's columns 5 and 6 like
                    // every other command here.
                    CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[tableCode][5] + dispatchCode + MyAV.deviceTable[tableCode][6], tableCode, dispatchCode, commandCode, lastView, null);
                    float alpha = 1;
                    View parentV = (View) lastView.getParent().getParent();
                    if (parentV != null) {
                        // The level label is expected at viewId - 1 and is cast to TextView; the
                        // icon sits at viewId.
                        View viewx = parentV.findViewById(viewId - 1);
                        if (viewx != null) {
                            TextView tv = (TextView) viewx;
                            tv.setText("" + currentValue);
                            viewx = parentV.findViewById(viewId);
                            if (viewx != null) {

                                Bitmap myIcon = null;

                                BitmapDrawable icond = null;

                                // Both branches load the lit icon, so any stepped light shows as
                                // on.
                                if (switchedOn) {
                                    myIcon = MyAV.getCachedBitmap("lighton", MyAV.baseUrl + "images/lighton.png");
                                    icond = new BitmapDrawable(myIcon);

                                } else {
                                    myIcon = MyAV.getCachedBitmap("lighton", MyAV.baseUrl + "images/lighton.png");
                                    icond = new BitmapDrawable(myIcon);

                                }
                                if (icond != null) {
                                    viewx.setBackgroundDrawable(icond);
                                }
                                // Opacity follows the level against the template's max, with a
                                // floor of 0.2. 127 of 254 gives 0.5; 30 of 254 gives about 0.12,
                                // which is raised to 0.2.
                                alpha = ((float) (currentValue)) / maxValue;
                                if (alpha < .2) {
                                    alpha = 0.2f;
                                }
                                viewx.setAlpha(alpha);

                            }
                        }
                    }
                }
            }
            // Reposts itself on every run, so only removeCallbacks in onTouch stops the loop.
            handler.postDelayed(this, repeatDelay);
        }
    };
}
