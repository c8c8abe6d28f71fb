/*
 * Shows a full-screen dialog for editing an event description. The caller seeds the text with
 * setEventDesc before showing. Save copies the edit box into eventDesc and, when it is at most 100
 * characters, calls the listener from setOnSaveListener, which can read the text through
 * getEventDesc. Save does not dismiss the dialog; close dismisses it and clears eventDesc.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.pririvel.app.R;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动描述
 */
public class EventDescFragment extends DialogFragment {
    
    private static final String TAG = EventDescFragment.class.getSimpleName();
    
    private EditText descEdit;
    private View save;
    private View close;
    /**
     * Holds both the seed text and the saved result; it is null after the dialog is closed.
     */
    private String eventDesc;
    
    private View.OnClickListener onSaveListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.layout_event_desc, null);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        dialog.setContentView(root);
        
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setAttributes(wlp);
        
        
        return dialog;
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the dialog adds the view itself.
        View v = inflater.inflate(R.layout.layout_event_desc, container, false);
        initView(v);
        return v;
    }
    
    private void initView(View v) {
        descEdit = (EditText) v.findViewById(R.id.event_desc_edit);
        save = v.findViewById(R.id.event_desc_save);
        close = v.findViewById(R.id.event_desc_close);
        
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cleared after dismissing, so getEventDesc returns null after close and a later
                // show starts with empty text.
                eventDesc = null;
            }
        });
        
        // Shows the current eventDesc; a null value shows an empty box.
        descEdit.setText(eventDesc);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickSaveSettingText");
                
                // Stored before the length check, so over-long text is also kept in eventDesc.
                eventDesc = descEdit.getText().toString();

                // Over 100 characters only shows a toast and leaves the dialog open without
                // calling the listener; 101 characters are rejected, 100 are accepted.
                if (!StringUtil.isBlank(eventDesc) && eventDesc.length() > 100) {
                    MsgUtil.showToast(getActivity(), "活动介绍不能超过100个字符");
                } else {
                    if (onSaveListener != null) {
                        // Passes the save view on; closing the dialog after a save is left to the
                        // listener.
                        onSaveListener.onClick(v);
                    }
                }
            }
        });

    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setOnSaveListener(View.OnClickListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }
    
}
