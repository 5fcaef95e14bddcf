package com.duanqu.qupai.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.duanqu.qupai.receiver.Alarmreceiver;

import java.util.Calendar;

/**
 * Started when the user closes the refresh banner of the older timeline: sets an alarm for the
 * next midnight, when Alarmreceiver lets the banner come back, and stops.
 */
public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_YEAR, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);

		Intent broadcast = new Intent(this, Alarmreceiver.class);
		broadcast.setAction(Alarmreceiver.DIVIDE_RESULT);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, broadcast,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, midnight.getTimeInMillis(), pi);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
