package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selbedex.android.R;

/**
 * Screen-sized dialog the splash screen shows when the server cannot be reached or is down for
 * maintenance. Retry closes it and starts the splash screen again, which asks the server anew.
 */
public class ErrorDialogFragment extends SelbedexDialogFragment {

    public ErrorDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public ErrorDialogFragment(int width, int height, String title, String message, String subMessage) {
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("subMessage", subMessage);
        setArguments(args);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_error_dialog, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.error_title)).setText(args.getString("title", ""));
        ((TextView) view.findViewById(R.id.error_message)).setText(args.getString("message", ""));
        ((TextView) view.findViewById(R.id.error_sub_message)).setText(args.getString("subMessage", ""));
        view.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (getActivity() != null) {
                    getActivity().recreate();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (getDialog() != null && args != null && args.getInt("width") > 0) {
            getDialog().getWindow().setLayout(args.getInt("width"), args.getInt("height"));
        }
    }
}
