/*
 * Registers the app's three notification channels (emergency, normal, connecting) on Android 8.0
 * and later, and re-labels them from string resources when asked. createNotificationChannel builds
 * each channel only if no channel with its ID exists yet. Each channel gets its own importance,
 * sound, vibration, light and badge settings. getNotificationChannelName maps a channel ID to its
 * localized label and returns an empty string for any other ID. updateNotificationChannels uses
 * that empty result to skip unknown channels while renaming the known ones.
 */
package jp.cyderen.android.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.List;

import jp.cyderen.android.CyderenApplication;
import jp.cyderen.android.R;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public class CyderenNotificationChannelManager {

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel() {

        // 通知の設定 channel を作成
        NotificationManager mNotificationManager = (NotificationManager) CyderenApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannelEMERGENCY = null;
        if(mNotificationManager.getNotificationChannel(CyderenDefine.NOTIFICATION_CHANNEL_ID_EMERGENCY) == null) {
            mChannelEMERGENCY = new NotificationChannel(
                    CyderenDefine.NOTIFICATION_CHANNEL_ID_EMERGENCY,
                    getNotificationChannelName(CyderenDefine.NOTIFICATION_CHANNEL_ID_EMERGENCY),
                    NotificationManager.IMPORTANCE_HIGH);
            // Lets emergency alerts sound through Do Not Disturb, as far as the system honors this
            // flag.
            mChannelEMERGENCY.setBypassDnd(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            // The sound comes from the fixed default emergency URI constant, not from the user's
            // stored setting, with ringtone usage attributes.
            mChannelEMERGENCY.setSound(Uri.parse(CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_EMERGENCY_URI), audioAttributes);
            mChannelEMERGENCY.setShowBadge(true);
            int intVibrationVivrateNum = CyderenDefine.VIBRATE_NUM_EMERGENCY;
            int intVibrationOnTimeEmergency = CyderenDefine.VIBRATE_ON_TIME_EMERGENCY;
            int intVibrationOffTimeEmergency = CyderenDefine.VIBRATE_OFF_TIME_EMERGENCY;
            // The pattern is one leading zero delay followed by on/off pairs. For example, a count
            // of 2 with on 500 and off 200 gives [0, 500, 200, 500, 200]. A count of 0 gives just
            // [0].
            long[] longVibrateTiming = new long[2 * intVibrationVivrateNum + 1];
            longVibrateTiming[0] = 0;
            for (int i = 0; i < intVibrationVivrateNum; i++) {
                longVibrateTiming[2 * i + 1] = intVibrationOnTimeEmergency;
                longVibrateTiming[2 * i + 2] = intVibrationOffTimeEmergency;
            }
            mChannelEMERGENCY.setVibrationPattern(longVibrateTiming);
            mChannelEMERGENCY.enableVibration(true);

            mChannelEMERGENCY.setLightColor(Color.GREEN);
            mChannelEMERGENCY.enableLights(true);

            // 緊急時
            // EMERGENCY
            mNotificationManager.createNotificationChannel(mChannelEMERGENCY);
        }

        NotificationChannel mChannelNORMAL = null;
        // The normal channel uses default importance and takes the system default sound, because
        // no sound is set here.
        if(mNotificationManager.getNotificationChannel(CyderenDefine.NOTIFICATION_CHANNEL_ID_NORMAL) == null) {
            mChannelNORMAL = new NotificationChannel(
                    CyderenDefine.NOTIFICATION_CHANNEL_ID_NORMAL,
                    getNotificationChannelName(CyderenDefine.NOTIFICATION_CHANNEL_ID_NORMAL),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannelNORMAL.setShowBadge(true);
            int intVibrationVivrateNum = CyderenDefine.VIBRATE_NUM;
            int intVibrationOnTime = CyderenDefine.VIBRATE_ON_TIME;
            int intVibrationOffTime = CyderenDefine.VIBRATE_OFF_TIME;
            long[] longVibrateTiming = new long[2 * intVibrationVivrateNum + 1];
            longVibrateTiming[0] = 0;
            for (int i = 0; i < intVibrationVivrateNum; i++) {
                longVibrateTiming[2 * i + 1] = intVibrationOnTime;
                longVibrateTiming[2 * i + 2] = intVibrationOffTime;
            }
            mChannelNORMAL.setVibrationPattern(longVibrateTiming);
            mChannelNORMAL.enableVibration(true);

            mChannelNORMAL.setLightColor(Color.GREEN);
            mChannelNORMAL.enableLights(true);

            //非常時以外
            //NORMAL
            mNotificationManager.createNotificationChannel(mChannelNORMAL);
        }

        // The connecting channel uses low importance and no badge, with no sound, vibration or
        // light set.
        if(mNotificationManager.getNotificationChannel(CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING) == null) {
            //通信中
            //CONNECTING
            NotificationChannel mChannelCONNECTING = new NotificationChannel(
                    CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING,
                    getNotificationChannelName(CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING),
                    NotificationManager.IMPORTANCE_LOW);

            mChannelCONNECTING.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannelCONNECTING);
        }
    }

    /**
     * 通知チャンネル名を取得します。
     *
     * @param ID id
     * @return 通知チャンネル名
     */
    public static String getNotificationChannelName(String ID) {

        // Stays empty for an unrecognized ID, which updateNotificationChannels treats as "skip
        // this channel".
        String notificationChannelName = "";
        // A String switch throws NullPointerException when ID is null, so callers must pass a
        // non-null ID.
        switch (ID) {
            case CyderenDefine.NOTIFICATION_CHANNEL_ID_NORMAL:
                notificationChannelName = CyderenApplication.getAppContext().getString(R.string.NOTIFICATION_CHANNEL_NAME_NORMAL);
                break;
            case CyderenDefine.NOTIFICATION_CHANNEL_ID_EMERGENCY:
                notificationChannelName = CyderenApplication.getAppContext().getString(R.string.NOTIFICATION_CHANNEL_NAME_EMERGENCY);
                break;
            case CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING:
                notificationChannelName = CyderenApplication.getAppContext().getString(R.string.NOTIFICATION_CHANNEL_NAME_COMMUNICATION_ICON);
                break;
            default:
                CyderenLog.w("Not found NotificationChannelID CyderenUtil - getNotificationchannelName.");
        }
        return notificationChannelName;
    }

    /**
     * 既存の通知チャンネル名をリソースから再設定します。
     *
     * @param intent 受信したIntent
     */
    public static void updateNotificationChannels(Intent intent) {

        final String action = intent.getAction();
        final String packageName = intent.getDataString();
        // Unlike createNotificationChannel, this method guards the API level itself, so it is safe
        // to call on any version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nManager = (NotificationManager) CyderenApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the channels handled above are renamed; any other keeps its name.
            List<NotificationChannel> mChannels = nManager.getNotificationChannels();
            for (NotificationChannel channel : mChannels) {
                // Also skips a known ID whose string resource resolves to empty.
                if (getNotificationChannelName(channel.getId()).isEmpty()) continue;
                channel.setName(getNotificationChannelName(channel.getId()));
                // Re-submitting an existing channel ID updates only its name and description.
                // Settings the user chose for that channel are kept.
                nManager.createNotificationChannel(channel);
            }
        }
    }
}
