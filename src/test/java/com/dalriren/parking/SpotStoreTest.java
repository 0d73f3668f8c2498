/*
 * Tests SpotStore's cap of twenty spots and newest-first order, its removal of spots and their
 * photos, and its reading of the stored JSON. add creates an empty photo file for each spot, so
 * the tests can see when the store deletes it.
 */
package com.dalriren.parking;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpotStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SpotStore store = new SpotStore(ctx);

    private void add(long t) throws Exception {
        SpotStore.Spot s = new SpotStore.Spot();
        s.t = t;
        s.photo = t + ".jpg";
        // createNewFile returns false if the file is already there, so every photo must start out
        // new.
        assertTrue(store.photoFile(s.photo).createNewFile());
        store.add(s);
    }

    @Test
    public void addKeepsTwentyNewestFirstAndDeletesOldestPhoto() throws Exception {
        // Adding t = 1 to 21 goes one past the cap, so only t = 1 and its photo should be dropped.
        for (long t = 1; t <= 21; t++) add(t);
        List<SpotStore.Spot> all = store.all();
        assertEquals(20, all.size());
        assertEquals(21, all.get(0).t);
        assertEquals(2, all.get(19).t);
        assertFalse(store.photoFile("1.jpg").exists());
        assertTrue(store.photoFile("2.jpg").exists());
    }

    @Test
    public void removeDropsSpotAndPhotoAndIgnoresUnknownT() throws Exception {
        add(1);
        add(2);
        // Removing a time no spot has leaves the list unchanged.
        store.remove(99);
        assertEquals(2, store.all().size());
        store.remove(1);
        assertEquals(1, store.all().size());
        assertEquals(2, store.all().get(0).t);
        assertFalse(store.photoFile("1.jpg").exists());
    }

    @Test
    public void allSkipsNonPositiveTAndReadsMalformedJsonAsEmpty() {
        // Writes raw JSON under the preferences file and key the store reads; the entries with t
        // of 0 and -5 must be skipped.
        ctx.getSharedPreferences("spots.v1", 0).edit().putString("list", "[{\"t\":0},{\"t\":-5},{\"t\":7}]").commit();
        assertEquals(7, store.all().get(0).t);
        assertEquals(1, store.all().size());
        // A cut-off JSON array must read as an empty list, not throw.
        ctx.getSharedPreferences("spots.v1", 0).edit().putString("list", "[{\"t\":7},").commit();
        assertTrue(store.all().isEmpty());
    }
}
