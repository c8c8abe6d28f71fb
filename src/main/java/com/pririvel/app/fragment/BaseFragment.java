/*
 * Gives subclasses a show/hide pair for a single loading dialog per fragment and leaves the
 * display itself to MsgUtil.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.pririvel.app.util.MsgUtil;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    private Dialog loadingDialog;

    protected void showLoadingDialog(String msg) {
        // Hides any dialog already held before showing a new one, so repeated calls replace the
        // dialog instead of stacking dialogs.
        MsgUtil.hideLoadingDialog(loadingDialog);
        loadingDialog = MsgUtil.showLoadingDialog(getActivity(), msg, loadingDialog);
    }

    protected void hideLoadingDialog() {
        MsgUtil.hideLoadingDialog(loadingDialog);
        loadingDialog = null;
    }
}
