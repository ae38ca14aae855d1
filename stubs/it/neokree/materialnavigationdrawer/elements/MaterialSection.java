// Stand-in for the MaterialNavigationDrawer library's section (not served by any registry):
// one row of the drawer, with an icon, the title and a notification count shown when above 0.
package it.neokree.materialnavigationdrawer.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSection {

    private final String title;
    private final Object target;
    private final LinearLayout view;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView notificationsView;

    /** The target is a Fragment to show, an Intent to start or a MaterialSectionListener to call. */
    public MaterialSection(Context context, String title, Drawable icon, Object target) {
        this.title = title;
        this.target = target;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        view.addView(iconView);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(padding, 0, padding, 0);
        view.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        notificationsView = new TextView(context);
        notificationsView.setVisibility(View.GONE);
        view.addView(notificationsView);
    }

    public String getTitle() {
        return title;
    }

    public Object getTarget() {
        return target;
    }

    public View getView() {
        return view;
    }

    /** A click on the row or on its title. */
    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
    }

    public void setNotifications(int notifications) {
        notificationsView.setText(String.valueOf(notifications));
        notificationsView.setVisibility(notifications > 0 ? View.VISIBLE : View.GONE);
    }

    public void setIcon(Bitmap icon) {
        iconView.setImageBitmap(icon);
    }
}
