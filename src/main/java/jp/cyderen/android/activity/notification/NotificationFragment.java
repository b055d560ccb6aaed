/*
 * Full-screen, non-cancelable dialog that pages through notification messages in a ViewPager.
 * newInstance packs the message list and screen-on flag into arguments. onCreateView reads them,
 * paints the dialog and host windows transparent or black, wires the buttons and attaches a
 * NotificationPagerAdapter. The before and next buttons move the pager one page, and each page
 * selection updates the "n/total" label and hides the arrow at either end. The positive button
 * opens TimelineActivity for the message on the current page, then finishes the host activity;
 * close only finishes the host.
 */
package jp.cyderen.android.activity.notification;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDtoList;
import jp.cyderen.android.activity.notification.pager.NotificationPagerAdapter;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.util.CyderenUtil;

public class NotificationFragment extends DialogFragment {

    /**
     * Argument Bundle keys; arguments are kept by the framework when the fragment is recreated,
     * unlike constructor fields.
     */
    private static final String ARG_MESSAGE_LIST = "messageList";
    private static final String ARG_IS_SCREEN_ON = "isScreenOn";

    /**
     * Filled from the arguments in onCreateView and read by the click handlers and
     * changePageNavigation.
     */
    private NotificationMessageDtoList messageList;
    private boolean isScreenOn = false;

    public static NotificationFragment newInstance(NotificationMessageDtoList messageList, boolean isScreenOn) {
        NotificationFragment f = new NotificationFragment();

        Bundle args = new Bundle();
        // The list travels as a Serializable, so it must remain serializable.
        args.putSerializable(ARG_MESSAGE_LIST, messageList);
        args.putBoolean(ARG_IS_SCREEN_ON, isScreenOn);
        f.setArguments(args);

        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Assumes the fragment was made through newInstance, which is where the arguments are set.
        messageList = (NotificationMessageDtoList)getArguments().getSerializable(ARG_MESSAGE_LIST);
        isScreenOn = getArguments().getBoolean(ARG_IS_SCREEN_ON);

        View view = inflater.inflate(R.layout.notification, container, false);
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        // The title feature is requested before dialog content is set, as the window requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // setFlags(flags, mask) turns FULLSCREEN on and LAYOUT_IN_SCREEN off, since the latter is
        // in the mask but not in the flags.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);


        dialog.setContentView(R.layout.notification);

        // Transparent when the screen was already on, so what is behind shows through; black when
        // the device was woken for this dialog.
        if (isScreenOn) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        // The back key and outside touches do nothing, so the dialog ends only through its buttons
        // finishing the host activity.
        this.setCancelable(false);

        setTheme(dialog);

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pager is looked up at click time from the fragment's root view.
                ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);

                Intent intent = new Intent(getActivity().getApplication(), TimelineActivity.class);
                // The pager index maps straight into messageList because the adapter is built from
                // the same list. Example: on page "2/3" the current item is 1, so
                // getMessages().get(1) supplies the message number.
                intent.putExtra(CyderenDefine.INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO, messageList.getMessages().get(pager.getCurrentItem()).getMessageNo());
                // CLEAR_TOP brings an existing TimelineActivity forward and removes activities
                // above it instead of stacking another copy.
                int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                intent.addFlags(flag);

                startActivity(intent);
                // Finishing the host activity also takes the dialog away.
                getActivity().finish();
            }
        });

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ((ImageButton) view.findViewById(R.id.before)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
                // On the first page this arrow is already hidden by changePageNavigation, so it is
                // not tapped there in normal use.
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });

        ((ImageButton) view.findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });

        // Sets the label and arrows for page 0 up front, since the page-change listener only
        // reports later selections.
        changePageNavigation(view, 0);

        // Pages are managed by this dialog's child fragment manager, so their lifecycle follows
        // the dialog.
        NotificationPagerAdapter notificationPagerAdapter = new NotificationPagerAdapter(getChildFragmentManager(), messageList);
        notificationPagerAdapter.notifyDataSetChanged();
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(notificationPagerAdapter);
        pager.addOnPageChangeListener(new NotificationPageChange());

        Button positiveButton = (Button) view.findViewById(R.id.positive_button);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.notification_frame_layout);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.notification_title_layout);


        // Theme drawables are looked up once at creation, so a later theme change does not restyle
        // an open dialog.
        positiveButton.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.notification_button));
        frameLayout.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.notification_frame));
        titleLayout.setBackgroundResource(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.notification_title));

        return view;
    }

    private void setTheme(Dialog dialog)
    {
    }

    /**
     * Example with 3 messages: position 0 gives "1/3" with before hidden, and position 2 gives
     * "3/3" with next hidden. A single message gives "1/1" with both arrows hidden.
     */
    private void changePageNavigation(View view, int position) {
        TextView pageLabel = (TextView) view.findViewById(R.id.page);
        pageLabel.setText(String.format("%d/%d", position + 1, messageList.getMessages().size()));
        ImageButton beforeButton = (ImageButton) view.findViewById(R.id.before);
        if (position == 0) {
            beforeButton.setVisibility(View.INVISIBLE);
        } else {
            beforeButton.setVisibility(View.VISIBLE);
        }
        ImageButton nextButton = (ImageButton) view.findViewById(R.id.next);
        if (position == messageList.getMessages().size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private class NotificationPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // getView returns the root inflated in onCreateView, where the label and arrows live.
            changePageNavigation(getView(), position);
        }

    }

}
