/*
 * Runs as a background Android service that holds an MQTT subscription and turns each incoming
 * JSON message into a system notification. On start it reads the client id, uses it as the topic,
 * and opens a fusesource callback connection whose listener forwards each payload body to a
 * main-thread Handler. The handler reads the "type" field and sends the "content" field to one of
 * four request notifiers or three alarm handlers; the alarm handlers skip ids already stored in
 * SharedPreferences. The shared field mConnection is null whenever no connection is live, and
 * start requests use that to decide whether to connect again. A broadcast with the close action
 * stops the service, and onDestroy disconnects.
 */
package com.zendetra.landlordmanage.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.enums.ElectricityAlarmEnums;
import com.zendetra.landlordmanage.enums.SmokeAlarmEnums;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttService extends Service {
	private String clientId;
	
	private MqttClient mClient;
	private MqttConnectOptions options;
	private ScheduledExecutorService scheduler;
	private MqttCloseReceiver mqttCloseReceiver;
	/**
	 * Incremented before each notify, so the first notification gets id 2 and each later one a new
	 * id, which keeps them from replacing one another until the service is recreated.
	 */
	private int notificationId = 1;
	/**
	 * Volatile because the connection callbacks run on the MQTT library's threads and clear it on
	 * failure, while onStartCommand reads it on the main thread.
	 */
	private volatile CallbackConnection mConnection;
	
	/**
	 * Holds the client id assigned in onStartCommand; the Paho path subscribes to it when the
	 * handler gets a connect-success message.
	 */
	private String myTopic = "";
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so all
	 * notification work below runs on the main thread even though messages are posted from network
	 * threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries a raw JSON payload string; 2 and 3 are connect success and failure
			// from connect().
			if (msg.what == 1) {
				String s = (String) msg.obj;
				if (StringUtils.isNotBlank(s)) {
					try {
						// A payload missing "content", "type" or "id" throws JSONException here,
						// so it is logged and no notification is shown; all three fields must be
						// present even for alarm types that only use "content".
						String result = new JSONObject(s).getString("content");
						String type = new JSONObject(s).getString("type");
						String idA = new JSONObject(s).getString("id");
						// Codes "1" to "4" are tenant requests keyed by "id"; "000", "001" and
						// "004" carry a nested JSON object in "content" that the alarm handlers
						// parse themselves. Any other type is dropped.
						switch (type) {
						case "1":
							showNotifyRZ(result, idA);
							break;
						case "2":
							showNotifyQT(result, idA);
							break;
						case "3":
							showNotifyTenantLeave(result, idA);
							break;
						case "4":
							showNotifyComfirmAppluy(result, idA);
							break;
						case "000":
							handlerSmokeAlarm(result);
							break;
						case "001":
							handlerCameraAlarm(result);
							break;
						case "004":
							handlerElectricityAlarm(result);
							break;
						default:
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else if (msg.what == 2) {
				try {
					System.out.println("连接成功");
					// Subscribes with QoS 1 on the Paho client; this needs mClient to be built and
					// connected first, or the call throws and is only printed.
					mClient.subscribe(myTopic, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				System.out.println("连接失败，系统正在重连");
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("mqtt", "start");
		// Registered in onCreate and unregistered in onDestroy; both must stay paired or
		// unregisterReceiver throws.
		mqttCloseReceiver = new MqttCloseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zendetra.mqttclose");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mqttCloseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mqttCloseReceiver, intentFilter);
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The client id doubles as the topic name; a blank id means no connection is attempted,
		// and later start commands try again once the id is set.
		clientId = BaseApplication.getInstance().getClientId();

		myTopic = clientId;
		// The null check keeps repeated start commands from opening a second connection; callbacks
		// reset mConnection to null on failure so the next start command reconnects.
		if (StringUtils.isNotBlank(myTopic) && mConnection == null) {
			init2();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Teardown order: stop listening for the close broadcast, then disconnect the fusesource
		// connection and clear the field, then the Paho client if one is connected.
		unregisterReceiver(mqttCloseReceiver);
		if (mConnection != null) {
			mConnection.disconnect(new org.fusesource.mqtt.client.Callback<Void>() {
				public void onSuccess(Void value) {
				}

				public void onFailure(Throwable value) {
				}
			});
			mConnection = null;
		}
		Log.e("mqtt", "stop");
		try {
			// The Paho client and scheduler are shut down only when the client is still connected;
			// otherwise they are left as they are.
			if (mClient != null && mClient.isConnected()) {
				scheduler.shutdown();
				mClient.disconnect();
				mClient = null;
				scheduler = null;
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Returns the process environment variable when it is set, otherwise the given default.
	 */
	private String env(String key, String defaultValue) {
		String rc = System.getenv(key);
		if (rc != null)
			return rc;
		return defaultValue;
	}

	/**
	 * Returns args[index] when index is below the array length, otherwise the default; a negative
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	private String arg(String[] args, int index, String defaultValue) {
		if (index < args.length)
			return args[index];
		else
			return defaultValue;
	}

	/**
	 * Builds a Paho client with in-memory persistence and a clean session, a 10-second connect
	 * timeout and 20-second keep-alive, and a callback that wraps each message as a what-1 Handler
	 * message; it does not connect, which connect() does with these options.
	 */
	private void init() {
		try {

			mClient = new MqttClient("203.0.113.10", clientId, new MemoryPersistence());
			options = new MqttConnectOptions();
			options.setCleanSession(true);
			options.setUserName("admin");
			options.setPassword("password".toCharArray());
			options.setConnectionTimeout(10);
			options.setKeepAliveInterval(20);

			mClient.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					System.out.print("连接丢失");
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = message.toString();
					mHandler.sendMessage(msg);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					System.out.print("");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setting comes from an environment variable with a built-in default; a non-numeric port
	 * throws NumberFormatException, which is not caught here, while a bad host only raises the
	 * caught URISyntaxException.
	 */
	private void init2() {
		final String user = env("ACTIVEMQ_USER", "admin");
		final String password = env("ACTIVEMQ_PASSWORD", "password");
		final String host = env("ACTIVEMQ_HOST", "203.0.113.10");
		final int port = Integer.parseInt(env("ACTIVEMQ_PORT", "1883"));

		
		try {
			final MQTT mqtt = new MQTT();
			mqtt.setHost(host, port);
			mqtt.setUserName(user);
			mqtt.setPassword(password);

			final CallbackConnection connection = mqtt.callbackConnection();
			// Stored before connecting so a start command arriving while the connect is in flight
			// sees a non-null connection and does not open another.
			mConnection = connection;

			connection.listener(new Listener() {
				// count and start belong to this listener only and are used just for the timing
				// log lines below.
				long count = 0;
				long start = System.currentTimeMillis();

				public void onConnected() {
				}

				public void onDisconnected() {
				}

				// Clearing mConnection lets the next onStartCommand build a fresh connection.
				public void onFailure(Throwable value) {
					value.printStackTrace();
					mConnection = null;
				}

				public void onPublish(UTF8Buffer topic, Buffer msg, Runnable ack) {
					msg.toString();

					String body = msg.utf8().toString();
					
					Log.e("MQTT", "body = " + body);
					// A body of exactly "SHUTDOWN" disconnects this connection instead of
					// producing a notification; mConnection is left set, so a start command will
					// not reconnect until a failure callback clears it.
					if ("SHUTDOWN".equals(body)) {
						long diff = System.currentTimeMillis() - start;
						System.out.println(String.format("Received %d in %.2f seconds", count, (1.0 * diff / 1000.0)));
						connection.disconnect(new org.fusesource.mqtt.client.Callback<Void>() {
							public void onSuccess(Void value) {
							}

							public void onFailure(Throwable value) {
							}
						});
					} else {
						Message msga = new Message();
						msga.what = 1;
						msga.obj = body;
						mHandler.sendMessage(msga);
						// start is reset on the first real message so the reported time is
						// measured from it rather than from when the listener was built.
						if (count == 0) {
							start = System.currentTimeMillis();
						}
						// Checked before increment, so the log prints at 0, 1000, 2000 and so on:
						// the first message logs "Received 0 messages."
						if (count % 1000 == 0) {
							System.out.println(String.format("Received %d messages.", count));
						}
						count++;
					}
					// Acknowledges in both branches so QoS 1 deliveries are not redelivered by the
					// broker.
					ack.run();
				}
			});

			connection.connect(new org.fusesource.mqtt.client.Callback<Void>() {
				public void onFailure(Throwable value) {
					value.printStackTrace();
					mConnection = null;
				}

				// Subscribes only after the connect succeeds, using the client id as topic with
				// QoS AT_LEAST_ONCE to match the acknowledgement in onPublish.
				public void onSuccess(Void v) {

					// Subscribe to the destination.
					Topic[] topics = { new Topic(clientId, QoS.AT_LEAST_ONCE) };
					connection.subscribe(topics, new org.fusesource.mqtt.client.Callback<byte[]>() {
						public void onSuccess(byte[] qoses) {
						}

						// A failed subscribe clears mConnection and disconnects, so the next start
						// command starts again from init2.
						public void onFailure(Throwable value) {
							value.printStackTrace();
							mConnection = null;
							connection.disconnect(new org.fusesource.mqtt.client.Callback<Void>() {
								public void onSuccess(Void v) {
								}

								public void onFailure(Throwable e) {
								}
							});
						}
					});
				}
			});

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the blocking Paho connect on a new thread and reports the result to mHandler as what 2
	 * on success or what 3 on any exception; it uses the options built in init, so init must run
	 * first.
	 */
	private void connect() {
		new Thread(new Runnable() {
			public void run() {
				try {
					mClient.connect(options);
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Checks the Paho client every 10 seconds starting immediately and calls connect() when it is
	 * not connected; each call starts a new thread, and onDestroy shuts the scheduler down.
	 */
	private void startReconnect() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new Runnable() {
					public void run() {
						if (!mClient.isConnected()) {
						  connect();
						}
					}
				}, 0 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
	}

	public class MqttCloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the service on the close action; onDestroy then performs the disconnect and
			// cleanup.
			if (intent.getAction().equals("com.zendetra.mqttclose")) {
				stopSelf();
			}
		}
	}
	// 展示开门申请通知
	private void showNotifyQT(String result,String ida) {
		// Builds a notification whose tap sends a SmokeAlarmInfo with the message id and a fixed
		// enum type to SmokeNotificationClickReceiver; the three notifiers that follow differ only
		// in title and enum key.
		Log.e("MQTT", "入住数据=" + result);
		
		SmokeAlarmInfo info = new SmokeAlarmInfo();
		info.setId(ida);
		info.setType(SmokeAlarmEnums._1112.getKey());
		Intent intentNew = new Intent(getApplicationContext(), SmokeNotificationClickReceiver.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intentNew.putExtras(bundle);

		// The request code is the current time in whole seconds cast to int, for example 5,432,100
		// ms gives 5432, so PendingIntents made in different seconds stay distinct.
		int requesCode = (int) (System.currentTimeMillis() / 1000);
		// FLAG_ONE_SHOT lets the PendingIntent fire only once, so a second tap on the same
		// notification sends nothing.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intentNew, PendingIntent.FLAG_ONE_SHOT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		Notification.Builder budiler = new Notification.Builder(getApplicationContext()).setContentTitle("开门申请").setContentText(result).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
		.setSmallIcon(R.drawable.icon_launcher);
		// 构建通知渠道
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("1", "mine", NotificationManager.IMPORTANCE_DEFAULT);

			nf.createNotificationChannel(channel);
			budiler.setChannelId("1");
		}
		Notification notification = budiler.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// -1 is the value of Notification.STREAM_DEFAULT, so the sound uses the default
		// notification stream.
		notification.audioStreamType = -1;
		// Points the sound at the app's raw notify resource through an android.resource URI built
		// from the package name and resource id.
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		nf.notify(++notificationId, notification);
	}

		// 展示入住申请通知
	private void showNotifyRZ(String result,String ida) {
		// Same flow as the notifier above, with its own title and enum key, so the click receiver
		// can tell the request kinds apart by type.
		Log.e("MQTT", "数据=" + result);
		SmokeAlarmInfo info = new SmokeAlarmInfo();
		info.setId(ida);
		info.setType(SmokeAlarmEnums._1113.getKey());
		Intent intentNew = new Intent(getApplicationContext(), SmokeNotificationClickReceiver.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intentNew.putExtras(bundle);

		int requesCode = (int) (System.currentTimeMillis() / 1000);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intentNew, PendingIntent.FLAG_ONE_SHOT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification.Builder budiler = new Notification.Builder(getApplicationContext()).setContentTitle("入住申请").setContentText(result).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
		.setSmallIcon(R.drawable.icon_launcher);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("1", "mine", NotificationManager.IMPORTANCE_DEFAULT);

			nf.createNotificationChannel(channel);
			budiler.setChannelId("1");
		}
		Notification notification = budiler.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.audioStreamType = -1;
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		nf.notify(++notificationId, notification);
	}
	// 展示离开提醒通知
	private void showNotifyTenantLeave(String result,String ida) {
		Log.e("MQTT", "数据=" + result);
		SmokeAlarmInfo info = new SmokeAlarmInfo();

		info.setId(ida);
		
		info.setType(SmokeAlarmEnums._1114.getKey());
		Intent intentNew = new Intent(getApplicationContext(), SmokeNotificationClickReceiver.class);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intentNew.putExtras(bundle);
		
		int requesCode = (int) (System.currentTimeMillis() / 1000);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intentNew, PendingIntent.FLAG_ONE_SHOT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification.Builder budiler = new Notification.Builder(getApplicationContext()).setContentTitle("离开提醒").setContentText(result).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
		.setSmallIcon(R.drawable.icon_launcher);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("1", "mine", NotificationManager.IMPORTANCE_DEFAULT);
			
			nf.createNotificationChannel(channel);
			budiler.setChannelId("1");
		}
		Notification notification = budiler.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.audioStreamType = -1;
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		nf.notify(++notificationId, notification);
	}
	// 展示审核提醒通知
	private void showNotifyComfirmAppluy(String result,String ida) {
		Log.e("MQTT", "数据=" + result);
		SmokeAlarmInfo info = new SmokeAlarmInfo();
		info.setId(ida);
		info.setType(SmokeAlarmEnums._1115.getKey());
		Intent intentNew = new Intent(getApplicationContext(), SmokeNotificationClickReceiver.class);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intentNew.putExtras(bundle);
		
		int requesCode = (int) (System.currentTimeMillis() / 1000);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intentNew, PendingIntent.FLAG_ONE_SHOT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification.Builder budiler = new Notification.Builder(getApplicationContext()).setContentTitle("审核提醒").setContentText(result).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
		.setSmallIcon(R.drawable.icon_launcher);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("1", "mine", NotificationManager.IMPORTANCE_DEFAULT);
			
			nf.createNotificationChannel(channel);
			budiler.setChannelId("1");
		}
		Notification notification = budiler.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.audioStreamType = -1;
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		nf.notify(++notificationId, notification);
	}
	/**
	 * 视频报警处理
	 * @param result
	 */
	private void handlerCameraAlarm(String result) {
		// Parses the nested content into CameraAlarmInfo; a parse that yields null or a blank id
		// stops here with no notification.
		CameraAlarmInfo info = ObjectUtil.stringToJsonObject(result, new TypeToken<CameraAlarmInfo>() {}.getType());
		if (info == null || StringUtils.isBlank(info.getId())) {
			return;
		}
		String cameraId = SharedPreferenceUtils.getString(this, "mqtt", "camera_id" + info.getId(), "");
		// Stores the id under a key built from the prefix and the id; unlike the smoke and
		// electricity handlers, an id already stored does not stop the notification.
		SharedPreferenceUtils.saveString(this, "mqtt", "camera_id" + info.getId(), info.getId());

		String content = info.getAddress();
		
		String title = "视频报警";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_launcher);
		// 点击通知时发送广播
		Intent intent = new Intent(getApplicationContext(), CameraNotificationClickReceiver.class);
		
		// 将报警信息放进bundle，随intent一同传出
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intent.putExtras(bundle);
		
		int requesCode = (int) (System.currentTimeMillis() / 1000);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
		// alarm's info instead of keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The helper adds the channel on API 26 and above; the notification text is the alarm
		// address.
		Notification notification = withAlarmChannel(nf, new Notification.Builder(getApplicationContext()).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
				.setSmallIcon(R.drawable.icon_launcher)).build();
		// 提示
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.audioStreamType = -1;
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		
		nf.notify(++notificationId, notification);
	}
	
	/**
	 * 烟感报警处理
	 * @param result
	 */
	private void handlerSmokeAlarm(String result) {
		// Parses the nested content into SmokeAlarmInfo and drops it when parsing fails or the id
		// is blank.
		SmokeAlarmInfo info = ObjectUtil.stringToJsonObject(result, new TypeToken<SmokeAlarmInfo>() {}.getType());
		if (info == null || StringUtils.isBlank(info.getId())) {
			return;
		}
		String smokeInfoId = SharedPreferenceUtils.getString(this, "mqtt", "smoke_id" + info.getId(), "");
		// The stored value is the id itself under a key containing the id, so any id seen before,
		// even in an earlier run of the app, is silently skipped; for example id "7" is stored
		// under "smoke_id7" and a second alarm with id "7" returns here.
		if (info.getId().equals(smokeInfoId)) {
			//如果是同一条消息，不给与提示
			return;
		}
		SharedPreferenceUtils.saveString(this, "mqtt", "smoke_id" + info.getId(), info.getId());
		// The title falls back to the default text when the alarm type matches no SmokeAlarmEnums
		// entry.
		SmokeAlarmEnums smokeAlarmEnums = SmokeAlarmEnums.getByKey(info.getType());
		
		String content = info.getAddress();
		
		String title = "烟雾报警";
		if (smokeAlarmEnums != null) {
			title = smokeAlarmEnums.getValue();
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_launcher);
		// 点击通知时发送广播
		Intent intent = new Intent(getApplicationContext(), SmokeNotificationClickReceiver.class);
		
		// 将报警信息放进bundle，随intent一同传出
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intent.putExtras(bundle);
		
		int requesCode = (int) (System.currentTimeMillis() / 1000);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = withAlarmChannel(nf, new Notification.Builder(getApplicationContext()).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
				.setSmallIcon(R.drawable.icon_launcher)).build();
		// 提示
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.audioStreamType = -1;
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		
		nf.notify(++notificationId, notification);
	}
	
	/**
	 * 智慧用电报警处理
	 * @param result
	 */
	private void handlerElectricityAlarm(String result) {
		// Same dedup and title rules as the smoke handler, keyed with the "electricity_id" prefix
		// and using ElectricityAlarmEnums, with taps sent to ElectricityNotificationClickReceiver.
		ElectricityAlarmInfoBean info = ObjectUtil.stringToJsonObject(result, new TypeToken<ElectricityAlarmInfoBean>() {}.getType());
		if (info == null || StringUtils.isBlank(info.getId())) {
			return;
		}
		// Reads the stored id for this alarm; a match with the incoming id means it was already
		// notified, so no notification is shown.
		String smokeInfoId = SharedPreferenceUtils.getString(this, "mqtt", "electricity_id" + info.getId(), "");
		if (info.getId().equals(smokeInfoId)) {
			//如果是同一条消息，不给与提示
			return;
		}
		SharedPreferenceUtils.saveString(this, "mqtt", "electricity_id" + info.getId(), info.getId());
		ElectricityAlarmEnums electricityAlarmEnums = ElectricityAlarmEnums.getByKey(info.getType());
		
		String content = info.getAddress();
		
		String title = "智慧用电报警";
		if (electricityAlarmEnums != null) {
			title = electricityAlarmEnums.getValue();
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_launcher);
		// 点击通知时发送广播
		Intent intent = new Intent(getApplicationContext(), ElectricityNotificationClickReceiver.class);
		
		// 将报警信息放进bundle，随intent一同传出
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intent.putExtras(bundle);
		
		int requesCode = (int) (System.currentTimeMillis() / 1000);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requesCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nf = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = withAlarmChannel(nf, new Notification.Builder(getApplicationContext()).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true) // 设置是否自动删除
				.setSmallIcon(R.drawable.icon_launcher)).build();
		// 提示
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.audioStreamType = -1;
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
		notification.sound = uri;
		nf.notify(++notificationId, notification);
	}

	/**
	 * Shared by the three alarm handlers: on API 26 and above it makes sure channel "1" exists and
	 * assigns it to the builder, below 26 it returns the builder unchanged.
	 */
	private Notification.Builder withAlarmChannel(NotificationManager nf, Notification.Builder builder) {
		if (Build.VERSION.SDK_INT >= 26) {
			nf.createNotificationChannel(new NotificationChannel("1", "mine", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("1");
		}
		return builder;
	}
}
