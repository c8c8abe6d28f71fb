/*
 * Front face of the event editor. It embeds the recommended-card and base-info fragments and has
 * an "advanced" button whose click is passed on to a listener that the host sets. As a framework
 * Fragment it uses onCreateAnimator to gate that button. flipEnabled is turned on when the
 * fragment appears without animation or when its enter animation ends, and turned off when an exit
 * animation starts, so clicks made during a flip are ignored.
 */
package com.pririvel.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventManageActivity;

/**
 * 创建活动卡片正面: 卡片选择 + 活动名称/时间/地点, "高级设置"翻到背面
 */
public class EventManageSimpleFragment extends Fragment {

    private View rootView;

    private EventManageActivity activity;

    private View advancedButton;

    private EventManageRecommendCardFragment recommendCardFragment;
    private EventManageBaseInfoFragment baseInfoFragment;

    /**
     * False until onCreateAnimator first runs, so the advanced button does nothing before then.
     */
    private boolean flipEnabled = false;

    private View.OnClickListener onAdvancedClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_manage_simple, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references to the view and the children; the child fragments themselves remain
        // registered in the activity's support manager.
        rootView = null;
        recommendCardFragment = null;
        baseInfoFragment = null;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = null;

        // A nextAnim of 0 means no animation resource, so the face can be used immediately.
        if (nextAnim == 0) {
            flipEnabled = true;
        } else {
            anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);

            // On entering, the button stays disabled until the flip animation has finished.
            if (enter) {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flipEnabled = true;
                    }
                });
            } else {
                // On leaving, the button is disabled at once, so a click during the animation
                // cannot start a second transition.
                flipEnabled = false;
            }
        }
        return anim;
    }

    private void initView(View v) {
        activity = (EventManageActivity) getActivity();

        // 卡片与基本信息沿用support Fragment, 与背面一致
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        recommendCardFragment = new EventManageRecommendCardFragment();
        baseInfoFragment = new EventManageBaseInfoFragment();
        fragmentTransaction.add(R.id.event_manage_recommend_card_fragment, recommendCardFragment);
        fragmentTransaction.add(R.id.event_manage_base_info_fragment, baseInfoFragment);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // the additions may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        advancedButton = v.findViewById(R.id.event_manage_simple_advanced_button);
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a flip is in progress and when no listener has been set.
                if (flipEnabled && onAdvancedClickListener != null) {
                    onAdvancedClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnAdvancedClickListener(View.OnClickListener onAdvancedClickListener) {
        this.onAdvancedClickListener = onAdvancedClickListener;
    }

}
