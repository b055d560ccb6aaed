/*
 * Builds each account dialog from one DialogFragment, picking the dialog by the DialogType
 * serialized in its arguments under DIALOG_TYPE_KEY. The registration and re-authentication
 * dialogs read an ID and an auth key. They store them in the host activity's
 * AccountAuthDialogInput before checking them. On an empty field they open an alert whose OK
 * reopens the same input dialog, which refills itself from that stored input. Follow-up dialogs go
 * through showDialog, which creates a new instance carrying only the type, and every title comes
 * from createDialogBuilder. onCreateDialog casts the host to AccountActivity for every type, so
 * the fragment must be shown from that activity.
 */
package jp.cyderen.android.activity.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.account.widgets.AccountDtoInflater;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.model.AccountAuthDialogInput;
import jp.cyderen.android.util.CyderenUtil;

/**
 * Holds no fields of its own; everything a dialog needs comes from the arguments Bundle or the
 * host activity, so a fragment recreated with its arguments builds the same dialog again.
 */
public class AccountRegistDialogFragment extends DialogFragment {

    /**
     * Returns a fresh AlertDialog for the requested type, or null for a type with no case; the
     * arguments must be non-null and hold a DialogType, since switching on a null enum throws
     * NullPointerException.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // showDialog stores the type with putSerializable, so the value read back here is the enum
        // constant itself.
        final CyderenDefine.DialogType dialogType = (CyderenDefine.DialogType)
                getArguments().get(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name());

        // Used only while building the dialog; the button listeners look the host up again when
        // clicked.
        final AccountActivity activity = (AccountActivity)getActivity();

        switch (dialogType) {
            case DIALOG_ID_ACCOUNT_REGIST : {
                // レイアウト取得
                LayoutInflater inflater = LayoutInflater.from(getContext());
                final View inputView = inflater.inflate(R.layout.account_dialog_regist, null);

                // Prefills both fields from the activity's stored input, so a dialog reopened
                // after an empty-field or duplicate alert shows what was typed before; after a
                // registration or a cancel that input is a fresh AccountAuthDialogInput.
                final AccountAuthDialogInput aadInput = activity.getAadInput();
                EditText editTextId = inputView.findViewById(R.id.editTextCyderenId);
                editTextId.setText(aadInput.getCyderenId(), TextView.BufferType.NORMAL);
                EditText editTextAuthKey = inputView.findViewById(R.id.editTextAuthKey);
                editTextAuthKey.setText(aadInput.getAuthKey(), TextView.BufferType.NORMAL);

                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_REGIST));
                builder.setView(inputView);

                // OK ボタンリスナー
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks the host up at click time; this local shadows the outer activity
                        // variable.
                        final AccountActivity activity = (AccountActivity)AccountRegistDialogFragment.this.getActivity();
                        final EditText cyderenIdView = inputView.findViewById(R.id.editTextCyderenId);
                        final EditText authKeyView = inputView.findViewById(R.id.editTextAuthKey);
                        String strCyderenId = cyderenIdView.getText().toString();
                        String strAuthKey = authKeyView.getText().toString();

                        // Saved before validation on purpose: if the ID is empty but the key is
                        // filled, the alert's OK reopens DIALOG_ID_ACCOUNT_REGIST, and the key
                        // comes back because it was stored here.
                        AccountAuthDialogInput aadInput = new AccountAuthDialogInput();
                        aadInput.setCyderenId(strCyderenId);
                        aadInput.setAuthKey(strAuthKey);
                        activity.setAadInput(aadInput);

                        //CyderenID が入力されていない
                        if (strCyderenId.length() == 0) {
                            AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY);
                            cyderenIdView.requestFocus();
                            return;
                        }
                        // AuthKey が入力されていない
                        if (strAuthKey.length() == 0) {
                            AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY);
                            authKeyView.requestFocus();
                            return;
                        }

                        CyderenLog.d("strCyderenId = "+strCyderenId);
                        CyderenLog.d("editTextAuthKey = " + authKeyView);

                        // アカウント登録
                        activity.registAccount(strCyderenId, strAuthKey);
                        activity.setAadInput(new AccountAuthDialogInput());
                    }
                });

                builder.setNegativeButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the stored input and the pending re-authentication target,
                        // so neither leaks into a later dialog.
                        AccountActivity activity = (AccountActivity)AccountRegistDialogFragment.this.getActivity();
                        // AuthDialogInputクリア
                        activity.setAadInput(new AccountAuthDialogInput());
                        activity.dtoInfReauth = null;
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            // Uses the same layout as registration, but on OK it replaces an existing list entry
            // (activity.dtoInfReauth) instead of only adding one.
            case DIALOG_ID_ACCOUNT_REAUTH : {
                // レイアウト取得
                LayoutInflater inflater = LayoutInflater.from(getContext());
                final View inputView = inflater.inflate(R.layout.account_dialog_regist, null);

                final EditText editTextId = inputView.findViewById(R.id.editTextCyderenId);
                final EditText editTextAuth = inputView.findViewById(R.id.editTextAuthKey);

                // 引数に CyderenId と AuthKey が無ければ activity の入力情報を使う
                if (getArguments().getString(CyderenDefine.DialogInputKey.CYDEREN_ID.name()) == null && getArguments().getString(CyderenDefine.DialogInputKey.AUTH_KEY.name()) == null) {
                    final AccountAuthDialogInput aadInput = activity.getAadInput();
                    editTextId.setText(aadInput.getCyderenId(), TextView.BufferType.NORMAL);
                    editTextAuth.setText(aadInput.getAuthKey(), TextView.BufferType.NORMAL);
                } else {
                    editTextId.setText(getArguments().getString(CyderenDefine.DialogInputKey.CYDEREN_ID.name()), TextView.BufferType.NORMAL);
                    editTextAuth.setText(getArguments().getString(CyderenDefine.DialogInputKey.AUTH_KEY.name()), TextView.BufferType.NORMAL);
                }

                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_REAUTH));
                builder.setView(inputView);

                // OK ボタンリスナー
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same capture-then-validate order as the registration OK, so the
                        // empty-field alerts can restore the text through the reopened dialog.
                        final AccountActivity activity = (AccountActivity)AccountRegistDialogFragment.this.getActivity();
                        final EditText cyderenIdView = inputView.findViewById(R.id.editTextCyderenId);
                        final EditText authKeyView = inputView.findViewById(R.id.editTextAuthKey);

                        String strCyderenId = cyderenIdView.getText().toString();
                        String strAuthKey = authKeyView.getText().toString();

                        AccountAuthDialogInput aadInput = new AccountAuthDialogInput();
                        aadInput.setCyderenId(strCyderenId);
                        aadInput.setAuthKey(strAuthKey);
                        activity.setAadInput(aadInput);

                        //CyderenID が入力されていない
                        if (strCyderenId.length() == 0) {
                            // These _REAUTH alert types differ from the registration ones only in
                            // reopening DIALOG_ID_ACCOUNT_REAUTH, so the user lands back in the
                            // dialog they came from.
                            AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY_REAUTH);
                            cyderenIdView.requestFocus();
                            return;
                        }
                        // AuthKey が入力されていない
                        if (strAuthKey.length() == 0) {
                            AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY_REAUTH);
                            authKeyView.requestFocus();
                            return;
                        }

                        CyderenLog.d("strCyderenId = "+strCyderenId);
                        CyderenLog.d("editTextAuthKey = " + authKeyView);

                        // 登録済みのIDか判定
                        if (activity.checkAccountDuplication(strCyderenId)) {
                            CyderenLog.w("Duplication Cyderen ID. cyderenId = "+strCyderenId);
                            AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_DUPLICATION_REAUTH);
                        } else {
                            // 再認証対象を削除してから新規登録
                            activity.removeListViewItem(activity.dtoInfReauth);
                            // アカウント登録
                            activity.registAccount(strCyderenId, strAuthKey);
                        }
                        // activity に持っている認証画面の入力情報を破棄
                        activity.setAadInput(new AccountAuthDialogInput());
                    }
                });

                builder.setNegativeButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final EditText cyderenIdView = inputView.findViewById(R.id.editTextCyderenId);
                        final EditText authKeyView = inputView.findViewById(R.id.editTextAuthKey);

                        AccountActivity activity = (AccountActivity)AccountRegistDialogFragment.this.getActivity();
                        // AuthDialogInputクリア
                        activity.setAadInput(new AccountAuthDialogInput());
                        // Dropping the target here means a later re-authentication OK has no entry
                        // to remove until the activity sets it again.
                        activity.dtoInfReauth = null;
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            // OK reopens the registration dialog, which refills from the activity's stored input.
            case DIALOG_ID_ACCOUNT_DUPLICATION: {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_ALERT_DUPLICATION_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_ALERT_DUPLICATION_MESSAGE));

                // OK ボタンリスナー
                // 認証画面を再度表示する
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_REGIST);
                    }
                });
                // ダイアログ生成
                return builder.create();
            }

            // OK reopens the registration dialog with the stored input, whose key field is kept.
            case DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY : {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_ALERT_CYDEREN_ID_EMPTY_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_ALERT_CYDEREN_ID_EMPTY_MESSAGE));

                // Ok ボタンリスナー
                // 認証画面を再度表示する
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_REGIST);
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            case DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY : {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_ALERT_AUTHKEY_EMPTY_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_ALERT_AUTHKEY_EMPTY_MESSAGE));

                // Ok ボタンリスナー
                // 認証画面を再度表示する
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_REGIST);
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            // Shares the title and message with DIALOG_ID_ACCOUNT_DUPLICATION and differs only in
            // returning to the re-authentication dialog.
            case DIALOG_ID_ACCOUNT_DUPLICATION_REAUTH: {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_ALERT_DUPLICATION_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_ALERT_DUPLICATION_MESSAGE));

                // OK ボタンリスナー
                // 認証画面を再度表示する
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_REAUTH);
                    }
                });
                // ダイアログ生成
                return builder.create();
            }

            case DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY_REAUTH : {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_ALERT_CYDEREN_ID_EMPTY_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_ALERT_CYDEREN_ID_EMPTY_MESSAGE));

                // Ok ボタンリスナー
                // 認証画面を再度表示する
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_REAUTH);
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            case DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY_REAUTH : {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_ALERT_AUTHKEY_EMPTY_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_ALERT_AUTHKEY_EMPTY_MESSAGE));

                // Ok ボタンリスナー
                // 認証画面を再度表示する
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountRegistDialogFragment.this.showDialog(CyderenDefine.DialogType.DIALOG_ID_ACCOUNT_REAUTH);
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            // Only informs; the OK listener is empty and the button just dismisses the dialog.
            case DIALOG_ID_ACCOUNT_LOCKOUT : {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_LOCKOUT_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_LOCKOUT_MESSAGE));

                // Ok ボタンリスナー
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            // The item to delete travels in the arguments under DET_INFO, so the confirmation
            // still knows its target if the fragment is recreated.
            case DIALOG_ID_ACCOUNT_DELETE : {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_DELETE_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_DELETE_MESSAGE));

                // Ok ボタンリスナー
                // 要素を削除
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AccountActivity activity = (AccountActivity)getActivity();
                        // get() returns Object; the value stored under DET_INFO must be an
                        // AccountDtoInflater or this cast throws ClassCastException.
                        AccountDtoInflater infl = (AccountDtoInflater)getArguments().get(CyderenDefine.DialogInputKey.DET_INFO.name());
                        CyderenLog.d("remove id = "+infl.cyderenID);
                        activity.removeListViewItem(infl);
                    }
                });

                // Cancel leaves the list untouched.
                builder.setNegativeButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 要素を削除しない
                        final AccountActivity activity = (AccountActivity) getActivity();
                        AccountDtoInflater infl = (AccountDtoInflater) getArguments().get(CyderenDefine.DialogInputKey.DET_INFO.name());
                        CyderenLog.d("remove id = " + infl.cyderenID);
                    }
                });

                // ダイアログ生成
                return builder.create();
            }

            // Like the setting-error dialog below, this is a notice with a single OK that only
            // closes it.
            case DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL: {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.account_setting_error));
                builder.setMessage(getString(R.string.message_content_no_7));

                // Okボタンリスナー
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もせず閉じる
                    }
                });
                return builder.create();
            }
            case DIALOG_ID_ACCOUNT_SETTING_ERROR: {
                AlertDialog.Builder builder = createDialogBuilder(getString(R.string.DIALOG_ACCOUNT_SETTING_ERROR_TITLE));
                builder.setMessage(getString(R.string.DIALOG_ACCOUNT_REGISTRATION_ID_ERROR));
                // Okボタンリスナー
                builder.setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もせず閉じる
                    }
                });
                return builder.create();
            }

            default : {
                return null;
            }
        }
    }

    /**
     * Each follow-up dialog is a new fragment whose only argument is the type, tagged with the
     * enum name. The activity's fragment manager is used so the new dialog is not tied to this
     * fragment, which closes as the button is pressed.
     */
    private void showDialog(CyderenDefine.DialogType dialogType) {
        Bundle args = new Bundle();
        args.putSerializable(CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), dialogType);
        DialogFragment newFragment = new AccountRegistDialogFragment();
        newFragment.setArguments(args);
        // show dialog
        newFragment.show(getActivity().getSupportFragmentManager(), dialogType.name());
    }

    /**
     * Builds the shared dialog base: an alert-themed builder with a custom title bar colored from
     * the current screen theme's color_base resource, white 18sp text, padding of 24dp on the
     * sides and 16dp above and below.
     */
    private AlertDialog.Builder createDialogBuilder(final String dialogTitle) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels for this screen and truncates to int; at a density of 2.0, 24dp
        // becomes 48px and 16dp becomes 32px.
        int dimen24dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        int dimen16dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);

        // タイトル設定
        TextView textViewTitle = new TextView(getContext());
        int resourceId = CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.color_base);
        textViewTitle.setBackgroundColor(ContextCompat.getColor(getContext(), resourceId));
        textViewTitle.setTextColor(Color.WHITE);
        // MATCH_PARENT width lets the title's background color span the whole dialog width.
        textViewTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textViewTitle.setPadding(dimen24dp, dimen16dp, dimen24dp, dimen16dp);
        textViewTitle.setText(dialogTitle);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        builder.setCustomTitle(textViewTitle);

        return builder;
    }
}
