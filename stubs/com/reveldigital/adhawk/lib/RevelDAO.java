// Stand-in for the beacon SDK's com.reveldigital.adhawk.lib.RevelDAO (no registry serves it):
// the process-wide SQLite store of beacons (scanner's active flag, liked/disliked) and coupons.
package com.reveldigital.adhawk.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps beacons and coupons in three tables of revel.db, with one instance per application context
 * that all callers share. Beacons are keyed by their unique revel id: saveBeacon marks a sighting
 * active, the scan service clears that flag on expiry, and the disliked flag is set apart from
 * both. Coupons point to their beacon only by beacon_revel_id text, so changing or removing a
 * beacon row leaves its coupons untouched. Every list query returns rows oldest _id first.
 */
public class RevelDAO extends SQLiteOpenHelper {

    private static RevelDAO instance;

    private final Context context;

    private RevelDAO(Context context) {
        super(context, "revel.db", null, 1);
        this.context = context;
    }

    /**
     * One store per application; a new application (as in a fresh test) gets a new one.
     */
    public static synchronized RevelDAO getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new RevelDAO(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE beacons (_id INTEGER PRIMARY KEY AUTOINCREMENT, revel_id TEXT UNIQUE, name TEXT,"
                + " mac_address TEXT, readable_address TEXT, phone TEXT, email TEXT, website TEXT,"
                + " latitude REAL, longitude REAL, active INTEGER DEFAULT 0, disliked INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE coupons (_id INTEGER PRIMARY KEY AUTOINCREMENT, revel_id TEXT, beacon_revel_id TEXT,"
                + " title TEXT, body TEXT, image TEXT, thumb_url TEXT, type INTEGER, starred INTEGER,"
                + " redeemed INTEGER, registration_key TEXT)");
        db.execSQL("CREATE TABLE redeemed (media_id INTEGER, revel_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //region coupons

    public long insertCoupon(Media media) {
        ContentValues values = new ContentValues();
        values.put("revel_id", media.getRevelId());
        values.put("beacon_revel_id", media.getBeaconRevelId());
        values.put("title", media.getTitle());
        values.put("body", media.getBody());
        values.put("image", media.getImage());
        values.put("thumb_url", media.getThumbUrl());
        values.put("type", media.getType());
        values.put("starred", media.isStarred() ? 1 : 0);
        values.put("redeemed", media.isRedeemed() ? 1 : 0);
        values.put("registration_key", media.getRegistrationKey());
        return getWritableDatabase().insert("coupons", null, values);
    }

    public void deleteCoupon(int id) {
        getWritableDatabase().delete("coupons", "_id = ?", new String[]{String.valueOf(id)});
    }

    public void starCoupon(int id) {
        setCouponStarred(id, true);
    }

    public void unstarCoupon(int id) {
        setCouponStarred(id, false);
    }

    private void setCouponStarred(int id, boolean starred) {
        ContentValues values = new ContentValues();
        values.put("starred", starred ? 1 : 0);
        getWritableDatabase().update("coupons", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeAllCouponsByBeacon(String beaconRevelId) {
        getWritableDatabase().delete("coupons", "beacon_revel_id = ?", new String[]{beaconRevelId});
    }

    public List<Media> getCouponsByBeaconRevelId(String beaconRevelId) {
        return queryCoupons("beacon_revel_id = ?", new String[]{beaconRevelId});
    }

    public List<Media> getStarredCoupons() {
        return queryCoupons("starred = 1", null);
    }

    public List<Media> getCoupons() {
        return queryCoupons(null, null);
    }

    public Media getCouponByRevelId(String revelId) {
        List<Media> list = queryCoupons("revel_id = ?", new String[]{revelId});
        return list.isEmpty() ? null : list.get(0);
    }

    public void redeemCoupon(int mediaId, String revelId) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("revel_id", revelId);
        // Each call adds a row, so redeeming the same coupon twice lists its revel id twice in
        // getRedeemedCoupons.
        getWritableDatabase().insert("redeemed", null, values);

        ContentValues flag = new ContentValues();
        flag.put("redeemed", 1);
        getWritableDatabase().update("coupons", flag, "_id = ?", new String[]{String.valueOf(mediaId)});
    }

    public List<String> getRedeemedCoupons() {
        List<String> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("redeemed", new String[]{"revel_id"}, null, null, null, null, null);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    private List<Media> queryCoupons(String selection, String[] args) {
        List<Media> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("coupons", null, selection, args, null, null, "_id");
        while (c.moveToNext()) {
            Media m = new Media();
            m.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
            m.setRevelId(c.getString(c.getColumnIndexOrThrow("revel_id")));
            m.setBeaconRevelId(c.getString(c.getColumnIndexOrThrow("beacon_revel_id")));
            m.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
            m.setBody(c.getString(c.getColumnIndexOrThrow("body")));
            m.setImage(c.getString(c.getColumnIndexOrThrow("image")));
            m.setThumbUrl(c.getString(c.getColumnIndexOrThrow("thumb_url")));
            m.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            m.setStarred(c.getInt(c.getColumnIndexOrThrow("starred")) == 1);
            m.setRedeemed(c.getInt(c.getColumnIndexOrThrow("redeemed")) == 1);
            m.setRegistrationKey(c.getString(c.getColumnIndexOrThrow("registration_key")));
            list.add(m);
        }
        c.close();
        return list;
    }

    //endregion

    //region beacons

    /**
     * Stores a sighting: inserts the beacon or updates the row with the same revel id, marks it
     * active and fills in its internal id.
     */
    public void saveBeacon(Beacon beacon) {
        ContentValues values = new ContentValues();
        values.put("revel_id", beacon.getRevelId());
        values.put("name", beacon.getName());
        values.put("mac_address", beacon.getMacAddress());
        values.put("readable_address", beacon.getReadableAddress());
        values.put("phone", beacon.getPhone());
        values.put("email", beacon.getEmail());
        values.put("website", beacon.getWebsite());
        if (beacon.getLocation() != null) {
            values.put("latitude", beacon.getLocation().getLatitude());
            values.put("longitude", beacon.getLocation().getLongitude());
        } else {
            values.putNull("latitude");
            values.putNull("longitude");
        }
        values.put("active", 1);
        SQLiteDatabase db = getWritableDatabase();
        // Looking up the stored row first lets a repeat sighting update that row and keep its _id,
        // since revel_id is UNIQUE.
        Beacon stored = getBeaconByRevelId(beacon.getRevelId());
        if (stored == null) {
            beacon.setInternalId((int) db.insert("beacons", null, values));
        } else {
            db.update("beacons", values, "_id = ?", new String[]{String.valueOf(stored.getInternalId())});
            beacon.setInternalId(stored.getInternalId());
        }
    }

    public void setBeaconActive(int internalId, boolean active) {
        updateBeaconFlag(internalId, "active", active);
    }

    public void likeBeacon(int internalId) {
        updateBeaconFlag(internalId, "disliked", false);
    }

    public void dislikeBeacon(int internalId) {
        updateBeaconFlag(internalId, "disliked", true);
    }

    private void updateBeaconFlag(int internalId, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        getWritableDatabase().update("beacons", values, "_id = ?", new String[]{String.valueOf(internalId)});
    }

    public List<Beacon> getActiveBeacons() {
        return queryBeacons("active = 1", null);
    }

    public List<Beacon> getBeacons() {
        return queryBeacons(null, null);
    }

    public Beacon getBeaconByRevelId(String revelId) {
        List<Beacon> list = queryBeacons("revel_id = ?", new String[]{revelId});
        return list.isEmpty() ? null : list.get(0);
    }

    public Beacon getBeaconByMacAddress(String macAddress) {
        List<Beacon> list = queryBeacons("mac_address = ?", new String[]{macAddress});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<Beacon> queryBeacons(String selection, String[] args) {
        List<Beacon> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("beacons", null, selection, args, null, null, "_id");
        while (c.moveToNext()) {
            Beacon b = new Beacon();
            b.setInternalId(c.getInt(c.getColumnIndexOrThrow("_id")));
            b.setRevelId(c.getString(c.getColumnIndexOrThrow("revel_id")));
            b.setName(c.getString(c.getColumnIndexOrThrow("name")));
            b.setMacAddress(c.getString(c.getColumnIndexOrThrow("mac_address")));
            b.setReadableAddress(c.getString(c.getColumnIndexOrThrow("readable_address")));
            b.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
            b.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
            b.setWebsite(c.getString(c.getColumnIndexOrThrow("website")));
            // Only latitude and longitude are stored, so a Location read back has provider "revel"
            // and none of the sighting's other fields. A null latitude gives a beacon with no
            // location.
            int lat = c.getColumnIndexOrThrow("latitude");
            if (!c.isNull(lat)) {
                Location location = new Location("revel");
                location.setLatitude(c.getDouble(lat));
                location.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
                b.setLocation(location);
            }
            list.add(b);
        }
        c.close();
        return list;
    }

    //endregion
}
