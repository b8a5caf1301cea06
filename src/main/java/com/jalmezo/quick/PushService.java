/*
 * Posts a reminder notification during hours 12–13 and 18–19, skipping it when a stored record
 * shows one was already posted in that window on the same day. The static helpers either start the
 * service or cancel everything. Each start schedules a once-a-minute TimerTask on a shared static
 * Timer. Each tick reads the last push from a file in the app's files directory, compares it with
 * the current time, and on a miss posts the notification and rewrites the file. readPushRecord
 * must run before writePushRecord because it creates the list that the writer edits.
 */
package com.jalmezo.quick;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	public static final String TAG = PushService.class.getName();

	@Override
	public void onCreate() {

	}

	/**
	 * Shared by all service instances and the static helpers; null means no check is scheduled.
	 */
	static Timer timer = null;

	/**
	 * Takes its context from MainActivity.mSelf. Besides removing shown notifications, it stops
	 * every scheduled check.
	 */
	public static void cleanAllNotification() {
		NotificationManager nm = (NotificationManager) (MainActivity.mSelf
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
		nm.cancelAll();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Posts nothing itself: it starts this service, and onStartCommand then schedules the periodic
	 * check.
	 */
	public static void addNotification(int delayTime, String tickerText,
			String contentTitle, String contentText) {
		Intent intent = new Intent(MainActivity.mSelf, PushService.class);
		intent.putExtra("delayTime", delayTime);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("contentText", contentText);
		MainActivity.mSelf.startService(intent);
	}

	public PushService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Lines of the record file as JSON strings, rebuilt by readPushRecord and then edited by
	 * writePushRecord.
	 */
	private List<String> lastPushTime = null;

	public int onStartCommand(Intent intent, int flags, int startId) {
		int delay = 0;
		// A zero delay with a 60000 ms period runs the first check at once and then once a minute.
		long period = 1000 * 60;

		// The timer is static and shared; every start command adds another repeating task to it
		// until cleanAllNotification or onDestroy cancels it.
		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean isRecordEmpty = false;
				Time t = new Time();
				t.setToNow();
				int hour = t.hour;
				// Time.hour is 0–23, so 12/13 cover 12:00–13:59 and 18/19 cover 18:00–19:59; other
				// hours do nothing.
				switch (hour) {
				case 12:
				case 13:
					isRecordEmpty = readPushRecord();
					if (isRecordEmpty) {
						doShowNotification("中午12:00 - 14:00可领取体力");
						writePushRecord(t.monthDay, t.hour, t.minute);
					} else {
						try {
							JSONObject jsonObj = new JSONObject(
									lastPushTime.get(0));
							String lastPushDay = jsonObj.getString("day");
							String lastPushHour = jsonObj.getString("hour");
							// Example: the record holds day 5, hour 12. At 13:40 on day 5 this
							// matches and nothing is shown. At 12:01 on day 6 the day differs, so
							// the reminder is posted. getString turns the stored numbers into text
							// such as "12".
							if (lastPushDay.equals(String.valueOf(t.monthDay))
									&& (lastPushHour.equals("12") || lastPushHour
											.equals("13"))) {

							} else {
								doShowNotification("中午12:00 - 14:00可领取体力");
								writePushRecord(t.monthDay, t.hour, t.minute);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							doShowNotification("中午12:00 - 14:00可领取体力");
							writePushRecord(t.monthDay, t.hour, t.minute);
						}
					}
					break;
				case 18:
				case 19:
					isRecordEmpty = readPushRecord();
					if (isRecordEmpty) {
						doShowNotification("晚上18:00 - 20:00可领取体力");
						writePushRecord(t.monthDay, t.hour, t.minute);
					} else {
						try {
							JSONObject jsonObj = new JSONObject(
									lastPushTime.get(0));
							String lastPushDay = jsonObj.getString("day");
							String lastPushHour = jsonObj.getString("hour");
							if (lastPushDay.equals(String.valueOf(t.monthDay))
									&& (lastPushHour.equals("18") || lastPushHour
											.equals("19"))) {

							} else {
								doShowNotification("晚上18:00 - 20:00可领取体力");
								writePushRecord(t.monthDay, t.hour, t.minute);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							doShowNotification("晚上18:00 - 20:00可领取体力");
							writePushRecord(t.monthDay, t.hour, t.minute);
						}
					}
					break;
				default:
					break;
				}
			}
		}, delay, period);

		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	private void doShowNotification(String _contentDes) {
		NotificationManager nm = (NotificationManager) (this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
		Notification.Builder builder = new Notification.Builder(this);
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setTicker(getResources().getString(R.string.app_name));

		String _pushTitle = getResources().getString(R.string.push_title);
		String _pushContent = getResources().getString(R.string.push_content);

		builder.setContentText(_pushContent);
		builder.setContentTitle(_pushTitle);

		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);

		Notification notification = builder.build();
		// Using the current time as the id lets each reminder sit beside earlier ones instead of
		// replacing them.
		nm.notify((int) System.currentTimeMillis(), notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns true only when the record file doesn't exist. Otherwise it returns false and
	 * lastPushTime holds the file's lines.
	 */
	private boolean readPushRecord() {
		this.lastPushTime = new ArrayList<String>();
		try {
			String filePath = getFilesDir().getPath()
					+ "/quickPushRecord.txt";
			File fl = new File(filePath);
			if (!fl.exists()) {
				return true;
			}
			FileReader fr = new FileReader(fl);
			String str = "";
			int ch = 0;
			while (true) {
				ch = fr.read();
				if (ch == -1) {
					// Each record ends with "\r\n"; split drops the trailing empty piece, so a
					// one-record file gives one element.
					String[] records = str.split("\r\n");
					for (int i = 0; i < records.length; i++) {
						this.lastPushTime.add(records[i]);
					}
					fr.close();
					break;
				} else {
					str += (char) ch;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void writePushRecord(int pushDay, int pushHour, int pushMinute) {
		JSONObject jsonExData = new JSONObject();
		try {
			jsonExData.put("day", pushDay);
			jsonExData.put("hour", pushHour);
			jsonExData.put("minute", pushMinute);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String jsonStr = jsonExData.toString();
		// A single stored record is replaced, so the file normally holds only the newest push. A
		// list of any other size keeps its entries and has the new record appended.
		if (this.lastPushTime.size() == 1) {
			this.lastPushTime.remove(this.lastPushTime.get(0));
		}
		this.lastPushTime.add(jsonStr);
		try {
			String filePath = getFilesDir().getPath()
					+ "/quickPushRecord.txt";
			File fl = new File(filePath);
			// Recreating the file lets the append-mode writer start empty, so the file ends up
			// holding only the current list.
			if (fl.exists()) {
				fl.delete();
			}
			fl.createNewFile();
			fl.setWritable(true);
			FileWriter fw = new FileWriter(fl, true);
			for (int i = 0; i < this.lastPushTime.size(); i++) {
				fw.write(this.lastPushTime.get(i));
				fw.write("\r\n");
			}
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
