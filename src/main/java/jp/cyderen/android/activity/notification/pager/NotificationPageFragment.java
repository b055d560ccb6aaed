/*
 * Shows one notification message as a pager page. newInstance stores the message in the fragment's
 * argument bundle under "message", and onCreateView reads it back and fills the title and
 * organization text views. Passing the message through arguments rather than a field set by the
 * caller lets the framework recreate the fragment with the same data.
 */
package jp.cyderen.android.activity.notification.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDto;

/**
 * # 汎用media・通知詳細画面
 */
public class NotificationPageFragment extends Fragment {

    /**
     * 個別画面データを保持するDTO
     */
    private NotificationMessageDto message;

    public static NotificationPageFragment newInstance(NotificationMessageDto message) {

        NotificationPageFragment fragment = new NotificationPageFragment();
        Bundle bundle = new Bundle();
        // The message goes in as a Serializable; the key must match the one read in onCreateView.
        bundle.putSerializable("message", message);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Depends on the bundle set by newInstance, so fragments of this class are meant to be
        // made through that factory.
        message = (NotificationMessageDto) getArguments().getSerializable("message");

        View view = inflater.inflate(R.layout.notification_page, container, false);

        // 各項目の値を設定する
        TextView title = view.findViewById(R.id.title);
        title.setText(message.getTitle());
        TextView organization = view.findViewById(R.id.organization);
        organization.setText(message.getOrganizationName());

        return view;
    }
}
