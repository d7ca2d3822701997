/*
 * Builds the home-screen widget's buttons. On each update, every placed instance of this provider
 * gets one layout whose buttons send broadcasts to NoteListener carrying a do_action extra that
 * names the command, plus a logo that opens the MyAV activity. The broadcast intents share target
 * and action and differ only in extras, so each gets its own request code.
 */
package com.ixveren.myav;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixveren.myav_harman_trial.R;

import java.util.Random;

public class WidgetListener extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

		System.out.println("Widget===");
		ComponentName thisWidget = new ComponentName(context, WidgetListener.class);
		// Iterates all ids registered for this provider rather than only the ids passed in, though
		// each broadcast carries the passed ids.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {

			Random generator = new Random();
			int i = generator.nextInt(100);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			Intent intent1 = new Intent(context, NoteListener.class);
			intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// do_action carries the command string the receiver gets: VOLUP here, and below
			// VOLDOWN, ALLPOWERON, ALLPOWEROFF, CHANNELUP, CHANNELDOWN and MUTE.
			intent1.putExtra("do_action", "VOLUP");
			// Intents that differ only in extras count as equal for PendingIntent matching, so
			// with a shared request code FLAG_UPDATE_CURRENT would overwrite the earlier extras
			// and every button would send the last command; request codes 0 to 7 keep them apart.
			PendingIntent pending1 = PendingIntent.getBroadcast(context, 0, intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.volUp, pending1);
			Intent intent2 = new Intent(context, NoteListener.class);
			intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent2.putExtra("do_action", "VOLDOWN");
			PendingIntent pending2 = PendingIntent.getBroadcast(context, 1, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.volDown, pending2);
			// updateAppWidget is called several times as buttons are added; each call pushes the
			// bindings set so far, and the last call, after the mute button, pushes all eight.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			
			Intent intent3 = new Intent(context, NoteListener.class);
			intent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent3.putExtra("do_action", "ALLPOWERON");
			PendingIntent pending3 = PendingIntent.getBroadcast(context, 2, intent3,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.powerOn, pending3);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			
			Intent intent4 = new Intent(context, NoteListener.class);
			intent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent4.putExtra("do_action", "ALLPOWEROFF");
			PendingIntent pending4 = PendingIntent.getBroadcast(context, 3, intent4,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.powerOff, pending4);
		
			Intent intent5 = new Intent(context, NoteListener.class);
			intent5.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent5.putExtra("do_action", "CHANNELUP");
			PendingIntent pending5 = PendingIntent.getBroadcast(context, 4, intent5,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.chanup, pending5);
			
			Intent intent6 = new Intent(context, NoteListener.class);
			intent6.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent6.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent6.putExtra("do_action", "CHANNELDOWN");
			PendingIntent pending6 = PendingIntent.getBroadcast(context, 5, intent6,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.chandown, pending6);
			
			// The logo launches the MyAV activity directly through getActivity with request code 6
			// instead of going through NoteListener.
			Intent intent7 = new Intent(context, MyAV.class);
			intent7.setAction("android.intent.action.MyAV");
			intent7.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pending7 = PendingIntent.getActivity(context, 6, intent7,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.MyAVlogo, pending7);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			
			Intent intent8 = new Intent(context, NoteListener.class);
			intent8.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent8.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent8.putExtra("do_action", "MUTE");
			PendingIntent pending8 = PendingIntent.getBroadcast(context, 7, intent8,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.mute, pending8);

			
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
