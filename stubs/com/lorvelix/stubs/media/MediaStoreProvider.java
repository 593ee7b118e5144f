// Stand-in for the device's media store (the phone's gallery database, a device): the content
// provider behind MediaStore's "media" authority, one SQLite table per media kind
// (content://media/external/images/media, .../video/media). An insert names a file by _data; as
// the media scanner would, it fills the name, size, dates, MIME type (by the file's extension) and
// image size from the file. An insert without _data (MediaStore.Images.Media.insertImage) gets a
// file of its own in Pictures (Movies for a video), named by _display_name, which openFile hands
// out for the caller to write.
// A test or the start registers it with Robolectric.setupContentProvider.
package com.lorvelix.stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " mime_type TEXT, duration INTEGER, is_pending INTEGER)");
        }
        return true;
    }

    /** content://media/external/images/media gives "images". */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        if (!kind.equals("images") && !kind.equals("video")) throw new IllegalArgumentException("Unknown URI " + uri);
        return kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        File file;
        if (data != null) {
            file = new File(data);
        } else {
            String folder = table(uri).equals("images") ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
            file = new File(Environment.getExternalStoragePublicDirectory(folder), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        long now = System.currentTimeMillis() / 1000;
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        if (!values.containsKey("date_added")) row.put("date_added", now);
        row.put("date_modified", file.lastModified() / 1000);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        row.put("mime_type", URLConnection.guessContentTypeFromName(file.getName()));
        if (options.outWidth > 0) {
            row.put("width", options.outWidth);
            row.put("height", options.outHeight);
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = db.query(table(uri), new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only rows are removed and the files stay on disk, unlike Android's media provider, which
        // also deletes the media file; the item id in the URI is ignored, as in query.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where Android's media provider gives a MIME type for its media URIs.
        return null;
    }
}
