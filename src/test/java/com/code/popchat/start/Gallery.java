/*
 * Stands in for the device's media store so the app's photo pickers have something to list and
 * open. Every query returns one 640 x 640 JPEG row, plus a video row when a test sets the video
 * field. openFile maps a URI back to a file: a URI returned by insert, the video's id, or
 * otherwise the photo. State lives in static fields, so it is shared by every provider instance in
 * the process.
 */
package com.code.popchat.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The device's photo gallery, part of the host as AppDriver is (Robolectric has no media store):
 * the "media" provider, holding one photo, a 640 x 640 JPEG, that the app's photo pickers list
 * and open. An image the app saves to it is kept in a file of its own (not listed).
 */
public class Gallery extends ContentProvider {

    private static File photo;
    /**
     * Files created by insert, keyed by the URI that insert returned; openFile and update look
     * URIs up here.
     */
    private static final Map<Uri, File> saved = new ConcurrentHashMap<>();
    /**
     * The video row's id, apart from the photo's id 1 and the ids 2, 3, … that insert hands out.
     */
    private static final int VIDEO_ID = 1000;
    /** A video a test may put in the gallery beside the photo (null: none). */
    public static volatile File video;

    /** The photo's file, written on first use. */
    static synchronized File photo() {
        // The file is created once per process, and the method is synchronized so that concurrent
        // callers cannot create it twice.
        if (photo == null) {
            try {
                photo = File.createTempFile("gallery-photo", ".jpg");
                photo.deleteOnExit();
                ImageIO.write(new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return photo;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Every query finds the photo (a count finds 1); a page past the first finds nothing. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
        // The Bundle's SQL limit is rewritten as a "limit N" sort order so that the five-argument
        // query can apply its paging check to it.
        String limit = args == null ? null : args.getString("android:query-arg-sql-limit");
        return query(uri, projection, null, null, limit == null ? null : "limit " + limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection given, the row still carries an id, a path and a MIME type.
        if (projection == null) {
            projection = new String[]{"_id", "_data", "mime_type"};
        }
        // Paging: "limit 20 offset 0" still returns the rows, but "limit 20 offset 20" returns an
        // empty cursor, so a picker stops after its first page.
        if (sortOrder != null && sortOrder.contains("offset") && !sortOrder.endsWith("offset 0")) {
            return new MatrixCursor(projection);
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i].toLowerCase();
            // Column names are matched case-insensitively. Any column not matched here gets 1, so
            // a count column reads 1.
            row[i] = column.equals("_data") ? photo().getAbsolutePath()
                    : column.equals("mime_type") ? "image/jpeg"
                    : column.contains("display_name") ? "photo.jpg"
                    : column.equals("_size") ? photo().length()
                    : column.equals("width") || column.equals("height") ? 640
                    : column.equals("duration") || column.equals("orientation") ? 0
                    : column.startsWith("date_") ? photo().lastModified() / 1000
                    : 1; // _id, bucket_id, media_type (image), a count
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(row);
        // The video row is added only while a test has set the video field, and it takes the same
        // projection as the photo row.
        if (video != null) {
            Object[] clip = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i].toLowerCase();
                clip[i] = column.equals("_data") ? video.getAbsolutePath()
                        : column.equals("mime_type") ? "video/mp4"
                        : column.contains("display_name") ? "clip.mp4"
                        : column.equals("_size") ? video.length()
                        : column.equals("width") || column.equals("height") ? 320
                        : column.equals("duration") ? 3000
                        : column.equals("orientation") ? 0
                        : column.startsWith("date_") ? video.lastModified() / 1000
                        : column.equals("media_type") ? 3
                        : column.equals("_id") ? VIDEO_ID : 1;
            }
            cursor.addRow(clip);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = saved.get(uri);
        // The video is matched by the URI's last path segment, so any URI ending in 1000 opens the
        // video.
        if (file == null && video != null && uri.getLastPathSegment().equals(String.valueOf(VIDEO_ID))) {
            file = video;
        }
        // A saved file or the video opens in the caller's mode; any other URI opens the photo
        // read-only.
        return file != null ? ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
                : ParcelFileDescriptor.open(photo(), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            File file = File.createTempFile("gallery-saved", null);
            file.deleteOnExit();
            // The id is 2 plus the number already saved, so the first insert ends in /2 and the
            // next in /3. Saved files are never added to query results.
            Uri item = uri.buildUpon().appendPath(String.valueOf(2 + saved.size())).build();
            saved.put(item, file);
            return item;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row updated only for a URI that insert returned; every other URI reports
        // zero.
        return saved.containsKey(uri) ? 1 : 0;
    }
}
