/*
 * Adapts a list of TimelineDtoInflater items to timeline rows in a ListView. getView reuses or
 * inflates a row view. For organization-only items it shows just the organization name; otherwise
 * it fills the check box, the read and protection icon, the title, time, organization, user name
 * and expiry warning. Check box changes are written back into the item and passed to the
 * CheckBoxInListViewNotify given to setCheckBoxListener. removeAtMessageNumber and
 * updateProtectFlgAtMessageNumber change items by their message number.
 */
package jp.cyderen.android.activity.timeline.wigets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cyderen.android.R;
import jp.cyderen.android.customlistener.CheckBoxInListViewNotify;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.util.CyderenUtil;

/**
 * objects List<TimelineDtoInflater>を入れる
 **/
public class TimelineInflaterListAdapter extends ArrayAdapter<TimelineDtoInflater> {

    private LayoutInflater layoutInflater = null;
    private CheckBoxInListViewNotify checkBoxNotify = null;

    public TimelineInflaterListAdapter( Context context, ArrayList<TimelineDtoInflater> objects ) {
        super( context, R.layout.setting_inflater, objects );
        // The inflater is fetched once here and reused for every row that getView has to create.
        layoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public long getItemId( int position ) {
        // The position itself serves as the id, so a row's id shifts when items before it are
        // removed.
        return position;
    }

    @Override
    public View getView( final int pos, View convertView, final ViewGroup parent )
    {
        // 受け取ったpositionからListViewに紐付けたデータを取得
        final TimelineDtoInflater dtoInflater = getItem( pos );

        // Viewのリサイクル
        if ( convertView == null ) {
            // A new row view is inflated only when the ListView has none to recycle. A recycled
            // one still carries the previous item's text and listener, which is why the fields
            // below are written again for this item.
            convertView = layoutInflater.inflate( R.layout.timeline_inflater, null );
        }

        // チェックボックス
        final CheckBox checkBox = (CheckBox)convertView.findViewById( R.id.idCheckbox );
        // 開封状況アイコン
        ImageView imageView = (ImageView)convertView.findViewById( R.id.idImageView );
        // メッセージタイトル
        TextView textViewTitle = (TextView)convertView.findViewById( R.id.textViewName );
        // ユーザ名
        TextView textViewUserName = (TextView)convertView.findViewById( R.id.txtUserName );
        // 閲覧期限超過表示
        TextView textViewTime = (TextView)convertView.findViewById( R.id.idMiddle );
        // 受信時間
        TextView textViewSend = (TextView)convertView.findViewById( R.id.idBottomLeft );
        // 組織名
        TextView textViewOrgName = (TextView)convertView.findViewById( R.id.idBottomRight );

        // --------------------------------------------------------------------
        // 組織名のみ表示する行の場合はタイトル欄に組織名のみを表示
        // --------------------------------------------------------------------
        if ( dtoInflater.getIsOnlyShowOrg() ) {
            checkBox.setVisibility( View.GONE );
            imageView.setVisibility( View.GONE );
            textViewTime.setVisibility( View.GONE );
            textViewSend.setVisibility( View.GONE );
            textViewOrgName.setVisibility( View.GONE );
            textViewUserName.setVisibility( View.GONE );

            // The organization name goes into the title view, which is the only one of these views
            // not hidden here.
            textViewTitle.setText( dtoInflater.getOrgName() );

            // Returning early skips the listener and check state, so these rows offer no check
            // box.
            return convertView;
        }
        // --------------------------------------------------------------------

        // イベントリスナーの設定
        checkBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    // The listener captures this call's item and position. It is replaced on every
                    // bind, so a recycled view never writes into the item it showed before.
                    @Override
                    public void onCheckedChanged( CompoundButton ButtonView, boolean isChecked) {
                        // メッセージのチェック状態保持
                        dtoInflater.setIsChecked( isChecked );

                        // アクティビティ側に変更通知
                        checkBoxNotify.notifyActivity( parent, isChecked, pos );
                    }
                });

        // The listener is already set at this point, so restoring the state may fire it for this
        // same item with the value the item already holds.
        checkBox.setChecked( dtoInflater.getIsChecked() ); // 再描画後も選択状態を継続する

        // 開封状況で画像アイコン変化
        if ( dtoInflater.getIsReading() ) {
            // 開封済み
            if ( dtoInflater.getIsProtection() ) {
                // 保護設定ON
                imageView.setImageResource( R.drawable.icon_read_protection );
            } else {
                // 保護設定OFF
                imageView.setImageResource( R.drawable.icon_read );
            }
        } else {
            // 未開封
            if ( dtoInflater.getIsProtection() ) {
                // 保護設定ON
                imageView.setImageResource( R.drawable.icon_unread_protection );
            } else {
                // 保護設定OFF
                imageView.setImageResource( R.drawable.icon_unread);
            }
        }

        // 各種メッセージ情報表示
        textViewTitle.setText( dtoInflater.getTitle() ); // タイトル
        // The raw send time is formatted by CyderenUtil.convertDateTrimString before display.
        textViewSend.setText( CyderenUtil.convertDateTrimString( dtoInflater.getSendTime() ) ); // メッセージ受信時間
        textViewOrgName.setText( dtoInflater.getOrgName() ); // 組織名
        textViewUserName.setText( dtoInflater.getUserName() ); // ユーザ名

        // ユーザ名が無い場合は表示しないようにする
        if ( dtoInflater.getUserName().isEmpty() ) {
            // An empty user name is hidden so the row collapses. getUserName must not return null
            // for rows that reach here, since isEmpty is called on it.
            textViewUserName.setVisibility( View.GONE );
        } else {
            textViewUserName.setVisibility( View.VISIBLE );
        }

        // 閲覧期限を超過している場合は赤色テキストを表示
        if ( dtoInflater.getIsOverExpirationDate() ) {
            // The warning text is a constant from CyderenDefine, shown in red only while the item
            // is past its viewing deadline.
            textViewTime.setText( CyderenDefine.TIMELINE_OVER_EXPIRATION_DATE );
            textViewTime.setTextColor( Color.RED );
            textViewTime.setVisibility( View.VISIBLE );
        } else {
            // The view is hidden rather than cleared, so a recycled row that showed the warning
            // drops it.
            textViewTime.setVisibility( View.GONE );
        }

        return convertView;
    }

    /** リスナーを受け取る */
    public void setCheckBoxListener( CheckBoxInListViewNotify checkBoxListener ) {
        // Must be called before rows with check boxes are bound, because their check box listener
        // calls notifyActivity on this field.
        checkBoxNotify = checkBoxListener;
    }

    /** メッセージに紐付くViewを削除(アダプタ側) */
    public void removeAtMessageNumber( int messageNumber ) {

        // getCount() is read again on each pass, so the bound shrinks as items are removed, and
        // every item with the number is removed, not just the first. With numbers [5, 5, 7] and 5
        // to remove, i=0 removes the first 5 and i drops to -1 and returns to 0. The second 5 is
        // then removed the same way, and 7 at index 0 is kept.
        for ( int i = 0; i < super.getCount(); ++i ) {

            if ( getItem( i ).messageNo == messageNumber ) {
                // The next item moves into this index, so it is looked at again.
                remove( getItem( i-- ));
            }
        }
    }

    /** メッセージの保護flgを更新(アダプタ側) */
    public void updateProtectFlgAtMessageNumber( int messageNumber, boolean isProtection ) {

        // Every item with a matching number is updated. Nothing here calls notifyDataSetChanged,
        // so a shown icon changes only when its row is next bound.
        for ( int i = 0; i < super.getCount(); ++i ) {

            if ( getItem( i ).messageNo == messageNumber ) {
                getItem( i ).setIsProtection( isProtection );
            }
        }
    }
}
