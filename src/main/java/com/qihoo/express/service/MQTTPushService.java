/*
 * Keeps one MQTT push connection open in a background service. Intents with START, STOP,
 * KEEP_ALIVE and RECONNECT actions arrive in onStartCommand and are handed to short-lived threads.
 * A connect first fetches the server address through the API client. The config callback then
 * either builds the connection and marks the service started, or schedules a reconnect with
 * growing back-off. Keep-alives and reconnects are driven by alarms that fire the same service
 * intents again. The started flag is mirrored in shared preferences so a sticky restart with a
 * null intent can resume, and the connecting and disconnecting flags keep a connect and a
 * disconnect from overlapping.
 */
package com.qihoo.express.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.activity.MessageListActivity;
import com.qihoo.express.api.ApiClient;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.util.LogUtil;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.json.JSONObject;

public class MQTTPushService extends Service {

	public static final String TAG = "360PushService";

	/**
	 * Lets other components ask the service to open its connection; while a connection is active,
	 * startConnection ignores repeated requests.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, MQTTPushService.class);
		intent.setAction(MQTTPushService.ACTION_START);
		context.startService(intent);
	}

	// keep the MQTT connection alive every 5 minutes
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 5;

	// Retry intervals, when the connection is lost.
	private static final long MIN_RETRY_INTERVAL = 1000 * 10; // ten seconds
	private static final long MAX_RETRY_INTERVAL = 1000 * 60 * 10; // maximum 10 mins

	public static final String ACTION_START = "START";
	public static final String ACTION_STOP = "STOP";
	public static final String ACTION_KEEP_ALIVE = "KEEP_ALIVE";
	public static final String ACTION_RECONNECT = "RECONNECT";
	/**
	 * Preference key whose value outlives the process; wasStarted reads it to decide whether a
	 * sticky restart should reconnect.
	 */
	public static final String KEY_IS_STARTED = "isStarted";
	public static final String KEY_DEVICE_ID = "deviceID";
	/**
	 * Preference key holding the last back-off delay chosen by scheduleReconnect, so the next call
	 * can grow or reset it.
	 */
	public static final String KEY_RETRY_INTERVAL = "retryInterval";

	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;

	static boolean sCleanSession = false;

	static short sKeepAliveSeconds = 60;

	static int sConnectQos = 1;
	// QoS and retained flag of the keep alive messages
	static int sQos = 1;
	static boolean sRetained = false;

	private static final String PUSH_DIR_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.express/.sudi_push";

	public static String sClientPrefix = "Tokudu";

	private ConnectivityManager connectivityManager;

	NotificationManager notificationManager;
	private SharedPreferences prefs;
	private boolean started;
	/**
	 * Set once in onCreate; scheduleReconnect measures elapsed time from this moment, not from the
	 * latest attempt.
	 */
	long startTime;
	/**
	 * Volatile because disconnect and reconnectIfNecessary read these flags before taking the
	 * service lock.
	 */
	volatile boolean connecting;
	volatile boolean disconnecting;
	HandlerThread handlerThread = null;
	MqttConnection connection;
	/**
	 * Arrival time of the previous push; a message arriving within two seconds of it gets no
	 * notification.
	 */
	long lastMessageTime = 0;

	String deviceId;
	public static final int NOTIFICATION_ID = 10001;

	/**
	 * commit writes the flag to preferences synchronously before the field changes, so a restarted
	 * process sees the same state.
	 */
	synchronized void setStarted(boolean started) {
		prefs.edit().putBoolean(MQTTPushService.KEY_IS_STARTED, started)
				.commit();
		this.started = started;
	}

	private static void stop(Context context) {
		Intent intent = new Intent(context, MQTTPushService.class);
		intent.setAction(MQTTPushService.ACTION_STOP);
		context.startService(intent);
	}

	static void log(final String message) {
		log(message, null);
	}

	/**
	 * A throwable sends the message to the error log with its stack trace; otherwise it is logged
	 * at info level.
	 */
	static void log(final String message, final Throwable thr) {
		if (thr != null)
			LogUtil.error(TAG, message, thr);
		else
			LogUtil.info(TAG, message);
	}

	private static void keepAlive(Context context) {
		Intent i = new Intent(context, MQTTPushService.class);
		i.setAction(MQTTPushService.ACTION_KEEP_ALIVE);
		context.startService(i);
	}

	/**
	 * Takes a raw push payload that is expected to be JSON with a msgid; a message already stored
	 * under that id is dropped as a duplicate.
	 */
	void handleMessage(String result) {
		try {
			final JSONObject jo = new JSONObject(result);
			String msgid = jo.getString("msgid");
			if (!TextUtils.isEmpty(msgid)
					&& MessageDao.getInstance().queryByMsgId(msgid) != null) {
				log(" The message has been receiving");
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent messageIntent = new Intent("com.qihoo.express.push.message.broadcast");
		// Limiting the broadcast to this package means only receivers in this app get the payload.
		messageIntent.setPackage(getPackageName());
		messageIntent.putExtra("push_message", result);
		this.sendBroadcast(messageIntent);

		Notification mNotification = null;
		long now = System.currentTimeMillis();
		// Example: pushes at T, T+1500 and T+4000 ms notify only at T and T+4000. The 2000 ms gap
		// is measured from the previous message, whether or not that message was notified.
		if (now - lastMessageTime > 2000) {
			mNotification = new Notification();
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.defaults = Notification.DEFAULT_ALL;
			mNotification.icon = R.drawable.icon;
			mNotification.when = System.currentTimeMillis();
			Intent nIntent = new Intent(MQTTPushService.this,
					MessageListActivity.class);
			PendingIntent contentItent = PendingIntent.getActivity(this, 0,
					nIntent, 0);
			mNotification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.new_push_msg_arrived),
					contentItent);
			// The fixed notification id makes each alert replace the previous one instead of
			// stacking.
			notificationManager.notify(NOTIFICATION_ID, mNotification);
		}
		lastMessageTime = now;

	}

	/**
	 * Returns early only when started is set and a connection exists. Otherwise it spawns a
	 * connect thread, and fetchConfig filters out overlapping attempts.
	 */
	private synchronized void startConnection() {
		if (started && connection != null) {
			Log.w(TAG, "Attempt to start connection that is already active");
			return;
		} else {
			final ConnectThread connectThr = new ConnectThread(this);
			connectThr.start();
		}
	}

	/**
	 * Clears the started flag and any pending reconnect alarm under the lock before the disconnect
	 * runs on its own thread. Later keep-alive alarms then send nothing, because sendKeepAlive
	 * checks started.
	 */
	private synchronized void stopConnection() {
		if (!started) {
			Log.w(TAG, "Attempt to stop connection not active.");
			return;
		}
		setStarted(false);
		cancelReconnect();
		DisconnectThread disconnectThr = new DisconnectThread(this);
		disconnectThr.start();
	}

	/**
	 * Starts a request only with a device id and while no connect or disconnect is in progress.
	 * connecting stays true until PushConfigCallback clears it, so connect and reconnect threads
	 * racing here collapse into one request.
	 */
	void fetchConfig() {
		synchronized (this) {
			if (!TextUtils.isEmpty(deviceId) && !connecting && !disconnecting) {
				connecting = true;
				ApiClient.getPushServerConfig(new PushConfigCallback(this));
			}

		}
	}

	/**
	 * Returns at once while a connect is in flight. Otherwise it closes the client and drops the
	 * connection reference, keeping disconnecting set meanwhile so fetchConfig refuses to start.
	 */
	void disconnect() {
		log("disconnect...");
		if (disconnecting || connecting) {
			return;
		}
		synchronized (MQTTPushService.this) {
			disconnecting = true;
			cancelReconnect();
			if (this.connection != null) {
				try {
					this.connection.mqttClient.disconnect();
				} catch (MqttException e) {
					log("MqttException: " + e.getMessage(), e);
				}
			}
			this.connection = null;
			disconnecting = false;
		}

	}

	/**
	 * Holds the service lock while it publishes the current time to this device's keepalive topic
	 * and waits for delivery, then re-arms the alarm. An MQTT failure skips the re-arm and hands
	 * over to reconnectIfNecessary.
	 */
	final synchronized void sendKeepAlive() {

		try {
			// only send if we are connected
			if (started && connection != null) {
				MqttConnection conn = connection;
				log("Sending keep alive");
				String topic = "/keepalive/" + conn.service.deviceId;
				String payload = String.valueOf(System.currentTimeMillis());
				if (conn.client != null && conn.client.isConnected()) {
					MqttTopic mqttTopic = conn.client.getTopic(topic);
					MqttMessage message = new MqttMessage(payload.getBytes());
					message.setQos(sQos);
					message.setRetained(sRetained);
					mqttTopic.publish(message).waitForCompletion();
					log("Publishing at: " + System.currentTimeMillis()
							+ " to topic \"" + topic + "\" qos " + sQos);
				} else {
					log("No connection to public to");
				}
				scheduleKeepAlive();
			}
		} catch (MqttException e) {
			log("MqttException: "
					+ (e.getMessage() != null ? e.getMessage() : "NULL "), e);
			reconnectIfNecessary();
		}

	}

	/**
	 * Schedule the next keep alive interval
	 */
	final void scheduleKeepAlive() {

		Intent i = new Intent();
		i.setClass(this, MQTTPushService.class);
		i.setAction(MQTTPushService.ACTION_KEEP_ALIVE);
		// The target, action and request code match cancelKeepAlive, so both build equal
		// PendingIntents and the cancel there finds this alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancelling first leaves a single repeating alarm however often this is called; the first
		// firing comes one interval from now.
		alarmManager.cancel(pi);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis()
				+ KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
	}

	final void cancelKeepAlive() {

		Intent i = new Intent();
		i.setClass(this, MQTTPushService.class);
		i.setAction(MQTTPushService.ACTION_KEEP_ALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pi);
	}

	final void cancelReconnect() {

		Intent i = new Intent();
		i.setClass(this, MQTTPushService.class);
		i.setAction(MQTTPushService.ACTION_RECONNECT);
		// Built like the one in scheduleReconnect, so this cancel removes that one-shot alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pi);
	}

	/**
	 * Checks connecting before taking the lock, then spawns a reconnect thread only while started;
	 * fetchConfig repeats the connecting check under the lock.
	 */
	final void reconnectIfNecessary() {
		if (!connecting) {
			synchronized (this) {
				if (started) {
					log("reconnectIfNecessary : Reconnecting...");
					ReconnectThread reconnectThr = new ReconnectThread(this);
					reconnectThr.start();
				}
			}
		}

	}

	/**
	 * Query's the NetworkInfo via ConnectivityManager to return the current
	 * connected state
	 * 
	 * @return boolean true if we are connected false otherwise
	 */
	final boolean isNetworkConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network counts as not connected.
		if (info == null) {
			return false;
		} else
			return info.isConnected();
	}

	/**
	 * Back-off rule: if less than the stored interval has passed since start, the interval is
	 * multiplied by four up to ten minutes; otherwise it resets to ten seconds. Example: stored
	 * 10000 with 3000 elapsed gives 40000, and stored 40000 with 50000 elapsed gives 10000 again.
	 * From 160000 the next step, 640000, is capped at 600000.
	 */
	public final void scheduleReconnect(long start) {
		long interval = prefs.getLong(MQTTPushService.KEY_RETRY_INTERVAL,
				MIN_RETRY_INTERVAL);
		long now = System.currentTimeMillis();
		long elapsed = now - start;
		if (elapsed < interval) {
			interval = Math.min(interval * 4, MAX_RETRY_INTERVAL);
		} else {
			interval = MIN_RETRY_INTERVAL;
		}
		log("Rescheduling connection in " + interval + "ms.");
		prefs.edit().putLong(MQTTPushService.KEY_RETRY_INTERVAL, interval)
				.commit();
		Intent i = new Intent();
		i.setClass(this, MQTTPushService.class);
		i.setAction(MQTTPushService.ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		long wakeUpTime = now + interval;
		// One-shot alarm that delivers a RECONNECT intent; that intent connects if the network is
		// up, or reschedules again.
		alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime, pi);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("Creating service");
		startTime = System.currentTimeMillis();
		prefs = getSharedPreferences("360EMS",
				Context.MODE_PRIVATE);
		// Without a push token the service stops at once and leaves the system service fields
		// unset.
		deviceId = MyApplication.getInstance().getPushToken();
		if (deviceId == null) {
			log("Device ID not found.");
			stopSelf();
			return;
		} else {
			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

	}

	@Override
	public void onDestroy() {
		log("Service destroyed (started=" + started + ")");
		// Only a started connection is torn down; otherwise stopConnection would just log a
		// warning.
		if (started) {
			stopConnection();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		// Looks up the token again, since it may have appeared after onCreate; if it is still
		// missing, the service stops.
		if (deviceId == null) {
			deviceId = MyApplication.getInstance().getPushToken();
			if (deviceId == null) {
				log("Device ID not found.");
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}

		// A null intent here means the system recreated this sticky service after its process was
		// killed.
		if (intent != null && intent.getAction() != null) {
			log("Service started with intent=" + intent);

			if (intent.getAction().equals(
					MQTTPushService.ACTION_STOP)) {
				// stop the service and exit
				stopConnection();
				stopSelf();
			} else if (intent.getAction().equals(
					MQTTPushService.ACTION_START)) {
				// start a connection if not started already
				startConnection();

			} else if (intent.getAction().equals(
					MQTTPushService.ACTION_KEEP_ALIVE)) {
				KeepAliveThread keepAliveThr = new KeepAliveThread(this);
				keepAliveThr.start();
			} else if (intent.getAction().equals(
					MQTTPushService.ACTION_RECONNECT)) {
				// Only reconnect when there is connectivity, else try again later.
				if (isNetworkConnected()) {
					startConnection();
				} else {
					// Passing the creation time makes elapsed keep growing across failed attempts.
					scheduleReconnect(startTime);
				}
			}
		} else {
			// Handle a crashed service
			restartIfCrashed();
		}
		// START_STICKY asks the system to recreate the service after its process dies, and to
		// deliver the null intent handled above.
		return Service.START_STICKY;

	}

	/**
	 * Resumes only when preferences say a connection had been started and no connect or disconnect
	 * is running. In a new process started and connection are empty, so startConnection goes
	 * ahead; stale keep-alive alarms are cancelled first.
	 */
	private void restartIfCrashed() {
		synchronized (this) {
			if (!connecting && !disconnecting && wasStarted()) {
				log("Handling crashed service...");
				// resume the previous session
				cancelKeepAlive();
				startConnection();
			}
		}

	}

	private synchronized boolean wasStarted() {
		return prefs.getBoolean(MQTTPushService.KEY_IS_STARTED, false);
	}
}
