/*
 * Shows the user's stored accounts as a list and manages registering, re-authenticating, enabling
 * or disabling, and deleting them. The local auth table, reached through DaoCyderenAuth, feeds the
 * list: getCyderenAuthList turns its rows into AccountDtoInflater items and showCyderenAuthList
 * binds them to the ListView. Each onResume asks the server for fresh organization and user names
 * in an AsyncTask, writes them back and rebuilds the list. A chosen ID comes back from
 * AccountSelectActivity through onActivityResult and goes to registAccount. ExecAccountAuthTask
 * then adds a placeholder row, authenticates, stores the reply and updates that row by position.
 * Row buttons run ExecAccountAccTask for status changes and deletes, or open web pages and
 * dialogs.
 */
package jp.cyderen.android.activity.account;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.activity.account.widgets.AccountDtoInflater;
import jp.cyderen.android.activity.account.widgets.AccountInflaterListAdapter;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDBDefine.ColumnCyderenAuth;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenDefine.AccountStatus;
import jp.cyderen.android.define.CyderenDefine.DialogInputKey;
import jp.cyderen.android.define.CyderenDefine.DialogType;
import jp.cyderen.android.define.CyderenDefine.ResourceType;
import jp.cyderen.android.define.CyderenJsonDefine.ColumnAccountUpdResultItem;
import jp.cyderen.android.define.CyderenJsonDefine.ColumnAuthResult;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.model.AccountAuthDialogInput;
import jp.cyderen.android.util.JSONUtil;
import jp.cyderen.android.util.CyderenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for both clicks and touches on the register menu: touch only paints a press
 * highlight, and click starts account selection.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Passed to startActivityForResult and checked first in onActivityResult, so results for other
	 * requests are ignored.
	 */
	private static final int REQUEST_CODE_ACCOUNT_SELECT = 0;
	/**
	 * Theme number captured at creation; onResume compares it with the current setting to detect a
	 * theme change made on another screen.
	 */
	private int settingScreenNo = 0;
	/**
	 * Row whose re-authentication dialog was opened last, set by onClickChange.
	 */
	AccountDtoInflater dtoInfReauth = null;
	/**
	 * Starts true and is set to false by onActivityResult, so the progress dialog of the name
	 * refresh shows only when the screen is not returning from account selection.
	 */
	private boolean callFromTimeline = true;
	/**
	 * Dialog input state, exposed through getAadInput and setAadInput.
	 */
	private AccountAuthDialogInput aadInput = new AccountAuthDialogInput();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and theme must be set before setContentView, or they do not apply to
		// the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(CyderenUtil.getCurrentScreenThemeResourceId(ResourceType.style));
		settingScreenNo = Setting.getInstance().getScreenThemeNo();
		setContentView(R.layout.account);
		
		LinearLayout menuAccountRegist = (LinearLayout) findViewById(R.id.menuAccountRegist);
		menuAccountRegist.setOnClickListener(this);
		menuAccountRegist.setOnTouchListener(this);
		
		ArrayList<AccountDtoInflater> cyderenAuthList = getCyderenAuthList();
		showCyderenAuthList(cyderenAuthList);
		
		// With no stored accounts the register menu is clicked in code, which sends the user
		// straight to AccountSelectActivity.
		if(DaoCyderenAuth.getRecordCount() == 0){
			menuAccountRegist.performClick();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list built in
		// onCreate is rebuilt once the server refresh finishes.
		showAccountList(callFromTimeline);
		
		CyderenUtil.changeBackgroundColorTextView(this, R.id.textViewAccountTitle);
		CyderenUtil.changeColorSeparateLineListView(this, R.id.listViewAccount);
		setMenuColorByScreenTheme();
		
		// The theme was changed while this screen was in the background, so the activity starts a
		// fresh copy of itself and finishes, which reapplies the theme in onCreate.
		if(settingScreenNo != Setting.getInstance().getScreenThemeNo()){
			CyderenLog.d("settingScreenNo is changed! AccountActivity Regenerate!");
			Intent intentThis = new Intent(this, this.getClass());
			startActivity(intentThis);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		CyderenLog.i("AccountActivity - onConfigurationChanged");
	}
	
	/**
	 * Builds one list item per stored row. It returns null, not an empty list, when the table is
	 * empty; showCyderenAuthList relies on that and leaves the ListView without an adapter.
	 */
	private ArrayList<AccountDtoInflater> getCyderenAuthList(){
		ArrayList<AccountDtoInflater> dtoInfList = new ArrayList<AccountDtoInflater>();
		
		List<HashMap<String,String>> listRecord = DaoCyderenAuth.getRecordAll();
		if(listRecord.size() == 0){
			return null;
		}else{
			for(HashMap<String,String> map : listRecord){
				AccountDtoInflater dtoInf = new AccountDtoInflater();
				dtoInf.cyderenID = map.get(ColumnCyderenAuth.cyderenId.toString());
				dtoInf.setUserName(map.get(ColumnCyderenAuth.userName.toString()));
				dtoInf.setOrgName(map.get(ColumnCyderenAuth.orgName.toString()));
				dtoInf.setAuthToken(map.get(ColumnCyderenAuth.authToken.toString()));
				
				// The result code decides the status. OK reads the enable, administrator and
				// answer-form flags from the row; NG and INVALIDATION force both flags to false.
				// Any other code leaves the status and flags unset.
				int resultCode = Integer.parseInt(map.get(ColumnCyderenAuth.resultCode.toString()));
				if(resultCode == CyderenDefine.ACCOUNT_RESULT_CODE_OK){
					int isAccountEnable = Integer.parseInt(map.get(ColumnCyderenAuth.isAccountEnable.toString()));
					// Only the exact ACCOUNT_DISABLE value counts as disabled; every other stored
					// value shows as ENABLE.
					if(isAccountEnable == CyderenDefine.ACCOUNT_DISABLE){
						dtoInf.setAccountStatus(AccountStatus.DISABLE);
					}else{
						dtoInf.setAccountStatus(AccountStatus.ENABLE);
					}
					if(Integer.parseInt(map.get(ColumnCyderenAuth.isAdministrator.toString()))==CyderenDefine.ACCOUNT_ADMIN_ENABLE){
						dtoInf.setAdministrator(true);
					}else{
						dtoInf.setAdministrator(false);
					}
					if(Integer.parseInt(map.get(ColumnCyderenAuth.isEnableAnswerForm.toString()))==CyderenDefine.ANSWER_FORM_ENABLE){
						dtoInf.setEnableAnswerForm(true);
					}else{
						dtoInf.setEnableAnswerForm(false);
					}
				}else if(resultCode == CyderenDefine.ACCOUNT_RESULT_CODE_NG){
					dtoInf.setAccountStatus(AccountStatus.AUTH_NG);
					dtoInf.setAdministrator(false);
					dtoInf.setEnableAnswerForm(false);
				}else if(resultCode == CyderenDefine.ACCOUNT_RESULT_CODE_INVALIDATION){
					dtoInf.setAccountStatus(AccountStatus.INVALIDATION);
					dtoInf.setAdministrator(false);
					dtoInf.setEnableAnswerForm(false);
				}
				
				dtoInfList.add(dtoInf);
			}
		}
		
		return dtoInfList;
	}
	
	/**
	 * Refreshes names and flags for every account not marked NG, then rebuilds the list from the
	 * database whether or not the refresh worked.
	 */
	private void showAccountList(final boolean callFromTimeline){
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
			private ProgressDialog mDialog;
			
			@Override
			protected void onPreExecute() {
				// When the screen returns from account selection, no progress dialog is created
				// and mDialog stays null, which onPostExecute checks before dismissing.
				if(!callFromTimeline)return;
				
				mDialog = CyderenUtil.createCyderenProgressDialog(AccountActivity.this);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setMessage(getString(R.string.account_getting_org_name));
				// The spinner cannot be dismissed by a touch outside it; only onPostExecute closes
				// it.
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					List<String> authTokenList = new ArrayList<String>();
					// Rows whose auth token is empty are skipped, so the request list can be
					// shorter than the record list.
					List<HashMap<String,String>> listRecord = DaoCyderenAuth.getRecordOtherThanNG();
					if(!listRecord.isEmpty()){
						for(int i=0; i<listRecord.size(); i++){
							String authToken = listRecord.get(i).get(ColumnCyderenAuth.authToken.toString());
							if(!TextUtils.isEmpty(authToken)){
								authTokenList.add(authToken);
							}
						}
						// The "V" status code is sent for all collected tokens in one request; the
						// reply is read from its "updRetList" array.
						String result = JSONUtil.httpRequestCyderenUpdAccounts(
								getApplicationContext(), authTokenList, "V");
						CyderenLog.d("■団体名更新レスポンス■" + "\n" + result);
						JSONArray jsonArray = new JSONObject(result).getJSONArray("updRetList");
						CyderenLog.d(jsonArray.getJSONObject(0).get(ColumnAuthResult.orgName.toString()).toString());
	
						// Reply entry i is written to the row whose token sits at index i of
						// authTokenList, so the code depends on the reply keeping the request
						// order. Only entries whose retStatus is "V" are stored.
						for(int i=0; i<jsonArray.length(); i++){
							if(jsonArray.getJSONObject(i).get("retStatus").toString().equals("V")){
								ContentValues values = new ContentValues();
								values.put(ColumnCyderenAuth.orgName.toString()        , jsonArray.getJSONObject(i).get(ColumnAccountUpdResultItem.orgName.toString()).toString());
								// A JSON null user name is stored as an empty string, because
								// get() returns JSONObject.NULL rather than Java null.
								if(jsonArray.getJSONObject(i).get(ColumnAccountUpdResultItem.userName.toString()) == JSONObject.NULL){
									values.put(ColumnCyderenAuth.userName.toString()       , "");
								}else{
									values.put(ColumnCyderenAuth.userName.toString()       , jsonArray.getJSONObject(i).get(ColumnAccountUpdResultItem.userName.toString()).toString());
								}
								values.put(ColumnCyderenAuth.isAdministrator.toString(), jsonArray.getJSONObject(i).get(ColumnAccountUpdResultItem.administrator.toString()).toString());
								values.put(ColumnCyderenAuth.isEnableAnswerForm.toString(), jsonArray.getJSONObject(i).get(ColumnAccountUpdResultItem.isEnableAnswerForm.toString()).toString());
								// A successful refresh also resets the row's result code to OK.
								values.put(ColumnCyderenAuth.resultCode.toString()     , CyderenDefine.ACCOUNT_RESULT_CODE_OK);
								DaoCyderenAuth.updateAuthToken(authTokenList.get(i), values);
							}
						}
					}
					return true;
				}catch (Exception e) {
					CyderenLog.e(e);
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if(result == false){
					Bundle bundle = new Bundle();
					bundle.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL);
					DialogFragment accountDialog = new AccountRegistDialogFragment();
					accountDialog.setArguments(bundle);
					
					final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
					fragTransaction.add(accountDialog, DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL.name());
					// commitNowAllowingStateLoss lets the dialog be added even if the activity
					// state was already saved when the task finished.
					fragTransaction.commitNowAllowingStateLoss();
				}

				// The list is rebuilt from the database in both the success and failure cases, so
				// the rows show whatever was stored last.
				ArrayList<AccountDtoInflater> cyderenAuthList = getCyderenAuthList();
				showCyderenAuthList(cyderenAuthList);
			}
		};
		task.execute(null, null, null);
	}
	
	/**
	 * A null list leaves the current adapter in place, so an emptied table does not clear rows
	 * already shown.
	 */
	private void showCyderenAuthList(ArrayList<AccountDtoInflater> cyderenAuthList){
		AccountInflaterListAdapter adapter = null;
		if(cyderenAuthList != null){
			adapter = createAccountInflaterListAdapter(this,cyderenAuthList);
		}
		ListView lv = (ListView) findViewById(R.id.listViewAccount);
		if(adapter != null){
			lv.setAdapter(adapter);
		}
	}
	
	/**
	 * Maps an authentication reply to a full row for the auth table. It returns null when the text
	 * is not a JSON object or a required key is missing; ExecAccountAuthTask then stores an NG row
	 * instead.
	 */
	private ContentValues getContentValues(String resultStr, String cyderenId, String authKey) {
		ContentValues values = new ContentValues();
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(resultStr);
		} catch (JSONException e) {
			CyderenLog.e(e);
			return null;
		}
		
		try {
			values.put(ColumnCyderenAuth.cyderenId.toString()       , cyderenId);
			values.put(ColumnCyderenAuth.authKey.toString()     , authKey);
			values.put(ColumnCyderenAuth.authToken.toString()       , jsonObj.getString("authToken"));
			if(jsonObj.get("userName") == JSONObject.NULL){
				values.put(ColumnCyderenAuth.userName.toString()       , "");
			}else{
				values.put(ColumnCyderenAuth.userName.toString()       , jsonObj.getString("userName"));
			}
			values.put(ColumnCyderenAuth.orgName.toString()        , jsonObj.getString("orgName"));
			values.put(ColumnCyderenAuth.unitName.toString()      , jsonObj.getString("unitName"));
			// Result and detail codes arrive as strings and are stored as integers, so callers can
			// later read them with getAsInteger.
			values.put(ColumnCyderenAuth.resultCode.toString()     , Integer.parseInt(jsonObj.getString("resultCode")));
			values.put(ColumnCyderenAuth.detailCode.toString()     , Integer.parseInt(jsonObj.getString("detailCode")));
			// A newly authenticated account always starts enabled, and its last check time is
			// stamped with the current date string.
			values.put(ColumnCyderenAuth.isAccountEnable.toString(), CyderenDefine.ACCOUNT_ENABLE);
			values.put(ColumnCyderenAuth.lastCheckTime.toString()  , CyderenUtil.getCurrentDateString());
			values.put(ColumnCyderenAuth.isAdministrator.toString(), jsonObj.getString("administrator"));
			values.put(ColumnCyderenAuth.isEnableAnswerForm.toString(), jsonObj.getString("isEnableAnswerForm"));
		} catch (JSONException e) {
			CyderenLog.e("",e);
			return null;
		}
		return values;
	}
	
	/**
	 * Hands the ID and key to a new ExecAccountAuthTask. The third argument picks an update of the
	 * existing row over an insert of a new one.
	 */
	private void runExecAccountAuthTask(String strCyderenId, String strAuthKey, boolean isUpdateRecord){
		ExecAccountAuthTask ExecCyderenAuthTask = new ExecAccountAuthTask();
		ExecCyderenAuthTask.strCyderenId  = strCyderenId;
		ExecCyderenAuthTask.strAuthKey     = strAuthKey;
		ExecCyderenAuthTask.isUpdateRecord = isUpdateRecord;
		ExecCyderenAuthTask.execute();

	}
	
	/**
	 * Runs a server change for one row off the UI thread: a delete when modeDelete is true,
	 * otherwise a status update. Subclasses supply onDone, which runs on the UI thread after the
	 * adapter has been refreshed.
	 */
	public abstract class ExecAccountAccTask extends AsyncTask<Object, Integer, Boolean>{
		private boolean modeDelete;
		private AccountInflaterListAdapter adpter;
		private AccountDtoInflater dtoInf;
		
		public ExecAccountAccTask(boolean modeDelete, AccountInflaterListAdapter adpter, AccountDtoInflater dtoInf){
			this.modeDelete = modeDelete;
			this.adpter = adpter;
			this.dtoInf = dtoInf;
		}
		
		@Override
		protected void onPreExecute() {
			CyderenLog.d("onPreExecute()");
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			CyderenLog.d("AccountActivity - doInBackground()");
			if(modeDelete){
				return deleteCyderenAccout(dtoInf);
			}else{
				return changeCyderenAccoutStatus(dtoInf);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			CyderenLog.d("result.booleanValue() = " + result.booleanValue());

			// The row leaves the adapter and the local table only after the server accepted the
			// delete; on failure the row stays.
			if(modeDelete && result){
				String cyderenID = dtoInf.cyderenID;
				adpter.remove(dtoInf);
				DaoCyderenAuth.delete(cyderenID);
			}
			// Called in both modes, so a status flipped back by changeCyderenAccoutStatus after a
			// failure is redrawn.
			adpter.notifyDataSetChanged();
			onDone(result);
		}

		public abstract void onDone(Boolean result);
	}
	
	/**
	 * Authenticates one ID and key against the server and stores the outcome. The public fields
	 * must be set before execute(), because onPreExecute already uses them to add the placeholder
	 * row.
	 */
	public class ExecAccountAuthTask extends AsyncTask<Object, Integer, Boolean>{
		public String strCyderenId = null;
		public String strAuthKey = null;
		public boolean isUpdateRecord = false;
		/**
		 * Starts as NG and is overwritten with the request outcome in doInBackground;
		 * onPostExecute reads it to choose the device-ID error dialog.
		 */
		public JSONUtil.HttpRequestResult httpRequestResult = JSONUtil.HttpRequestResult.NG;
		/**
		 * Index of the placeholder row added in onPreExecute; onPostExecute updates the item at
		 * this index.
		 */
		private int position;
		private ContentValues valuesCyderenAuth;
		
		@Override
		protected void onPreExecute() {
			CyderenLog.d("onPreExecute()");
			// The DURING_AUTH placeholder row is added on the UI thread before the network call
			// starts.
			position = addListViewDuringAuth(strCyderenId, strAuthKey);
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			CyderenLog.d("AccountActivity - doInBackground()");
			AbstractMap.SimpleImmutableEntry<JSONUtil.HttpRequestResult,String> resultSet = JSONUtil.httpRequestCyderenIdAuth(getApplicationContext(), strCyderenId, strAuthKey);
			httpRequestResult = resultSet.getKey();
			switch(httpRequestResult){
			case OK:
				CyderenLog.d("レスポンス取得成功");
				valuesCyderenAuth = getContentValues(resultSet.getValue(), strCyderenId, strAuthKey);
				if(valuesCyderenAuth != null){
					break;
				}
				CyderenLog.e("Fauiled Parse JSON. parse string = " + resultSet.getValue());
				// An unreadable reply is stored as a failed request, below.
			case CAN_NOT_GET_DEVICE_ID:
			// The failure row carries only ID, key and the NG result code, so it has no detail
			// code and onPostExecute skips the lockout check for it.
			case NG:
				valuesCyderenAuth = new ContentValues();
				valuesCyderenAuth.put(ColumnCyderenAuth.cyderenId.toString(), strCyderenId);
				valuesCyderenAuth.put(ColumnCyderenAuth.authKey.toString(),    strAuthKey);
				valuesCyderenAuth.put(ColumnCyderenAuth.resultCode.toString(), CyderenDefine.ACCOUNT_RESULT_CODE_NG);
				CyderenLog.e("Fauiled Requeset CyderenAuth");
				break;
			default:
				break;
			}
			
			boolean isDuccessDbUpdate = false;
			// isUpdateRecord selects an update keyed by cyderenId in place of an insert.
			if(isUpdateRecord){
				CyderenLog.d("isUpdateRecord");
				// The update is keyed by the cyderenId stored in the values, which is the same ID
				// the task was given.
				isDuccessDbUpdate = DaoCyderenAuth.updateAll(valuesCyderenAuth.getAsString(ColumnCyderenAuth.cyderenId.toString()), valuesCyderenAuth);
			}else{
				isDuccessDbUpdate = DaoCyderenAuth.insert(valuesCyderenAuth);
			}
			
			// Success needs both a completed database write and an OK result code. A stored NG row
			// still returns false.
			if(!isDuccessDbUpdate){
				return false;
			}else if(valuesCyderenAuth.getAsInteger(ColumnCyderenAuth.resultCode.toString()) != CyderenDefine.ACCOUNT_RESULT_CODE_OK){
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			CyderenLog.d("result.booleanValue() = " + result.booleanValue());

			if(result){
				// Only on success does the placeholder row receive the names, token and flags from
				// the stored values.
				changeListViewDuringAuth(AccountStatus.ENABLE, position, valuesCyderenAuth);
			}else{
				if(httpRequestResult == JSONUtil.HttpRequestResult.CAN_NOT_GET_DEVICE_ID){
					Bundle bundle = new Bundle();
					bundle.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), DialogType.DIALOG_ID_ACCOUNT_SETTING_ERROR);
					DialogFragment deviceErrorDialog = new AccountRegistDialogFragment();
					deviceErrorDialog.setArguments(bundle);
					deviceErrorDialog.show(getSupportFragmentManager(), DialogType.DIALOG_ID_ACCOUNT_SETTING_ERROR.name());
				}
				// Every failure marks the placeholder row AUTH_NG, whatever its cause.
				changeListViewDuringAuth(AccountStatus.AUTH_NG, position, null);
				// A missing detail code, as in the NG row built in doInBackground, ends here
				// without a dialog.
				if(valuesCyderenAuth.getAsInteger(ColumnCyderenAuth.detailCode.toString()) == null){
					return;
				}
				if(valuesCyderenAuth.getAsInteger(ColumnCyderenAuth.detailCode.toString()) != CyderenDefine.ACCOUNT_DETAIL_CODE_ACCOUNT_LOCKOUT){
					return;
				}
				// The lockout dialog appears only when the server reported the lockout detail
				// code.
				showDialog(DialogType.DIALOG_ID_ACCOUNT_LOCKOUT);
			}
			// Reached on success and after the lockout dialog; the two early returns above skip
			// it.
			CyderenUtil.setCrashlyticsMetaDatasAsync();
		}
	}

	/**
	 * Appends a DURING_AUTH item and returns its index. With three items shown, the new one is
	 * added as the fourth and 4 - 1 = 3 is returned. With no adapter yet, a new adapter holding
	 * only this item is set and 0 is returned.
	 */
	private int addListViewDuringAuth(String cyderenID, String authKey){
		ListView lv = (ListView) findViewById(R.id.listViewAccount);
		AccountInflaterListAdapter adapter = (AccountInflaterListAdapter)lv.getAdapter();
		int position = 0;
		AccountDtoInflater dtoInf = new AccountDtoInflater();
		dtoInf.cyderenID = cyderenID;
		dtoInf.setAccountStatus(AccountStatus.DURING_AUTH);
		if(adapter != null){
			adapter.add(dtoInf);
			position = adapter.getCount() - 1;
			adapter.notifyDataSetChanged();
			lv.invalidateViews();
		}else{
			ArrayList<AccountDtoInflater> cyderenAuthList = new ArrayList<AccountDtoInflater>();
			cyderenAuthList.add(dtoInf);
			adapter = createAccountInflaterListAdapter(this, cyderenAuthList);
			lv.setAdapter(adapter);
			position = 0;
		}
		return position;
	}

	/**
	 * Updates the item at the given index in place, so the list must not have been reordered or
	 * shortened since addListViewDuringAuth returned that index. Names and flags are copied only
	 * for ENABLE with non-null values.
	 */
	private void changeListViewDuringAuth(final AccountStatus status, int position, ContentValues valuesCyderenAuth){
		ListView lv = (ListView) findViewById(R.id.listViewAccount);
		AccountInflaterListAdapter adapter = (AccountInflaterListAdapter)lv.getAdapter();
		AccountDtoInflater dtoInf = adapter.getItem(position);

		dtoInf.setAccountStatus(status);
		if(status == AccountStatus.ENABLE && valuesCyderenAuth != null){
			dtoInf.cyderenID = valuesCyderenAuth.getAsString(ColumnCyderenAuth.cyderenId.toString());
			dtoInf.setUserName(valuesCyderenAuth.getAsString(ColumnCyderenAuth.userName.toString()));
			dtoInf.setOrgName(valuesCyderenAuth.getAsString(ColumnCyderenAuth.orgName.toString()));
			dtoInf.setAuthToken(valuesCyderenAuth.getAsString(ColumnCyderenAuth.authToken.toString()));
			// The flags are compared with the enable constants; in the values they come from the
			// reply's "administrator" and "isEnableAnswerForm" strings.
			dtoInf.setAdministrator(valuesCyderenAuth.getAsInteger(ColumnCyderenAuth.isAdministrator.toString())== CyderenDefine.ACCOUNT_ADMIN_ENABLE);
			dtoInf.setEnableAnswerForm(valuesCyderenAuth.getAsInteger(ColumnCyderenAuth.isEnableAnswerForm.toString())== CyderenDefine.ANSWER_FORM_ENABLE);
		}
		adapter.notifyDataSetChanged();
		lv.invalidateViews();
	}
	
	/**
	 * Sends the "D" status code for this row's token. Any non-null reply counts as success; the
	 * reply body is not examined.
	 */
	private boolean deleteCyderenAccout(AccountDtoInflater dtoInf){
		String strAuthtoken = dtoInf.getAuthToken();
		List<String> listAuthtoken = Arrays.asList(strAuthtoken);
		String resultStr = JSONUtil.httpRequestCyderenUpdAccounts(getApplicationContext(), listAuthtoken, "D");
		return resultStr != null;
	}

	/**
	 * Treats the item's current status as the requested one: ENABLE sends "V" and DISABLE sends
	 * "I". Any other status fails without a request.
	 */
	private boolean changeCyderenAccoutStatus(AccountDtoInflater dtoInf){
		String updStatus;
		if(dtoInf.getAccountStatus() == CyderenDefine.AccountStatus.ENABLE){
			updStatus = "V";
		}else if(dtoInf.getAccountStatus() == CyderenDefine.AccountStatus.DISABLE){
			updStatus = "I";
		}else{
			return false;
		}

		// Without an auth token only the local record is updated
		String authToken = dtoInf.getAuthToken();
		if(!TextUtils.isEmpty(authToken)){
			String result = JSONUtil.httpRequestCyderenUpdAccounts(getApplicationContext(), Arrays.asList(authToken), updStatus);
			// When the server call returns null, the status is flipped back so the item shows its
			// previous state, and the local row is not touched.
			if(result==null){
				if(dtoInf.getAccountStatus() == AccountStatus.ENABLE){
					dtoInf.setAccountStatus(AccountStatus.DISABLE);
				}else{
					dtoInf.setAccountStatus(AccountStatus.ENABLE);
				}
				return false;
			}
		}
		
		// The local enable flag follows the item's status after a successful server call, or
		// directly when the item has no token.
		if(dtoInf.getAccountStatus() == AccountStatus.ENABLE){
			DaoCyderenAuth.updateIsAccountEnable(dtoInf.cyderenID, true);
		}else{
			DaoCyderenAuth.updateIsAccountEnable(dtoInf.cyderenID, false);
		}
		
		return true;
	}

	/**
	 * Colors the application menu bar with the current theme's base color; onResume calls it so
	 * the bar follows the theme.
	 */
	private void setMenuColorByScreenTheme(){
		LinearLayout menuApplication = (LinearLayout) findViewById(R.id.menuApplication);
		menuApplication.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(ResourceType.color_base));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menuAccountRegist:
			Intent intent = new Intent(this, AccountSelectActivity.class);
			// The selected account comes back through onActivityResult with
			// REQUEST_CODE_ACCOUNT_SELECT.
			startActivityForResult(intent, REQUEST_CODE_ACCOUNT_SELECT);
			break;
		default:
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (view.getId()) {
		case R.id.menuAccountRegist:
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(Color.argb(50, 255, 255, 255));
				view.invalidate();
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				view.setBackgroundColor(Color.argb(0, 255, 255, 255));
				view.invalidate();
				break;
			
			default:
				break;
			}
			break;
		default:
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Set before the request code is checked, so any returning result turns off the progress
		// dialog for the refresh in the following onResume.
		callFromTimeline = false;
		if (requestCode != REQUEST_CODE_ACCOUNT_SELECT) {
			return;
		}
		// 2: show the registration dialog, 3: register with the delivered ID and auth key
		switch (resultCode) {
		case CyderenDefine.ACTIVITY_RESULT_ACCOUNT_NORMAL: {
			showDialog(DialogType.DIALOG_ID_ACCOUNT_REGIST);
			break;
		}
		case CyderenDefine.ACTIVITY_RESULT_ACCOUNT_INFDEL: {
			String cyderenId         = intent.getStringExtra("cyderenId");
			String cyderenAuthKey = intent.getStringExtra("cyderenAuthKey");
			// A missing ID or key shows a centered error toast instead of starting registration.
			if (TextUtils.isEmpty(cyderenId) || TextUtils.isEmpty(cyderenAuthKey)) {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.DIALOG_ACCOUNT_INFO_DELIVERY_REGIST_ERROR), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				registAccount(cyderenId, cyderenAuthKey);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Chooses the path by the stored row for this ID. No row starts a new registration; a row with
	 * a non-OK result is re-authenticated over itself; an OK row shows the duplication dialog and
	 * starts no task.
	 */
	public void registAccount(String cyderenId, String authKey) {
		HashMap<String, String> record = DaoCyderenAuth.getRecord(cyderenId);
		if (record == null) {
			CyderenLog.d("execute ExecAccountAuthTask new Account");
			runExecAccountAuthTask(cyderenId, authKey, false);
		} else {
			if(Integer.parseInt(record.get(ColumnCyderenAuth.resultCode.toString())) != CyderenDefine.ACCOUNT_RESULT_CODE_OK){
				CyderenLog.d("execute ExecAccountAuthTask update Account");
				runExecAccountAuthTask(cyderenId, authKey, true);
			}else{
				CyderenLog.w("Duplication Cyderen ID. cyderenId = " + cyderenId);
				showDialog(DialogType.DIALOG_ID_ACCOUNT_DUPLICATION);
			}
		}
	}

	/**
	 * True only when a row exists for the ID and its result code is OK; rows that failed or were
	 * invalidated do not count as duplicates.
	 */
	public boolean checkAccountDuplication(String cyderenId) {
		HashMap<String, String> record = DaoCyderenAuth.getRecord(cyderenId);
		
		if((record != null) && (Integer.parseInt(record.get(ColumnCyderenAuth.resultCode.toString())) == CyderenDefine.ACCOUNT_RESULT_CODE_OK)){
				return true;
		}
		return false;
	}
	
	/**
	 * Creates the list adapter whose row callbacks run the activity's tasks, dialogs and page
	 * links.
	 */
	private AccountInflaterListAdapter createAccountInflaterListAdapter(Context context, ArrayList<AccountDtoInflater> cyderenAuthList){
		return new AccountInflaterListAdapter(AccountActivity.this, cyderenAuthList){
			@Override
			public void onClickCheckBox(AccountDtoInflater dtoInf) {
				// The spinner is dismissed in onDone, which runs after the status task finishes.
				final ProgressDialog mDialog = CyderenUtil.createCyderenProgressDialog(AccountActivity.this);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setMessage(getString(R.string.account_setting_changing));
				mDialog.show();
				ExecAccountAccTask task = new ExecAccountAccTask(false, this, dtoInf) {
					@Override
					public void onDone(Boolean result) {
						mDialog.dismiss();
						if(result == false){
							Bundle bundle = new Bundle();
							bundle.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL);
							DialogFragment accountDialog = new AccountRegistDialogFragment();
							accountDialog.setArguments(bundle);
							accountDialog.show(getSupportFragmentManager(),DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL.name());
						}
					
					};				
				};
				task.execute();
			}
			
			@Override
			public void onClickRemove(AccountDtoInflater dtoInf) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), DialogType.DIALOG_ID_ACCOUNT_DELETE);
				// The row item travels in the dialog arguments, so the delete dialog can hand it
				// back for removeListViewItem.
				bundle.putSerializable(DialogInputKey.DET_INFO.name(), dtoInf);
				DialogFragment deleteAccountDialog = new AccountRegistDialogFragment();
				deleteAccountDialog.setArguments(bundle);
				deleteAccountDialog.show(getSupportFragmentManager(), DialogType.DIALOG_ID_ACCOUNT_REAUTH.name());
			}
			
			@Override
			public void onClickUser(AccountDtoInflater dtoInf) {
				CyderenLog.d("onClickUser cyderenID = " + dtoInf.cyderenID);
				String cyderenID = dtoInf.cyderenID;
				HashMap<String, String> record = DaoCyderenAuth.getRecord(cyderenID);
				// The web page opens only for an authenticated, enabled account; otherwise the tap
				// does nothing.
				if(	    (Integer.parseInt(record.get(ColumnCyderenAuth.resultCode.toString())) == CyderenDefine.ACCOUNT_RESULT_CODE_OK)
					&&  (Integer.parseInt(record.get(ColumnCyderenAuth.isAccountEnable.toString())) != CyderenDefine.ACCOUNT_DISABLE)
					){
					// The page address comes from formatting the ID into the menu page template
					// and is opened with ACTION_VIEW.
					String uriStr = String.format(CyderenDefine.HTTP_URI_MENU_PAGE, cyderenID);
					Uri uri = Uri.parse(uriStr);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					AccountActivity.this.startActivity(intent);
				}
			}
			
			@Override
			public void onClickAdmin(AccountDtoInflater dtoInf) {
				CyderenLog.d("onClickAdmin cyderenID = " + dtoInf.cyderenID);
				String cyderenID = dtoInf.cyderenID;
				HashMap<String, String> record = DaoCyderenAuth.getRecord(cyderenID);
				// The admin page also needs the administrator flag on the stored row.
				if(	    (Integer.parseInt(record.get(ColumnCyderenAuth.resultCode.toString())) == CyderenDefine.ACCOUNT_RESULT_CODE_OK)
					&&  (Integer.parseInt(record.get(ColumnCyderenAuth.isAccountEnable.toString())) != CyderenDefine.ACCOUNT_DISABLE)
					&&  (Integer.parseInt(record.get(ColumnCyderenAuth.isAdministrator.toString())) == CyderenDefine.ACCOUNT_ADMIN_ENABLE)
					){
					String uriStr = String.format(CyderenDefine.HTTP_URI_MENU_PAGE_ADMIN, cyderenID);
					Uri uri = Uri.parse(uriStr);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					AccountActivity.this.startActivity(intent);
				}
			}
			
			@Override
			public void onClickAnswerForm(AccountDtoInflater dtoInf) {
				CyderenLog.d("onClickUser cyderenID = " + dtoInf.cyderenID);
				String cyderenID = dtoInf.cyderenID;
				HashMap<String, String> record = DaoCyderenAuth.getRecord(cyderenID);
				// Same gate as onClickUser, but opens the answer-form page template.
				if(	    (Integer.parseInt(record.get(ColumnCyderenAuth.resultCode.toString())) == CyderenDefine.ACCOUNT_RESULT_CODE_OK)
					&&  (Integer.parseInt(record.get(ColumnCyderenAuth.isAccountEnable.toString())) != CyderenDefine.ACCOUNT_DISABLE)
					){
					String uriStr = String.format(CyderenDefine.HTTP_URI_MENU_PAGE_FORM, cyderenID);
					Uri uri = Uri.parse(uriStr);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					AccountActivity.this.startActivity(intent);
				}
			}
			
			@Override
			public void onClickChange(AccountDtoInflater dtoInf) {
				CyderenLog.d("onClickAdmin cyderenID = " + dtoInf.cyderenID);
				String cyderenID = dtoInf.cyderenID;
				HashMap<String, String> record = DaoCyderenAuth.getRecord(cyderenID);
				// The stored auth key is placed in the re-authentication dialog arguments together
				// with the ID.
				String authKey = record.get(ColumnCyderenAuth.authKey.toString());
				
				Bundle bundle = new Bundle();
				bundle.putString("CyderenID", cyderenID);
				bundle.putString("AuthKey", authKey);
				// Remembers the row whose re-authentication is starting.
				dtoInfReauth = dtoInf;
				
				Bundle bundle_reAuth = new Bundle();
				bundle_reAuth.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), DialogType.DIALOG_ID_ACCOUNT_REAUTH);
				bundle_reAuth.putSerializable(DialogInputKey.CYDEREN_ID.name(), cyderenID);
				bundle_reAuth.putSerializable(DialogInputKey.AUTH_KEY.name(), authKey);
				DialogFragment deleteAccountDialog = new AccountRegistDialogFragment();
				deleteAccountDialog.setArguments(bundle_reAuth);
				deleteAccountDialog.show(getSupportFragmentManager(), DialogType.DIALOG_ID_ACCOUNT_REAUTH.name());
			}
		};
	}
	
	public void setAadInput(AccountAuthDialogInput aadInput){
		this.aadInput = aadInput;
	}
	
	public AccountAuthDialogInput getAadInput(){
		return aadInput;
	}

	/**
	 * Shows an AccountRegistDialogFragment for the given type, using the type name as the fragment
	 * tag.
	 */
	private void showDialog(DialogType type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), type);
		DialogFragment dialog = new AccountRegistDialogFragment();
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), type.name());
	}

	/**
	 * A row without an auth token is removed from the list and the table at once, with no server
	 * call. A row with a token is deleted on the server first, and ExecAccountAccTask removes it
	 * locally only if that call succeeds.
	 */
	public void removeListViewItem(AccountDtoInflater dtoInf) {
		ListView lv = (ListView) findViewById(R.id.listViewAccount);
		AccountInflaterListAdapter adapter = (AccountInflaterListAdapter)lv.getAdapter();
		
		String cyderenID = dtoInf.cyderenID;
		if(TextUtils.isEmpty(dtoInf.getAuthToken())){
			adapter.remove(dtoInf);
			DaoCyderenAuth.delete(cyderenID);
		}else{
			final ProgressDialog dialog = CyderenUtil.createCyderenProgressDialog(AccountActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.account_setting_deleting));
			dialog.show();
			
			ExecAccountAccTask deleteAccountTask = new ExecAccountAccTask(true, adapter, dtoInf) {
				
				@Override
				public void onDone(Boolean result) {
					dialog.dismiss();
					// On failure the row stays in the list and the server-failure dialog is shown.
					if(result == false){
						Bundle bundle = new Bundle();
						bundle.putSerializable(DialogInputKey.DIALOG_TYPE_KEY.name(), DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL);
						DialogFragment accountDialog = new AccountRegistDialogFragment();
						accountDialog.setArguments(bundle);
						accountDialog.show(getSupportFragmentManager(),DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL.name());
						return;
					}

				}
			};
			deleteAccountTask.execute();
		}
	}
}
