/*
 * Runs a long-lived Android service that periodically fetches new messages for every enabled
 * account, stores them and announces them through status-bar notifications and remote callbacks.
 * onCreate and onRebind start DbEncryptionAsyncTask, which waits for remote config, then prepares
 * the database and settings and restores the new-message flag. onStartCommand, re-triggered by a
 * one-shot alarm that it re-arms itself, starts RequestNewMessageAsyncTask. That task fetches
 * messages in the background, then notifies and broadcasts to registered callbacks on the main
 * thread. Commands arrive as method-name strings through the binder stub or the in-process event
 * bus, and both paths read and change the same state fields.
 */
package jp.cyderen.android.background;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.DB.Dao.DaoPush;
import jp.cyderen.android.DB.Dao.DaoState;
import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.R;
import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.tos.TosActivity;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenJsonDefine;
import jp.cyderen.android.define.CyderenRemoteConfig;
import jp.cyderen.android.event.BackgroundServiceActionEvent;
import jp.cyderen.android.event.BackgroundServiceShowNotificationEvent;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.JSONUtil;
import jp.cyderen.android.util.CyderenEventBus;
import jp.cyderen.android.util.CyderenNotificationManager;
import jp.cyderen.android.util.CyderenUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * バックグランドサービス
 * 
 */
public class BackgroundService extends Service {
	/** 定期新着メッセージ取得間隔 */
	private int intIntervalMinute = CyderenDBDefine.SETTING_DEFULT_VALUE_COMMUNICATION_INTERVAL;

	/** 定期新着メッセージ取得AlarmManagerのリクエストコード */
	private static final int FETCH_MESSAGE_SERVICE_REQ_CODE = 0;

	/** コミュニケーション停止ステート */
	private boolean isStopCommunication = false;

	/** 新着ステート */
	private boolean hasNewMessage = false;

	/** 新着メッセージ要求ステート */
	private boolean isNotifyRequestNewMessage = false;

	/** 新着メッセージ処理中ステート */
	private static AtomicBoolean isProcessingRequestNewMessage = new AtomicBoolean(false);

	/** 通知マネージャ */
	private CyderenNotificationManager cyderenNotificationManager = CyderenNotificationManager.getInstance();

	/** コールバックリスト */
	private final RemoteCallbackList<BackgroundServiceCallbackInterface> callbackList = new RemoteCallbackList<BackgroundServiceCallbackInterface>();

	/**
	 * 本サービスのIBinderを返却する
	 * 
	 * @return IBinder
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same stub instance, so all bound clients share the service's
		// state.
		CyderenLog.d("BackgroundServiceInterface.class.getName()=" + BackgroundServiceInterface.class.getName());
		CyderenLog.d("intent.getAction()=" + intent.getAction());


		return mBackgroundServiceInterface;
	}

	/**
	 * 再接続
	 * 
	 */
	@Override
	public void onRebind(Intent intent) {

		super.onRebind(intent);
		CyderenLog.d("BackgroundService onRebind");

		// Runs database and settings initialisation again on each rebind. This is reachable only
		// because onUnbind returns true.
		new DbEncryptionAsyncTask().execute();

	}

	/**
	 * Bindの解除
	 * 
	 */
	@Override
	public boolean onUnbind(Intent intent) {


		// Returning true tells Android to call onRebind, not onBind, when clients bind again after
		// all have unbound.
		return true;
	}

	/**
	 * onCreate
	 * 
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		CyderenLog.d("BackgroundService onCreate");

		// Subscribes the event-bus object so in-process code can reach the same command handlers
		// as binder clients.
		CyderenEventBus.getInstance().registerIfUnexists(eventSubscriber);

		// Because execute() uses AsyncTask's default serial executor, a RequestNewMessageAsyncTask
		// started soon after waits until this task's semaphore is released, so it runs against an
		// initialised database.
		new DbEncryptionAsyncTask().execute();

	}

	/**
	 * onStartCommand
	 * 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		CyderenLog.d("BackgroundService onStartCommand");
		// From API 26, a started service has to go to the foreground. Tapping the notification
		// opens the splash screen once the terms are agreed, and otherwise the terms screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intentNotification;
			int intTosStatus = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE);
			if (intTosStatus == CyderenDefine.TOS_STATE_AGREE) {
				intentNotification = new Intent(getApplicationContext(), SplashActivity.class);
			} else {
				intentNotification = new Intent(getApplicationContext(), TosActivity.class);
			}
			Notification notification = new Notification.Builder(getApplicationContext(), CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING)
					.setSmallIcon(R.drawable.statusbar_icon_communication)
					.setContentText(getString(R.string.APP_NOTIFICATION_COMMUNICATION))
					.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intentNotification, 0))
					.build();
			// ID 1 is the same one used by showConnectingNotification, so either call replaces the
			// one notification.
			startForeground(1, notification);
		}
		// Each alarm delivery re-enters here. While communication is stopped, no fetch runs and no
		// new alarm is armed, which ends the periodic chain.
		if (!isStopCommunication) {
			// If a fetch is already running, compareAndSet fails and this delivery only re-arms
			// the alarm.
			if (isProcessingRequestNewMessage.compareAndSet(false, true)) {
				synchronized (CyderenDefine.getPushNoticeLockObj()) {
					new RequestNewMessageAsyncTask().execute();
				}
			}
			startAlarmManager();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The Intent
		// passed in is not read here, so a null Intent on restart does not matter.
		return START_STICKY;
	}

	/**
	 * AlramManagerの開始
	 * 
	 */
	private void startAlarmManager() {
		// Converts minutes to milliseconds; for example, an interval of 15 gives 15 * 60 * 1000 =
		// 900000 ms after the current time.
		long latency = intIntervalMinute * 60 * 1000;
		long triggerTime = System.currentTimeMillis() + latency;


		PendingIntent pendingintent =
				PendingIntent.getService(this, FETCH_MESSAGE_SERVICE_REQ_CODE,
						new Intent(this, BackgroundService.class),
						0);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// One-shot RTC alarm on the wall clock that does not wake the device. When it fires it
		// calls onStartCommand, which arms the next one, so the series repeats only through that
		// method.
		am.set(AlarmManager.RTC, triggerTime, pendingintent);
	}

	/**
	 * AlarmManagerの停止
	 */
	private void cancelAlarmManager() {
		Intent intentAlarm = new Intent(this, BackgroundService.class);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling with
		// nothing scheduled does nothing.
		PendingIntent sender =
				PendingIntent.getService(this, FETCH_MESSAGE_SERVICE_REQ_CODE,
						intentAlarm,
						PendingIntent.FLAG_NO_CREATE);

		if (sender != null) {
			// Cancels the PendingIntent itself as well as the alarm. A later getService call with
			// flags 0 then creates a fresh one.
			sender.cancel();
			am.cancel(sender);
		}
	}

	/**
	 * onDestroy
	 * 
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Unregisters first so that bus events arriving during teardown no longer reach the stub.
		CyderenEventBus.getInstance().unregisterIfExists(eventSubscriber);

		cancelAlarmManager();

		if (cyderenNotificationManager != null) {
			// すべての通知をキャンセル
			cyderenNotificationManager.cancelAllNotificationManager();
		}

		CyderenLog.d("バックグラウンドサービス破棄");
	}

	/**
	 * 通知
	 * 
	 * @param hasNewMessage:新着メッセージアイコンフラグ
	 * @param isShowCommunicationIcons:コミュニケーションアイコン表示設定
	 * @param isStateCommunication:コミュニケーション停止状態フラグ
	 */
	private void showNotificationIcon(boolean hasNewMessage, boolean isShowCommunicationIcons, boolean isStateCommunication) {
		// Does something only when no new message is pending; a pending new message keeps whatever
		// notification is already shown. The icon choice reads Setting and the isStopCommunication
		// field directly, and the last two parameters are only logged.
		CyderenLog.d("showNotificationIcon");

		CyderenLog.d(" hasNewMessage=" + String.valueOf(hasNewMessage));
		CyderenLog.d(" isShowCommunicationIcons=" + String.valueOf(isShowCommunicationIcons));
		CyderenLog.d(" isStateCommunication=" + String.valueOf(isStateCommunication));

		if (!hasNewMessage) {

			// Defaults used when communication icons are turned off: NON icon, empty title and the
			// app description text.
			CyderenNotificationManager.IconTypeEnum iconType = CyderenNotificationManager.IconTypeEnum.NON;
			String strTitle = "";
			String strMsg = getString(R.string.APP_EXPLAIN);
			// コミュニケーションアイコン表示設定がONなら通信状態のアイコンを表示する
			if (Setting.getInstance().getIsShowCommunicationIcons()) {
				if (isStopCommunication) {
					iconType = CyderenNotificationManager.IconTypeEnum.COMMUNICATION_STOP;
					strTitle = getString(R.string.APP_NAME);
					strMsg = getString(R.string.APP_EXPLAIN);
				} else {
					iconType = CyderenNotificationManager.IconTypeEnum.COMMUNICATION;
					strTitle = getString(R.string.APP_NAME);
					strMsg = getString(R.string.APP_NOTIFICATION_COMMUNICATION);
				}
			}
			// Notifications are posted through a channel from API 26 onward and through the older
			// call below that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				cyderenNotificationManager.showNotificationAtNotificationChannel(iconType.intValue(), strTitle, strMsg, 0, false);
			} else
				cyderenNotificationManager.showNotification(iconType.intValue(), strTitle, strMsg, 0, false);

		}
	}

	/**
	 * DB暗号化AysncTask
	 */
	private class DbEncryptionAsyncTask extends AsyncTask {
		/**
		 * Created in onPreExecute on the thread that called execute, so runnables posted to it run
		 * on that thread and not on the worker.
		 */
		Handler handler;

		@Override
		protected void onPreExecute() {
			handler = new Handler();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Starts with zero permits, so acquire blocks the worker until the posted runnable
			// finishes initialisation and releases one.
			final Semaphore lock = new Semaphore(0);
			try {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Until remote config is loaded, the runnable re-posts itself every
						// REMOTE_CONFIG_DELAY_TIME and the worker stays blocked. Nothing limits
						// the number of retries.
						if (CyderenRemoteConfig.isLoadedUnsupportedEncryptDbDefaultDevices) {
							// SQLCipherのデータベース暗号化のパスワード設定していないなら暗号化する
							if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
									.getInt(CyderenDefine.SQLCIPHER_PASS_KEY, CyderenDefine.DB_UNENCRYPT) == CyderenDefine.DB_UNENCRYPT) {
								CyderenDatabase.encryptDatabase(getApplicationContext());
							}
							// Order matters: encryption, then reconnect and initialise the
							// database, then create Setting, which getCommunicationInterval reads
							// two lines later.
							CyderenDatabase.refreshConnection(getApplicationContext());
							CyderenDatabase.initialize(getApplicationContext());
							Setting.createInstance();
							CyderenDefine.createInstance(getApplication().getResources());
							CyderenUtil.setCrashlyticsMetaDatasAsync();
							intIntervalMinute = Setting.getInstance().getCommunicationInterval();
							// A state record whose flag is not TRUE leaves hasNewMessage as it
							// was. Only a missing record clears it.
							HashMap<String, String> mapStateInfo = DaoState.getRecord();
							if (mapStateInfo != null) {
								int intState = Integer
										.parseInt(mapStateInfo.get(CyderenDBDefine.ColumnState.isNewMessage.toString()));
								// 新着メッセージが残っているなら通知アイコン表示したい
								if (intState == CyderenDefine.STATE_IS_NEW_MESSAGE_TRUE) {
									// 通知アイコン表示するフラグtrue
									hasNewMessage = true;
								}
							} else {
								// 通知アイコン表示するフラグfalse
								hasNewMessage = false;
							}
							// The semaphore is released only after all state above is set, so
							// tasks queued behind this one see the restored interval and flag.
							lock.release();
						} else {
							// リモートコンフィグの読み込みが終わるまで3秒ごとに再試行する
							handler.postDelayed(this, CyderenDefine.REMOTE_CONFIG_DELAY_TIME);
						}
					}
				};
				// Hands the work to the handler's thread and then waits. An exception thrown
				// inside the runnable is not caught by this try block.
				handler.post(runnable);
				lock.acquire();
			} catch (Exception e) {
				CyderenLog.e("バックグラウンドサービス生成 - 新着メッセージ有無取得失敗", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
		}

	}

	/**
	 * RemoteService メソッド
	 * 
	 */
	private BackgroundServiceInterface.Stub mBackgroundServiceInterface =
			new BackgroundServiceInterface.Stub() {

				@Override
				public void notifyEvent(String methodName, String args) throws RemoteException {

					// Dispatches on the string form of NotifyMethodNames values. It is reached
					// from binder threads and from the event-bus subscriber.
					if (methodName.equals(CyderenDefine.NotifyMethodNames.APPLICATION_EXIT.toString())) {
						CyderenLog.d("BackgroundService Received Notify Application Exit");
						// アプリケーション終了イベントを受信したら本バックグランドサービスを破棄する
						stopSelf();
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.REQUEST_NEW_MESSAGE.toString())) {
						CyderenLog.d("BackgroundService Received Notify Request New Message");
						// Set before the fetch starts, so onPostExecute of this fetch or of one
						// already running sends the error callback if it fails.
						isNotifyRequestNewMessage = true;
						// 新着メッセージ処理中の場合は多重コールを防ぐ
						if (isProcessingRequestNewMessage.compareAndSet(false, true)) {
							new RequestNewMessageAsyncTask().execute();
						}
						// コミュニケーション停止しているならAlarmManagerを再設定しない
						if (!isStopCommunication) {
							// Cancel and re-arm counts the next periodic fetch from now, because a
							// manual fetch has just been asked for.
							cancelAlarmManager();
							startAlarmManager();
						}
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.STOP_COMMUNICATION.toString())) {
						CyderenLog.d("BackgroundService Received Notify Stop Communication");
						cancelAlarmManager();
						isStopCommunication = true;
						// 画面に停止中があることを通知したい
						showNotificationIcon(hasNewMessage, Setting.getInstance().getIsShowCommunicationIcons(),
								isStopCommunication);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.START_COMMUNICATION.toString())) {
						CyderenLog.d("BackgroundService Received Notify Start Communication");
						if (isProcessingRequestNewMessage.compareAndSet(false, true)) {
							new RequestNewMessageAsyncTask().execute();
						}
						startAlarmManager();
						// The alarm is armed before the flag is cleared, and the icon is redrawn
						// afterwards so it shows the running state.
						isStopCommunication = false;
						// 画面に通信状態を通知したい
						showNotificationIcon(hasNewMessage, Setting.getInstance().getIsShowCommunicationIcons(),
								isStopCommunication);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.COMMUNICATION_INTERVAL_SETTING.toString())) {
						CyderenLog.d("BackgroundService Received Notify Communication Interval Setting");
						// 設定値が変わっているなら値をセットし、AlarmManagerを再設定する
						if (intIntervalMinute != Setting.getInstance().getCommunicationInterval()) {
							CyderenLog.d("BackgroundService Set Communication Interval Setting");
							intIntervalMinute = Setting.getInstance().getCommunicationInterval();
							cancelAlarmManager();
							startAlarmManager();
						} else {
							CyderenLog.d("BackgroundService Same Communication Interval Setting");
						}
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.NOTIFY_NEW_MSG_SETTING.toString())) {
						CyderenLog.d("BackgroundService Received Notify New Msg Setting");
						showNotificationIcon(hasNewMessage, Setting.getInstance().getIsShowCommunicationIcons(),
								isStopCommunication);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.SHOW_COMMUNICATION_ICONS_SETTING.toString())) {
						CyderenLog.d("BackgroundService Received Notify Communication Icons Setting");
						showNotificationIcon(hasNewMessage, Setting.getInstance().getIsShowCommunicationIcons(),
								isStopCommunication);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.END_READING_NEW_MESSAGE.toString())) {
						CyderenLog.d("BackgroundService Received Notify End Reading New Message");
						hasNewMessage = false;
						// Clears hasNewMessage and every notification, then redraws only the
						// communication-status icon.
						cyderenNotificationManager.cancelAllNotification();
						showNotificationIcon(hasNewMessage, Setting.getInstance().getIsShowCommunicationIcons(),
								isStopCommunication);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.CANCEL_NEW_NOTIFICATION.toString())) {
						CyderenLog.d("BackgroundService Received Cancen Notification");
						// args must be a decimal integer naming the notification to cancel;
						// otherwise parseInt throws out of notifyEvent.
						cyderenNotificationManager.cancelNewNotification(Integer.parseInt(args));
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.NOTIFICATION_VIEW_OPEN.toString())) {
						CyderenLog.d("BackgroundService Received Notification View Open");
						// The view-open, sleep-open and close commands keep at most one of the two
						// view flags true.
						cyderenNotificationManager.setIsNotificationView(true);
						cyderenNotificationManager.setIsNotificationSleepView(false);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.NOTIFICATION_VIEW_SLEEP_OPEN.toString())) {
						CyderenLog.d("BackgroundService Received Notification View Open");
						cyderenNotificationManager.setIsNotificationView(false);
						cyderenNotificationManager.setIsNotificationSleepView(true);
					} else if (methodName.equals(CyderenDefine.NotifyMethodNames.NOTIFICATION_VIEW_CLOSE.toString())) {
						CyderenLog.d("BackgroundService Received Notification View Close");
						cyderenNotificationManager.setIsNotificationView(false);
						cyderenNotificationManager.setIsNotificationSleepView(false);
					} else {
						CyderenLog.w("BackgroundService Received : undefine Method");
					}

				}

				@Override
				public boolean notifyIsStopCommunication() throws RemoteException {
					return (isStopCommunication);
				}

				@Override
				public void registCallBack(BackgroundServiceCallbackInterface callback)
						throws RemoteException {
					CyderenLog.d("BackgroundService Received registCallBack");
					callbackList.register(callback);
				}

				@Override
				public void unregistCallBack(
						BackgroundServiceCallbackInterface callback) throws RemoteException {
					CyderenLog.d("BackgroundService Received unregistCallBack");
					callbackList.unregister(callback);

				}

				@Override
				public void showConnectingNotification() throws RemoteException {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationManager mNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						NotificationChannel notificationChannel = mNotification.getNotificationChannel(CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING);
						// Returns without a notification when the connecting channel does not
						// exist or the user has set it to IMPORTANCE_NONE.
						if (notificationChannel == null) {
							return;
						} else if (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
							Intent intentNotification;
							int intTosStatus = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE);
							if (intTosStatus == CyderenDefine.TOS_STATE_AGREE) {
								intentNotification = new Intent(getApplicationContext(), SplashActivity.class);
							} else {
								intentNotification = new Intent(getApplicationContext(), TosActivity.class);
							}

							Notification notification = new Notification.Builder(getApplicationContext(), CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING)
									.setSmallIcon(R.drawable.statusbar_icon_communication)
									.setContentText(getString(R.string.APP_NOTIFICATION_COMMUNICATION))
									.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intentNotification, 0))
									.build();
							startForeground(1, notification);
						}
					}
				}
			};

	/**
	 * 新着メッセージ要求AysncTask
	 */
	private class RequestNewMessageAsyncTask extends AsyncTask<Object, Integer, Boolean> {

		/**
		 * Highest stored message number before this fetch, 0 if the table is empty. onPostExecute
		 * treats rows registered above it as new.
		 */
		long lngMaxMessageNo;

		// 前処理
		@Override
		protected void onPreExecute() {
			lngMaxMessageNo = 0;

			// Callers have normally set the gate already with compareAndSet, so this only matters
			// when the task is started some other way.
			if (!isProcessingRequestNewMessage.get()) {
				// 新着メッセージ処理中のステートをON
				isProcessingRequestNewMessage.set(true);
			}
		}

		// 背景処理
		@Override
		protected Boolean doInBackground(Object... params) {
			CyderenLog.d("RequestNewMessageAsyncTask　新着確認");

			// An empty list skips the HTTP request, and the result stays true with nothing to
			// announce.
			List<HashMap<String, String>> listCyderenAuth = DaoCyderenAuth.getRecordEnabledAll();

			boolean isSuccess = true;
			// メッセージ管理テーブルから最大のメッセージNoを取得する
			String strMaxMessageNo = DaoMessage.getRecordMaxMessageNo();
			if (strMaxMessageNo != null) {
				lngMaxMessageNo = Long.parseLong(strMaxMessageNo);
			}

			if (listCyderenAuth.size() > 0) {
				CyderenLog.d("オクレンジャーID毎に要求IDを割り振る");
				int intCount = 0;
				// Gives each account a sequential requestId; three accounts get "0", "1" and "2"
				// in list order.
				for (int i = 0; i < listCyderenAuth.size(); i++) {
					listCyderenAuth.get(i)
							.put(CyderenJsonDefine.ColumnMessageCheckRequest.requestId.toString(),
									String.valueOf(intCount++));
				}
				CyderenLog.d("メッセージ一覧用POST文字列JSON取得");
				String strJsonMessageCheckRequest;
				strJsonMessageCheckRequest =
						JSONUtil.httpRequestRequestMessage(
								getApplicationContext(),
								listCyderenAuth);

				// A null request body skips the request without marking failure, so the result
				// stays true.
				if (strJsonMessageCheckRequest != null) {
					CyderenLog.d(strJsonMessageCheckRequest.toString());

					CyderenLog.d("メッセージ一覧取得HTTPリクエスト");
					StringBuffer strbMessage = new StringBuffer();
					if (MessageManagerService.requestMessage(
							strJsonMessageCheckRequest,
							strbMessage)) {
						// Stores the fetched messages for all the accounts. Their numbers then
						// exceed lngMaxMessageNo for onPostExecute to find.
						MessageManagerService.registMessage(listCyderenAuth, strbMessage.toString(), false);
					} else {
						CyderenLog.d("メッセージ一覧取得HTTPリクエスト - 失敗");
						isSuccess = false;
					}
				}
			}

			// メッセージの自動削除
			DaoMessage.deleteExpiration();

			// Expired messages are deleted above whether or not the fetch succeeded.
			return isSuccess;
		}

		/**
		 * Runs on the main thread from onPostExecute. It marks the new-message state in the
		 * database and memory, then sends the comma-joined message numbers to every callback.
		 */
		private void preprocess(String newMessages) {
			// ステートテーブルを更新 新着ON
			DaoState.update(CyderenDBDefine.ColumnState.isNewMessage.toString(), CyderenDefine.STATE_IS_NEW_MESSAGE_TRUE);
			// 通知アイコン表示するフラグtrue
			hasNewMessage = true;
			CyderenLog.d("ステータステーブルを更新 ON");
			// コールバックを呼び出して新着メッセージを通知
			int intCallBackCount = callbackList.beginBroadcast();
			CyderenLog.d("callbacklist=" + intCallBackCount);
			// Each callback failure is caught on its own, so one dead client cannot skip
			// finishBroadcast.
			for (int i = 0; i < intCallBackCount; i++) {
				try {
					callbackList.getBroadcastItem(i).notifyNewMessageCallback(newMessages);
				} catch (Exception e) {
					CyderenLog.e(e);
				}
			}
			callbackList.finishBroadcast();
		}

		// 後処理
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			int intNewMessageCount = 0;
			// A new-message notification is sent only after a successful fetch; a failure leads to
			// the error callback below.
			if (result) {
				// 新着の取得に成功していれば、新着通知
				List<HashMap<String, String>> listRecord = DaoMessage.getRecordNewRegist(lngMaxMessageNo);

				if (listRecord.size() > 0) {
					// 新着メッセージが1件以上存在する

					String newMessages = "";
					// For rows numbered 12, 13 and 14 this builds "12,13,14,". The substring below
					// removes the trailing comma, which is sound only because the list is not
					// empty.
					for (int i = 0; i < listRecord.size(); i++) {
						newMessages += listRecord.get(i)
								.get(CyderenDBDefine.ColumnMesssage.messageNo.toString());
						newMessages += ",";
					}
					newMessages = newMessages.substring(0, newMessages.length() - 1);

					preprocess(newMessages);

					boolean isUrgentMessage = false; // 緊急メッセージの有無

					// One emergency-level row is enough to mark the whole batch urgent.
					for (int i = 0; i < listRecord.size(); i++) {
						if (Integer.parseInt(listRecord.get(i)
								.get(CyderenDBDefine.ColumnMesssage.level.toString())) == CyderenDefine.MESSAGE_IS_LEVEL_EMERGENCY) {
							isUrgentMessage = true;
							break;
						}
					}

					try {
                        // ステータスバーより、通知ONの場合、NewMessage通知で詳細表示
                        if (Setting.getInstance().getIsNotifyNewMsg()) { // 通知ON

                            // NewMessage通知で緊急通知表示したいため、取得してきたポストを通知に必要なカラムを取得
                            List<String> listMessageNo = new ArrayList<String>();
                            List<String> listOrgName = new ArrayList<String>();
                            List<String> listTitle = new ArrayList<String>();
                            for (int i = 0; i < listRecord.size(); i++) {
                                HashMap<String, String> hmapRecord = listRecord.get(i);
                                // Rows whose number is already recorded in DaoPush are left out of
                                // the notification but still counted.
                                if (!DaoPush.isExistMessageNo(Integer.parseInt(hmapRecord
                                        .get(CyderenDBDefine.ColumnMesssage.messageNo.toString())))) {
                                    listMessageNo
                                            .add(hmapRecord.get(CyderenDBDefine.ColumnMesssage.messageNo
                                                    .toString()));
                                    listOrgName.add(hmapRecord
                                            .get(CyderenDBDefine.ColumnMesssage.orgName.toString()));
                                    listTitle.add(hmapRecord
                                            .get(CyderenDBDefine.ColumnMesssage.title.toString()));
                                }
                                intNewMessageCount++;
                            }

                            // NewMessage通知で緊急通知表示したい
                            if (listMessageNo.size() > 0) { // 通知対象が1件以上あるなら
                                cyderenNotificationManager.notifyNewMessage(true,
                                        isUrgentMessage,
                                        listMessageNo,
                                        listOrgName,
                                        listTitle);
                            }
                        }
					} catch (Exception e) {
						CyderenLog.e(e);
					}

				}

				// The push record table is cleared after every successful fetch, whether or not
				// anything new arrived.
				DaoPush.allDelete();

			} else {

				// The error callback goes only to clients that asked through REQUEST_NEW_MESSAGE,
				// and not for alarm-driven fetches.
				if (isNotifyRequestNewMessage) {
					// コールバックを呼び出して新着メッセージ要求中のビジーサインを解除する
					int intCallBackCount = callbackList.beginBroadcast();
					CyderenLog.d("callbacklist=" + intCallBackCount);
					for (int i = 0; i < intCallBackCount; i++) {
						try {
							callbackList.getBroadcastItem(i).notifyRequestNewMessageErrorCallback();
						} catch (Exception e) {
							CyderenLog.e(e);
						}
					}
					callbackList.finishBroadcast();
				}

			}

			// コールバックを呼び出して新着メッセージの取得処理が終わったことを通知
			int intCallBackCount = callbackList.beginBroadcast();
			for (int i = 0; i < intCallBackCount; i++) {
				try {
					callbackList.getBroadcastItem(i).notifyRequestNewMessageFinishiCallback(intNewMessageCount);
				} catch (Exception e) {
					CyderenLog.e(e);
				}
			}
			callbackList.finishBroadcast();

			isNotifyRequestNewMessage = false;

			// Reopening the gate last lets the next onStartCommand or command start a new fetch.
			if (isProcessingRequestNewMessage.get()) {
				// 新着メッセージ処理中のステートをOFF
				isProcessingRequestNewMessage.set(false);
			}
		}

	}

	/**
	 * EventBus subscriber that sends bus events to the same stub methods used by binder clients,
	 * so both entry points behave alike.
	 */
	private final Object eventSubscriber = new Object() {

		@Subscribe
		public void onSubscribeShowNotification(BackgroundServiceShowNotificationEvent event) {

			try {
				// Shows the foreground notification again through the stub; any failure is logged
				// and ignored.
				mBackgroundServiceInterface.showConnectingNotification();
			} catch (Exception e) {
				CyderenLog.e(e);
			}

		}

		@Subscribe
		public void onSubscribeAction(BackgroundServiceActionEvent event) {

			CyderenLog.d("subscribe BackgroundServiceActionEvent");

			try {
				// Passes the event's method name and args to notifyEvent, which handles them
				// exactly as it would for a binder client.
				mBackgroundServiceInterface
						.notifyEvent(
								event.getMethodName().toString(),
								event.getArgs());
			} catch (Exception e) {
				CyderenLog.e(e);
			}

		}
	};
}
