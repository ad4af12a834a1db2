/*
 * Tests ActivityAlbumSelect's photo picking against an in-memory media store. MediaProvider is
 * registered under the MediaStore authority and addPicture inserts rows through the content
 * resolver. The test then clicks grid cells and reads the result intent to check the pick order
 * and the maxTotal cap.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectTest {

    /** The device's media store: one table of pictures, queried with the caller's columns and order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * create(null) gives a database with no backing file, so each provider instance starts
         * with an empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The table holds only the columns the picker needs: a row id, the file path in _data,
            // and date_added for sorting.
            db.execSQL("create table images (_id integer primary key, _data text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table name is fixed, so every URI under the authority reads the same table; the
            // screen's projection, selection and sort order go straight to SQLite.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the caller's URI with the new row id appended; db.insert gives -1 on
            // failure, and that value would be appended as it is.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Goes through the content resolver, so the row reaches whichever provider is registered for
     * the external images URI.
     */
    private static void addPicture(String path, long added) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void picksAreReturnedInPickingOrderUpToTheMaximum() throws Exception {
        // The provider must be registered before addPicture runs, because the inserts are routed
        // to this authority.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        addPicture("/sdcard/DCIM/old.jpg", 100);
        addPicture("/sdcard/DCIM/new.jpg", 300);
        // The rows are inserted out of time order, so a newest-first grid proves the screen sorts
        // by date_added and not by row id.
        addPicture("/sdcard/DCIM/mid.jpg", 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumSelect.class);
        intent.putExtra("maxTotal", 2);
        ActivityAlbumSelect screen = Robolectric.buildActivity(ActivityAlbumSelect.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // The grid loads asynchronously; waiting for three cells ensures every row is present
        // before any click.
        Backend.waitUntil(() -> grid.getAdapter().getCount() == 3);
        Backend.texts(screen);

        // Newest first: new, mid, old. Pick old, then new; a third pick is refused.
        grid.getChildAt(2).performClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        // Confirms the selection; the handler ignores its View argument.
        screen.handler_select(null);

        // The screen answers a confirmed selection with result code 71.
        assertEquals(71, shadowOf(screen).getResultCode());
        List<String> picked = new ArrayList<>();
        for (FileDetail detail : (List<FileDetail>) shadowOf(screen).getResultIntent().getSerializableExtra("list")) {
            picked.add(detail.getUrl());
        }
        // The list follows pick order, not grid order: old comes before new even though new sits
        // first in the grid.
        assertEquals("[/sdcard/DCIM/old.jpg, /sdcard/DCIM/new.jpg]", picked.toString());
    }
}
