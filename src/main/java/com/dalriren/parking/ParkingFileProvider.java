/*
 * Serves app-private files to other apps by content URI, treating every file as a JPEG. uriFor
 * builds a URI whose last path segment is the file name. resolve maps that segment back to a file
 * directly under getFilesDir(), and both openFile and query go through it. openFile opens the file
 * read-only, or for create-and-truncate writing, while query reports its display name and size.
 * Insert, delete and update do nothing.
 */
package com.dalriren.parking;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class ParkingFileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dalriren.parking.files";

    /**
     * The context is not used, and the name is appended as given with no URI encoding.
     */
    public static Uri uriFor(Context ctx, String filename) {
        return Uri.parse("content://" + AUTHORITY + "/" + filename);
    }

    @Override
    public boolean onCreate() { return true; }

    /**
     * A missing last segment falls back to "capture.jpg". Every "/" and ".." is then removed
     * before the name is joined to getFilesDir(), so "a..b.jpg" becomes "ab.jpg".
     */
    private File resolve(Uri uri) {
        String seg = uri.getLastPathSegment();
        if (seg == null) seg = "capture.jpg";
        seg = seg.replace("/", "").replace("..", "");
        return new File(getContext().getFilesDir(), seg);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = resolve(uri);
        int m = ParcelFileDescriptor.MODE_READ_ONLY;
        // Any mode containing "w" gets the write flags, so "rw" is opened write-only and the file
        // is created if missing and emptied if it exists. Every other mode, including null, is
        // read-only.
        if (mode != null && mode.contains("w")) {
            m = ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        return ParcelFileDescriptor.open(f, m);
    }

    /**
     * The same type is returned for every URI, whatever the file holds.
     */
    @Override
    public String getType(Uri uri) { return "image/jpeg"; }

    @Override
    public Cursor query(Uri uri, String[] projection, String sel, String[] selArgs, String sort) {
        File f = resolve(uri);
        // A null projection returns the two columns document pickers usually ask for.
        if (projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        String[] cols = new String[projection.length];
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String c = projection[i];
            // Unknown column names are kept in place with a null value. SIZE is 0 when the file
            // does not exist.
            if (OpenableColumns.DISPLAY_NAME.equals(c)) { cols[i] = OpenableColumns.DISPLAY_NAME; row[i] = f.getName(); }
            else if (OpenableColumns.SIZE.equals(c)) { cols[i] = OpenableColumns.SIZE; row[i] = f.exists() ? f.length() : 0L; }
            else { cols[i] = c; row[i] = null; }
        }
        // The cursor always has exactly one row, even for a missing file.
        MatrixCursor mc = new MatrixCursor(cols, 1);
        mc.addRow(row);
        return mc;
    }

    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
