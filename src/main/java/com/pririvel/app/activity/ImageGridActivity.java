/*
 * Lets the user pick several pictures from one album shown as a grid. The image list and title
 * arrive as the imagelist and name extras. Taps toggle grid positions in selectedMap, update the
 * finish button's count and redraw the check marks. Finish returns the map in the result intent
 * and refuses an empty selection.
 */
package com.pririvel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pririvel.app.R;
import com.pririvel.app.chat.bean.ImageItem;
import com.pririvel.app.util.MsgUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 相册内图片多选
 */
public class ImageGridActivity extends BaseActivity {

    private GridView gridView;
    private TextView finish;

    private List<ImageItem> imageList;

    /** 已选图片，key为位置 */
    private HashMap<Integer, ImageItem> selectedMap = new HashMap<Integer, ImageItem>();

    private ImageGridAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_image_grid);

        // The extra is cast unchecked to a list of ImageItem; the adapter indexes it by grid
        // position.
        imageList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        initSimpleTitle(getIntent().getStringExtra("name"));

        initView();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.image_grid_gridview);
        finish = (TextView) findViewById(R.id.image_grid_finish);

        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a selected item removes it; tapping any other item adds it. For example,
                // taps on 2, 5, 2 leave only position 5, and the button shows a count of 1.
                if (selectedMap.containsKey(position)) {
                    selectedMap.remove(position);
                } else {
                    selectedMap.put(position, imageList.get(position));
                }
                finish.setText(getString(R.string.image_grid_finish, selectedMap.size()));
                adapter.notifyDataSetChanged();
            }
        });

        // The button starts at zero because nothing is selected yet.
        finish.setText(getString(R.string.image_grid_finish, 0));
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast and keeps the screen open.
                if (selectedMap.isEmpty()) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.image_grid_empty_tip));
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("finish", true);
                // The map is sent as a Serializable extra keyed by grid position, so the caller
                // receives both the position and the ImageItem.
                intent.putExtra("selectedMap", selectedMap);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private class ImageGridAdapter extends BaseAdapter {

        public int getCount() {
            // A missing imagelist extra yields an empty grid instead of failing here.
            return imageList == null ? 0 : imageList.size();
        }

        public Object getItem(int position) {
            return imageList.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the item id, matching the keys used in selectedMap.
            return position;
        }

        public View getView(int position, View v, ViewGroup parent) {
            // Recycled cells are reused. Both the image and the check mark are reset below, so
            // nothing from a previous position stays visible.
            if (v == null) {
                v = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.layout_image_grid_content, parent, false);
            }

            ImageView image = (ImageView) v.findViewById(R.id.image_grid_item_img);
            ImageView check = (ImageView) v.findViewById(R.id.image_grid_item_check);

            // The shared bitmap is set before the loader call, so a recycled cell does not keep
            // showing its old picture while the file loads.
            image.setImageBitmap(PickAlbumActivity.mPhotoBitmap);
            ImageLoader.getInstance().displayImage("file://" + imageList.get(position).getImagePath(), image);

            check.setVisibility(selectedMap.containsKey(position) ? View.VISIBLE : View.GONE);

            return v;
        }
    }

}
