/*
 * Full-screen dialog that shows an event description. setDesc stores the text and also writes it
 * into the arguments bundle, and onCreate reads it back from there. Tapping either the text or the
 * close control dismisses the dialog.
 */
package com.pririvel.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririvel.app.R;

/**
 * 活动介绍全屏查看
 */
public class EventDescFullScreenFragment extends DialogFragment {

    private String desc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Reading from the arguments lets the text survive when the system recreates the fragment;
        // setDesc must be called before the fragment is shown, or getArguments is null here.
        desc = getArguments().getString("desc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_desc_full_screen, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        TextView descText = (TextView) v.findViewById(R.id.event_desc_full_screen_text);
        descText.setText(desc);

        // One listener is shared by the text and the close view, so a tap on either closes the
        // dialog.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        descText.setOnClickListener(closeListener);
        v.findViewById(R.id.event_desc_full_screen_close).setOnClickListener(closeListener);
    }

    public void setDesc(String desc) {
        this.desc = desc;
        Bundle args = new Bundle();
        args.putString("desc", desc);
        setArguments(args);
    }

}
