/*
 * Shows one event's photos in a grid and lets the user add more. Tapping a cell opens a
 * full-screen viewer over every image id in data, starting at the tapped position. The add button
 * opens PhotoAddFragment. The camera or gallery result comes back in onActivityResult: request
 * code 1 is a camera shot and 2 is a gallery pick, and each file is scaled to 300 by 300. The
 * camera file path is written to the instance state, so a camera result can still be scaled after
 * recreation, when photoAddFragment is no longer set.
 */
package com.pririvel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.EventPhotoVo;
import com.pririvel.app.chat.bean.ImageItem;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.fragment.PhotoAddFragment;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.util.BitmapUtils;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.app.view.adapter.EventPhotoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventPhotoActivity extends BaseActivity {

	private static final String TAG = EventPhotoActivity.class.getSimpleName();

	// 控件
	private TextView eventName;
	private TextView photoCount;
	private GridView photoGridView;
	
	// 属性字段
	private String eventId;

	// 特殊字段
	private List<EventPhotoVo> data = new ArrayList<EventPhotoVo>();

	// 业务
	private UploadManager uploadManager = UploadManager.getInstance();

	// 照相
	private PhotoAddFragment photoAddFragment;
	/**
	 * Camera file path restored from saved state; it is used only when photoAddFragment is null.
	 */
	private String cameraTempPath;
	private EventPhotoAdapter adapter;
	
	// 按钮
	private TextView photoAdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 定义标题
		setContentView(R.layout.activity_event_photo);
		
		// 初始化后台数据
		initData();

		// 初始化顶部表头
		initSimpleTitle(getString(R.string.title_event_photo));
		
		// 初始化控件
		initView();
	}

	private void initView() {
		// 定义控件
		eventName = (TextView)findViewById(R.id.event_photo_event_name);
		photoCount = (TextView)findViewById(R.id.event_photo_count);
		photoGridView = (GridView)findViewById(R.id.event_photo_gridview);
		
		// 赋值
		for (int i=0;i<5;i++) {
			EventPhotoVo eventPhotoVo = new EventPhotoVo();
			eventPhotoVo.setImgId("ZiyM3eGG");
			data.add(eventPhotoVo);
		}
		adapter = new EventPhotoAdapter(getBaseContext(), data);
		photoGridView.setAdapter(adapter);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击的图片
				String imgId = data.get(position).getImgId();
				
				// The full id list is passed so the viewer can page through all photos, with
				// position choosing the first one shown.
				ArrayList<String> imgIdList = new ArrayList<String>();
				for (EventPhotoVo eventPhotoVo : data) {
					imgIdList.add(eventPhotoVo.getImgId());
				}
				
				// 图片查看
				ImageUtil.showImageListFullScreen(imgId, imgIdList, position, FileAreaEnum.用户头像, getSupportFragmentManager());
			}
			
		});
		photoAdd = (TextView)findViewById(R.id.photo_add);
		photoAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new fragment is created on each click; the latest one is the one
				// onActivityResult and onSaveInstanceState read the camera path from.
				photoAddFragment = new PhotoAddFragment();
				photoAddFragment.setMethod(2);
				photoAddFragment.setCancelable(true);
				photoAddFragment.show(getSupportFragmentManager(), "photoAddFragment");
			}
			
		});
	}

	private void initData() {
		// 获取前台传来参数
		eventId = getIntent().getStringExtra("eventId");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {
			// 拍照
			if (requestCode == 1) {
				// 对照片进行缩放 (界面重建后照相弹窗已不在, 用保存的路径)
				BitmapUtils.scaleFile(photoAddFragment != null ? photoAddFragment.getCameraPhotoFilePath() : cameraTempPath, 300, 300);
			} else if (requestCode == 2) {
				// 相册照片处理
                @SuppressWarnings("unchecked")  
                HashMap<Integer, ImageItem> selectedMap = (HashMap<Integer, ImageItem>) data.getExtras().get("selectedMap");
                String imagePath = null;
                ImageItem imageItem = null;
                // Keys are positions in the picker, but HashMap iteration order is unspecified, so
                // the picked files are processed in no set order.
                for (Integer pos : selectedMap.keySet()) {
                	imageItem = selectedMap.get(pos);
                	imagePath = imageItem.getImagePath();
                	
                	// 对照片进行缩放
                	BitmapUtils.scaleFile(imagePath, 300, 300);
                	
                	// 生成图片标识
                	UUIDUtil.generateShortUuid();
                }
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Prefers the live fragment's path and falls back to the restored one, so the path
		// survives repeated recreation.
		outState.putString("cameraTempPath", photoAddFragment != null ? photoAddFragment.getCameraPhotoFilePath() : cameraTempPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The default argument keeps the current value when the key is absent from the bundle.
		cameraTempPath = savedInstanceState.getString("cameraTempPath", cameraTempPath);
	}
}
