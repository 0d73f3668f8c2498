/*
 * Tests ParkingFileProvider only through the ContentResolver, using URIs from uriFor. They check a
 * byte round trip, the reported MIME type, how names are turned into file names, and the name,
 * size and unknown columns a query returns. write opens each URI in "w" mode and returns it for
 * reuse.
 */
package com.dalriren.parking;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParkingFileProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    private Uri write(String name, byte[] bytes) throws Exception {
        Uri uri = ParkingFileProvider.uriFor(ctx, name);
        try (OutputStream out = cr.openOutputStream(uri, "w")) { out.write(bytes); }
        return uri;
    }

    @Test
    public void writtenBytesReadBackAsJpegAndDotDotIsDropped() throws Exception {
        Uri uri = write("capture.jpg", new byte[]{1, 2, 3});
        try (InputStream in = cr.openInputStream(uri)) { assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes()); }
        assertEquals("image/jpeg", cr.getType(uri));
        // The URI maps to a file in getFilesDir, and ".." is removed from the name, so "a..b.jpg"
        // is stored as "ab.jpg".
        write("a..b.jpg", new byte[2]);
        assertEquals(2, new File(ctx.getFilesDir(), "ab.jpg").length());
    }

    @Test
    public void queryGivesNameAndSizeZeroWhenMissingNullWhenUnknown() throws Exception {
        // "other" is no column the provider knows, so its value is expected to be null.
        String[] cols = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "other"};
        try (Cursor c = cr.query(ParkingFileProvider.uriFor(ctx, "a.jpg"), cols, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a.jpg", c.getString(0));
            // a.jpg has not been written yet, so the size column reads 0.
            assertEquals(0, c.getLong(1));
            assertTrue(c.isNull(2));
        }
        // After five bytes are written, the same query reports size 5.
        try (Cursor c = cr.query(write("a.jpg", new byte[5]), cols, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(5, c.getLong(1));
        }
    }
}
