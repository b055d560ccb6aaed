/*
 * Static helpers used across screens. They put hashed auth tokens into crash-report keys, format
 * and parse date strings, and map the saved screen theme number to color, drawable and style
 * resource IDs. They also paint views in the theme color, reach a menu item's view by reflection
 * and build a progress dialog suited to the platform level. Theme lookups read
 * Setting.getInstance() on every call and cache nothing, so a theme change shows on the next call.
 * The three view painters go through getCurrentScreenThemeResourceId, and setMenuTextColor goes
 * through getMenuItemView.
 */
package jp.cyderen.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.R;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public class CyderenUtil {

	/**
	 * FirebaseCrashlyticsに現在OCRengerIDとAuthTokenのSHA-256ハッシュ値を非同期でセットします.
	 */
	public static void setCrashlyticsMetaDatasAsync() {
		// The database read and the hashing run on a new thread. The caller returns before the
		// keys are set, and nothing waits for this work or orders it against other calls.
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<HashMap<String,String>> records = DaoCyderenAuth.getRecordEnabledAll();

				// With no enabled records the custom keys are not touched, so values set by an
				// earlier call stay in place.
				if(!records.isEmpty()) {
					String ids = "";
					String tokens = "";

					for(HashMap<String,String> record : records) {
						// Each record adds its value plus an underscore, so two records give
						// "a_b_" with a trailing separator. A missing column turns into the text
						// "null" through string concatenation.
						ids = ids + record.get(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString()) + "_";
						// Digests are appended in the same order as the ids, so the nth segment of
						// both keys belongs to the same record.
						tokens = tokens + digestToken(record.get(CyderenDBDefine.ColumnCyderenAuth.authToken.toString())) + "_";
					}

					FirebaseCrashlytics.getInstance().setCustomKey("CyderenIds", ids);
					FirebaseCrashlytics.getInstance().setCustomKey("AuthTokens", tokens);
				}
			}
		}).start();
	}

	/**
	 * AuthTokenのSHA-256ハッシュ値を16進文字列で取得します.
	 * @param token AuthToken
	 * @return String ハッシュ値
	 */
	private static String digestToken(String token) {
		// A null token gives the literal "null", so the joined key still has one segment per
		// record.
		if(token == null) {
			return "null";
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : hash) {
				// Masking with 0xff turns the signed byte into 0..255, so the format prints two
				// lowercase hex digits, for example byte -1 becomes "ff". The 32-byte digest
				// therefore gives 64 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			CyderenLog.e(e);
		} catch (UnsupportedEncodingException e) {
			CyderenLog.e(e);
		}
		// Reached only when SHA-256 or UTF-8 is unavailable. The empty string still leaves an
		// empty segment between separators.
		return "";
	}

	/**
	 * 現在の日時をYYYY/MM/DD HH:MM:SS形式で取得します.
	 * @return String 現在の日時
	 */
	public static String getCurrentDateString() {
		Date dateNow = new Date ();

		// A new formatter is made on each call with the default locale and time zone. HH is the
		// 24-hour field, so 3 pm prints as 15.
		SimpleDateFormat dateFormatYYYY = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");

		return dateFormatYYYY.format(dateNow);
	}

	/**
	 * DB格納されている日時の「MM/dd HH:mm」を取得します.
	 * @param dateString
	 * @return String MM/dd HH:mm形式の日付
	 */
	public static String convertDateTrimString(String dateString) {
		// The Date(String) constructor parses by Date.parse rules and throws
		// IllegalArgumentException on text it cannot parse.
		Date date = new Date(dateString);

		// The year and seconds are dropped, and the output uses the default time zone.
		SimpleDateFormat dateFormatMM = new SimpleDateFormat ("MM/dd HH:mm");

		return dateFormatMM.format(date);
	}

	/**
	 * DB格納されている日時からデートオブジェクトを取得します.
	 * @param dateString
	 * @return 日時
	 */
	public static Date converDate(String dateString) {
		// Parses the same way as convertDateTrimString, with the same exception on bad input.
		return new Date(dateString);
	}

	/**
	 * DB格納されている日時からmsecを取得します.
	 * @param dateString
	 * @return 日時のmsec
	 */
	public static Long getDateTimeLong(String dateString) {
		// Date.parse returns milliseconds since the epoch as a long, which is boxed into the Long
		// return value.
		return Date.parse(dateString);
	}

	/**
	 * 現在日時をミリ秒で取得する。
	 * @return Long long型の現在day
	 */
	public static Long getCurrentDate() {
		Date dateNow = new Date ();
		// Gives the same value as System.currentTimeMillis(), boxed into a Long.
		return dateNow.getTime();
	}

	/**
	 * 現在の画面テーマに対応するリソースを取得します.
	 * @param rType リソースのタイプを選択します.
	 * @return Integer 現在の画面テーマリソースIDを返す. 不正な場合0を返す.
	 */
	public static int getCurrentScreenThemeResourceId(final CyderenDefine.ResourceType rType) {

		// Stays 0 when the theme number matches no case or rType matches no inner case, and the
		// caller receives that 0.
		int returnResourceId = 0;

		Setting setting = Setting.getInstance();
		int screenThemeNo = setting.getScreenThemeNo(); //現在選択されている背景画像

		// The outer switch picks the theme and each inner switch picks the resource kind. All six
		// themes map the same seven ResourceType values, so a new theme or type needs an entry in
		// every block.
		switch (screenThemeNo) {
		case CyderenDefine.SETTING_SCREEN_THEME_NO_PASSION:
			switch (rType) {
			case color_base:
				returnResourceId = R.color.base_passion;
				break;
			case color_dark:
				returnResourceId = R.color.dark_passion;
				break;
			case drawable:
				returnResourceId = R.drawable.select_color_passion;
				break;
			case style:
				returnResourceId = R.style.PassionTheme_Light;
				break;
			case notification_frame:
				returnResourceId = R.drawable.notification_bg_passion;
				break;
			case notification_title:
				returnResourceId = R.drawable.notification_title_passion;
				break;
			case notification_button:
				returnResourceId = R.drawable.notification_view_passion;
				break;
			// Any other ResourceType leaves the result at 0 without a log line, unlike an unknown
			// theme.
			default:
				break;
			}
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_OCEAN:
			switch (rType) {
			case color_base:
				returnResourceId = R.color.base_ocean;
				break;
			case color_dark:
				returnResourceId = R.color.dark_ocean;
				break;
			case drawable:
				returnResourceId = R.drawable.select_color_ocean;
				break;
			case style:
				returnResourceId = R.style.OceanTheme_Light;
				break;
			case notification_frame:
				returnResourceId = R.drawable.notification_bg_ocean;
				break;
			case notification_title:
				returnResourceId = R.drawable.notification_title_ocean;
				break;
			case notification_button:
				returnResourceId = R.drawable.notification_view_ocean;
				break;
			default:
				break;
			}
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_FOREST:
			switch (rType) {
			case color_base:
				returnResourceId = R.color.base_forest;
				break;
			case color_dark:
				returnResourceId = R.color.dark_forest;
				break;
			case drawable:
				returnResourceId = R.drawable.select_color_forest;
				break;
			case style:
				returnResourceId = R.style.ForestTheme_Light;
				break;
			case notification_frame:
				returnResourceId = R.drawable.notification_bg_forest;
				break;
			case notification_title:
				returnResourceId = R.drawable.notification_title_forest;
				break;
			case notification_button:
				returnResourceId = R.drawable.notification_view_forest;
				break;
			default:
				break;
			}
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_SUNRISE:
			switch (rType) {
			case color_base:
				returnResourceId = R.color.base_sunrise;
				break;
			case color_dark:
				returnResourceId = R.color.dark_sunrise;
				break;
			case drawable:
				returnResourceId = R.drawable.select_color_sunrise;
				break;
			case style:
				returnResourceId = R.style.SunriseTheme_Light;
				break;
			case notification_frame:
				returnResourceId = R.drawable.notification_bg_sunrise;
				break;
			case notification_title:
				returnResourceId = R.drawable.notification_title_sunrise;
				break;
			case notification_button:
				returnResourceId = R.drawable.notification_view_sunrise;
				break;
			default:
				break;
			}
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_NOSTALGIA:
			switch (rType) {
			case color_base:
				returnResourceId = R.color.base_nostalgia;
				break;
			case color_dark:
				returnResourceId = R.color.dark_nostalgia;
				break;
			case drawable:
				returnResourceId = R.drawable.select_color_nostalgia;
				break;
			case style:
				returnResourceId = R.style.NostalgiaTheme_Light;
				break;
			case notification_frame:
				returnResourceId = R.drawable.notification_bg_nostalgia;
				break;
			case notification_title:
				returnResourceId = R.drawable.notification_title_nostalgia;
				break;
			case notification_button:
				returnResourceId = R.drawable.notification_view_nostalgia;
				break;
			default:
				break;
			}
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_HEALING:
			switch (rType) {
			case color_base:
				returnResourceId = R.color.base_healing;
				break;
			case color_dark:
				returnResourceId = R.color.dark_healing;
				break;
			case drawable:
				returnResourceId = R.drawable.select_color_healing;
				break;
			case style:
				returnResourceId = R.style.HealingTheme_Light;
				break;
			case notification_frame:
				returnResourceId = R.drawable.notification_bg_healing;
				break;
			case notification_title:
				returnResourceId = R.drawable.notification_title_healing;
				break;
			case notification_button:
				returnResourceId = R.drawable.notification_view_healing;
				break;
			default:
				break;
			}
			break;
		default:
			// Only an unknown theme number is logged, and the method still returns 0.
			CyderenLog.w("Not found ScreenThemeNo CyderenUtil - getCurrentScreenThemeResourceId.");
			break;
		}

		return returnResourceId;
	}

	/**
	 * 分離線の色を変更します.
	 * @param activity
	 * @param viewId ListViewのID
	 */
	@Deprecated
	public static void changeColorSeparateLineListView(Activity activity, int viewId) {

		// findViewById searches the activity's current content view, so this must run after
		// setContentView. A missing ID gives null and the method does nothing.
		ListView _ListView = (ListView)activity.findViewById(viewId);

		if(_ListView != null) {
			// The divider is set before its height because ListView.setDivider resets the height
			// to the drawable's intrinsic height, which is -1 for a ColorDrawable.
			_ListView.setDivider(
					new ColorDrawable(
							activity.getResources().getColor(
									CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.color_base))));
			// The height comes from an integer resource and is taken in pixels by
			// setDividerHeight.
			_ListView.setDividerHeight(
					activity.getResources().getInteger(R.integer.spline_height));
		}
	}

	/**
	 * 背景色を変更します.
	 * @param activity
	 * @param viewId TextViewのID
	 */
	@Deprecated
	public static void changeBackgroundColorTextView(Activity activity, int viewId) {

		TextView _TextView = (TextView)activity.findViewById(viewId);

		if(_TextView != null) {
			// If the theme lookup returned 0, getColor throws Resources.NotFoundException here.
			_TextView.setBackgroundDrawable(
					new ColorDrawable(
							activity.getResources().getColor(
									CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.color_base))));
		}
	}

	/**
	 * 背景色を変更します.
	 * @param activity
	 * @param viewId LinearLayoutのID
	 */
	public static void changeBackgroundColorView(Activity activity, int viewId) {

		View _View = activity.findViewById(viewId);

		// Only a LinearLayout is recolored; a view of any other type under this ID is left as it
		// is.
		if(_View != null && _View instanceof LinearLayout) {
			((LinearLayout)_View).setBackgroundDrawable(
					new ColorDrawable(
							activity.getResources().getColor(
									CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.color_base))));
		}
	}

	/**
	 * 隠しAPIである getItemView をリフレクションで呼び出し、<br/>
	 * メニュー項目のビューを取得する.<br/>
	 * @param item
	 * @return TextView 取得できない場合はnull
	 */
	public static TextView getMenuItemView(MenuItem item) {

		Method getItemView;

		try {

			// getDeclaredMethod searches only the runtime class of item, not its superclasses. It
			// succeeds only when that concrete class itself declares getItemView(int, ViewGroup);
			// otherwise the NoSuchMethodException is caught and null is returned.
			getItemView = item.getClass().getDeclaredMethod("getItemView", int.class, ViewGroup.class);
			getItemView.setAccessible(true);
			// Passes position 0 and a null parent. The result is cast to TextView, and a
			// ClassCastException from another view type is not among the caught exceptions.
			return (TextView)getItemView.invoke(item, 0, null);

		} catch (SecurityException e) {
			CyderenLog.e(e);
		} catch (NoSuchMethodException e) {
			CyderenLog.e(e);
		} catch (IllegalArgumentException e) {
			CyderenLog.e(e);
		} catch (IllegalAccessException e) {
			CyderenLog.e(e);
		} catch (InvocationTargetException e) {
			CyderenLog.e(e);
		}

		// Every caught failure is logged and then ends here with null.
		return null;
	}

	/**
	 * アクションメニューの文字色を白に設定する。<br/>
	 * @param item
	 */
	public static void setMenuTextColor(MenuItem item) {

		TextView view = getMenuItemView(item);

		// When the reflective lookup gives null, the menu keeps its current text color.
		if(view != null) {
			// Color.rgb(255, 255, 255) is opaque white, 0xFFFFFFFF.
			view.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	/**
	 * SDK バージョンによって変化するProgressDialogの設定を行う.
	 * @param activity
	 */
	public static ProgressDialog createCyderenProgressDialog(Context activity) {

		// THEME_DEVICE_DEFAULT_LIGHT exists from API 14 (ICE_CREAM_SANDWICH), so older devices get
		// the one-argument constructor with the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			return new ProgressDialog(activity);
		}
	}

	/**
	 * アカウント選択で使うユーザーボックスの画像を取得する.
	 * @return 画像リソースID
	 */
	public static int getAccountSelectImage() {

		Setting setting = Setting.getInstance();
		// Starts at the passion image, so an unknown theme number still yields a drawable, unlike
		// getCurrentScreenThemeResourceId, which returns 0.
		int returnResourceId = R.drawable.userbox_passion;
		int screenThemeNo = setting.getScreenThemeNo(); //現在選択されている背景画像

		switch (screenThemeNo) {
		case CyderenDefine.SETTING_SCREEN_THEME_NO_PASSION:
			returnResourceId = R.drawable.userbox_passion;
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_OCEAN:
			returnResourceId = R.drawable.userbox_ocean;
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_FOREST:
			returnResourceId = R.drawable.userbox_forest;
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_SUNRISE:
			returnResourceId = R.drawable.userbox_sunrise;
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_NOSTALGIA:
			returnResourceId = R.drawable.userbox_nostalgia;
			break;
		case CyderenDefine.SETTING_SCREEN_THEME_NO_HEALING:
			returnResourceId = R.drawable.userbox_healing;
			break;
		default:
			// The warning is logged and the passion default is returned.
			CyderenLog.w("Not found ScreenThemeNo CyderenUtil - getAccountSelectImage.");
			break;
		}
		return returnResourceId;
	}

}
