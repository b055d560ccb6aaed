/*
 * Runs the timeline screen: three tabs (new, unread, organization) whose list views are filled
 * from DaoMessage rows turned into TimelineDtoInflater items, plus a check-box menu that marks,
 * protects, unprotects or deletes the checked rows in both the adapter and the database. Fetching
 * new messages is handed to BackgroundService, which is bound in onResume; requests go out through
 * notifyEvent, and results come back through the registered callback, which inserts new rows into
 * the list on screen, closes the loading dialog and, when asked, shows a count toast. curState
 * records which list is on screen and decides which list view, adapter and query each operation
 * uses, so moveListViewWindow has to run (onCreate does this) before anything reads it. A message
 * number that arrives by intent is opened through MoveMessageDetailAsyncTask, waits for unlock
 * while the keyguard is up, and ends in a simulated click on its row.
 */
package jp.cyderen.android.activity.timeline;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.DB.Dao.DaoPush;
import jp.cyderen.android.DB.Dao.DaoState;
import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.activity.ProgressDialogFragment;
import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.account.AccountActivity;
import jp.cyderen.android.activity.bbs.BbsActivity;
import jp.cyderen.android.activity.bbs.widgets.BbsDtoInflater;
import jp.cyderen.android.activity.setting.SettingActivity;
import jp.cyderen.android.activity.timeline.wigets.TimelineDtoInflater;
import jp.cyderen.android.activity.timeline.wigets.TimelineInflaterListAdapter;
import jp.cyderen.android.background.BackgroundService;
import jp.cyderen.android.background.BackgroundServiceCallbackInterface;
import jp.cyderen.android.background.BackgroundServiceInterface;
import jp.cyderen.android.background.MessageManagerService;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.customlistener.CheckBoxInListViewListenerInterface;
import jp.cyderen.android.customlistener.CheckBoxInListViewNotify;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenJsonDefine;
import jp.cyderen.android.event.PushNotificationReceiveEvent;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.GCMUtil;
import jp.cyderen.android.util.JSONUtil;
import jp.cyderen.android.util.CyderenUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TimeLineActivityクラス
 * <p>
 * 以下の機能を提供する
 * ・各タブの表示の対応
 * ・各アクションの対応
 * ・バックグランドサービスとの連携
 */
public class TimelineActivity extends BaseActivity implements CheckBoxInListViewListenerInterface, View.OnClickListener, View.OnTouchListener {
    ///< トーストのインスタンス
    private static Toast toast;
    ///< スクリーンNo
    private int settingScreenNo = 0;
    ///< ロード画面ダイアログ
    private ProgressDialog loadingDialog = null;
    ///< 新着取得結果をトースト表示するフラグ
    private boolean isShowNewArrivalToast = false;
    // Intentでメッセージ表示された事を示すフラグ
    private boolean isDisplayMessage = false;
    ///< メッセージ新着通知API実行エラーを通知するフラグ
    private boolean notifyRequestNewMessageError = false;
    /**
     * Registered by displayMessageConsiderLock only while the keyguard blocks input; the message
     * number it needs is kept through setMessageNo until the user unlocks.
     */
    private UnlockReceiver unlockReceiver = new UnlockReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_USER_PRESENT is in the filter used to register this receiver, so the
            // default branch does nothing.
            switch (intent.getAction()) {
                case Intent.ACTION_USER_PRESENT:
                    // The broadcast intent is reused as the carrier of the stored message number,
                    // so moveMessageDetail reads it under the same extra key it reads from a
                    // notification intent.
                    intent.putExtra(CyderenDefine.INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO, getMessageNo());
                    moveMessageDetail(intent);
                    // Unregistering after the first unlock makes a later unlock reopen nothing;
                    // onDestroy also unregisters, and it ignores the IllegalArgumentException
                    // thrown when this has already happened.
                    unregisterReceiver(unlockReceiver);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * PushNotificationReceiveEvent発生時のイベントリスナ
     */
    private final Object pushNotificationSubscriber = new Object() {
        // Delivered on the main thread, so the dialog and toast work in newArrivalConfirmation can
        // touch views directly; registered in onCreate and onResume, unregistered in onPause and
        // onDestroy.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceivePushNotification(PushNotificationReceiveEvent event) {
            // すでに同じメッセージIDを取得済みで
            // 通知で表示されるメッセージが重複して表示されるのを防ぐ。
            if (DaoMessage.isExistMessage(event.getPayload().getMessageId())) {
                return;
            }
            // The flag makes the completion callback report the number of new messages in a toast
            // once the check ends; the loading dialog is shown because true is passed.
            isShowNewArrivalToast = true;
            newArrivalConfirmation(true);
        }
    };
    /**
     * 状態遷移テーブル
     * 以下の状態を持っている
     * ・新着リスト、組織選択画面、組織リスト、未読リスト
     */
    private TimelineState curState = TimelineState.NO_DEFINE;
    /// 選択中の組織
    private String currentSelectedOrgName = "";
    /// アクティビティが表示中か否か
    private boolean isActivityFront = true;
    /// 初回メニュー表示フラグ
    private boolean isFirstViewMenu = false;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; callers either test for
     * null or wrap the call in try/catch.
     */
    private BackgroundServiceInterface mBackgroundServiceInterface;
    /**
     * One swipe layout per tab content; each one gets its own TimlaineOnRefreshListener so it can
     * stop its own spinner.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout2;
    private SwipeRefreshLayout mSwipeRefreshLayout3;
    /**
     * AIDL stub handed to the service in onServiceConnected; its three methods report new message
     * numbers, a failed request and a finished request.
     */
    private BackgroundServiceCallbackInterface callback = new BackgroundServiceCallbackInterface.Stub() {

        /**
         * バックグランドサービスからの新着通知コールバック関数
         *
         * @param messageNos
         */
        @Override
        public void notifyNewMessageCallback(String messageNos) {
            CyderenLog.d("Call NotifyNewMessageCallback()");
            // 渡された新着メッセージNoを表示する（ただし表示中の組織のみ追加する）
            CyderenLog.d("Callback=" + messageNos);
            // messageNos is a comma-separated list, where entries that came from the API carry an
            // "API:" prefix; see addNewMessageCurrentListView.
            addNewMessageCurrentListView(messageNos);

            // While the screen is in front the new arrivals count as seen, so the "has new
            // message" state is cleared at once; while paused it stays until onResume clears it.
            if (isActivityFront) {
                // アクティブ時は新着通知アイコンを通常アイコンにする
                CyderenLog.d("新着通知アイコンを通常アイコンに戻す");
                endReadingNewMessage();
            }
        }

        /**
         * バックグランドサービスからの新着通知コールバック関数（エラー通知）
         */
        @Override
        public void notifyRequestNewMessageErrorCallback() {
            // Read and cleared by notifyRequestNewMessageFinishiCallback, which uses it to skip
            // its toast after this failure dialog.
            notifyRequestNewMessageError = true;

            // The dialog type travels as a serializable argument; the enum name also serves as the
            // fragment tag.
            Bundle args = new Bundle();
            args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL);
            DialogFragment dialog = new TimelineDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL.name());
        }

        /**
         * バックグランドサービスからの新着通知コールバック関数（コンプリート通知）
         *
         * @param notifyResult
         */
        @Override
        public void notifyRequestNewMessageFinishiCallback(int notifyResult) {

            // ロード画面ダイアログのクローズ
            dismissLoadingDialog();

            // After the error callback has shown its dialog, the completion callback shows no
            // toast, and the toast request of this check ends here too.
            if (notifyRequestNewMessageError) {
                notifyRequestNewMessageError = false;
                isShowNewArrivalToast = false;
                return;
            }

            // Set by a button press, a swipe or a push event; the automatic check posted from
            // onResume leaves it false, so that check finishes silently.
            if (isShowNewArrivalToast) {

                // notifyResult is the count of new messages; for example 3 gives the "anything"
                // string formatted with 3, while 0 or less gives the fixed "nothing" string.
                if (notifyResult > 0) {
                    // リサイクル出来ていない場合にキャンセル処理
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(TimelineActivity.this, getString(R.string.TIMELINE_TOAST_MESSAGE_ANYTHING, notifyResult), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // リサイクル出来ていない場合にキャンセル処理
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    toast = Toast.makeText(TimelineActivity.this, R.string.TIMELINE_TOAST_MESSAGE_NOTHING, Toast.LENGTH_LONG);
                    toast.show();
                }
                // Cleared once so a later silent check does not reuse this request's toast.
                isShowNewArrivalToast = false;
            }
        }
    };
    /**
     * Its connection is requested by bindService in onResume and released by unbindService in
     * onDestroy.
     */
    private ServiceConnection BackgroundServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CyderenLog.d("onServiceConnected");
            // The callback must be registered before endReadingNewMessage, because that method
            // sends to the service only when this field is set.
            mBackgroundServiceInterface = BackgroundServiceInterface.Stub.asInterface(service);
            try {
                // バックグランドサービスにコールバックを登録
                mBackgroundServiceInterface.registCallBack(callback);

                // バックグランドサービスへサービス接続完了を通知
                endReadingNewMessage();
            } catch (Exception e) {
                CyderenLog.e(e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CyderenLog.d("onServiceDisconnected");
            // After this, notifications to the service are skipped or fail into the logged catch
            // blocks until the next connection.
            mBackgroundServiceInterface = null;
        }
    };

    /**
     * Japanese defaults that setStaticResourceStrings replaces with string resources in onCreate;
     * updateMessageFlgAtCheckedForUnprotect reads the confirm title and the expired-message
     * prompt.
     */
    public static String DIALOG_CONFIRM_TITLE = "確認";
    public static String DIALOG_TITLE_CONFIRMATION_UNPROTECTED = "保護解除してもよろしいですか？";
    public static String DIALOG_POSITIVE_BUTTON_CONFIRMATION_UNPROTECTED = "OK";
    public static String DIALOG_NEGATIVE_BUTTON_CONFIRMATION_UNPROTECTED = "CANCEL";
    public static String DIALOG_TITLE_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED = "有効期限ぎれのメッセージが含まれています。\n保護解除し削除しますか？";
    public static String DIALOG_POSITIVE_BUTTON_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED = "OK";
    public static String DIALOG_NEGATIVE_BUTTON_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED = "CANCEL";
    public static String DIALOG_TITLE_CONFIRMATION_DELETE = "選択した未保護メッセージを\nタイムラインから削除します。";
    public static String DIALOG_POSITIVE_BUTTON_CONFIRMATION_DELETE = "OK";
    public static String DIALOG_NEGATIVE_BUTTON_CONFIRMATION_DELETE = "CANCEL";

    /**
     * The order matters: the window feature is requested before any content is set, the singletons
     * exist before the theme is read, and the theme is applied before setContentView inflates the
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyderenLog.i("TimelineActivity - onCreate");

        // イベントバス登録
        eventBus.registerIfUnexists(pushNotificationSubscriber);

        // タイトルバーを非表示にする
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // 静的なStringリソースの代入
        setStaticResourceStrings();

        // CyderenDatabaseを生成・初期化
        CyderenDatabase.initialize(this);

        // Settingがなければインスタンス生成
        if (Setting.getInstance() == null) {
            // Setting.getInstance() is read just below for the theme number and again in onResume,
            // so an instance is created if none exists.
            Setting.createInstance();
        }
        // CyderenDefineがなければインスタンス生成
        if (CyderenDefine.getInstance() == null) {
            CyderenDefine.createInstance(this.getResources());
        }

        // Runs asynchronously, so it does not hold up the screen setup that follows.
        CyderenUtil.setCrashlyticsMetaDatasAsync();

        // 画面テーマを設定
        setTheme(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.style));

        // 現スクリーンNo
        settingScreenNo = Setting.getInstance().getScreenThemeNo();

        // settingTabInTimeline must come after this, since it looks up the tab host in this layout
        // and loads the new list, which sets curState.
        setContentView(R.layout.timeline);

        // タブを設定と初期表示を行う
        settingTabInTimeline();

        // メッセージ制御メニュー
        settingControlMessageMenu();

        // メニューボタン追加
        LinearLayout menuConfirmNew = (LinearLayout) findViewById(R.id.menuConfirmNew);
        LinearLayout menuAccount = (LinearLayout) findViewById(R.id.menuAccount);
        LinearLayout menuBBS = (LinearLayout) findViewById(R.id.menuBBS);
        LinearLayout menuSetting = (LinearLayout) findViewById(R.id.menuSetting);
        // The four menu items share this activity's onClick for the action and onTouch for the
        // pressed highlight.
        menuConfirmNew.setOnClickListener(this);
        menuAccount.setOnClickListener(this);
        menuBBS.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuConfirmNew.setOnTouchListener(this);
        menuAccount.setOnTouchListener(this);
        menuBBS.setOnTouchListener(this);
        menuSetting.setOnTouchListener(this);

        // バージョン情報を保存
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        // The installed versionCode is written with commit, which stores synchronously; a lookup
        // failure is only logged.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            spf.edit().putInt(CyderenDefine.PREFERENCES_VERSION_UP_INFO_KEY, packageInfo.versionCode).commit();
        } catch (Exception e) {
            CyderenLog.e(e);
        }

        // The check runs only on API level 8 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            GCMUtil.checkPlayServices(this, true);
        }

        // Intentでメッセージ画面を表示
        displayMessageConsiderLock(getIntent());

        // スワイプで新着確認
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Swipe-to-refresh on any tab runs the same new-arrival check that the menu button runs,
        // but without the loading dialog.
        mSwipeRefreshLayout.setOnRefreshListener(new TimlaineOnRefreshListener(mSwipeRefreshLayout));
        mSwipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipeContainer2);
        mSwipeRefreshLayout2.setOnRefreshListener(new TimlaineOnRefreshListener(mSwipeRefreshLayout2));
        mSwipeRefreshLayout3 = (SwipeRefreshLayout) findViewById(R.id.swipeContainer3);
        mSwipeRefreshLayout3.setOnRefreshListener(new TimlaineOnRefreshListener(mSwipeRefreshLayout3));
    }

    /**
     * An intent sent to the activity while it is already running takes the same unlock-aware path
     * as the one from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        displayMessageConsiderLock(intent);
    }

    /**
     * Binding, the "new message" state, the theme colors and the device token are refreshed on
     * every resume, and a silent new-arrival check is posted at the end.
     */
    @Override
    public void onResume() {
        super.onResume();
        CyderenLog.i("TimelineActivity - onResume");

        // イベントバス登録
        eventBus.registerIfUnexists(pushNotificationSubscriber);

        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later, so the
        // service is not reachable yet within this method.
        boolean boolRet = bindService(new Intent(this, BackgroundService.class), BackgroundServiceConnection, Context.BIND_AUTO_CREATE);
        CyderenLog.d("bindService boolRet=" + boolRet);

        // アイコンを通常アイコンにする
        if (!isDisplayMessage) {
            // Skipped right after MoveMessageDetailAsyncTask has shown a message (isDisplayMessage
            // is set); onPause clears that flag again.
            endReadingNewMessage();
        }

        // 表示状態をtrueにする
        isActivityFront = true;

        // タブの色を設定
        setTabColorByScreenTheme();

        // メニューボタンの色を設定
        setMenuColorByScreenTheme();

        // リストビューの区切り線のカラーを設定
        CyderenUtil.changeColorSeparateLineListView(this, getCurrentListViewResourceId());

        // GCMデバイストークンを取得する
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // 必要な場合のみデバイスを登録する
                        String tmpRegId = instanceIdResult.getToken();
                        GCMUtil.registDeviceIfNeeded(getApplicationContext(), tmpRegId);
                    }
                });

        // 以前のスクリーンNoと異なる場合、画面再生成を行う
        if (settingScreenNo != Setting.getInstance().getScreenThemeNo()) {
            CyderenLog.d("settingScreenNo is changed! TimelineActivity Regenerate!");
            // The theme number recorded in onCreate no longer matches the setting, so this
            // instance closes and a new one is started, applying the new theme in its onCreate.
            finish();

            startActivity(new Intent(this, TimelineActivity.class));
        }

        // 遅延実行
        LinearLayout ll = (LinearLayout) findViewById(R.id.menuConfirmNew);
        // Posted to the menu view so it runs after this lifecycle call returns; if the service is
        // still unbound by then, newArrivalConfirmation returns without doing anything.
        ll.post(
                new Runnable() {
                    @Override
                    public void run() {
                        newArrivalConfirmation(false);
                    }
                }
        );
    }

    /**
     * Used to show the "no valid accounts" toast once, on the first time the window gains focus,
     * when the screen is actually visible.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // isFirstViewMenu stays true for the life of this instance, so later focus changes never
        // repeat the check.
        if (hasFocus && !isFirstViewMenu) {
            isFirstViewMenu = true;

            // 現在有効な組織が0の場合は、アラートを表示する
            // 組織名を取得
            List<HashMap<String, String>> lstOrgId = new ArrayList<>();
            // CyderenAuthからオクレンジャーID/ユーザー名/組織名を取得
            try {
                // If the query throws, the list stays empty and the toast below is still shown.
                lstOrgId = DaoCyderenAuth.getRecordEnabledAll();
            } catch (Exception e) {
                CyderenLog.e(e);
            }

            // Any toast still on screen is cancelled first, so a new one does not queue behind it.
            if (lstOrgId == null || lstOrgId.isEmpty()) {
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(TimelineActivity.this, getResources().getString(R.string.TIMELINE_NO_VALID_ACCOUNTS), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CyderenLog.i("TimelineActivity - onConfigurationChanged");
    }

    /**
     * The loading dialog is closed before the activity is torn down, so it does not outlive the
     * activity window.
     */
    @Override
    protected void onDestroy() {
        // The event subscriber, service callback, binding and unlock receiver are released in turn
        // below.
        dismissLoadingDialog();
        super.onDestroy();
        CyderenLog.d("TimelineActivity - onDestroy");

        // イベントバス登録解除
        eventBus.unregisterIfExists(pushNotificationSubscriber);

        // コールバック解除
        try {
            // If the service never connected this throws on the null field, and the catch only
            // logs it.
            mBackgroundServiceInterface.unregistCallBack(callback);
        } catch (Exception e) {
            CyderenLog.e(e);
        }

        // Pairs with the bindService call in onResume.
        unbindService(BackgroundServiceConnection);

        // A receiver still waiting for an unlock is released with the screen.
        try {
            // The receiver is registered only while waiting for an unlock, so an
            // IllegalArgumentException here means it was not registered, and it is ignored.
            unregisterReceiver(unlockReceiver);
        } catch (IllegalArgumentException e) {
            // 登録されていない
        }
    }

    /**
     * The intent's message is opened now, or after the next unlock if the keyguard is up; the
     * number -1 means the intent carries no message.
     */
    private void displayMessageConsiderLock(Intent intentOnCreate) {
        // ロック状態かどうか判断
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Despite its name, the flag is true when the keyguard is restricting input, that is, when
        // the message cannot be shown yet.
        boolean isLaunchableNow = km.inKeyguardRestrictedInputMode();
        if (isLaunchableNow) {
            // ロック中の場合、解除後に表示する
            int intExtra = intentOnCreate.getIntExtra(CyderenDefine.INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO, -1);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The number (or -1 when the extra is missing) waits in the receiver, which puts it
            // back into the unlock intent.
            unlockReceiver.setMessageNo(intExtra);
            // Registering again for a second notification replaces the stored number with the
            // newer one.
            registerReceiver(unlockReceiver, filter);
        } else {
            // アンロック中の場合
            moveMessageDetail(intentOnCreate);
        }
    }

    /**
     * 新着メッセージの読み込みを終了した事をバックグラウンドサービスに通知する
     */
    private void endReadingNewMessage() {
        // 新着メッセージのある・ない のステータスをDBに保持
        DaoState.update(CyderenDBDefine.ColumnState.isNewMessage.toString(), CyderenDefine.STATE_IS_NEW_MESSAGE_FALSE);

        // The database state above is cleared whether or not the service is bound; the service is
        // notified only when the interface is set.
        CyderenLog.d("Call endReadingNewMessage");
        try {
            // バックグランドサービスへ通知
            if (mBackgroundServiceInterface != null) {
                mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.END_READING_NEW_MESSAGE.toString(), null);
                CyderenLog.d("新着メッセージ有状態をOFFにし、バックグラウンドサービスに通知する");
            } else {
                CyderenLog.d("mBackgroundServiceInterface = NULL");
            }
        } catch (Exception e) {
            CyderenLog.e(e);
        }
    }

    /**
     * 状態遷移
     *
     * @param newState
     */
    private void moveState(TimelineState newState) {
        // Every list operation that reads getCurrentState depends on this value; it is set only
        // from moveListViewWindow.
        this.curState = newState;
        CyderenLog.i("this.curState = " + this.curState);
    }

    /**
     * 現在の状態を取得
     *
     * @return
     */
    private TimelineState getCurrentState() {
        return this.curState;
    }

    /**
     * 新着メッセージ一覧に新着メッセージを追加する
     * 但し、現在読み込み済みのメッセージ一覧に追加する
     */
    private void addNewMessageCurrentListView(String messageNos) {
        // For example "5,API:12" becomes the parts "5" and "API:12".
        String messageNosArray[] = messageNos.split(",");

        TimelineInflaterListAdapter adapter;


        List<Integer> messageNoList = new ArrayList<>();
        try {
            // 入力された新着メッセージNOをintでListに格納
            // APIから受け取った新着メッセージは「API:」を付与している
            for (String messageNoStr : messageNosArray) {
                // API-sourced numbers are negated so they stay apart from local numbers: "API:12"
                // becomes -12, and "5" stays 5.
                if (messageNoStr.contains("API:")) {
                    // 「API:」を除いた番号に-1をかけて負の値にする
                    messageNoStr = (Integer.parseInt(messageNoStr.replace("API:", ""))) * -1 + "";
                }
                messageNoList.add(Integer.parseInt(messageNoStr));
            }
        } catch (Exception e) {
            // A single unparseable entry stops the whole batch, so none of the numbers are added.
            CyderenLog.e("Cancel add new message in Timeline ListView. Because ", e);
            return;
        }

        // Only the list currently on screen is updated; the lists of other tabs are rebuilt when
        // their tab is opened.
        adapter = getCurrentAdapter();

        // adapter内に既に同じメッセージNoが含まれているものは除外する
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows already shown are dropped from the request, so the same message is not inserted
            // twice; remove is called with an Integer so it removes the value, not the index.
            TimelineDtoInflater dto = adapter.getItem(i);
            if (messageNoList.contains(dto.messageNo)) {
                messageNoList.remove(Integer.valueOf(dto.messageNo));
            }
        }

        List<HashMap<String, String>> lstMessage = new ArrayList<>();

        // The query matches the list on screen, so a message appears only if it belongs to that
        // list.
        switch (getCurrentState()) {

            // 新着リストの場合
            case NEW_LIST:
                // Restricted to the numbers left after the duplicate filter above.
                lstMessage = DaoMessage.getRecordNew(messageNoList);
                break;
            // 組織選択画面の場合は何もしない
            case ORG_SELECT:
                // The organization picker shows organizations, not messages, so there is nothing
                // to insert.
                return;
            // organizationリストの場合、現在表示しているものの組織だけ表示する
            case ORG_LIST:
                // メッセージNoと現在選択している組織名で新着メッセージを弾き出す
                lstMessage = DaoMessage.getRecordNewByGroup(currentSelectedOrgName, messageNoList);
                break;
            // unreadリストの場合
            case UNREAD_LIST:
                // Unread list: only those new numbers that are unread are fetched.
                lstMessage = DaoMessage.getRecordUnread(messageNoList);
                break;
            // その他状態の場合はエラー
            default:
                CyderenLog.e("Detected an unexpected process in TimelineActivity - addNewMessageCurrentListView.");
                return;
        }

        // 新着メッセージをアダプタへ追加
        for (int i = lstMessage.size() - 1; i >= 0; i--) {
            // Walking backwards and inserting each row at index 0 keeps the query's order at the
            // top, e.g. rows A,B,C go in as C, then B, then A, and appear as A,B,C above the old
            // rows.
            HashMap<String, String> msgHash = lstMessage.get(i);
            TimelineDtoInflater dto = new TimelineDtoInflater();
            createTimelineDtoInflater(dto, msgHash);
            adapter.insert(dto, 0);
        }
        // One refresh after all insertions redraws the list once.
        adapter.notifyDataSetChanged();
    }

    /**
     * タブの背景を設定
     */
    private void setTabColorByScreenTheme() {
        // All three tab labels use the same drawable of the current theme.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        TextView newTextView = (TextView) tabHost.findViewById(R.id.idTextViewNew);
        TextView organizationTextView = (TextView) tabHost.findViewById(R.id.idTextViewOrg);
        TextView unreadTextView = (TextView) tabHost.findViewById(R.id.idTextViewUnread);

        newTextView.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.drawable));
        organizationTextView.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.drawable));
        unreadTextView.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.drawable));
    }

    /**
     * メニューの色を設定
     */
    private void setMenuColorByScreenTheme() {
        // The menu bar takes the theme's base color, read again on every resume so a theme change
        // shows.
        LinearLayout menuLl = (LinearLayout) findViewById(R.id.menuApplication);
        menuLl.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.color_base));
    }

    /**
     * TimeLineのタブの設定とそれに伴う初期表示を行う
     */
    private void settingTabInTimeline() {

        // タブを設定する
        final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup is required before tabs can be added to a TabHost that is not managed by a
        // TabActivity.
        tabHost.setup();

        // Custom indicator views replace the default tab labels.
        View tabIndicatorForNew = View.inflate(getApplication(), R.layout.tablayout_new, null);
        View tabIndicator2 = View.inflate(getApplication(), R.layout.tablayout_org, null);
        View tabIndicator3 = View.inflate(getApplication(), R.layout.tablayout_unread, null);

        // setIndicator(新着タブ)
        TabHost.TabSpec tab = tabHost.newTabSpec(TimeLineTabId.NEW.toString());
        // The new-message tab is added first, with content1 as its content.
        tab.setIndicator(tabIndicatorForNew);
        tab.setContent(R.id.content1);
        tabHost.addTab(tab);

        // setIndicator(未読タブ)
        tab = tabHost.newTabSpec(TimeLineTabId.UNREAD.toString());
        // The unread tab is added second, so it sits between new and organization.
        tab.setIndicator(tabIndicator3);
        tab.setContent(R.id.content2);
        tabHost.addTab(tab);

        // setIndicator(組織タブ)
        tab = tabHost.newTabSpec(TimeLineTabId.ORG.toString());
        tab.setIndicator(tabIndicator2);
        tab.setContent(R.id.content3);
        tabHost.addTab(tab);

        // 初期は新着リストを表示
        tabHost.setCurrentTabByTag(TimeLineTabId.NEW.toString());
        // Loaded explicitly because the change listener is attached only afterwards and selecting
        // the first tab triggers no change anyway; this call also sets the first curState.
        moveListViewWindow(TimelineState.NEW_LIST, null);

        // タブ切り替え時
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // Each tab switch reloads its list from the database; the organization tab starts at
            // the organization picker.
            @Override
            public void onTabChanged(String tabId) {
                CyderenLog.d("setOnTabChangedListener tabId = " + tabId);

                // The tag strings are TimeLineTabId names, as given to newTabSpec above.
                if (tabId.equals(TimeLineTabId.NEW.toString())) {
                    moveListViewWindow(TimelineState.NEW_LIST, null);
                } else if (tabId.equals(TimeLineTabId.ORG.toString())) {
                    moveListViewWindow(TimelineState.ORG_SELECT, null);
                } else if (tabId.equals(TimeLineTabId.UNREAD.toString())) {
                    moveListViewWindow(TimelineState.UNREAD_LIST, null);
                }
            }
        });
    }

    /**
     * メッセージ制御メニュー
     */
    private void settingControlMessageMenu() {
        // 全選択
        Button allSelectOn = (Button) findViewById(R.id.buttonAllSelectOn);
        // Checks every row of the list on screen; the menu stays as it is.
        allSelectOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllCheckBoxInCurrentListView(true);
            }
        });

        // 選択解除
        Button allSelectOff = (Button) findViewById(R.id.buttonAllSelectOff);
        // Clears every check box and hides the control menu.
        allSelectOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenControlMessageMenu();
            }
        });

        // 既読に
        Button messageReadingTrue = (Button) findViewById(R.id.buttonMessageReadingTrue);
        // Read and unread are written straight to the database, then the checks are cleared and
        // the menu hidden.
        messageReadingTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMessageFlgAtChecked(CyderenDBDefine.ColumnMesssage.isReading, true);
                hiddenControlMessageMenu();
            }
        });

        // 未読に
        Button messageReadingFalse = (Button) findViewById(R.id.buttonMessageReadingFalse);
        messageReadingFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMessageFlgAtChecked(CyderenDBDefine.ColumnMesssage.isReading, false);
                hiddenControlMessageMenu();
            }
        });

        // 保護に
        Button messageProtectionTrue = (Button) findViewById(R.id.buttonMessageProtectionTrue);
        // Protecting needs no confirmation, unlike unprotect and delete below.
        messageProtectionTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMessageFlgAtChecked(CyderenDBDefine.ColumnMesssage.isProtection, true);
                hiddenControlMessageMenu();
            }
        });

        // 未保護に
        Button messageProtectionFalse = (Button) findViewById(R.id.buttonMessageProtectionFalse);
        // Unprotect only opens a TimelineDialogFragment here; the rows change in
        // updateMessageFlgAtCheckedForUnprotect, which also deals with expired messages.
        messageProtectionFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保護解除を確認するダイアログ表示
                Bundle args = new Bundle();
                args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_MESSAGE_PROTECTION_FALSE);
                DialogFragment dialog = new TimelineDialogFragment();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_MESSAGE_PROTECTION_FALSE.name());
            }
        });

        // 削除
        Button messageDelete = (Button) findViewById(R.id.buttonMessageDelete);
        // Delete likewise only opens a confirmation dialog; deleteMessageAtChecked removes the
        // checked, unprotected rows.
        messageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_MESSAGE_DELETE);
                DialogFragment dialog = new TimelineDialogFragment();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_MESSAGE_DELETE.name());
            }
        });
    }

    /**
     * メッセージ制御メニューを非表示
     */
    public void hiddenControlMessageMenu() {
        // 全チェックを解除
        checkAllCheckBoxInCurrentListView(false);
        // メニューを非表示
        findViewById(R.id.linearLayoutControlMessageMenu).setVisibility(View.GONE);
    }

    /**
     * チェックを入れたメッセージの項目のフラグ更新
     *
     * @param column
     * @param isValue
     */
    private void updateMessageFlgAtChecked(CyderenDBDefine.ColumnMesssage column, boolean isValue) {
        // Checked rows of the list on screen get the new flag in their DTO, and their numbers are
        // written in one batched database update.
        TimelineInflaterListAdapter adapter = getCurrentAdapter();
        // 対象のメッセージNoリスト（一括更新時に使用する）
        List<Integer> targetMsgNoArry = new ArrayList<>();

        // For read/unread both values are handled here; for protection only true is, since
        // unprotecting needs the expiry check.
        if (column == CyderenDBDefine.ColumnMesssage.isReading) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getIsChecked()) {
                    targetMsgNoArry.add(adapter.getItem(i).messageNo);
                    adapter.getItem(i).setIsReading(isValue);
                }
            }

            // The read flag is stored as one of two integer constants; the same list of numbers
            // collected above is updated.
            DaoMessage.update(CyderenDBDefine.ColumnMesssage.isReading.toString(), (isValue ? CyderenDefine.MESSAGE_IS_READING_TRUE : CyderenDefine.MESSAGE_IS_READING_FALSE), targetMsgNoArry);
        } else if (column == CyderenDBDefine.ColumnMesssage.isProtection) {
            // 保護解除は専用の処理で行うため、ここでは保護にする場合のみ対象
            if (!isValue) {
                // Unprotect requests are logged and ignored here;
                // updateMessageFlgAtCheckedForUnprotect does that work.
                CyderenLog.w("Please call updateFlgAllCheckBoxInCurrentListViewForUnprotect. if exec unprotect for message.");
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).getIsChecked()) {
                        targetMsgNoArry.add(adapter.getItem(i).messageNo);
                        adapter.getItem(i).setIsProtection(isValue);
                    }
                }

                // The check boxes stay ticked here; the button handler clears them through
                // hiddenControlMessageMenu.
                DaoMessage.update(CyderenDBDefine.ColumnMesssage.isProtection.toString(), CyderenDefine.MESSAGE_IS_PROTECTION_TRUE, targetMsgNoArry);
            }
        }

        // アダプタへの変更を通知
        adapter.notifyDataSetChanged();
    }

    /**
     * 未保護に変更するメッセージ・期限切れ更新メッセージのフラグを更新
     */
    public void updateMessageFlgAtCheckedForUnprotect() {
        // Unprotects the checked rows, first asking whether expired ones should be deleted
        // instead.
        TimelineInflaterListAdapter adapter = getCurrentAdapter();
        // 対象のメッセージNoリスト（一括更新時に使用する）
        List<Integer> targetMsgNoArry = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getIsChecked()) {
                targetMsgNoArry.add(adapter.getItem(i).messageNo);
            }
        }
        // 期限切れのメッセージを取得
        List<HashMap<String, String>> lstOverExpirationMessages = DaoMessage.getMessageNoOverExpiration(targetMsgNoArry);
        // No checked row has expired, so all of them are unprotected at once without asking.
        if (lstOverExpirationMessages.size() == 0) {
            CyderenLog.d("Not found over expiration message in TimelineActivity - updateFlgAllCheckBoxInCurrentListViewForUnprotect.");
            // 保護を解除
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getIsChecked()) {
                    adapter.getItem(i).setIsProtection(false);
                }
            }
            // Checked rows that were already unprotected are included and get the same value
            // again.
            DaoMessage.update(CyderenDBDefine.ColumnMesssage.isProtection.toString(), CyderenDefine.MESSAGE_IS_PROTECTION_FALSE, targetMsgNoArry);
            adapter.notifyDataSetChanged();
        } else {
            CyderenLog.d("Found over expiration message in TimelineActivity - updateFlgAllCheckBoxInCurrentListViewForUnprotect.");
            // 期限切れのメッセージを保護解除し削除するか確認するダイアログを表示
            int paddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            int paddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            // Built by hand with a custom title so its header uses the theme's base color.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            TextView customTitle = new TextView(this);
            // The title background takes the same base color as the menu bar.
            customTitle.setBackgroundColor(ContextCompat.getColor(this, CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.color_base)));
            customTitle.setTextColor(Color.WHITE);
            customTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customTitle.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            customTitle.setText(DIALOG_CONFIRM_TITLE);
            customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            dialog.setCustomTitle(customTitle);
            // Both buttons pass the same checked numbers, adapter and expired list; they differ
            // only in whether expired messages are deleted.
            dialog.setMessage(DIALOG_TITLE_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED)
                    .setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // OK: expired messages are deleted and the rest are unprotected.
                            updateMessageFlgAtCheckedForUnprotectAfterDialog(true, targetMsgNoArry, adapter, lstOverExpirationMessages);
                        }
                    }).setNegativeButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel: expired messages stay protected and listed, and the rest are
                    // unprotected.
                    updateMessageFlgAtCheckedForUnprotectAfterDialog(false, targetMsgNoArry, adapter, lstOverExpirationMessages);
                }
            });
            dialog.create().show();
        }
    }

    /**
     * 未保護に変更するメッセージ・期限切れ更新メッセージのフラグを更新（Dialog選択後処理）
     *
     * @param isDeleteOverExpiration true: 保護解除し削除, false: 保護のみ解除
     * @param targetMsgNoArry        未保護解除対象のメッセージNoリスト
     * @param adapter                タイムラインの表示リスト
     * @param overExpirationMessages 期限切れ更新メッセージリスト
     */
    private void updateMessageFlgAtCheckedForUnprotectAfterDialog(boolean isDeleteOverExpiration, List<Integer> targetMsgNoArry, TimelineInflaterListAdapter adapter, List<HashMap<String, String>> overExpirationMessages) {
        // Sorts the checked numbers into expired and not expired, then updates the screen and the
        // database for each group.
        CyderenLog.d("updateFlgAllCheckBoxInCurrentListViewForUnprotectAfterDeleteDialog");
        // 未保護解除対象のメッセージNoリスト（一括更新時に使用する）
        List<Integer> targetUnprotectMsgNoArry = new ArrayList<>();
        // 削除メッセージNoリスト
        List<Integer> deleteMsgNoArry = new ArrayList<>();

        // チェックを入れたメッセージが期限切れかどうか判定
        boolean isOverExpiration;
        // For example, checked [3,7,9] with 7 expired gives unprotect [3,9] and, on OK, delete
        // [7]; on Cancel, 7 is left as it was.
        for (int i = 0; i < targetMsgNoArry.size(); i++) {
            isOverExpiration = false;
            int checkMsgNo = targetMsgNoArry.get(i);
            for (HashMap<String, String> msgMap : overExpirationMessages) {
                // Database rows carry the number as a string, so it is parsed before comparing
                // with the int.
                if (checkMsgNo == Integer.parseInt(msgMap.get(CyderenDBDefine.ColumnMesssage.messageNo.toString()))) {
                    isOverExpiration = true;
                    break;
                }
            }

            // Expired messages are never unprotected here: they are either deleted or left
            // protected.
            if (isOverExpiration) {
                // 期限切れメッセージを削除する場合の処理
                if (isDeleteOverExpiration) {
                    // 削除対象リストに追加
                    deleteMsgNoArry.add(checkMsgNo);
                    // 画面を再描画
                    adapter.removeAtMessageNumber(checkMsgNo);
                }
                // 保護解除する場合の対象とはしない
                continue;
            } else {
                // 未保護解除の対象
                targetUnprotectMsgNoArry.add(checkMsgNo);
                // 画面を再描画
                adapter.updateProtectFlgAtMessageNumber(checkMsgNo, false);
            }
        }

        // The delete is issued only on OK; the unprotect below runs in both cases, even for an
        // empty list.
        if (isDeleteOverExpiration) {
            // メッセージを削除
            DaoMessage.delete(deleteMsgNoArry);

        }
        // 未保護解除処理を実行
        DaoMessage.update(CyderenDBDefine.ColumnMesssage.isProtection.toString(), CyderenDefine.MESSAGE_IS_PROTECTION_FALSE, targetUnprotectMsgNoArry);
        // アダプタへの変更を通知
        adapter.notifyDataSetChanged();
    }

    /**
     * チェックを入れたメッセージを削除する
     */
    public void deleteMessageAtChecked() {
        // Checked rows that are protected are skipped and stay on screen, so protection guards
        // against deletion.
        TimelineInflaterListAdapter adapter = getCurrentAdapter();
        // 削除対象のメッセージNoリスト（一括更新時に使用する）
        List<Integer> deleteMsgNoList = new ArrayList<>();

        // 後方から順に削除する
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            // 未保護、チェックONの場合のみ削除する
            if (adapter.getItem(i).getIsChecked() && !adapter.getItem(i).getIsProtection()) {
                // Scanning from the end means removing a row does not shift the rows still to be
                // visited; for rows a, b(protected), c, all checked, c and a are removed and b
                // stays.
                deleteMsgNoList.add(adapter.getItem(i).messageNo);
                // レイアウトから削除
                adapter.remove(adapter.getItem(i));
            }
        }

        // The database is touched only when at least one row qualified.
        if (deleteMsgNoList.size() > 0) {
            // メッセージを削除
            DaoMessage.delete(deleteMsgNoList);
        } else {
            CyderenLog.d("No target deleteMsgNoList TimelineActivity - deleteMessageAtChecked");
        }

        // アダプタへの変更を通知
        adapter.notifyDataSetChanged();
    }

    /**
     * 現在表示されているリストビューの全メッセージのチェックを切り替える
     *
     * @param isValue
     */
    private void checkAllCheckBoxInCurrentListView(boolean isValue) {
        // Only entries that differ are changed, and one refresh at the end redraws them.
        TimelineInflaterListAdapter adapter = getCurrentAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            // The DTO holds the check state, so it survives row recycling in the list view.
            if (adapter.getItem(i).getIsChecked() != isValue) {
                adapter.getItem(i).setIsChecked(isValue);
            }
        }

        // アダプタへの変更を通知
        adapter.notifyDataSetChanged();
    }

    /**
     * 現在表示しているリストビューのリソースIDを取得
     *
     * @return
     */
    private int getCurrentListViewResourceId() {
        // Maps curState to the list view shown for it; used for the adapter lookup and the
        // separator color.
        int resourceId;
        switch (getCurrentState()) {
            case NEW_LIST:
                resourceId = R.id.listViewTimelineNew;
                break;
            case UNREAD_LIST:
                resourceId = R.id.listViewTimelineUnread;
                break;
            // The organization picker and the organization's messages share one list view; its
            // adapter is swapped between them.
            case ORG_SELECT:
            case ORG_LIST:
                resourceId = R.id.listViewTimelineOrg;
                break;
            default:
                // 状態が未定義の場合は-1を返して、呼び出し元へ判断させる
                CyderenLog.w("Wrong with the current state in TimelineActivity - getCurrentListView.");
                // -1 lets callers pass the id on and get no view back, as getCurrentAdapter then
                // does.
                return -1;
        }
        return resourceId;
    }

    /**
     * 現在アクティブとなっているListViewのアダプタを取得する。
     */
    private TimelineInflaterListAdapter getCurrentAdapter() {
        // The adapter is read from the view, so it is whichever adapter showMessageList last set
        // on that list.
        ListView listView = (ListView) findViewById(getCurrentListViewResourceId());
        if (listView == null) {
            CyderenLog.w("listView is null in TimelineActivity - getCurrentAdapter.");
            // Reached when no list view is found, for instance while curState is still NO_DEFINE.
            return null;
        }
        return (TimelineInflaterListAdapter) listView.getAdapter();
    }


    /**
     * ListViewの見せたい内容を遷移させる
     *
     * @param moveState
     */
    private void moveListViewWindow(TimelineState moveState, String selectOrgName) {

        // Loads the list for moveState into its tab's list view, then records the state, hides the
        // control menu and recolors the separators.
        ArrayList<TimelineDtoInflater> inputList;

        switch (moveState) {
            // 新着リストの場合
            case NEW_LIST:
                inputList = getTimeLineDtoInflaterList(TimelineState.NEW_LIST, null);
                if (inputList != null) {
                    showMessageList(inputList, TimeLineTabId.NEW);
                } else {
                    CyderenLog.d("No messages to display in NEW_LIST.");
                }
                break;
            // 組織選択画面
            case ORG_SELECT:
                // The picker holds one row per organization name returned by
                // DaoMessage.getOrgName.
                inputList = getTimeLineDtoInflaterList(TimelineState.ORG_SELECT, null);
                if (inputList != null) {
                    // 組織が1件の場合は組織選択画面をスキップする
                    if (inputList.size() == 1) {
                        // With a single organization the picker is skipped: that organization's
                        // messages are shown directly.
                        String organizationName = inputList.get(0).getOrgName();
                        CyderenLog.d("Org count is one. select org = " + organizationName);
                        // The recursive call sets ORG_LIST and hides the menu itself, so this call
                        // returns without doing those steps again.
                        moveListViewWindow(TimelineState.ORG_LIST, organizationName);
                        return;
                    }
                    showMessageList(inputList, TimeLineTabId.ORG);

                } else {
                    CyderenLog.d("No list to display in ORG_SELECT.");
                }
                break;
            // 組織が選択され、その組織用のメッセージリストを表示
            case ORG_LIST:
                // An organization list needs a name; without one, nothing changes, not even the
                // state.
                if (selectOrgName == null) {
                    CyderenLog.w("Do not select orgName in SettingActivity - moveListViewWindow.");
                    return;
                }

                // 選択組織を保持
                this.currentSelectedOrgName = selectOrgName;

                // Stored before loading, so later new-message callbacks filter by this
                // organization.
                inputList = getTimeLineDtoInflaterList(TimelineState.ORG_LIST, selectOrgName);
                if (inputList != null) {
                    showMessageList(inputList, TimeLineTabId.ORG);
                } else {
                    CyderenLog.d("No messages to display in ORG_LIST.");
                }
                break;
            // 未読リスト
            case UNREAD_LIST:
                inputList = getTimeLineDtoInflaterList(TimelineState.UNREAD_LIST, null);
                if (inputList != null) {
                    showMessageList(inputList, TimeLineTabId.UNREAD);
                } else {
                    CyderenLog.d("No messages to display in UNREAD_LIST.");
                }
                break;
            // エラー
            default:
                // No state change for an unknown value.
                CyderenLog.w("Detected an unexpected process in SettingActivity - moveListViewWindow.");
                return;
        }

        // 状態遷移
        moveState(moveState);
        // チェックボックス制御メニューを非表示
        findViewById(R.id.linearLayoutControlMessageMenu).setVisibility(View.GONE);
        // リストビューの区切り線のカラーを設定
        CyderenUtil.changeColorSeparateLineListView(this, getCurrentListViewResourceId());
    }

    /**
     * 一覧通知の情報をDBから取得し、表示データセットを取得
     * @param state 状態
     * @param selectOrgName 選択している組織名
     */
    private ArrayList<TimelineDtoInflater> getTimeLineDtoInflaterList(TimelineState state, String selectOrgName) {
        // Turns the query result for a state into DTOs; null is passed where
        // addNewMessageCurrentListView passes a list of message numbers.
        ArrayList<TimelineDtoInflater> inputList = new ArrayList<>();
        List<HashMap<String, String>> lstMessage;

        switch (state) {
            // 新着タブ
            case NEW_LIST:
                // New tab, queried without any message-number list.
                lstMessage = DaoMessage.getRecordNew(null);
                break;
            // 組織選択画面
            case ORG_SELECT:
                // 組織データのみ取得
                List<HashMap<String, String>> lstMessageOrg = DaoMessage.getOrgName();

                // Organization entries carry only a name and the picker flag; none of the message
                // fields are filled.
                for (HashMap<String, String> orgName : lstMessageOrg) {
                    TimelineDtoInflater dto = new TimelineDtoInflater();
                    dto.setOrgName(orgName.get(CyderenDBDefine.ColumnMesssage.orgName.toString()));
                    // The flag marks the DTO as an organization row rather than a message.
                    dto.setIsOnlyShowOrg(true);
                    inputList.add(dto);
                }

                // リストを返す
                return inputList;
            // 組織タブ（選択した組織）
            case ORG_LIST:
                // An organization list needs a name; null here is returned to the caller, which
                // then shows nothing.
                if (selectOrgName == null) {
                    CyderenLog.e("Detected an unexpected process in TimelineActivity - getTimeLineDtoInflaterList.");
                    return null;
                }

                // 選択されている組織でメッセージのデータを取得
                lstMessage = DaoMessage.getRecordNewByGroup(selectOrgName, null);

                break;
            // 未読タブ
            case UNREAD_LIST:
                // 未読メッセージを取得
                lstMessage = DaoMessage.getRecordUnread(null);
                break;
            default:
                CyderenLog.e("Detected an unexpected process in TimelineActivity - getTimeLineDtoInflaterList.");
                return null;
        }

        // 取得データをDTOへ格納
        for (HashMap<String, String> msgHash : lstMessage) {
            // Each row is filled with message fields, flags and the user name by
            // createTimelineDtoInflater.
            TimelineDtoInflater dto = new TimelineDtoInflater();
            createTimelineDtoInflater(dto, msgHash);
            inputList.add(dto);
        }

        return inputList;
    }

    /**
     * TimelineDtoInflaterを生成する
     *
     * @param dtoInf
     * @param msgHash
     */
    private void createTimelineDtoInflater(TimelineDtoInflater dtoInf, HashMap<String, String> msgHash) {

        // The DTO is filled in place, so a null one cannot be filled and is only logged.
        if (dtoInf == null) {
            CyderenLog.w("dtoInf is null in TimelineActivity - createTimelineDtoInflater.");
            return;
        }

        // メッセージNo
        dtoInf.messageNo = Integer.parseInt(msgHash.get(CyderenDBDefine.ColumnMesssage.messageNo.toString()));
        // タイトル
        dtoInf.setTitle(msgHash.get(CyderenDBDefine.ColumnMesssage.title.toString()));
        // アクセスURL
        dtoInf.setAccessURL(msgHash.get(CyderenDBDefine.ColumnMesssage.accessURL.toString()));
        // 送信日
        dtoInf.setSendTime(msgHash.get(CyderenDBDefine.ColumnMesssage.sendTime.toString()));
        // 組織名
        dtoInf.setOrgName(msgHash.get(CyderenDBDefine.ColumnMesssage.orgName.toString()));

        // オクレンジャー認証テーブルからユーザ名を取得
        HashMap<String, String> cyderenAuthRecord = DaoCyderenAuth.getRecordAuthToken(msgHash.get(CyderenDBDefine.ColumnMesssage.authToken.toString()));
        // The user name comes from the auth record matching the message's authToken; with no
        // match, an empty name is shown.
        if (cyderenAuthRecord != null) {
            dtoInf.setUserName(cyderenAuthRecord.get(CyderenDBDefine.ColumnCyderenAuth.userName.toString()));
        } else {
            dtoInf.setUserName("");
        }

        // 既読フラグ（1=既読）
        int isNew = Integer.parseInt(msgHash.get(CyderenDBDefine.ColumnMesssage.isReading.toString()));
        // The read flag is compared with the integer constant for read; any other value counts as
        // unread.
        if (isNew == CyderenDefine.MESSAGE_IS_READING_TRUE) {
            dtoInf.setIsReading(true);
        } else {
            dtoInf.setIsReading(false);
        }

        // 保護フラグ（1=保護）
        int isProtection = Integer.parseInt(msgHash.get(CyderenDBDefine.ColumnMesssage.isProtection.toString()));
        // The same pattern is used for the protection flag and its constant.
        if (isProtection == CyderenDefine.MESSAGE_IS_PROTECTION_TRUE) {
            dtoInf.setIsProtection(true);
        } else {
            dtoInf.setIsProtection(false);
        }

        // 期限切れ日時かどうかを判定（boolean）
        long currentUnixTime = CyderenUtil.getCurrentDate();
        // Expired means the expiry time is strictly earlier than now; a message expiring exactly
        // now is not yet expired.
        long expirationUnixTime = CyderenUtil.getDateTimeLong(msgHash.get(CyderenDBDefine.ColumnMesssage.expirationDate.toString()));

        if (expirationUnixTime < currentUnixTime) {
            dtoInf.setIsOverExpirationDate(true);
        } else {
            dtoInf.setIsOverExpirationDate(false);
        }

        // チェックボックス（boolean）
        dtoInf.setIsChecked(false);
    }

    /**
     * リストビューにアダプターを設定し、メッセージを表示させる
     *
     * @param inputList
     */
    private void showMessageList(ArrayList<TimelineDtoInflater> inputList, TimeLineTabId tabId) {

        // Each call builds a new adapter, replacing the list view's old one and any checks on it.
        TimelineInflaterListAdapter adapter = new TimelineInflaterListAdapter(this, inputList);

        ListView listView;
        // The organization tab's list view serves both the picker and an organization's messages.
        switch (tabId) {
            // 新着のタイムラインリスト
            case NEW:
                listView = (ListView) findViewById(R.id.listViewTimelineNew);
                break;
            // 組織選択･組織のタイムラインリスト
            case ORG:
                listView = (ListView) findViewById(R.id.listViewTimelineOrg);
                break;
            // 未読メッセージのタイムラインリスト
            case UNREAD:
                listView = (ListView) findViewById(R.id.listViewTimelineUnread);
                break;
            default:
                CyderenLog.w("Detected an unexpected process in TimelineActivity - showMessageList.");
                return;
        }

        // チェックボックスのイベントを通知するためのクラスを生成
        CheckBoxInListViewNotify listener = new CheckBoxInListViewNotify();
        // Check-box clicks in the rows are routed back to onClickedCheckBoxInListView through this
        // notifier.
        listener.setListener(this);
        adapter.setCheckBoxListener(listener);

        // A new item-click listener is set with each new adapter.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListViewClickEvent());
    }

    // メイン画面のリストビューでチェックボックスを選択した時のメニュー表示を出す・消す処理
    @Override
    public void onClickedCheckBoxInListView(ViewGroup parent, boolean isChecked, int viewGroupPosition) {
        // Decides whether the control menu should be shown, based on whether any row of the
        // clicked list is checked.
        TimelineInflaterListAdapter adapter = (TimelineInflaterListAdapter) ((ListView) parent).getAdapter();
        // アダプタが取得できなかった場合は何もせずreturn
        if (adapter == null) {
            CyderenLog.w("adapter is null in TimelineActivity - onClickedCheckBoxInListView.");
            return;
        }

        // 制御メニュー要素の取得
        View menuController = findViewById(R.id.linearLayoutControlMessageMenu);

        // チェックボックスメニュー制御の表示・非表示切替処理
        // すでに表示されている状態でONが押された場合
        if (isChecked && menuController.getVisibility() == View.VISIBLE) {
            // Checking a box while the menu is visible, or unchecking one while it is hidden,
            // cannot change the menu, so no scan is needed.
            return;
        } else if (!isChecked && menuController.getVisibility() == View.GONE) {
            // すでに非表示されている状態でOFFが押された場合
            return;
        }

        // チェックボックスがONになっているメッセージが存在するか判定（1つでも存在すれば表示状態にする）
        boolean isExistCheckedMessage = false;
        // Stops at the first checked row; for example, unchecking the last checked row finds none
        // and hides the menu.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getIsChecked()) {
                isExistCheckedMessage = true;
                break;
            }
        }

        // 判定結果に応じて表示・非表示状態に更新する
        if (isExistCheckedMessage) {
            // Visibility is set only when it differs.
            if (menuController.getVisibility() != View.VISIBLE) {
                menuController.setVisibility(View.VISIBLE);
            }
        } else {
            // Hidden with GONE, which is also what the early-return test and the other hide calls
            // use.
            if (menuController.getVisibility() != View.GONE) {
                menuController.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled, so the matching key-up goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back from an organization's messages returns to the picker when there is
                    // more than one organization.
                    if (getCurrentState() == TimelineState.ORG_LIST) {
                        ArrayList<TimelineDtoInflater> inputList = getTimeLineDtoInflaterList(TimelineState.ORG_SELECT, null);
                        // 組織が2件以上の場合は組織選択画面へ移行する
                        if (inputList.size() > 1) {
                            // Returning true consumes Back; with a single organization it falls
                            // through and Back acts as usual.
                            moveListViewWindow(TimelineState.ORG_SELECT, null);
                            return true;
                        }
                    }
                    break;
            }
        }

        // Every other key, and Back in the other states, goes to the default handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * アプリケーションの終了を実行する
     */
    private void finishApplication() {
        // Called when the settings screen returns RESULT_APP_QUIT.
        CyderenLog.d("バックグラウンドにアプリケーション終了通知をおこなう");

        // The launch flag is reset before the service is told to exit.
        try {
            // 起動フラグを初期化
            SplashActivity.isLaunched.set(false);
            // バックグランドサービスへ終了通知を行う
            mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.APPLICATION_EXIT.toString(), null);
            // finish is reached only if the notification call did not throw; otherwise the error
            // is logged and the activity stays open.
            finish();
        } catch (Exception e) {
            CyderenLog.e(e);
        }
    }

    /**
     * Replaces the hard-coded static dialog texts with string resources; onCreate calls it before
     * any of these dialogs can be built.
     */
    private void setStaticResourceStrings() {
        DIALOG_CONFIRM_TITLE = getString(R.string.TIMELINE_DIALOG_TITLE_CONFIRM);
        DIALOG_TITLE_CONFIRMATION_UNPROTECTED = getString(R.string.TIMELINE_DIALOG_TITLE_CONFIRM_UNPROTECTED);
        DIALOG_POSITIVE_BUTTON_CONFIRMATION_UNPROTECTED = getString(R.string.DIALOG_OK);
        DIALOG_NEGATIVE_BUTTON_CONFIRMATION_UNPROTECTED = getString(R.string.DIALOG_CANCEL);
        DIALOG_TITLE_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED = getString(R.string.TIMELINE_DIALOG_TITLE_CONFIRM_DELETE_OVER_EXPIRE_MSG);
        DIALOG_POSITIVE_BUTTON_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED = getString(R.string.DIALOG_OK);
        DIALOG_NEGATIVE_BUTTON_DELETE_CONFIRMATION_OVER_EXPIRATION_OF_UNPROTECTED = getString(R.string.DIALOG_CANCEL);
        DIALOG_TITLE_CONFIRMATION_DELETE = getString(R.string.TIMELINE_DIALOG_TITLE_CONFIRM_DELETE);
        DIALOG_POSITIVE_BUTTON_CONFIRMATION_DELETE = getString(R.string.DIALOG_OK);
        DIALOG_NEGATIVE_BUTTON_CONFIRMATION_DELETE = getString(R.string.DIALOG_CANCEL);
    }

    /**
     * Push events are no longer handled, and new-message callbacks stop clearing the "new" state,
     * until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CyderenLog.d("TimelineActivity - onPause");

        // イベントバス登録解除
        eventBus.unregisterIfExists(pushNotificationSubscriber);

        // 表示状態をFalseにする
        isActivityFront = false;

        // Cleared so the next onResume again clears the new-message state.
        isDisplayMessage = false;
    }

    @Override
    public void onClick(View v) {
        // Menu actions: new-arrival check, accounts, bulletin board (only with an enabled account)
        // and settings.
        switch (v.getId()) {
            case R.id.menuConfirmNew:
                // ロードダイアログ表示
                v.setSelected(true);
                // A button-triggered check shows both the loading dialog and the result toast.
                isShowNewArrivalToast = true;
                newArrivalConfirmation(true);
                break;
            case R.id.menuAccount:
                startActivity(new Intent(getApplication(), AccountActivity.class));
                break;
            case R.id.menuBBS:
                // オクレンジャーIDを取得
                ArrayList<BbsDtoInflater> lstCyderenId = getCyderenAuthList();

                // The bulletin board opens only when at least one enabled account exists;
                // otherwise a centered toast explains why.
                if (lstCyderenId != null && lstCyderenId.size() != 0) {
                    startActivity(new Intent(getApplication(), BbsActivity.class));
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }

                    toast = Toast.makeText(TimelineActivity.this, getResources().getString(R.string.TIMELINE_NO_VALID_ACCOUNTS), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.menuSetting:
                // 設定画面へ遷移する
                Intent intent = new Intent(getApplication(), SettingActivity.class);
                // The request code lets onActivityResult recognise a quit request coming back from
                // settings.
                startActivityForResult(intent, CyderenDefine.ACTIVITY_RESULT_SETTING);
                break;
        }
    }

    /**
     * 新着通知ボタン押下の処理を実行する。
     */
    private void newArrivalConfirmation(boolean isShowLoadingDialog) {

        // With no bound service nothing is sent and no dialog appears; callers such as the posted
        // onResume check rely on this.
        if (mBackgroundServiceInterface == null) {
            return;
        }

        // The request is sent first; the answer comes back through the callback, which closes the
        // dialog.
        try {
            // 新着通知処理を呼び出す
            mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.REQUEST_NEW_MESSAGE.toString(), null);

            // ロードダイアログ表示
            if (isShowLoadingDialog) {
                // An earlier dialog is closed first, so only one loading dialog is tracked at a
                // time.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                loadingDialog = CyderenUtil.createCyderenProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.TIMELINE_LOADING_NEW_MESSAGE));
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so it stays until the finish callback, an error or onDestroy
                // closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception e) {
            // If sending fails, the dialog just shown is closed and an error dialog replaces it.
            CyderenLog.e(e);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // エラーダイアログ表示
            Bundle args = new Bundle();
            args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NEW_MESSAGE_ERROR);
            DialogFragment dialog = new TimelineDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NEW_MESSAGE_ERROR.name());
        }
    }

    /**
     * 現在有効な組織名の一覧を取得する
     *
     * @return
     */
    private ArrayList<BbsDtoInflater> getCyderenAuthList() {

        // Builds one BbsDtoInflater per enabled auth record; here it only serves the emptiness
        // test for the bulletin board.
        ArrayList<BbsDtoInflater> lstBbsDtoInflater = new ArrayList<>();
        // CyderenAuthからオクレンジャーID/ユーザー名/組織名を取得
        List<HashMap<String, String>> lstOrgId = DaoCyderenAuth.getRecordEnabledAll();
        BbsDtoInflater dto;
        // The query result is iterated directly, so this depends on getRecordEnabledAll returning
        // a list.
        for (HashMap<String, String> orgId : lstOrgId) {
            dto = new BbsDtoInflater();
            dto.setCyderenID(orgId.get(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString()));
            dto.setUserName(orgId.get(CyderenDBDefine.ColumnCyderenAuth.userName.toString()));
            dto.setOrgName(orgId.get(CyderenDBDefine.ColumnCyderenAuth.orgName.toString()));
            lstBbsDtoInflater.add(dto);
        }

        return lstBbsDtoInflater;
    }

    /**
     * Gives the four menu items a pressed highlight; the click itself is still handled in onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.menuConfirmNew:
            case R.id.menuAccount:
            case R.id.menuSetting:
            case R.id.menuBBS:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Alpha 50 of 255 is a white overlay of about 20% while the finger is
                        // down.
                        view.setBackgroundColor(Color.argb(50, 255, 255, 255));
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Up and cancel both restore a fully transparent background, so an aborted
                        // press does not leave the highlight.
                        view.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        view.invalidate();
                        break;
                }
                break;
        }
        // Returning false lets the view continue with normal touch handling, which delivers
        // onClick.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 設定画面からアプリ終了を指示された場合
        if (requestCode == CyderenDefine.ACTIVITY_RESULT_SETTING && resultCode == CyderenDefine.RESULT_APP_QUIT) {
            // Only the settings request with RESULT_APP_QUIT closes the app; other results are
            // ignored.
            finishApplication();
        }
    }

    private void moveMessageDetail(Intent intent) {
        // -1 is the "no message" value used throughout; only a real number starts the task.
        int intExtra = intent.getIntExtra(CyderenDefine.INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO, -1);
        if (intExtra != -1) {
            new MoveMessageDetailAsyncTask().execute(intExtra);
        }
    }

    private void dismissLoadingDialog() {
        // Dismissing is skipped when the dialog is absent or already hidden; the reference is
        // cleared only when it was showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // ロードダイアログ破棄
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * タブID 新着・組織・未読
     */
    public enum TimeLineTabId {
        /**
         * Tab tags; NEW and UNREAD map to their own list views, ORG to the list used for picker
         * and organization.
         */
        NEW,
        ORG,
        UNREAD

    }

    /**
     * タイムラインの状態
     */
    public enum TimelineState {
        ///< 未定義
        NO_DEFINE,
        ///< 新着リスト
        NEW_LIST,
        ///< 組織選択画面
        ORG_SELECT,
        ///< 組織リスト
        ORG_LIST,
        ///< 未読リスト
        UNREAD_LIST,
    }

    /**
     * Handles taps on list rows: picker rows open that organization, message rows are marked read
     * and opened in a browser.
     */
    class ListViewClickEvent implements AdapterView.OnItemClickListener {

        /**
         * ListView押下時の処理
         *
         * @param parent パラメータ
         * @param view   ビュー
         * @param pos    ポジション
         * @param id     id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            CyderenLog.d("onItemClick position = " + pos);

            // タップされた行のデータを取得（DTOを取得）
            TimelineInflaterListAdapter tmpAdap = (TimelineInflaterListAdapter) parent.getAdapter();
            // The adapter is taken from the tapped list itself, not from curState.
            final TimelineDtoInflater dto = tmpAdap.getItem(pos);

            // 組織選択画面の場合
            if (getCurrentState() == TimelineState.ORG_SELECT) {
                // In the picker every row is an organization, so the tap moves to its message
                // list.
                moveListViewWindow(TimelineState.ORG_LIST, dto.getOrgName());
            } else {
                // メッセージの場合、既読フラグを変更
                if (dto.getIsReading() == false) {
                    // The row is marked read in the database and in its DTO before the browser
                    // opens.
                    DaoMessage.update(CyderenDBDefine.ColumnMesssage.isReading.toString(), CyderenDefine.MESSAGE_IS_READING_TRUE, dto.messageNo);
                    dto.setIsReading(true);
                    // アダプタへの変更を通知
                    tmpAdap.notifyDataSetChanged();
                }

                // ブラウザで表示
                Uri uri = Uri.parse(dto.getAccessURL());
                // ACTION_VIEW on the message's accessURL lets any app that can handle the URL show
                // it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity returns null when no app can handle the intent; then a dialog is
                // shown instead of failing to start an activity.
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                } else {
                    // ブラウザがない場合エラーダイアログ表示
                    Bundle args = new Bundle();
                    args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NOTHING_DEFAULT_BROWSER);
                    DialogFragment dialog = new TimelineDialogFragment();
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NOTHING_DEFAULT_BROWSER.name());
                }
            }
        }
    }

    /**
     * Each instance is tied to one tab's swipe layout so it can stop that layout's spinner.
     */
    private class TimlaineOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        private SwipeRefreshLayout swipeRefreshLayout;

        /**
         * The layout passed in is the one this listener was set on in onCreate.
         */
        public TimlaineOnRefreshListener(SwipeRefreshLayout strl) {
            swipeRefreshLayout = strl;
        }

        @Override
        public void onRefresh() {
            // 遅延実行
            LinearLayout ll = (LinearLayout) findViewById(R.id.menuConfirmNew);
            // The check is posted to run after the refresh event returns, with the toast requested
            // but no loading dialog.
            ll.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            isShowNewArrivalToast = true;
                            newArrivalConfirmation(false);
                        }
                    }
            );
            // The spinner stops at once instead of waiting for the result; the toast reports the
            // outcome.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the message for one number: loads it from the database, fetching the list from the
     * server first when it came by push, then reloads the list and clicks the row.
     */
    private class MoveMessageDetailAsyncTask extends AsyncTask<Integer, Void, Boolean> {
        private ProgressDialogFragment pd = null;
        List<HashMap<String, String>> lstId = null;
        Integer messageNo = -1;

        /**
         * Runs on the main thread before the background work, so the dialog appears before any
         * loading starts.
         */
        @Override
        protected void onPreExecute() {
            // A loading dialog still open (a new-arrival check) is closed before this one replaces it.
            dismissLoadingDialog();
            // ロードダイアログ表示
            loadingDialog = CyderenUtil.createCyderenProgressDialog(TimelineActivity.this);
            loadingDialog.setMessage(getString(R.string.TIMELINE_LOADING_MESSAGE_DETAIL));
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        /**
         * Returns false only when the server request fails or an exception occurs; every other
         * path returns true.
         */
        @Override
        protected Boolean doInBackground(Integer... integers) {

            try {
                // The number given to execute is the single input and is also used as the message
                // ID in the lookups.
                messageNo = integers[0];
                // メッセージ詳細を取得。
                lstId = DaoMessage.getRecordMessageId(String.valueOf(messageNo));

                // プッシュ通知の場合はメッセージ詳細が取得できていないのでメッセージ一覧を取得
                if (DaoPush.isExistMessageId(String.valueOf(messageNo))) {
                    // メッセージ一覧を取得。
                    boolean isBool = true;

                    // A push entry means the message is not in the database yet, so the message
                    // list is requested for all enabled accounts.
                    List<HashMap<String, String>> lstGetMessage = DaoCyderenAuth.getRecordEnabledAll();
                    if (lstGetMessage.size() > 0) {
                        // オクレンジャーID毎に要求IDを割り振る
                        CyderenLog.d("オクレンジャーID毎に要求IDを割り振る");
                        // Each account record gets its position as its request ID, e.g. three
                        // accounts get 0, 1 and 2.
                        for (int i = 0; i < lstGetMessage.size(); i++) {
                            HashMap<String, String> map = lstGetMessage.get(i);
                            map.put(CyderenJsonDefine.ColumnMessageCheckRequest.requestId.toString(), String.valueOf(i));
                        }

                        CyderenLog.d("メッセージ一覧用POST文字列JSON取得");
                        // If no request body could be built, nothing is requested and isBool stays
                        // true.
                        String param = JSONUtil.httpRequestRequestMessage(getApplicationContext(), lstGetMessage);
                        if (param != null) {
                            CyderenLog.d(param.toString());
                            CyderenLog.d("メッセージ一覧取得HTTPリクエスト");
                            StringBuffer json = new StringBuffer();
                            // The response body is written into json; the result says whether the
                            // request succeeded.
                            isBool = MessageManagerService.requestMessage(param, json);
                            // 正常な場合
                            if (isBool) {
                                // The force-update flag is passed so registMessage writes the
                                // fetched list even for records it may already hold.
                                boolean isForceUpdate = true;
                                // 取得したメッセージ一覧を登録する
                                MessageManagerService.registMessage(lstGetMessage, json.toString(), isForceUpdate);
                            } else {
                                CyderenLog.d("メッセージ一覧取得HTTPリクエスト - 失敗");
                            }
                        }
                    }
                    // After a successful fetch (or with no accounts at all) the message is looked
                    // up again so the new record is found.
                    if (isBool) {
                        // メッセージ詳細を取得。
                        lstId = DaoMessage.getRecordMessageId(String.valueOf(messageNo));
                    }
                    // Push path ends here; its result decides whether onPostExecute shows the
                    // failure dialog.
                    return isBool;
                }
            } catch (Exception e) {
                CyderenLog.e(e);
                // Any exception counts as a failure and leads to the failure dialog.
                return false;
            }

            // Not a push message: the first lookup already holds what is needed.
            return true;
        }

        /**
         * Runs on the main thread: closes the dialog, reloads the list and clicks the message's
         * row.
         */
        @Override
        protected void onPostExecute(Boolean isBool) {
            super.onPostExecute(isBool);
            // ロードダイアログ破棄
            dismissLoadingDialog();

            // On failure the dialog is added through a transaction that allows state loss, since
            // the task may finish after the activity's state has been saved.
            if (!isBool) {
                Bundle args = new Bundle();
                args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL);
                DialogFragment dialog = new TimelineDialogFragment();
                dialog.setArguments(args);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, CyderenDefine.DialogType.DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL.name());
                ft.commitAllowingStateLoss();
                return;
            }

            if (lstId.size() > 0) {
                // When the record is found, messageNo becomes its local messageNo column, which is
                // the number the list rows carry.
                messageNo = Integer.parseInt(lstId.get(0).get(CyderenDBDefine.ColumnMesssage.messageNo.toString()));
            }

            // 現在の状態に応じてリストを再表示する
            if (getCurrentState() == TimelineState.ORG_SELECT || getCurrentState() == TimelineState.ORG_LIST) {
                // 組織数が2個以上の場合は新着リストへ移動する
                if (getTimeLineDtoInflaterList(TimelineState.ORG_SELECT, null).size() > 1) {
                    // The tab change shows the new list (through the tab listener) on its own tab.
                    ((TabHost) findViewById(android.R.id.tabhost)).setCurrentTabByTag(TimeLineTabId.NEW.toString());
                }
            } else if (getCurrentState() == TimelineState.NEW_LIST) {
                // NEWの場合
                moveListViewWindow(TimelineState.NEW_LIST, null);
            } else if (getCurrentState() == TimelineState.UNREAD_LIST) {
                // UNREADの場合
                moveListViewWindow(TimelineState.UNREAD_LIST, null);
            }
            // 対象のメッセージを探してクリックする
            TimelineInflaterListAdapter adapter = getCurrentAdapter();
            // The row matching the number is searched in the list now on screen; if none matches,
            // nothing is clicked.
            for (int position = 0; position < adapter.getCount(); position++) {
                if (adapter.getItem(position).messageNo == messageNo) {
                    final ListView listView = (ListView) findViewById(getCurrentListViewResourceId());
                    if (listView != null) {
                        final int p = position;
                        final TimelineInflaterListAdapter a = adapter;
                        // Posted so the click runs after the current main-thread work, once the
                        // list has taken its new adapter.
                        listView.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        //get the desired view and click it
                                        View view = a.getView(p, null, null);
                                        // A new row view is built for the click; the click goes to
                                        // ListViewClickEvent, which marks the row read and opens
                                        // its URL.
                                        listView.performItemClick(view, p, a.getItemId(p));
                                    }
                                }

                        );
                    }
                    break;
                }
            }

            // 確認後通知を消す
            try {
                // The service is asked to remove the notification for this number; a failure,
                // including an unbound service, is only logged.
                mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.CANCEL_NEW_NOTIFICATION.toString(), String.valueOf(messageNo));
            } catch (Exception e) {
                CyderenLog.e(e);
            }
            // Makes the next onResume skip clearing the new-message state; onPause resets it.
            isDisplayMessage = true;
        }
    }
}
