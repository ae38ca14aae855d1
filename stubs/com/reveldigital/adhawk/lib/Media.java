// Stand-in for the beacon SDK's com.reveldigital.adhawk.lib.Media (no registry serves it):
// one stored content item (coupon) as the app reads and writes it.
package com.reveldigital.adhawk.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

/**
 * Holds one coupon row for RevelDAO and travels through a Parcel, with each boolean written as 1
 * or 0 in the same field order both ways. Whether it is a coupon or a request is not stored; it is
 * found again from the tags in body on each call, so it follows setBody. redeemed has only a
 * package-private setter, which RevelDAO calls when it reads rows.
 */
public class Media implements Parcelable {

    private static final Pattern COUPON_TAG = Pattern.compile("#coupon:(\\S+)#");
    private static final Pattern REQUEST_TAG = Pattern.compile("#email:(\\S+)#|#mail:(\\S+)#");

    private int id;
    private String revelId;
    private String beaconRevelId;
    private String title;
    private String body;
    private String image;
    private String thumbUrl;
    private int type;
    private boolean starred;
    private boolean redeemed;
    private String registrationKey;

    public Media() {
    }

    protected Media(Parcel in) {
        id = in.readInt();
        revelId = in.readString();
        beaconRevelId = in.readString();
        title = in.readString();
        body = in.readString();
        image = in.readString();
        thumbUrl = in.readString();
        type = in.readInt();
        starred = in.readInt() != 0;
        redeemed = in.readInt() != 0;
        registrationKey = in.readString();
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(revelId);
        dest.writeString(beaconRevelId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(image);
        dest.writeString(thumbUrl);
        dest.writeInt(type);
        dest.writeInt(starred ? 1 : 0);
        dest.writeInt(redeemed ? 1 : 0);
        dest.writeString(registrationKey);
    }

    /**
     * True when the body holds a #coupon:address# tag.
     */
    public boolean isCoupon() {
        return body != null && COUPON_TAG.matcher(body).find();
    }

    /**
     * True when the body holds an #email:address# or #mail:address# tag.
     */
    public boolean isRequest() {
        return body != null && REQUEST_TAG.matcher(body).find();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRevelId() {
        return revelId;
    }

    public void setRevelId(String revelId) {
        this.revelId = revelId;
    }

    void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public String getBeaconRevelId() {
        return beaconRevelId;
    }

    public void setBeaconRevelId(String beaconRevelId) {
        this.beaconRevelId = beaconRevelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public String getRegistrationKey() {
        return registrationKey;
    }

    public void setRegistrationKey(String registrationKey) {
        this.registrationKey = registrationKey;
    }
}
