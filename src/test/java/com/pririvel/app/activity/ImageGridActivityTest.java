/*
 * Checks the pick-and-return flow of the image grid. Two ImageItems and the album name Camera go
 * in through the imagelist and name extras. Pressing finish with nothing chosen only shows a
 * toast. After the second item is picked, finish must end with RESULT_OK and a result intent
 * carrying finish=true and a selectedMap keyed by grid position.
 */
package com.pririvel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.pririvel.app.AppTestBase;
import com.pririvel.app.R;
import com.pririvel.app.chat.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 相册 → 图片多选: 选中的图片交回给调用者 (PickAlbumActivity 转交 ChatActivity / EventPhotoActivity) */
public class ImageGridActivityTest extends AppTestBase
{
    @Test
    public void picksImagesFromTheAlbumAndHandsThemBack()
    {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        for (String path : new String[] { "/sdcard/a.jpg", "/sdcard/b.jpg" })
        {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            images.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class);
        intent.putExtra("imagelist", images);
        intent.putExtra("name", "Camera");
        Activity grid = open(ImageGridActivity.class, intent);
        assertTrue(screen(grid), screen(grid).contains("Camera"));

        click(grid, R.id.image_grid_finish);
        // With no image chosen, finish shows the empty tip as a toast, and the test carries on in
        // the same activity.
        assertEquals(grid.getString(R.string.image_grid_empty_tip), toast());

        GridView view = (GridView) grid.findViewById(R.id.image_grid_gridview);
        // Position 1 is b.jpg, the second item; the view argument is null because the click only
        // needs the position and id.
        view.performItemClick(null, 1, 1);
        assertEquals(grid.getString(R.string.image_grid_finish, 1), text(grid, R.id.image_grid_finish));
        click(grid, R.id.image_grid_finish);

        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        assertTrue(result.getBooleanExtra("finish", false));
        HashMap<?, ?> selected = (HashMap<?, ?>) result.getSerializableExtra("selectedMap");
        // selectedMap is keyed by the clicked position (the autoboxed Integer 1), so get(1) gives
        // the image picked at index 1.
        assertEquals("/sdcard/b.jpg", ((ImageItem) selected.get(1)).getImagePath());
    }
}
