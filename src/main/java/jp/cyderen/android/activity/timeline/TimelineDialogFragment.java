/*
 * Builds the timeline screen's alert dialogs from a DialogType enum stored in the fragment's
 * arguments. showDialog puts that enum in a Bundle and shows a new instance, and the fragment
 * manager then calls onCreateDialog. onCreateDialog switches on the enum and assembles the dialog
 * through createDialogBuilder, which supplies a custom coloured title view. The two confirmation
 * dialogs call back into the hosting TimelineActivity when OK is pressed, so they must be shown
 * from that activity; the other three only report a problem and close.
 */
package jp.cyderen.android.activity.timeline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import jp.cyderen.android.R;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.util.CyderenUtil;

/** 
 * タイムライン画面内で表示する各種ダイアログ生成クラス
 * */
public class TimelineDialogFragment extends DialogFragment {
    // ダイアログインスタンス生成時に飛んでくる
    @Override
    public @NonNull Dialog onCreateDialog( @Nullable Bundle savedInstanceState ) {
        // ダイアログ生成引数取得
        CyderenDefine.DialogType dialogType = (CyderenDefine.DialogType)getArguments().get( CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name() );
        // The type is read from the arguments, not from a field, so a dialog that the fragment
        // manager recreates, for example after rotation, rebuilds the same content. The arguments
        // must therefore be set and must hold a type, or getArguments() or the switch on a null
        // enum throws.
        switch ( dialogType ) {
            case DIALOG_ID_TIMELINE_MESSAGE_DELETE:
                // メッセージの削除確認
                return TimelineDialogFragment.this.createDialogBuilder( getString( R.string.TIMELINE_DIALOG_TITLE_CONFIRM ) )
                        .setMessage( getString( R.string.TIMELINE_DIALOG_TITLE_CONFIRM_DELETE ) )
                        .setPositiveButton( getString( R.string.DIALOG_OK ), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {
                                // getActivity() is cast to TimelineActivity, so a host of any
                                // other class throws ClassCastException here. The checked messages
                                // are deleted first and the menu that acted on them is hidden
                                // afterwards.
                                TimelineActivity timelineActivity = ((TimelineActivity) TimelineDialogFragment.this.getActivity() );
                                timelineActivity.deleteMessageAtChecked();
                                timelineActivity.hiddenControlMessageMenu();
                            }
                        } )
                        .setNegativeButton( getString( R.string.DIALOG_CANCEL ), new DialogInterface.OnClickListener() {
                            // Cancel needs no action, because AlertDialog dismisses itself after
                            // any of its buttons is clicked and the checked messages stay as they
                            // were.
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {
                                // 何もせず
                            }
                        } )
                        .create();
            case DIALOG_ID_TIMELINE_MESSAGE_PROTECTION_FALSE:
                // メッセージを保護解除する確認
                return TimelineDialogFragment.this.createDialogBuilder( getString( R.string.TIMELINE_DIALOG_TITLE_CONFIRM ) )
                    .setMessage( getString( R.string.TIMELINE_DIALOG_TITLE_CONFIRM_UNPROTECTED ) )
                    .setPositiveButton( getString( R.string.DIALOG_OK ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int id ) {
                            // Calls updateMessageFlgAtCheckedForUnprotect on the host, then hides
                            // the control menu, in the same order as the delete case.
                            TimelineActivity timelineActivity = ((TimelineActivity) TimelineDialogFragment.this.getActivity() );
                            timelineActivity.updateMessageFlgAtCheckedForUnprotect();
                            timelineActivity.hiddenControlMessageMenu();
                        }
                    } )
                    .setNegativeButton( getString( R.string.DIALOG_CANCEL ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int id ) {
                            // 何もせず
                        }
                    } )
                    .create();

            // This notice and the two below have only an OK button with an empty listener, so
            // pressing it just closes the dialog.
            case DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL:
                // 新着メッセージの受信に失敗した場合
                return TimelineDialogFragment.this.createDialogBuilder( getString( R.string.TIMELINE_DIALOG_TITLE_NOTIFY_NEW_MSG_RECEIVE_FAIL ) )
                        .setMessage( getString( R.string.TIMELINE_DIALOG_MESSAGE_NOTIFY_NEW_MSG_RECEIVE_FAIL ) )
                        .setPositiveButton( getString( R.string.DIALOG_OK ), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {
                                // 何もせず
                            }
                        } )
                        .create();

            case DIALOG_ID_TIMELINE_NOTHING_DEFAULT_BROWSER:
                // URLを開くデフォルトブラウザが無い場合
                return TimelineDialogFragment.this.createDialogBuilder( getString( R.string.TIMELINE_DIALOG_TITLE_NOTHING_DEFAULT_BROWSER ) )
                        .setMessage( getString( R.string.TIMELINE_DIALOG_MESSAGE_NOTHING_DEFAULT_BROWSER ) )
                        .setPositiveButton( getString( R.string.DIALOG_OK ), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {
                                // 何もせず
                            }
                        } )
                        .create();
            case DIALOG_ID_TIMELINE_NEW_MESSAGE_ERROR:
                // 新規メッセージのエラー
                return TimelineDialogFragment.this.createDialogBuilder( getString( R.string.TIMELINE_DIALOG_TITLE_NEW_MESSAGE_ERROR ) )
                        .setMessage( getString( R.string.TIMELINE_DIALOG_MESSAGE_NEW_MESSAGE_ERROR ) )
                        .setPositiveButton( getString( R.string.DIALOG_OK ), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {
                                // 何もせず
                            }
                        } )
                        .create();
            default:
                return null;
        }
    }

    /** ダイアログの表示 */
    private void showDialog( CyderenDefine.DialogType dialogType ) {
        // ダイアログ生成の引数設定
        Bundle bundle = new Bundle();
        // Enums are Serializable, so the type goes into the Bundle as is and survives the fragment
        // being saved and restored; onCreateDialog reads it back under the same key name.
        bundle.putSerializable( CyderenDefine.DialogInputKey.DIALOG_TYPE_KEY.name(), dialogType );

        DialogFragment dialog = new TimelineDialogFragment();
        dialog.setArguments( bundle );     //引数
        // The enum name doubles as the fragment tag, so each dialog kind can be found in the
        // fragment manager by that name.
        dialog.show( getActivity().getSupportFragmentManager(), dialogType.name() ); // これを実行すると、onCreateDialogが呼ばれる
    }

    /** ダイアログビルダオブジェクト生成 */
    private AlertDialog.Builder createDialogBuilder( String title ) {
        // dpをpxに変換
        int padding_dp24 = (int)( TypedValue.applyDimension( TypedValue
                .COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics() ) );
        // applyDimension multiplies by the display density and the int cast drops any fraction. At
        // density 1.5, 24 dp gives 36 px and 16 dp gives 24 px; at density 2.0 they give 48 and
        // 32.
        int padding_dp16 = (int)( TypedValue.applyDimension( TypedValue
                .COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );

        // Returns a builder with only the theme and title set, so each caller adds its message and
        // buttons and then calls create(). The title is a TextView passed to setCustomTitle so
        // that its background, colour, size and padding can be controlled.
        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        // タイトル
        TextView textTitle = new TextView( getContext() );
        // 背景色設定
        textTitle.setBackgroundColor( ContextCompat.getColor( getContext(), CyderenUtil.getCurrentScreenThemeResourceId( CyderenDefine.ResourceType.color_base ) ) );
        // The white text sits on the background colour that CyderenUtil resolves for color_base in
        // the current screen theme.
        textTitle.setTextColor( Color.WHITE ); // 白色
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( width, height );
        textTitle.setLayoutParams( lp );
        // Applies 24 dp left and right and 16 dp top and bottom, using the pixel values computed
        // above.
        textTitle.setPadding( padding_dp24, padding_dp16, padding_dp24, padding_dp16 );
        textTitle.setText( title );
        // The size is given in sp, so the title follows the user's font scale setting.
        textTitle.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18 );
        dlg.setCustomTitle( textTitle );

        return dlg;
    }
}
