/*
 * Binds each AccountDtoInflater to a row of the account_inflater layout and forwards taps on that
 * row to six abstract callbacks that a subclass supplies. getView reuses a recycled row when one
 * is given and switches on the account status to choose text, colours, visible sections and the
 * status label. Only ENABLE and DISABLE rows get a switch listener, which writes the new status
 * back into the item. Every click handler looks the item up again at tap time through the
 * listViewAccount ListView's adapter, using the position captured when the row was bound.
 */
package jp.cyderen.android.activity.account.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import jp.cyderen.android.R;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public abstract class AccountInflaterListAdapter extends ArrayAdapter<AccountDtoInflater> {

    /**
     * Used only when getView receives no recycled row to reuse.
     */
    private LayoutInflater layoutInflater = null;
    /**
     * These static labels start with built-in defaults and each constructor call overwrites them
     * from string resources, so all adapter instances share the text loaded by the latest one.
     */
    public static String LABEL_ENABLE = "有効";
    public static String LABEL_DISABLE = "無効";
    public static String LABEL_DURING_AUTH = "認証中";
    public static String LABEL_AUTH_NG = "認証NG";
    public static String LABEL_INVALIDATION = "失効";

    /**
     * onClickChange comes from layoutChange, which only AUTH_NG rows show; onClickRemove comes
     * from buttonRemove; onClickUser, onClickAdmin and onClickAnswerForm come from their layouts.
     */
    public abstract void onClickChange(AccountDtoInflater item);
    public abstract void onClickRemove(AccountDtoInflater item);
    public abstract void onClickUser(AccountDtoInflater item);
    public abstract void onClickAdmin(AccountDtoInflater item);
    public abstract void onClickAnswerForm(AccountDtoInflater item);
    /**
     * Called only when a switch toggle actually moves the item between ENABLE and DISABLE, after
     * the item's status has already been updated.
     */
    public abstract void onClickCheckBox(AccountDtoInflater item);

    public AccountInflaterListAdapter(Context context, ArrayList<AccountDtoInflater> listAccountDtoInflater) {
        // ArrayAdapter keeps this list as its data, so getItem and getCount read from it.
        super(context, R.layout.account_inflater, listAccountDtoInflater);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LABEL_ENABLE = context.getString(R.string.LABEL_ENABLE);
        LABEL_DISABLE = context.getString(R.string.LABEL_DISABLE);
        LABEL_DURING_AUTH = context.getString(R.string.LABEL_DURING_AUTH);
        LABEL_AUTH_NG = context.getString(R.string.LABEL_AUTH_NG);
        LABEL_INVALIDATION = context.getString(R.string.LABEL_INVALIDATION);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final AccountDtoInflater accountDtoInflater = getItem(position);

        View view = null;
        // A recycled row still carries the previous item's text, visibility and listeners, so each
        // status branch below resets the widgets it relies on.
        if(convertView == null){
            view = layoutInflater.inflate(R.layout.account_inflater, null);
        }else{
            view = convertView;
        }

        // レイアウト取得＋色を決定
        TextView textViewName = (TextView)view.findViewById(R.id.textViewName);
        TextView textViewOrganization = (TextView)view.findViewById(R.id.textViewOrganization);
        LinearLayout layoutAdmin = (LinearLayout)view.findViewById(R.id.layoutAdmin);
        LinearLayout layoutAnswerForm = (LinearLayout)view.findViewById(R.id.layoutAnswerForm);
        LinearLayout layoutUser = (LinearLayout)view.findViewById(R.id.layoutUser);
        LinearLayout layoutChange = (LinearLayout)view.findViewById(R.id.layoutChange);
        LinearLayout layoutStatus = (LinearLayout)view.findViewById(R.id.layoutStatus);
        // The status area is made visible before the switch, so every status, NO_DEFINE included,
        // shows it.
        layoutStatus.setVisibility(View.VISIBLE);


        SwitchCompat switchCompat = (SwitchCompat)view.findViewById(R.id.switchAccount);
        TextView textViewStatusLabel = (TextView)view.findViewById(R.id.textViewStatusLabel);
        TextView textViewAdminLabel = (TextView)view.findViewById(R.id.textViewAdminLabel);
        TextView textViewUserLabel = (TextView)view.findViewById(R.id.textViewUserLabel);
        TextView textViewAnswerFormLabel = (TextView)view.findViewById(R.id.textViewAnswerFormLabel);

        // AccountStatusによって、UIをきめる。
        // まずは、５つのパターンを網羅する格好でつくる。
        String forStatus = "";
        int forColor = 0;
        // Stays true only for ENABLE and DISABLE; every other branch clears it, so those rows get
        // no switch listener and no checked-state update.
        boolean isVisivilityCheckBox = true;
        // A null status throws NullPointerException at this switch, since Java cannot switch on a
        // null enum.
        switch(accountDtoInflater.getAccountStatus()){

            // Changes no row widget; the status text below is then set to an empty string with
            // colour value 0.
            case NO_DEFINE:
                // NO_DEFINE はステータスが設定されていない状態なので、エラーログを出す。
                CyderenLog.e("ListView getView getAccountStatus is NO_DEFINE. Something not have state on ListView.");
                isVisivilityCheckBox = false;
                break;
            // Black text; the switch, name and user section are shown, admin and answer-form
            // sections follow the two flags, and the change section is hidden.
            case ENABLE:
                textViewName.setText(accountDtoInflater.getUserName());
                textViewOrganization.setText(accountDtoInflater.getOrgName());

                textViewName.setTextColor(Color.BLACK);
                textViewOrganization.setTextColor(Color.BLACK);
                textViewStatusLabel.setTextColor(Color.BLACK);
                textViewAdminLabel.setTextColor(Color.BLACK);
                textViewUserLabel.setTextColor(Color.BLACK);
                textViewAnswerFormLabel.setTextColor(Color.BLACK);

                switchCompat.setVisibility(View.VISIBLE);
                textViewName.setVisibility(View.VISIBLE);
                layoutUser.setVisibility(View.VISIBLE);

                if( accountDtoInflater.isAdministrator()){
                    layoutAdmin.setVisibility(View.VISIBLE);
                }else{
                    layoutAdmin.setVisibility(View.GONE);
                }

                if( accountDtoInflater.isEnableAnswerForm()){
                    layoutAnswerForm.setVisibility(View.VISIBLE);
                }else{
                    layoutAnswerForm.setVisibility(View.GONE);
                }

                layoutChange.setVisibility(View.GONE);

                forStatus = LABEL_ENABLE;
                forColor = Color.GREEN;
                break;
            // Same layout as ENABLE, but all text is grey and the status label reads
            // LABEL_DISABLE.
            case DISABLE:
                textViewName.setText(accountDtoInflater.getUserName());
                textViewOrganization.setText(accountDtoInflater.getOrgName());

                textViewName.setTextColor(Color.GRAY);
                textViewOrganization.setTextColor(Color.GRAY);
                textViewStatusLabel.setTextColor(Color.GRAY);
                textViewAdminLabel.setTextColor(Color.GRAY);
                textViewUserLabel.setTextColor(Color.GRAY);
                textViewAnswerFormLabel.setTextColor(Color.GRAY);

                switchCompat.setVisibility(View.VISIBLE);
                textViewName.setVisibility(View.VISIBLE);
                layoutUser.setVisibility(View.VISIBLE);

                if( accountDtoInflater.isAdministrator()){
                    layoutAdmin.setVisibility(View.VISIBLE);
                }else{
                    layoutAdmin.setVisibility(View.GONE);
                }

                if( accountDtoInflater.isEnableAnswerForm()){
                    layoutAnswerForm.setVisibility(View.VISIBLE);
                }else{
                    layoutAnswerForm.setVisibility(View.GONE);
                }

                layoutChange.setVisibility(View.GONE);


                forStatus = LABEL_DISABLE;
                forColor = Color.GRAY;
                break;
            // Shows cyderenID in the organization text. INVISIBLE keeps the name's space in the
            // layout, and GONE removes the switch and all action sections.
            case DURING_AUTH:
                textViewOrganization.setText(accountDtoInflater.cyderenID);
                textViewName.setTextColor(Color.GRAY);
                textViewOrganization.setTextColor(Color.GRAY);
                textViewStatusLabel.setTextColor(Color.GRAY);

                switchCompat.setVisibility(View.GONE);
                textViewName.setVisibility(View.INVISIBLE);
                layoutUser.setVisibility(View.GONE);
                layoutAdmin.setVisibility(View.GONE);
                layoutAnswerForm.setVisibility(View.GONE);
                layoutChange.setVisibility(View.GONE);

                forStatus = LABEL_DURING_AUTH;
                forColor = Color.GRAY;
                isVisivilityCheckBox = false;
                break;
            // Like DURING_AUTH, but layoutChange is shown so the user can reach onClickChange, and
            // the label is red.
            case AUTH_NG:
                textViewOrganization.setText(accountDtoInflater.cyderenID);
                textViewName.setTextColor(Color.GRAY);
                textViewOrganization.setTextColor(Color.GRAY);
                textViewStatusLabel.setTextColor(Color.GRAY);

                switchCompat.setVisibility(View.GONE);
                textViewName.setVisibility(View.INVISIBLE);
                layoutUser.setVisibility(View.GONE);
                layoutAdmin.setVisibility(View.GONE);
                layoutAnswerForm.setVisibility(View.GONE);
                layoutChange.setVisibility(View.VISIBLE);

                forStatus = LABEL_AUTH_NG;
                forColor = Color.RED;
                isVisivilityCheckBox = false;
                break;
            // Names stay visible in grey, while the switch and every action section are removed,
            // so the row offers no actions except remove.
            case INVALIDATION:
                textViewName.setText(accountDtoInflater.getUserName());
                textViewOrganization.setText(accountDtoInflater.getOrgName());
                textViewName.setTextColor(Color.GRAY);
                textViewOrganization.setTextColor(Color.GRAY);
                textViewStatusLabel.setTextColor(Color.GRAY);
                textViewAdminLabel.setTextColor(Color.GRAY);
                textViewUserLabel.setTextColor(Color.GRAY);
                textViewAnswerFormLabel.setTextColor(Color.GRAY);

                switchCompat.setVisibility(View.GONE);
                textViewName.setVisibility(View.VISIBLE);
                layoutUser.setVisibility(View.GONE);
                layoutAdmin.setVisibility(View.GONE);
                layoutAnswerForm.setVisibility(View.GONE);
                layoutChange.setVisibility(View.GONE);

                forStatus = LABEL_INVALIDATION;
                forColor = Color.GRAY;
                isVisivilityCheckBox = false;
                break;
        }

        if( isVisivilityCheckBox ){
            final SwitchCompat checkBox = (SwitchCompat)view.findViewById(R.id.switchAccount);
            // The listener is attached before setChecked below, so binding can trigger it. The
            // old/new comparison keeps that from calling onClickCheckBox: an ENABLE row is set
            // checked, the listener sets ENABLE again, old equals new, and there is no callback.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Resolves the item through the list's adapter by position instead of using
                    // the item captured when this row was bound.
                    AccountDtoInflater accountDtoInflater = getAccountDtoInflater(position, parent);

                    CyderenDefine.AccountStatus old = accountDtoInflater.getAccountStatus();
                    if (isChecked) {
                        accountDtoInflater.setAccountStatus(CyderenDefine.AccountStatus.ENABLE);
                    } else {
                        accountDtoInflater.setAccountStatus(CyderenDefine.AccountStatus.DISABLE);
                    }

                    // Only a real flip, for example a DISABLE item switched on and set to ENABLE,
                    // reaches onClickCheckBox.
                    if (old != accountDtoInflater.getAccountStatus()) {
                        onClickCheckBox(accountDtoInflater);
                    }
                }
            });

            // The checked state mirrors the status: only ENABLE is on.
            if(accountDtoInflater.getAccountStatus() == CyderenDefine.AccountStatus.ENABLE){
                switchCompat.setChecked(true);
            }else{
                switchCompat.setChecked(false);
            }

            TextView textViewStatus =  (TextView)view.findViewById(R.id.textViewStatus);
            // Both branches set the status text and colour the same way; the branch only decides
            // whether the switch is wired.
            textViewStatus.setText(forStatus);
            textViewStatus.setTextColor(forColor);

        }else{
            TextView textViewStatus =  (TextView)view.findViewById(R.id.textViewStatus);
            textViewStatus.setText(forStatus);
            textViewStatus.setTextColor(forColor);
        }



        // These listeners are replaced on every bind, so a recycled row reports the position it is
        // bound to now.
        ImageButton buttonRemove = (ImageButton)view.findViewById(R.id.buttonRemove);
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickRemove(getAccountDtoInflater(position, parent));
            }
        });

        layoutUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickUser(getAccountDtoInflater(position, parent));
            }
        });

        layoutAdmin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickAdmin(getAccountDtoInflater(position, parent));
            }
        });

        layoutAnswerForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickAnswerForm(getAccountDtoInflater(position, parent));
            }
        });

        layoutChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickChange(getAccountDtoInflater(position, parent));
            }
        });



        return view;
    }

    /**
     * Finds the ListView with id listViewAccount in parent (View.findViewById also matches parent
     * itself), casts its adapter to this class and returns the item at position. Parent must be or
     * contain that ListView, and its adapter must be an AccountInflaterListAdapter.
     */
    private AccountDtoInflater getAccountDtoInflater(int position, ViewGroup parent){
        ListView listView = (ListView)parent.findViewById(R.id.listViewAccount);
        AccountInflaterListAdapter accountInflaterListAdapter = (AccountInflaterListAdapter)listView.getAdapter();
        AccountDtoInflater accountDtoInflater = accountInflaterListAdapter.getItem(position);

        return accountDtoInflater;
    }

    /**
     * Ids equal positions, so an item's id changes when rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
