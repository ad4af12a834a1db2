/*
 * Reads image paths from the device's external MediaStore through the ContentResolver and returns
 * them as FileDetail objects or plain strings. Each method runs one query, walks the cursor from
 * its first row, copies the DATA column of each row into a new list and then closes the cursor. A
 * list is created only when the cursor has a first row, so an empty result comes back as null
 * rather than an empty list, and callers must check for null.
 */
package com.zendetra.landlordmanage.utils.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zendetra.landlordmanage.bean.FileDetail;

import java.util.ArrayList;
import java.util.List;

public class AlbumHelper {
    public static List<FileDetail> getThumbnailPathList(Context context) {
        // _ID and IMAGE_ID are fetched, but only DATA is read from each row.
        String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        ContentResolver cr = context.getContentResolver();
        // No selection and no sort order, so thumbnails come back in the provider's default order.
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        List<FileDetail> list = null;
        if (cur.moveToFirst()) {
            list = new ArrayList<FileDetail>();
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException if DATA is missing from
                // the cursor; the index is looked up again on every row.
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                FileDetail fileDetail = new FileDetail();
                fileDetail.setUrl(path);
                list.add(fileDetail);
            } while (cur.moveToNext());
        }
        cur.close();
        return list;
    }

    public static List<FileDetail> buildImageList(Context context) {
        String[] columns = {MediaStore.Images.Media.DATA};
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, "date_added desc");
        List<FileDetail> list = null;
        if (cur.moveToFirst()) {
            list = new ArrayList<FileDetail>();
            do {
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                FileDetail fileDetail = new FileDetail();
                fileDetail.setUrl(path);
                list.add(fileDetail);
            } while (cur.moveToNext());
        }
        cur.close();
        return list;
    }

    /**
     * Same query and order as buildImageList, but returns the bare path strings instead of
     * FileDetail objects.
     */
    public static List<String> imageList(Context context) {
        String[] columns = {MediaStore.Images.Media.DATA};
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, "date_added desc");
        List<String> list = null;
        if (cur.moveToFirst()) {
            list = new ArrayList<String>();
            do {
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                list.add(path);
            } while (cur.moveToNext());
        }
        cur.close();
        return list;
    }
}
