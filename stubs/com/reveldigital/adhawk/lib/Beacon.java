// Stand-in for the beacon SDK's com.reveldigital.adhawk.lib.Beacon (no registry serves it):
// one beacon (a place) with its contact details, as the scanner reports it and RevelDAO stores it.
package com.reveldigital.adhawk.lib;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a beacon's ids, contact fields and Location through a Parcel. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, so a new field must go into both
 * at the same place. internalId stays 0 until RevelDAO.saveBeacon or a RevelDAO query fills it in.
 */
public class Beacon implements Parcelable {

    private int internalId;
    private String revelId;
    private String name;
    private String macAddress;
    private String readableAddress;
    private String phone;
    private String email;
    private String website;
    private Location location;

    public Beacon() {
    }

    protected Beacon(Parcel in) {
        internalId = in.readInt();
        revelId = in.readString();
        name = in.readString();
        macAddress = in.readString();
        readableAddress = in.readString();
        phone = in.readString();
        email = in.readString();
        website = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(internalId);
        dest.writeString(revelId);
        dest.writeString(name);
        dest.writeString(macAddress);
        dest.writeString(readableAddress);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeParcelable(location, flags);
    }

    public int getInternalId() {
        return internalId;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    public String getRevelId() {
        return revelId;
    }

    public void setRevelId(String revelId) {
        this.revelId = revelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getReadableAddress() {
        return readableAddress;
    }

    public void setReadableAddress(String readableAddress) {
        this.readableAddress = readableAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
