/*
 * Keeps the user's saved parking spots, newest first, as one JSON array string in private
 * SharedPreferences, and keeps their photos as files under filesDir/photos. Every change reads the
 * whole list through all(), edits it in memory and writes it back with write(), so no list is held
 * between calls. add trims the list to MAX and remove drops one spot, and both delete the photo
 * file of each spot they drop.
 */
package com.dalriren.parking;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 저장된 주차 위치 보관 — 최대 20개, SharedPreferences(JSON) + 사진은 파일 */
public class SpotStore {
    /**
     * Only add enforces this limit.
     */
    public static final int MAX = 20;
    private static final String PREF = "spots.v1";
    private static final String KEY = "list";

    /**
     * t is the key remove matches on, and all() discards spots whose t is not positive.
     */
    public static class Spot {
        public long t;
        public double lat, lng, acc;
        public String memo = "";
        public String photo = ""; // file name under filesDir/photos
    }

    private final SharedPreferences sp;
    private final Context ctx;

    public SpotStore(Context c) {
        ctx = c.getApplicationContext();
        sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public List<Spot> all() {
        List<Spot> out = new ArrayList<Spot>();
        String raw = sp.getString(KEY, "");
        // A missing key reads as an empty list.
        if (raw == null || raw.length() == 0) return out;
        // If the JSON is malformed, the exception is swallowed and the spots parsed before the
        // error are still returned.
        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                Spot s = new Spot();
                s.t = o.optLong("t", 0);
                s.lat = o.optDouble("lat", 0);
                s.lng = o.optDouble("lng", 0);
                s.acc = o.optDouble("acc", 0);
                s.memo = o.optString("memo", "");
                s.photo = o.optString("photo", "");
                if (s.t > 0) out.add(s);
            }
        } catch (Exception e) { }
        return out;
    }

    /**
     * A spot whose put throws is left out of the saved array, and null memo or photo is stored as
     * "". apply() saves asynchronously.
     */
    private void write(List<Spot> list) {
        JSONArray arr = new JSONArray();
        for (Spot s : list) {
            try {
                JSONObject o = new JSONObject();
                o.put("t", s.t); o.put("lat", s.lat); o.put("lng", s.lng); o.put("acc", s.acc);
                o.put("memo", s.memo == null ? "" : s.memo);
                o.put("photo", s.photo == null ? "" : s.photo);
                arr.put(o);
            } catch (Exception ignored) {}
        }
        sp.edit().putString(KEY, arr.toString()).apply();
    }

    /** 새 위치 등록 (최신이 맨앞). 초과 시 가장 오래된 것 삭제(사진 파일도) */
    public void add(Spot s) {
        List<Spot> list = all();
        // With 20 stored, inserting at index 0 makes 21. The loop then removes index 20, the
        // oldest, and deletes its photo, leaving 20.
        list.add(0, s);
        while (list.size() > MAX) {
            Spot r = list.remove(list.size() - 1);
            deletePhoto(r.photo);
        }
        write(list);
    }

    /**
     * Only the first spot with a matching t is removed, but the list is rewritten even when none
     * matches.
     */
    public void remove(long t) {
        List<Spot> list = all();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).t == t) { deletePhoto(list.get(i).photo); list.remove(i); break; }
        }
        write(list);
    }

    public File photosDir() {
        File d = new File(ctx.getFilesDir(), "photos");
        // The directory is created on demand, and the mkdirs result is not checked.
        if (!d.exists()) d.mkdirs();
        return d;
    }
    public File photoFile(String name) { return new File(photosDir(), name); }
    public void deletePhoto(String name) {
        // A null or empty name does nothing, and a missing file is ignored.
        try { if (name != null && name.length() > 0) { File f = photoFile(name); if (f.exists()) f.delete(); } }
        catch (Exception ignored) {}
    }
    /**
     * Returns the application context, not the one passed to the constructor.
     */
    public Context context() { return ctx; }
}
