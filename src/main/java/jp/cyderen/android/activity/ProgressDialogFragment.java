/*
 * Builds a title-less, non-cancelable dialog that shows one message. newInstance stores the
 * message in the fragment arguments and onCreateDialog reads it back, so the text survives
 * fragment recreation.
 */
package jp.cyderen.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.cyderen.android.R;

public class ProgressDialogFragment extends DialogFragment {

    private static final String MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent works here because setContentView on the dialog supplies the window that
        // holds the view.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setText(getArguments().getString(MESSAGE));
        dialog.setContentView(view);
        // This blocks back-key and outside-touch dismissal on the Dialog itself.
        dialog.setCancelable(false);

        return dialog;
    }

}
