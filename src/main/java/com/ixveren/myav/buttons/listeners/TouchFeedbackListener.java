/*
 * Routes each touch on a list row either to a remote command or to media playback and folder
 * browsing. onTouch first stores the row's tag and content description in MyAV statics and
 * resolves command rows against MyAV.commandTable. ACTION_DOWN then starts pressTask, which polls
 * the press time and sets MyAV.longPressFired once it opens a menu. ACTION_UP acts only while that
 * flag is still false, so a row is either tapped or opens a menu, never both. The handler field is
 * the only link between onTouch and pressTask, and it is nulled whenever polling stops.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.browse.DlnaBrowser;
import com.ixveren.myav.browse.FolderPopulator;
import com.ixveren.myav.browse.MenuPopup;
import com.ixveren.myav.browse.PlaybackMonitor;
import com.ixveren.myav.browse.PlaylistPopulator;
import com.ixveren.myav.browse.TrackDetailPopup;
import com.ixveren.myav.browse.UpnpPlayer;
import com.ixveren.myav.upnp.parse.ListFinder;
import com.ixveren.myav.remote2.CommandDispatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Touch handler for two kinds of rows. Command rows have a tag starting with "[". Media browser
 * rows have a tag of the form "<name>&lt&pt<features>". A quick tap sends the command or plays or
 * opens the row, and holding past 750 ms opens a menu instead. State is shared through MyAV
 * statics.
 */
public class TouchFeedbackListener implements View.OnTouchListener{

    private Handler handler;
    Context context;
    Activity activity;
    int pageIndex;
    
    @Override

    public boolean onTouch(View v, MotionEvent event) {

        activity=null;
        context=v.getContext();
        // Unwraps the view's context until an Activity appears. If none is found, activity stays
        // null and context ends at the innermost base context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity=(Activity)context;
                break;
            }
            context=((ContextWrapper)context).getBaseContext();
        }
        
        MyAV.currentTag=(String) v.getTag();
        String pageTextx=(String) v.getContentDescription();
        String pageTextB=null;
        int commandIndex=0;
        // The content description is "<page text>%-%<start row>" or just the page text; in the
        // second case the scan starts at row 0.
        if (pageTextx.contains("%-%")) {
            String pageT[]=pageTextx.split("%-%");
            MyAV.pageText = pageT[0];
            pageIndex=Integer.parseInt(pageT[1]);
        } else {
            MyAV.pageText = pageTextx;
            pageIndex=0;
        }

        MyAV.itemName=null;

        if (MyAV.currentTag.startsWith("[")){
            if (MyAV.pageText!=null){
                // For command rows the page text is the index into both MyAV.commandTable and
                // MyAV.deviceTable, so it must be numeric.
                MyAV.tableIndex=Integer.parseInt(MyAV.pageText);
            }
            MyAV.itemName=MyAV.currentTag.replace("[", "").replace("]", "");

            // Scans table slot 2 from pageIndex (the tapped row) until a null or row 400. The first
            // row whose slot 2 equals the tag's name gives the command (slot 0), the last
            // alternative sent (slot 9) and the type (slot 8).
            for (; pageIndex< 400; pageIndex++){
                if (  MyAV.commandTable[MyAV.tableIndex][2][pageIndex] !=null   ) {

                    // The scan does not stop on a match, so when several rows share the name, the
                    // values come from the last of them.
                    if (MyAV.commandTable[MyAV.tableIndex][2][pageIndex].equals(MyAV.itemName )){
                        MyAV.itemName =MyAV.commandTable[MyAV.tableIndex][0][pageIndex];
                        pageTextB=MyAV.commandTable[MyAV.tableIndex][9][pageIndex];
                        MyAV.itemType =MyAV.commandTable[MyAV.tableIndex][8][pageIndex];
                        // commandIndex names the row whose slot 9 stores the last alternative
                        // sent; it is also passed to the dispatcher.
                        commandIndex=pageIndex;
                    }

                } else break;
            }
        }

        switch (event.getAction()) {
                // pressed
            case MotionEvent.ACTION_DOWN:
                // Any poll left from an earlier press is dropped before a fresh one starts with
                // the press time reset.
                if(handler!= null) {
                    handler.removeCallbacks(pressTask);
                    handler=null;
                }
                MyAV.longPressFired=false;
                MyAV.lastKeyPressTime = new Date().getTime();
                if(handler!= null) {return true;}
                v.setAlpha(0.5f);
                handler = new Handler();
                // Posting at once gives pressTask its first reading immediately; after that it
                // reposts every 250 ms.
                handler.post(pressTask);
                break;
                
            case MotionEvent.ACTION_MOVE:
                break;
                
            // A cancelled press restores the row and stops polling without sending anything.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                if(handler== null) {return true;}
                handler.removeCallbacks(pressTask);
                handler=null;
                break;
                
            case MotionEvent.ACTION_UP:
                v.setAlpha(1f);
                // Acts only on a tap that ended before pressTask opened a menu; a long press is
                // finished by the menu alone.
                if(MyAV.longPressFired==false) {
                    if (MyAV.currentTag.startsWith("[")) {
                        // cycle to the next of the item's alternative commands
                        String dispTrunc[] = MyAV.itemName.split("%@");

                        // Alternatives are joined by %@, and slot 9 remembers the last one sent.
                        // With A%@B%@C, a stored B sends C, a stored C wraps to A, and an empty
                        // slot starts at A. If slot 9 matches none of them, the whole joined
                        // string is sent.
                        if (pageTextB == null || pageTextB.length() == 0) {
                            MyAV.itemName = dispTrunc[0];
                            MyAV.commandTable[MyAV.tableIndex][9][commandIndex] = MyAV.itemName;
                        } else {
                            int truncL = dispTrunc.length;
                            for (int i = 0; i < truncL; i++) {
                                if (dispTrunc[i].equals(pageTextB)) {
                                    if (i == truncL - 1) {
                                        MyAV.itemName = dispTrunc[0];
                                        MyAV.commandTable[MyAV.tableIndex][9][commandIndex] = MyAV.itemName;
                                    } else {
                                        MyAV.itemName = dispTrunc[i + 1];
                                        MyAV.commandTable[MyAV.tableIndex][9][commandIndex] = MyAV.itemName;
                                    }
                                }
                            }
                        }

                        if (MyAV.itemName.contains("${")) {
                            // A ${param}$ marker is cut out of the command. Its inner text goes to
                            // MyAV.macroParam and the current time to MyAV.macroTime, leaving the
                            // bare command to send.
                            MyAV.macroParam = MyAV.findMatch("((?<=\\$\\{).*(?=\\}\\$))", MyAV.itemName);
                            MyAV.itemName = MyAV.itemName.replace("${" + MyAV.macroParam + "}$", "");
                            MyAV.macroTime = new Date().getTime();
                        }
                        if (MyAV.itemName != null && MyAV.itemName.length() > 0) {
                            // The command is wrapped by the device table row's columns 5 and 6 and
                            // sent with its command row index.
                            CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[MyAV.tableIndex][5] + MyAV.itemName + MyAV.deviceTable[MyAV.tableIndex][6], MyAV.tableIndex, MyAV.itemName, commandIndex, v, null);
                        }
                    } else {
                        //upnpstuff
                        int upnppageindex=MyAV.dlnaFolder;
                        String dlnaTruncS[] = MyAV.currentTag.split("&lt&pt");
                        String rowName = dlnaTruncS[0];
                        String rowFeatures= dlnaTruncS[1];
                        // Rows whose features mention audio or video are played; any other row is
                        // opened as a folder.
                        if (rowFeatures != null && (rowFeatures.contains("audio") || rowFeatures.contains("video"))) {
                            //find the item list of the current page
                            MyAV.dlnaMode=true;
                            String pageDLNA="["+ MyAV.pageText+"]";
                            int pa=0;
                            boolean found=false;
                            for (ArrayList<List<String>> dlnaItem : MyAV.browseCache){
                                // List.toString of a one-element sublist reads "[x]", so this
                                // matches the cached page whose first row starts with the page
                                // text.
                                if (dlnaItem.get(0).subList(0,1) !=null&&dlnaItem.get(0).subList(0,1).toString().equals(pageDLNA)){
                                    MyAV.mediaList=new ArrayList<>(MyAV.browseCache.get(pa));
                                    // The copy drops that header row, leaving only entries.
                                    MyAV.mediaList.remove(0);
                                    found=true;
                                    break;
                                }
                                pa++;
                            }
                            if (found && MyAV.mediaList!=null){
                                //remove any folders
                                for (int u=MyAV.mediaList.size()-1;u>=0;u--) if (MyAV.mediaList.get(u).toString().contains("container")) MyAV.mediaList.remove(u);

                                // d becomes the position of the tapped row among the remaining
                                // entries, counted after folders were removed. A name that is not
                                // found gives d equal to the list size.
                                int d=0;
                                for (List<String> mu : MyAV.mediaList){
                                    String su=mu.get(0);
                                    if (su != null && su.equals(rowName)){
                                        break;
                                    }
                                    d++;

                                }
                                //wait for browsing to finish
                                while(MyAV.busy2==true) {
                                    // dlnaMode stays set while MyAV.busy2 is true, checked every
                                    // 200 ms; it is cleared just before playing.
                                    MyAV.dlnaMode=true;
                                    try {
                                        Thread.sleep((long)200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                MyAV.dlnaMode=false;
                                new UpnpPlayer().playItem(activity,context,d);
                                
                                // A one-shot timer starts the playback monitor 5 s after play
                                // begins. Cancelling inside the task ends the timer's thread.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        new PlaybackMonitor().startMonitor(activity,context);
                                        timer.cancel();
                                    }
                                }, 5000);
                                // The playlist is filled right away, without waiting for the
                                // timer.
                                new PlaylistPopulator().fillPlaylist(activity,context,true);
                            }
                        } else if (rowFeatures!=null){
                            // Opening a folder pushes one level: the depth counter grows and
                            // folderPaths records the name at the new depth.
                            MyAV.dlnaFolder++;
                            MyAV.folderPaths[MyAV.dlnaFolder]=rowName;
                             try {
                                 Thread.sleep((long)150);
                             } catch (InterruptedException e) {
                                 e.printStackTrace();
                             }
                            //remember the scroll position of the folder being opened
                            int adjustPos = (int)(MyAV.screenHeight*.35);
                            // The saved position is the row's top minus 35% of the screen height,
                            // floored at 0 and stored under the parent depth. On a 2000 px screen,
                            // a row at 1500 saves 800 and a row at 400 saves 0.
                            int foldPos = v.getTop()-adjustPos;

                            if(foldPos<0) foldPos=0;
                            MyAV.scrollPositions[(MyAV.dlnaFolder-1)]=foldPos;
                            // A cached listing for "[name]" is drawn directly. Otherwise the main
                            // grid (id 50100) is cleared and a fresh browse is started.
                            ArrayList<List<String>> subFolder = new ListFinder().findRow("[" + rowName + "]");

                            if (subFolder != null) {
                                //sub folder contents found

                                new FolderPopulator().populate(activity,context,999,subFolder);
                                MyAV.currentFolder=rowName;
                            } else {


                                MyAV.currentFolder = rowName;
                                GridLayout mainGrid=(GridLayout) activity.findViewById(50100);
                                mainGrid.removeAllViews();
                                new DlnaBrowser().browse(activity, context, rowName, 0, 10, MyAV.dlnaFolder, 0);
                            }
                        }
                    }
                }
                // Every release stops any poll still pending.
                if(handler== null) {return true;}
                handler.removeCallbacks(pressTask);
                handler=null;
        }
        return false;


    }
    // after a long press, opens the menu of the pressed item
    Runnable pressTask = new Runnable(){
        @Override
        public void run() {
            // The press counts as long once more than 750 ms have passed since ACTION_DOWN. With
            // polls near 0, 250, 500 and 750 ms, the menu usually opens on the poll near 1000 ms.
            if ((new Date().getTime() - MyAV.lastKeyPressTime) > 750 ) {
                if(MyAV.currentTag.startsWith("[")) {
                    // Any open popup is closed first so that only one menu shows.
                    if(MyAV.popupWindow != null && MyAV.popupWindow.isShowing()){
                        MyAV.popupWindow.dismiss(); System.out.println("DIMISS==4978");
                    }
                    // Command rows open the menu for the command name, table and type resolved by
                    // the latest onTouch.
                    new MenuPopup().showMenu(activity, context, MyAV.itemName, MyAV.tableIndex, MyAV.itemType);
                } else {
                    if(MyAV.popupWindow != null && MyAV.popupWindow.isShowing()){
                        MyAV.popupWindow.dismiss(); System.out.println("DIMISS==4983");
                    }
                    // Media rows open the track menu for the row's full tag and page text.
                    new TrackDetailPopup().showTrackMenu(activity,context,MyAV.currentTag,MyAV.pageText);
                }

                // Stopping here and setting longPressFired makes the following ACTION_UP skip the
                // tap action.
                handler.removeCallbacks(pressTask);
                handler=null;
                MyAV.longPressFired=true;

            } else {
                // Not long enough yet, so it checks again in 250 ms.
                handler.postDelayed(this, 250);
            }
        }
    };
    
}
