/*
 * Runs a background thread that walks parallel lists held as static fields of MyAV, all indexed by
 * the same entry position. Each entry not yet handled goes to IrCodeAssigner or DeviceLoader, is
 * marked with a "$" prefix as a repeat, or opens a DeviceSelectPopup when several unassigned
 * instances of its model exist. Handled entries get "Y" in MyAV.channelLabels, so an entry is
 * started at most once while that mark stays. After each pass the thread waits while
 * AppState.pinStatus is 2 to 9 and then sleeps MyAV.scanInterval. It then posts
 * showNoDevicesDialog to the UI thread when nothing usable was found, and may switch to the
 * profile of the assigned beacon with the highest reading. A static generation counter lets each
 * new startDiscovery call retire the threads of earlier calls.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.AlertPopup;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;
import com.ixveren.myav.ui2.DeviceSelectPopup;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.PopupDismissListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav.crypto.DeviceLoader;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.crypto.IrCodeAssigner;
import com.ixveren.myav.settings.ProfileSwitcher;
import com.ixveren.myav_harman_trial.R;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans the device lists for discovered devices, connects or assigns them,
 * and shows a dialog when no devices are found.
 */
public class DeviceDiscoveryScanner {
    public String lastAddress = "";
    public int scanCount = 0;
    /**
     * Set to true when an entry has a usable model other than BEACON, or when an entry is already
     * marked in channelLabels. This class never sets it back to false, so once it is true, later
     * passes of this instance no longer post the no-devices dialog.
     */
    public boolean hasDevices = false;
    /**
     * Time in milliseconds at which the current pass began; the name-based reconciliation below
     * runs only within 15000 ms of it.
     */
    public long lastScanTime = 0;
    /** Counts calls of startDiscovery; only the thread of the latest call keeps scanning. */
    private static final AtomicInteger scanGeneration = new AtomicInteger();


    /**
     * Returns at once and does all its work on a new thread. Calling it again starts another
     * thread and makes the running one leave its loops at its next generation check.
     */
    public void startDiscovery(final Activity activity, final Context context) {
        /** Main scan routine */
        System.out.println("ADDD==add Devices starting");
        // This thread keeps this value. Any later call increments the shared counter, so for this
        // thread the comparisons with scanGeneration.get() below fail and it stops.
        final int generation = scanGeneration.incrementAndGet();
        Thread thread = new Thread() {
            public void run() {
                // Clearing the shared flag for 150 ms makes an older thread exit if its outer loop
                // re-checks its condition during that window; threads that check later are stopped
                // by the generation test instead.
                MyAV.scanEnabled = false;


                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MyAV.scanEnabled = true;
                // Runs until AppState.pinStatus becomes 1, MyAV.scanEnabled is cleared, a later
                // call of this method starts a newer scan, or its activity is destroyed (a
                // recreated one starts its own scan).
                while (AppState.pinStatus != 1 && MyAV.scanEnabled && generation == scanGeneration.get() && !activity.isDestroyed()) {
                    lastScanTime = new Date().getTime();
                    // Marks a scan as active on every outer iteration; it is cleared after this
                    // thread's outer loop ends.
                    MyAV.scanRunning = true;
                    Boolean addToList = true;
                    /** At most one pass before the outer loop checks its state again */
                    while (AppState.pinStatus >= 9 && MyAV.discoverySession != null && addToList) {

                        // The size is read once, so entries appended during the pass wait for the
                        // next pass. Every list read below with pfnum must be at least this long,
                        // since List.get throws on a shorter list.
                        int sizerX = MyAV.deviceUuids.size();
                        for (Integer pfnum = 0; pfnum < sizerX; ++pfnum) {
                            // The inner loop admits pinStatus 9, but this check stops below 10. At
                            // 9 a pass therefore handles no entries and goes straight to the waits
                            // after the loop.
                            if (AppState.pinStatus < 10 || generation != scanGeneration.get())
                                break;
                            // A null label means the entry has not been handled yet. Any non-null
                            // value, such as the "Y" set below, sends the entry to the final else,
                            // which only sets hasDevices.
                            String isConnected = MyAV.channelLabels.get(pfnum);
                            if (isConnected == null) {
                                String pfip = MyAV.deviceHosts.get(pfnum);
                                // A null host, or one marked with "$", skips connecting and goes
                                // to the name-based reconciliation further down.
                                if ((pfip != null) && (!pfip.startsWith("$"))) {
                                    String pmodel = MyAV.deviceModels.get(pfnum);
                                    // A null model, "NOTFOUND", or a model marked with "$" leaves
                                    // the entry untouched in this pass.
                                    if (pmodel != null && !pmodel.equals("NOTFOUND") && (!pmodel.startsWith("$"))) {

                                        if (!pmodel.equals("BEACON"))
                                            hasDevices = true; // we have device info, no need to display manual IP/Connect button
                                        String pfcon = MyAV.profileNumbers.get(pfnum);

                                        // The entry goes on only when it is unassigned (null
                                        // profile string) or its profile string begins with the
                                        // current profile number. For example, with profile 2,
                                        // "2TV" passes and "3TV" is skipped.
                                        if (pfcon == null || pfcon.startsWith("" + MyAV.currentProfile)) {
                                            String pfname = MyAV.modelNames.get(pfnum);
                                            Boolean ignoredUpnp = false;
                                            /** mark entries that repeat another entry's ip, name and model */
                                            if (Collections.frequency(MyAV.deviceHosts, pfip) > 1) {
                                                int matchIndex = MyAV.deviceHosts.indexOf(pfip);
                                                int lastMatchIndex = MyAV.deviceHosts.lastIndexOf(pfip);
                                                if (matchIndex >= 0) {
                                                    while (matchIndex < (lastMatchIndex + 1)) {
                                                        String compareip = MyAV.deviceHosts.get(matchIndex);
                                                        String compnam = MyAV.modelNames.get(matchIndex);
                                                        String compmod = MyAV.deviceModels.get(matchIndex);
                                                        if (matchIndex != pfnum && compnam != null && compareip != null && compmod != null) {
                                                            if (compnam.equals(pfname) && pfip.equals(compareip) && pmodel.equals(compmod)) {
                                                                // The reconciliation branch may later strip "$" from
                                                                // the host, but the marked model still stops
                                                                // line-by-line connecting of this entry in later
                                                                // passes.
                                                                MyAV.deviceHosts.set(pfnum, "$" + pfip);
                                                                MyAV.deviceModels.set(pfnum, "$" + pmodel);
                                                                ignoredUpnp = true;
                                                            }
                                                        }

                                                        matchIndex++;
                                                    }
                                                }
                                            }
                                            /** Not a duplicate, connect or assign it */
                                            if (ignoredUpnp != true) {
                                                // Entries already assigned to the current profile,
                                                // and any ^IRB model, are loaded with the flag
                                                // false. Unassigned entries fall to the branch
                                                // below, which passes true.
                                                if ((pfcon != null && pfcon.startsWith("" + MyAV.currentProfile)) || pmodel.equals("^IRB")) {
                                                    String puuid = MyAV.deviceUuids.get(pfnum);
                                                    String ppas = MyAV.xmlUrls.get(pfnum);
                                                    String psrv = MyAV.upnpTransports.get(pfnum);
                                                    String pssid = MyAV.deviceNames2.get(pfnum);
                                                    String pssini = MyAV.deviceNames.get(pfnum);
                                                    System.out.println("ADDD===149 pmodel" + pfname + " startui=" + AppState.pinStatus + " pfnum=" + pfnum + " isConnected=" + isConnected + " pfcon==" + MyAV.channelLabels.get(pfnum));
                                                    // The mark is set before loading, whatever pssini
                                                    // holds. A null pssini or a failed load is therefore
                                                    // not retried in later passes.
                                                    MyAV.channelLabels.set(pfnum, "Y");
                                                    System.out.println("ADDD====152  pfnum=" + pfnum + " isConnected=" + isConnected + " pfcon==" + MyAV.channelLabels.get(pfnum));
                                                    if (pssini != null) {
                                                        // deviceNames values starting with "IR" go to
                                                        // IrCodeAssigner with the URL from
                                                        // deviceControlUrls. BEACON entries are marked here
                                                        // but not loaded.
                                                        if (pssini.startsWith("IR")) {
                                                            /** IR Device */
                                                            String irdeviceurl = MyAV.deviceControlUrls.get(pfnum);
                                                            IrCodeAssigner loadir = new IrCodeAssigner();
                                                            loadir.addIrDevice(activity, context, irdeviceurl, pmodel, pfname, true, ppas, pfnum, pssini);
                                                        } else if (!pmodel.equals("BEACON")) {
                                                            DeviceLoader loadcip = new DeviceLoader();
                                                            loadcip.loadDevice(activity, context, pfip, pfname, pmodel, pssid, puuid, ppas, pssini, psrv, false, pfnum);
                                                        }
                                                    }
                                                } else if (pfname != null && !pfname.equals("NONAME")) {
                                                    if (!pmodel.equals("BEACON") && !pmodel.startsWith("$"))
                                                        hasDevices = true; // we have device info, no need to display manual IP/Connect button
                                                    pfcon = MyAV.profileNumbers.get(pfnum);
                                                    if (pfcon != null) {
                                                        if (pfcon.startsWith(MyAV.currentProfile + "")) {

                                                            String puuid = MyAV.deviceUuids.get(pfnum);
                                                            String ppas = MyAV.xmlUrls.get(pfnum);
                                                            String psrv = MyAV.upnpTransports.get(pfnum);
                                                            String pssid = MyAV.deviceNames2.get(pfnum);
                                                            String pssini = MyAV.deviceNames.get(pfnum);
                                                            if (!pmodel.equals("BEACON")) {
                                                                MyAV.channelLabels.set(pfnum, "Y");
                                                                System.out.println("ADDD====204 pmodel" + pfname + " startui=" + AppState.pinStatus + " pfnum=" + pfnum);
                                                                DeviceLoader loadcip = new DeviceLoader();
                                                                loadcip.loadDevice(activity, context, pfip, pfname, pmodel, pssid, puuid, ppas, pssini, psrv, true, pfnum);

                                                            }
                                                        }
                                                    } else // this device not assigned
                                                    { //try to assign

                                                        /** Check for other instances of this model, only allow 1 assignment per model per scan */
                                                        int modelnos = Collections.frequency(MyAV.deviceModels, pmodel);

                                                        // Counting runs only when the model occurs more than
                                                        // once, is not BEACON, and no profile entry equals
                                                        // the current profile followed by the model (e.g.
                                                        // "1TV" with profile 1). If the model occurs once,
                                                        // modelnos stays 1 and the entry is assigned below.
                                                        // If it is BEACON, or already assigned in this
                                                        // profile, and occurs more than once, modelnos stays
                                                        // above 1 and nothing is assigned.
                                                        if (modelnos > 1 && !pmodel.equals("BEACON") && MyAV.profileNumbers.indexOf(MyAV.currentProfile + "" + pmodel) < 0) {
                                                            int matchIndex = MyAV.deviceModels.indexOf(pmodel);
                                                            int lastMatchIndex = MyAV.deviceModels.lastIndexOf(pmodel);
                                                            int loopcnt = 0;
                                                            int multiplecount = 0;
                                                            // Example: model TV sits at entries 0 and 2 with
                                                            // host A and at entry 4 with host B, all unassigned.
                                                            // For entry 0, index 0 counts as the first host A,
                                                            // index 2 is skipped as a second host A, and index 4
                                                            // counts, giving 2 and the select dialog. Without
                                                            // entry 4 the count is 1 and entry 0 is assigned
                                                            // directly.
                                                            while (matchIndex < (lastMatchIndex + 1)) {
                                                                String comparemodel = MyAV.deviceModels.get(matchIndex);

                                                                if (comparemodel != null && comparemodel.equals(pmodel)) {
                                                                    /** Count unassigned instances, the own ip only once */
                                                                    String compip = MyAV.deviceHosts.get(matchIndex);
                                                                    if (compip != null) {
                                                                        if (compip.equals(pfip)) {
                                                                            loopcnt++;
                                                                        }

                                                                        if (!compip.equals(pfip) || loopcnt == 1) {
                                                                            String compcon = MyAV.profileNumbers.get(matchIndex);
                                                                            if (compcon == null)
                                                                                multiplecount++;
                                                                        }
                                                                    }
                                                                }
                                                                matchIndex++;
                                                            }
                                                            // The unassigned count replaces the raw frequency: 1
                                                            // leads to the assignment below, while 0 or more
                                                            // than 1 assigns nothing.
                                                            modelnos = multiplecount;
                                                            if (multiplecount > 1)
                                                            {


                                                                // authDialogState is set to 1 before the popup
                                                                // opens, so later entries and passes do not open a
                                                                // second one. The popup receives this entry's index.
                                                                if (MyAV.authDialogState == 0 && MyAV.popupAllowed && AlertPopup.isShowing == false) {
                                                                    MyAV.authDialogState = 1;
                                                                    DeviceSelectPopup addSelectDevice = new DeviceSelectPopup();
                                                                    // ask which to connect to
                                                                    addSelectDevice.showDeviceSelect(activity, context, pfnum);
                                                                } else if (MyAV.pinnedModel.equals(pmodel) && multiplecount > MyAV.pinnedCount) {
                                                                    // Otherwise, for the pinned model with more
                                                                    // unassigned instances than pinnedCount, the open
                                                                    // popup window is dismissed on the UI thread,
                                                                    // because Android views may only be changed there.
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
                                                                                MyAV.popupWindow.dismiss();
                                                                                System.out.println("DIMISS==16968");
                                                                            }
                                                                        }});
                                                                }

                                                            }

                                                        }
                                                        /** Only one unassigned instance of this model, assign it */

                                                        if (modelnos == 1) {
                                                            String puuid = MyAV.deviceUuids.get(pfnum);
                                                            String ppas = MyAV.xmlUrls.get(pfnum);
                                                            String psrv = MyAV.upnpTransports.get(pfnum);
                                                            String pssid = MyAV.deviceNames2.get(pfnum);
                                                            String pssini = MyAV.deviceNames.get(pfnum);
                                                            System.out.println("ADDD====275 pmodel" + pfname + " startui=" + AppState.pinStatus + " pfnum=" + pfnum + " isConnected=" + isConnected + " pfcon==" + MyAV.channelLabels.get(pfnum));
                                                            // As in the assigned branch, the mark comes before
                                                            // loading, so this entry is not picked up again even
                                                            // if loading fails.
                                                            MyAV.channelLabels.set(pfnum, "Y");
                                                            // Unlike the assigned branch, a null pssini is
                                                            // allowed here and still sends non-BEACON entries to
                                                            // DeviceLoader.
                                                            if (pssini != null && pssini.startsWith("IR")) {
                                                                /** IR Device */
                                                                String irdeviceurl = MyAV.deviceControlUrls.get(pfnum);
                                                                IrCodeAssigner loadir = new IrCodeAssigner();
                                                                loadir.addIrDevice(activity, context, irdeviceurl, pmodel, pfname, true, ppas, pfnum, pssini);
                                                            } else if (!pmodel.equals("BEACON")) {
                                                                // Auto-assign the only unassigned occurrence of this model
                                                                DeviceLoader loadcip = new DeviceLoader();
                                                                loadcip.loadDevice(activity, context, pfip, pfname, pmodel, pssid, puuid, ppas, pssini, psrv, true, pfnum);
                                                            }


                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if ((lastScanTime + 15000) >= (new Date()).getTime()) {

                                    String checkMe = MyAV.deviceNames.get(pfnum);

                                    if (checkMe != null) {
                                        // Gathers every entry that shares both this deviceNames
                                        // value and this modelNames value. Among them it keeps the
                                        // last non-null profile, power setting and host, with "$"
                                        // removed from the host. listDupes is sized by the name
                                        // count, which bounds the matches because the model test
                                        // only narrows them.
                                        int dupes = Collections.frequency(MyAV.deviceNames, checkMe);
                                        int needUpdate = 0;
                                        if ( dupes > 1) {
                                            int matchIndex = MyAV.deviceNames.indexOf(checkMe);
                                            int lastMatchIndex = MyAV.deviceNames.lastIndexOf(checkMe);

                                            int i = 0;
                                            int[] listDupes = new int[dupes];

                                            String repProf = null;
                                            String repName = null;
                                            String repPow = null;


                                            while (matchIndex < (lastMatchIndex + 1)) {
                                                String dupe = MyAV.deviceNames.get(matchIndex);
                                                if (dupe != null && dupe.equals(checkMe)) {
                                                    String comparemodel = MyAV.modelNames.get(matchIndex);
                                                    if (comparemodel != null && MyAV.modelNames.get(pfnum) != null && MyAV.modelNames.get(matchIndex).equals(MyAV.modelNames.get(pfnum))) {
                                                        listDupes[i] = matchIndex;

                                                        String dupeprof = MyAV.profileNumbers.get(matchIndex);
                                                        String dupepow = MyAV.powerOnDevices.get(matchIndex);
                                                        String dupename = MyAV.deviceHosts.get(matchIndex);

                                                        if (dupeprof != null) {
                                                            repProf = dupeprof;
                                                        } else {
                                                            needUpdate = 1;
                                                        }

                                                        if (dupename != null) {
                                                            repName = dupename.replace("$", "");
                                                        } else {
                                                            needUpdate = 1;
                                                        }
                                                        if (dupepow != null) {
                                                            repPow = dupepow;
                                                        } else {
                                                            needUpdate = 1;
                                                        }


                                                        i++;
                                                    }
                                                }
                                                matchIndex++;
                                            }
                                            if (needUpdate == 1) {
                                                int cnt = 0;
                                                while (cnt < i) {
                                                    if(repProf != null)
                                                        MyAV.profileNumbers.set(listDupes[cnt],repProf);
                                                    if(repPow != null)
                                                        MyAV.powerOnDevices.set(listDupes[cnt],repPow);
                                                    if(repName != null)
                                                        MyAV.deviceHosts.set(listDupes[cnt],repName);
                                                    cnt++;
                                                }

                                            }

                                        }
                                    }
                                }
                            } else {
                                // Entries already marked in channelLabels count as found devices.
                                hasDevices = true;
                            }
                        }

                        // Holds the thread while pinStatus is 2 to 9, polling every 50 ms. This
                        // wait does not check the generation counter.
                        while (AppState.pinStatus > 1 && AppState.pinStatus < 10) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // The pass delay is MyAV.scanInterval in milliseconds; an interrupt
                            // only cuts the sleep short and the pass continues.
                            Thread.sleep(MyAV.scanInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A newer scan has taken over: no dialog and no profile switch from this one.
                        if (generation != scanGeneration.get())
                            break;



                        if (!hasDevices) {
                            boolean pwshowing = false;
                            // A visible popup window or a visible progress dialog counts as
                            // something already on screen.
                            if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing())
                                pwshowing = true;
                            if (MyAV.progressDialog != null && MyAV.progressDialog.isShowing())
                                pwshowing = true;


                            System.out.println("pwshowing=" + (pwshowing ? 1 : 0) + " startuptime=" + MyAV.startupTime + " alertshow=" + MyAV.authDialogState +" pwallow=" + MyAV.popupAllowed);


                            // The dialog is posted only when nothing is showing, at least 10000 ms
                            // have passed since a nonzero MyAV.startupTime, setupStep is 0 and
                            // authDialogState is not 1. Setting authDialogState to 1 before
                            // posting keeps later passes from posting again. Example: with
                            // startupTime T, the first possible post is after T + 10000 ms.
                            if (pwshowing == false && MyAV.startupTime != 0 && (MyAV.startupTime + 10000) < (new Date()).getTime()  && MyAV.setupStep == 0 && MyAV.authDialogState != 1 ) {
                                MyAV.authDialogState = 1;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        showNoDevicesDialog(activity, context);
                                    }
                                });
                            }

                        }

                        /** Switch to the profile of the strongest assigned beacon */
                        if (MyAV.beaconSwitching && (MyAV.beaconDiscoveryInterval < 10 && MyAV.beaconDiscoveryInterval > 7) && Collections.frequency(MyAV.deviceModels, "BEACON") > 1)
                        {
                            // Runs only with beacon switching on, beaconDiscoveryInterval strictly
                            // between 7 and 10, and more than one BEACON entry. Among BEACON
                            // entries that have a host, an xmlUrls reading and a profile, the
                            // highest integer reading wins, so the readings must parse as
                            // integers. closeval starts at -9999 and beacon at 999 as "none
                            // chosen". Example: readings "-70" and "-55" pick the entry with -55.
                            int icnt = MyAV.deviceModels.indexOf("BEACON");
                            int doneadds = MyAV.deviceModels.lastIndexOf("BEACON");
                            int closeval = -9999;
                            int beacon = 999;
                            int tocheck = 0;
                            while (icnt < (doneadds + 1)) {
                                String checkevent = MyAV.deviceModels.get(icnt);
                                if (checkevent != null && checkevent.equals("BEACON")) {
                                    String checkproxip = MyAV.deviceHosts.get(icnt);

                                    if (checkproxip != null) {
                                        String rssied = MyAV.xmlUrls.get(icnt);
                                        String ifNonZero = MyAV.profileNumbers.get(icnt);
                                        if (rssied != null && ifNonZero != null) {
                                            tocheck++;

                                            int onerssi = Integer.parseInt(rssied);
                                            if (onerssi > closeval) {
                                                closeval = onerssi;
                                                beacon = icnt;
                                            }
                                        }
                                    }
                                }

                                icnt++;
                            }
                            // tocheck above 0 means at least one candidate had both a reading and
                            // a profile.
                            if (beacon != 999 && tocheck > 0) {
                                // assume it is the closest and set to switch
                                String profiler8 = MyAV.profileNumbers.get(beacon);
                                if (!profiler8.startsWith(MyAV.currentProfile + "")) {
                                    // The profile number is what remains after removing the model
                                    // name from the profile string, so "3BEACON" gives 3. A beacon
                                    // already tied to the current profile causes no switch.
                                    int ff = Integer.parseInt(profiler8.replace(MyAV.deviceModels.get(beacon), ""));
                                    ProfileSwitcher pp = new ProfileSwitcher();
                                    pp.switchProfile(activity, context, ff);
                                    // ff must be a valid index into MyAV.profileList.
                                    MyAV.showToast(context, "Automatically switching to " + MyAV.profileList.get(ff) + "(" + ff + ")", true);
                                }
                            }
                        }
                        // Ends the inner loop, so the outer loop re-checks pinStatus, scanEnabled,
                        // the generation and the activity before the next pass.
                        addToList = false;
                    }
                }

                System.out.println("ADDD==add Devices ending");

                // Reached once any outer condition fails, including after the generation break
                // above.
                MyAV.scanRunning = false; //we are finishing

            }

        };


        thread.start();

    }

    /**
     * Creates and changes views, so it must run on the UI thread, which the scanner ensures by
     * posting it. It builds the dialog content, replaces everything inside the activity's
     * R.id.main view with it, and stores a new PopupWindow in MyAV.popupWindow that is shown only
     * when popupAllowed.
     */
    public void showNoDevicesDialog(final Activity activity, final Context context) {

        // On screens with screenScale below 1.5, text is sized from 80% of the screen height. For
        // example, 1000 px gives 800, a 30 px title (0.038 × 800, rounded down) and a 25 px body.
        int displayHeight = MyAV.screenHeight;

        if (MyAV.screenScale < 1.5)
            displayHeight = (int) (0.8 * MyAV.screenHeight);

        MyAV.dialogState = 0;


        double height = (double) displayHeight;

        ScrollView Vscrl = new ScrollView(context);

        LinearLayout newLayout = new LinearLayout(context);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        newLayout.setId(50003);
        newLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


        LinearLayout rowStaticWrapper = new LinearLayout(context);
        rowStaticWrapper.setOrientation(LinearLayout.VERTICAL);

        TextView rowStaticAll = new TextView(context);
        rowStaticAll.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
        rowStaticAll.setTextColor((Color.BLACK));

        // Every visible text in this dialog is fetched from DialogsLoader by a lookup key.
        rowStaticAll.setText(new DialogsLoader().lookupText("dialog_no_devices_found_title"));
        rowStaticAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.038 * height));
        rowStaticAll.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rowStaticWrapper.addView(rowStaticAll);

        rowStaticWrapper.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        newLayout.addView(rowStaticWrapper);


        LinearLayout rowStaticWrapper2 = new LinearLayout(context);
        rowStaticWrapper2.setOrientation(LinearLayout.VERTICAL);

        TextView rowStatic2 = new TextView(context);

        rowStatic2.setTextColor((Color.BLACK));

        String dialogText = "";
        // The body text is chosen by whether appVariant contains "virgin", and its <deviceip>
        // placeholder is replaced by MyAV.localIp. irMode 2 appends an IR paragraph, and the
        // suffix text always comes last.
        if (MyAV.appVariant.contains("virgin")) {
            dialogText += new DialogsLoader().lookupText("dialog_no_devices_found_virgin");
            // MyAV.localIp must not be null, since String.replace throws on a null replacement.
            dialogText = dialogText.replace("<deviceip>", MyAV.localIp);
        } else
        {
            dialogText += new DialogsLoader().lookupText("dialog_no_devices_found");
            dialogText = dialogText.replace("<deviceip>", MyAV.localIp);
        }

        if (MyAV.irMode == 2) {
            dialogText += new DialogsLoader().lookupText("dialog_no_devices_found_ir");
        }


        dialogText += new DialogsLoader().lookupText("dialog_no_devices_found_suffix");

        rowStatic2.setClickable(true);
        // LinkMovementMethod makes links in the body tappable once Html.fromHtml has turned the
        // looked-up markup into styled text.
        rowStatic2.setMovementMethod(LinkMovementMethod.getInstance());

        rowStatic2.setText(Html.fromHtml(dialogText));
        // Body text is 3.2% of the used height, or 2.2% when screenScale is below 1.
        if (MyAV.screenScale >= 1) {
            rowStatic2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.032 * height));
        } else {
            rowStatic2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.022 * height));
        }

        rowStatic2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rowStaticWrapper2.addView(rowStatic2);


        rowStaticWrapper2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        newLayout.addView(rowStaticWrapper2);

        // The all-power-on button appears when either power-on flag is set.
        if (MyAV.powerOnEnabled || MyAV.powerOnSupported) {
            ButtonLayoutBuilder butonBuilder = new ButtonLayoutBuilder();
            butonBuilder.buildButton(activity, context, 0, 0, newLayout, "all_power_on", null, "ALLPOWERON", 0.1, 1.483 * (0.1 * MyAV.screenHeight), 0.9, 0, 0, 0);
        }

        TableLayout linearLayout3 = new TableLayout(context);

        TableRow row = new TableRow(context);

        // Each button is 21% of screen width by 9% of screen height, or 49% by 12% when
        // screenScale is below 1. For example, a 1080 × 1920 screen gives 226 × 172 px.
        int buttonwidth = (int) (MyAV.screenWidth * 0.21);
        int buttonheight = (int) (MyAV.screenHeight * 0.09);
        if (MyAV.screenScale < 1) {
            buttonwidth = (int) (MyAV.screenWidth * 0.49);
            buttonheight = (int) (MyAV.screenHeight * 0.12);
        }


        RelativeLayout manualIP = new RelativeLayout(context);

        manualIP.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));

        // The drawn rounded label covers 95% of the button in each direction, leaving a small
        // margin inside the table cell.
        manualIP.addView(new LabeledRoundRectView(context, (int) (0.05 * buttonheight), 255, Color.WHITE, Color.BLACK, 35, (int) (0.95 * buttonwidth), (int) (0.95 * buttonheight), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_manual_ip_add"), Color.WHITE, MyAV.customTypeface));

        RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout_description.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        manualIP.setOnTouchListener(new TouchFeedbackHolder().touchListener);
        // Every button here gets the same listener types and content description "0"; the tag is
        // the only value that differs between them.
        manualIP.setTag("MANIP");
        manualIP.setContentDescription("0");
        manualIP.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));
        manualIP.setOnClickListener(new ButtonActionHandler().clickListener);

        row.addView(manualIP);


        // A small spacer added to the outer column rather than the table row, so it sits above the
        // button table.
        LinearLayout ckNoIPHack = new LinearLayout(context);


        ckNoIPHack.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.005), (int) (MyAV.screenHeight * 0.015)));


        newLayout.addView(ckNoIPHack);

        RelativeLayout manualSearch = new RelativeLayout(context);

        manualSearch.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));


        manualSearch.addView(new LabeledRoundRectView(context, (int) (0.05 * buttonheight), 255, Color.WHITE, Color.BLACK, 35, (int) (0.95 * buttonwidth), (int) (0.95 * buttonheight), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_manual_search"), Color.WHITE, MyAV.customTypeface));

        RelativeLayout.LayoutParams layout_description2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout_description2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        manualSearch.setOnTouchListener(new TouchFeedbackHolder().touchListener);
        manualSearch.setTag("MANSEARCH");
        manualSearch.setContentDescription("0");
        manualSearch.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));
        manualSearch.setOnClickListener(new ButtonActionHandler().clickListener);

        row.addView(manualSearch);

        // The first row holds the manual IP and manual search buttons; the second row holds the
        // Broadlink search button and, with irMode 2, the IR button.
        linearLayout3.addView(row);

        RelativeLayout manualBLSearch = new RelativeLayout(context);

        manualBLSearch.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));


        manualBLSearch.addView(new LabeledRoundRectView(context, (int) (0.05 * buttonheight), 255, Color.WHITE, Color.BLACK, 35, (int) (0.95 * buttonwidth), (int) (0.95 * buttonheight), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_broadlink_search"), Color.WHITE, MyAV.customTypeface));

        RelativeLayout.LayoutParams layout_description3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout_description3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        manualBLSearch.setOnTouchListener(new TouchFeedbackHolder().touchListener);
        manualBLSearch.setTag("BLSEARCH");
        manualBLSearch.setContentDescription("0");
        manualBLSearch.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));
        manualBLSearch.setOnClickListener(new ButtonActionHandler().clickListener);

        TableRow row2 = new TableRow(context);
        row2.addView(manualBLSearch);


        // The IR button and another spacer are added only when irMode is 2, the same condition
        // that adds the IR paragraph to the body.
        if (MyAV.irMode == 2) {
            LinearLayout ckNoIPHack2 = new LinearLayout(context);


            ckNoIPHack2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.008), (int) (MyAV.screenHeight * 0.008)));

            newLayout.addView(ckNoIPHack2);
            RelativeLayout manualIR = new RelativeLayout(context);

            manualIR.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));


            manualIR.addView(new LabeledRoundRectView(context, (int) (0.05 * buttonheight), 255, Color.WHITE, Color.BLACK, 35, (int) (0.95 * buttonwidth), (int) (0.95 * buttonheight), (int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText("button_ir_add"), Color.WHITE, MyAV.customTypeface));

            RelativeLayout.LayoutParams layout_description4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            layout_description4.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            manualIR.setOnTouchListener(new TouchFeedbackHolder().touchListener);
            manualIR.setTag("MANIR");
            manualIR.setContentDescription("0");
            manualIR.setLayoutParams(new TableRow.LayoutParams(buttonwidth, buttonheight));
            manualIR.setOnClickListener(new ButtonActionHandler().clickListener);
            row2.addView(manualIR);
        }



        linearLayout3.addView(row2);


        newLayout.addView(linearLayout3);

        ButtonLayoutBuilder butonBuilder = new ButtonLayoutBuilder();
        butonBuilder.buildButton(activity, context, 0, 9999, newLayout, "setup", null, "SETTINGS-ADV", 0.1, 0.1 * MyAV.screenHeight, 0.5, 0, 0, 0);

        Vscrl.addView(newLayout);

        // The new window replaces the reference in MyAV.popupWindow, the field the scanner checks
        // and dismisses through.
        MyAV.popupWindow = new PopupWindow(context);

        MyAV.popupWindow.setOutsideTouchable(true);
        MyAV.popupWindow.setTouchable(true);

        MyAV.popupWindow.setHeight(((int) (0.95 * MyAV.screenWidth)));
        MyAV.popupWindow.setWidth((int) (1.0 * MyAV.screenWidth));
        MyAV.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The last setHeight call wins, so the window is the full screen height.
        MyAV.popupWindow.setHeight(MyAV.screenHeight);

        RelativeLayout absLayout = new RelativeLayout(context);
        absLayout.setLayoutParams(new TableRow.LayoutParams((int) (1.0 * MyAV.screenWidth), (int) (0.95 * MyAV.screenHeight)));

        int inscol = 0xFFF5F0DD;
        absLayout.addView(new RoundRectView(context, 0, 255, inscol, (int) (0.045 * MyAV.screenHeight), (int) (0.045 * MyAV.screenHeight), (int) (1.0 * MyAV.screenWidth), (int) (0.95 * MyAV.screenHeight), 0));
        RelativeLayout.LayoutParams layout_description0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout_description0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The scroll view fills the panel, so long texts scroll inside it.
        absLayout.addView(Vscrl, layout_description0);


        // Without an R.id.main view nothing is attached or shown, though the new popup window is
        // still stored.
        RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);
        if (main != null) {
            // The existing content of main is cleared so the dialog replaces what was on screen.
            main.removeAllViewsInLayout();
            main.removeAllViews();


            LinearLayout outerDlg = new LinearLayout(context);
            outerDlg.setGravity(Gravity.CENTER_HORIZONTAL);
            absLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            outerDlg.addView(absLayout);
            main.addView(outerDlg);
            newLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


            MyAV.popupWindow.setOnDismissListener(new PopupDismissListener());
            // The window is shown only while popupAllowed, centred and anchored on main.
            if (MyAV.popupAllowed && activity.findViewById(R.id.main) != null) {
                MyAV.popupWindow.showAtLocation((android.view.View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
            }

        }
    }
}
