/*
 * Reads image paths from the external MediaStore, newest first, and groups them by bucket id into
 * ImageBucket objects with their ImageItem entries. The result is cached in a singleton, and
 * getImagesBucketList reuses it unless a refresh is asked for or nothing has been built yet.
 */
package com.pririvel.app.bitmap.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pririvel.app.chat.bean.ImageBucket;
import com.pririvel.app.chat.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取系统相册，按相册分组
 */
public class AlbumHelper {

    /**
     * Kept in a static field, together with the Context passed on the first getHelper call; later
     * calls ignore their context argument.
     */
    private static AlbumHelper instance;

    private Context context;

    private List<ImageBucket> bucketList;

    private AlbumHelper(Context context) {
        this.context = context;
    }

    public synchronized static AlbumHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AlbumHelper(context);
        }
        return instance;
    }

    /**
     * 相册列表
     *
     * @param refresh 是否重新读取，否则使用上次结果
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // The first call always builds the list even when refresh is false.
        if (refresh || bucketList == null) {
            buildImagesBucketList();
        }
        return bucketList;
    }

    private void buildImagesBucketList() {
        // LinkedHashMap keeps buckets in the order each is first seen, so with newest-first rows
        // the bucket holding the newest image comes first.
        Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
        // The indexes 0, 1 and 2 used below follow this column order: path, bucket id, bucket
        // name.
        String[] columns = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Example: rows A (bucket 1), B (bucket 2), C (bucket 1) produce bucket 1 with A
                // then C, followed by bucket 2 with B.
                String bucketId = cursor.getString(1);
                ImageBucket bucket = bucketMap.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    // The bucket name is taken from the first row seen for that bucket id.
                    bucket.bucketName = cursor.getString(2);
                    bucketMap.put(bucketId, bucket);
                }
                ImageItem imageItem = new ImageItem();
                imageItem.setImagePath(cursor.getString(0));
                bucket.imageList.add(imageItem);
            }
            cursor.close();
        }
        // A null cursor leaves the map empty, so the cache becomes an empty list rather than null.
        bucketList = new ArrayList<ImageBucket>(bucketMap.values());
    }
}
