/* The app's start: a memo field, "Park here" and "Photo" buttons, and the saved spots, newest first. */
package com.dalriren.parking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the latest location fix from the GPS and network providers, and turns a "Park here" click
 * or a finished camera capture into a saved spot. After each save or delete it rebuilds the list
 * of cards from the store.
 */
public class MainActivity extends Activity implements LocationListener {
    /**
     * Request code that onActivityResult matches to tell the camera result apart from other
     * results.
     */
    private static final int CAPTURE = 1;

    private SpotStore store;
    private LocationManager lm;
    /**
     * Newest fix seen so far, or null until one arrives; save refuses to store a spot while it is
     * null.
     */
    private Location fix;
    /**
     * These views are package-private so the tests can type into the memo, click the buttons and
     * read the rows.
     */
    EditText memo;
    Button park, photo;
    LinearLayout list;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        store = new SpotStore(this);
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        LinearLayout root = column();
        memo = new EditText(this);
        memo.setHint("Memo");
        memo.setTextColor(getColor(R.color.ink));
        // An empty photo name means "no photo"; save skips the file move for it and row skips the
        // image.
        park = button("Park here", R.drawable.ic_pin, v -> save(""));
        photo = button("Photo", R.drawable.ic_camera, v -> capture());
        list = column();
        for (View v : new View[]{memo, park, photo, list}) root.addView(v);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        // Permission is only requested here; if it is still missing in onResume, the location
        // calls throw and are caught, so fix stays null.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        show();
    }

    private LinearLayout column() {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    private Button button(String text, int icon, View.OnClickListener click) {
        Button b = new Button(this);
        b.setText(text);
        b.setTextColor(getColor(R.color.btn_ink));
        b.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        b.setOnClickListener(click);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider gets its own try, so a provider that throws (for example a
            // SecurityException without permission) does not stop the other from being used.
            try {
                // Seeding with the last known location lets "Park here" work before any fresh
                // update; a null result is ignored by onLocationChanged.
                onLocationChanged(lm.getLastKnownLocation(p));
                lm.requestLocationUpdates(p, 0, 0, this);
            } catch (RuntimeException e) { }
        }
    }

    @Override
    protected void onPause() {
        // Unregisters while paused; onResume registers again, so updates only arrive while the
        // activity is in front.
        lm.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location l) {
        // Keeps the fix with the later or equal timestamp, whichever provider it comes from. For
        // example, with a fix at time 2000, a network fix stamped 1000 is dropped and one stamped
        // 2000 replaces it.
        if (l != null && (fix == null || l.getTime() >= fix.getTime())) fix = l;
    }

    // Before API 30 these have no default.
    @Override public void onStatusChanged(String p, int status, Bundle extras) { }
    @Override public void onProviderEnabled(String p) { }
    @Override public void onProviderDisabled(String p) { }

    /**
     * The camera app writes straight into capture.jpg through the provider URI, and the
     * write-grant flag lets it open that URI.
     */
    private void capture() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, ParkingFileProvider.uriFor(this, "capture.jpg"));
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(i, CAPTURE);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Only an OK result saves; the photo gets a name from the current milliseconds, e.g.
        // "1700000000000.jpg", and a cancelled capture saves nothing.
        if (request == CAPTURE && result == RESULT_OK) save(System.currentTimeMillis() + ".jpg");
    }

    private void save(String photoName) {
        // Returning here, before the rename, leaves a just-taken picture as capture.jpg.
        if (fix == null) {
            Toast.makeText(this, "No location fix yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the camera's capture.jpg to the file the store uses for this photo name, so the
        // next capture can reuse capture.jpg.
        if (photoName.length() > 0) new File(getFilesDir(), "capture.jpg").renameTo(store.photoFile(photoName));
        SpotStore.Spot s = new SpotStore.Spot();
        // The save time also serves as the spot's key: the Delete button passes it to
        // store.remove.
        s.t = System.currentTimeMillis();
        s.lat = fix.getLatitude();
        s.lng = fix.getLongitude();
        s.acc = fix.getAccuracy();
        s.memo = memo.getText().toString();
        s.photo = photoName;
        store.add(s);
        // Clears the memo for the next spot, then rebuilds the list so the new spot is shown.
        memo.setText("");
        show();
    }

    private void show() {
        // Rebuilds every row from the store instead of patching the list, so the screen always
        // matches store.all().
        list.removeAllViews();
        for (SpotStore.Spot s : store.all()) list.addView(row(s));
    }

    private View row(SpotStore.Spot s) {
        LinearLayout row = column();
        row.setBackgroundColor(getColor(R.color.card));
        row.setPadding(16, 16, 16, 16);
        // Each card's children are date, coordinates, memo, optional image and Delete button, in
        // that order; the tests find views by these positions.
        row.addView(text(DateFormat.getDateTimeInstance().format(new Date(s.t)), R.color.ink_dim));
        // Locale.US keeps a dot as the decimal sign. Latitude 20, longitude 21 and accuracy 12
        // give "20.000000, 21.000000 ± 12 m".
        row.addView(text(String.format(Locale.US, "%.6f, %.6f ± %.0f m", s.lat, s.lng, s.acc), R.color.ink));
        row.addView(text(s.memo, R.color.ink));
        if (s.photo.length() > 0) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A sample size of 8 decodes one pixel in eight each way, so the bitmap has about 1/64
            // of the photo's pixels.
            o.inSampleSize = 8;
            ImageView img = new ImageView(this);
            img.setImageBitmap(BitmapFactory.decodeFile(store.photoFile(s.photo).getPath(), o));
            row.addView(img);
        }
        // Removes the spot by its save time, then redraws the list.
        row.addView(button("Delete", 0, v -> { store.remove(s.t); show(); }));
        return row;
    }

    private TextView text(String s, int color) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(getColor(color));
        return t;
    }
}
