/*
 * Android 的媒体库 (MediaStore 的 "media" 提供者) 的替身: 宿主 Robolectric 没有它.
 * app 以 file:// 的 EXTRA_OUTPUT 启动相机时, Android 先请媒体库登记这个文件 (MediaStore.scanFile);
 * 这里只答回同一个文件的 Uri, 相机照样写到那里. 由测试的 mountSdCard 登记.
 */
package com.pririvel.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScanner extends ContentProvider
{
    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
