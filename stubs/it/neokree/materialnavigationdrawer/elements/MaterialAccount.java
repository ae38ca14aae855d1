// Stand-in for the MaterialNavigationDrawer library's account (not served by any registry):
// the title, subtitle, photo and background shown in the drawer's header.
package it.neokree.materialnavigationdrawer.elements;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MaterialAccount {

    private final Resources resources;
    private String title;
    private String subTitle;
    private Drawable photo;
    private final Drawable background;

    public MaterialAccount(Resources resources, String title, String subTitle, Bitmap photo, int background) {
        this.resources = resources;
        this.title = title;
        this.subTitle = subTitle;
        this.photo = new BitmapDrawable(resources, photo);
        this.background = resources.getDrawable(background);
    }

    public MaterialAccount(Resources resources, String title, String subTitle, int photo, int background) {
        this.resources = resources;
        this.title = title;
        this.subTitle = subTitle;
        this.photo = resources.getDrawable(photo);
        this.background = resources.getDrawable(background);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = new BitmapDrawable(resources, photo);
    }

    public Drawable getBackground() {
        return background;
    }
}
