/*
 * Supplies pager pages, one NotificationPageFragment per message, built on demand from a private
 * copy of the message list taken in the constructor.
 */
package jp.cyderen.android.activity.notification.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.cyderen.android.activity.notification.dto.NotificationMessageDto;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDtoList;

/**
 * # 汎用media・通知確認画面
 */
public class NotificationPagerAdapter extends FragmentStatePagerAdapter {

    private NotificationMessageDtoList messageList;

    public NotificationPagerAdapter(FragmentManager fragmentManager, NotificationMessageDtoList messageList) {
        super(fragmentManager);
        // Because of the copy, later adds or removes on the caller's list change neither the page
        // count nor the pages; the pager sees them only through a new adapter.
        this.messageList = messageList.copy();
    }

    @Override
    public Fragment getItem(int i) {
        // Page index i maps straight to list order, so the list must already be in the order the
        // pages should appear.
        NotificationMessageDto message = messageList.getMessages().get(i);
        return NotificationPageFragment.newInstance(message);
    }

    @Override
    public int getCount() {
        return messageList.getMessages().size();
    }
}
