/*
 * Lists the device's image albums and lets the user open one in ImageGridActivity, passing that
 * screen's result back up. onCreate runs initData before initView because the view step loops over
 * and binds the bucket list that initData fetches from AlbumHelper. Tapping a row sends that
 * bucket's image list and name to ImageGridActivity under request code 3. When that screen returns
 * OK with a true "finish" extra, this activity returns the same intent with RESULT_OK and closes,
 * so a pick made two screens deep reaches whichever activity started this one.
 */
package com.pririvel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pririvel.app.R;
import com.pririvel.app.bitmap.util.AlbumHelper;
import com.pririvel.app.chat.bean.ImageBucket;
import com.pririvel.app.view.adapter.ImageBucketAdapter;

import java.io.Serializable;
import java.util.List;

public class PickAlbumActivity extends BaseActivity implements View.OnTouchListener {

    private List<ImageBucket> mDataList = null;
    private ListView mListView;
    private ImageBucketAdapter mAdapter;
    private AlbumHelper mHelper;
    /**
     * Decoded from a drawable in initData and kept in a static field, so it can be reached without
     * an instance and is replaced each time this activity is created.
     */
    public static Bitmap mPhotoBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_album_pick);
        initSimpleTitle(getString(R.string.title_album_pick));
        initData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; for any other result code nothing in this method runs,
        // including the super call.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 3) {
                // A missing "finish" key reads as false, so the album list stays open and the
                // result is not relayed.
                boolean finishActivity = data.getExtras().getBoolean("finish");
                if (finishActivity) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initData() {
        mHelper = AlbumHelper.getHelper(getApplicationContext());
        mDataList = mHelper.getImagesBucketList(false);
        mPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_takephoto_default_album_grid_image);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new ImageBucketAdapter(PickAlbumActivity.this);
        // Every bucket is set to style 1 before setData, so the adapter receives buckets that are
        // already marked.
        for (ImageBucket bucket : mDataList) {
            bucket.setStyle(1);
        }
        mAdapter.setData(mDataList);
        mListView.setAdapter(mAdapter);
        // onTouch returns false, so touches still reach the list's own scrolling and item-click
        // handling.
        mListView.setOnTouchListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openImageGridActivity(position);
            }
        });
    }

    private void openImageGridActivity(int position) {
        Intent intent = new Intent(PickAlbumActivity.this, ImageGridActivity.class);
        // The clicked position indexes mDataList directly, so adapter rows must keep the list's
        // order.
        intent.putExtra("imagelist", (Serializable) mDataList.get(position).imageList);
        intent.putExtra("name", mDataList.get(position).bucketName);
        // Request code 3 is the value onActivityResult checks before relaying the result.
        startActivityForResult(intent, 3);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
