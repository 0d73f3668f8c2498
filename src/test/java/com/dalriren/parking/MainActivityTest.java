/*
 * Robolectric tests that drive the activity through its views. start grants location permission,
 * may set a GPS last known location, and runs the activity through setup so onResume picks that
 * location up. The tests click the buttons, feed locations through the shadow LocationManager and
 * play the camera by writing through the EXTRA_OUTPUT URI. They then check both the shown rows and
 * a separate SpotStore built on the same application, which sees what the activity saved.
 */
package com.dalriren.parking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = app.getSystemService(LocationManager.class);
    private final SpotStore store = new SpotStore(app);

    /**
     * Longitude is lat + 1 and accuracy is 12, so fix(20, 2000) shows as "20.000000, 21.000000 ±
     * 12 m".
     */
    private static Location fix(double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lat + 1);
        l.setAccuracy(12);
        l.setTime(time);
        return l;
    }

    private MainActivity start(Location last) {
        // Permissions must be granted before the activity is built, or onResume's location calls
        // fail and no fix is ever set.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (last != null) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns child i of card row; child 1 is the coordinates and child 2 the memo.
     */
    private static String text(MainActivity a, int row, int i) {
        return ((TextView) ((ViewGroup) a.list.getChildAt(row)).getChildAt(i)).getText().toString();
    }

    @Test
    public void parkHereSavesEachFixNewestFirst() {
        MainActivity a = start(fix(10, 1000));
        a.memo.setText("first");
        a.park.performClick();
        // Time 2000 is later than the seeded 1000, so this fix replaces the first one.
        shadowOf(lm).simulateLocation(fix(20, 2000));
        // Idling the main looper delivers the simulated update to the listener before the second
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        a.memo.setText("second");
        a.park.performClick();
        assertEquals(2, store.all().size());
        assertEquals("", a.memo.getText().toString());
        // Row 0 holds the newest spot, so it shows the second fix and memo.
        assertEquals("20.000000, 21.000000 ± 12 m", text(a, 0, 1));
        assertEquals("second", text(a, 0, 2));
        assertEquals("first", text(a, 1, 2));
    }

    @Test
    public void parkHereWithoutFixSavesNothing() {
        // With no last known location and no simulated update, fix stays null, so the click only
        // shows a toast.
        start(null).park.performClick();
        assertTrue(store.all().isEmpty());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Plays the camera's part: it checks the started intent, writes three bytes to its output URI
     * and sends back the result. It returns the newest spot's photo file, or null when nothing was
     * saved.
     */
    private File photo(MainActivity a, int result) throws Exception {
        a.photo.performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{4, 5, 6});
        }
        // Sends the result back to onActivityResult with the same request code the activity used.
        shadowOf(a).receiveResult(i, result, null);
        return store.all().isEmpty() ? null : store.photoFile(store.all().get(0).photo);
    }

    @Test
    public void photoSavesSpotWithCameraPicture() throws Exception {
        // Finding the camera's bytes in the spot's photo file shows that capture.jpg was moved
        // under the new name.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(photo(start(fix(10, 1000)), Activity.RESULT_OK).toPath()));
    }

    @Test
    public void cancelledPhotoSavesNothing() throws Exception {
        assertNull(photo(start(fix(10, 1000)), Activity.RESULT_CANCELED));
    }

    @Test
    public void deleteRemovesRowAndPhoto() throws Exception {
        MainActivity a = start(fix(10, 1000));
        File f = photo(a, Activity.RESULT_OK);
        ViewGroup row = (ViewGroup) a.list.getChildAt(0);
        // The last child of a card is the Delete button.
        row.getChildAt(row.getChildCount() - 1).performClick();
        assertEquals(0, a.list.getChildCount());
        assertTrue(store.all().isEmpty());
        // Deleting the spot also deletes its photo file.
        assertFalse(f.exists());
    }
}
