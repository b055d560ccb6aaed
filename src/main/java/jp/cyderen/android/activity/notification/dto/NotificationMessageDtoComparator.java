/*
 * Orders notification messages newest first: when both send times are set and differ, the later
 * time comes first; otherwise the higher message number comes first.
 */
package jp.cyderen.android.activity.notification.dto;

import java.util.Comparator;

/**
 * # 汎用median・通知確認画面
 */
public class NotificationMessageDtoComparator implements Comparator<NotificationMessageDto> {

    @Override
    public int compare(NotificationMessageDto left, NotificationMessageDto right) {

        if (left.getSendtime() != null && right.getSendtime() != null) {
            Long leftTime = left.getSendtime().getTime();
            Long rightTime = right.getSendtime().getTime();
            // Comparing right to left reverses the natural order, e.g. left at 2000 ms and right
            // at 1000 ms gives a negative result, so left sorts first.
            int time = rightTime.compareTo(leftTime);
            if (time != 0) {
                return time;
            }
        }

        Integer leftId = left.getMessageNo();
        Integer rightId = right.getMessageNo();
        // Reached when either send time is null or both times are equal.
        return rightId.compareTo(leftId);

    }
}
