/*
 * Shows images named by uuid strings in a full-screen pager with a circle indicator, all taken
 * from the fragment arguments. With isList true it pages through uuidList, starting at currentPos.
 * Otherwise it shows the single uuid as a one-item list. The area code is turned into a
 * FileAreaEnum and passed to the page adapter together with this fragment. The indicator is bound
 * last, after the pager has its adapter.
 */
package com.pririvel.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririvel.app.R;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.Log;
import com.pririvel.app.view.adapter.ImageFullScreenPageAdapter;
import com.pririvel.app.view.widget.CirclePageIndicator;
import com.pririvel.app.view.widget.HackyViewPager;

import java.util.ArrayList;

public class ImageFullScreenFragment extends DialogFragment {

    private static final String TAG = "Touch";

    private HackyViewPager imageViewPager;

    private CirclePageIndicator indicator;

    private ArrayList<String> uuidList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen, no-title theme makes the dialog cover the whole screen.
        setStyle(R.style.DialogAlert, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_image_fullscreen, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        imageViewPager = (HackyViewPager) v.findViewById(R.id.image_fullscreen_pager);
        indicator = (CirclePageIndicator) v.findViewById(R.id.image_fullscreen_circle_indicator);

        Bundle arguments = getArguments();
        Log.i(TAG, "arguments=" + arguments);
        String uuid = arguments.getString("uuid");
        String area = arguments.getString("area");
        boolean isList = arguments.getBoolean("isList");
        // With isList, the arguments must carry uuidList and currentPos; otherwise uuid is used.
        if (isList) {
            // Replaces the field's empty list with the list from the arguments.
            uuidList = arguments.getStringArrayList("uuidList");
            int currentPos = arguments.getInt("currentPos");
            ImageFullScreenPageAdapter pageAdapter = new ImageFullScreenPageAdapter(uuidList,
                    FileAreaEnum.getEnumByCode(area), this);
            imageViewPager.setAdapter(pageAdapter);
            // currentPos is a zero-based index into uuidList; for example, 2 opens on the third
            // image.
            imageViewPager.setCurrentItem(currentPos);
        } else {
            // The single image goes into the field's own list, so the adapter always receives a
            // list.
            uuidList.add(uuid);
            ImageFullScreenPageAdapter pageAdapter = new ImageFullScreenPageAdapter(uuidList,
                    FileAreaEnum.getEnumByCode(area), this);
            imageViewPager.setAdapter(pageAdapter);
        }
        // Bound after setAdapter so the indicator follows the pages the adapter supplies.
        indicator.setViewPager(imageViewPager);
    }
}
