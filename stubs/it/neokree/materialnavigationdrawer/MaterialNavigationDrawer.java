// Stand-in for the MaterialNavigationDrawer library's base activity (not served by any registry).
// onCreate builds the drawer in code: a DrawerLayout holding a content frame and a panel with the
// account header, the sections and the bottom sections; then it calls init and shows the first section.
package it.neokree.materialnavigationdrawer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.neokree.materialnavigationdrawer.elements.MaterialAccount;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialAccountListener;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialSectionListener;

public abstract class MaterialNavigationDrawer extends ActionBarActivity {

    private DrawerLayout layout;
    private FrameLayout content;
    private LinearLayout header;
    private ImageView accountPhoto;
    private TextView accountTitle;
    private TextView accountSubTitle;
    private LinearLayout sections;
    private LinearLayout bottomSections;
    private MaterialAccount account;
    private MaterialAccountListener accountListener;
    private MaterialSection firstSection;
    private ActionBarDrawerToggle toggle;

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        // The drawer opens and closes at once: a sliding animation would wait for drawn frames.
        layout = new DrawerLayout(this) {
            @Override
            public void openDrawer(int gravity) {
                openDrawer(gravity, false);
            }

            @Override
            public void closeDrawer(int gravity) {
                closeDrawer(gravity, false);
            }
        };

        content = new FrameLayout(this);
        content.setId(View.generateViewId());
        layout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        accountPhoto = new ImageView(this);
        header.addView(accountPhoto, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
        accountTitle = new TextView(this);
        accountTitle.setTextColor(Color.WHITE);
        header.addView(accountTitle);
        accountSubTitle = new TextView(this);
        accountSubTitle.setTextColor(Color.WHITE);
        header.addView(accountSubTitle);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListener != null) {
                    accountListener.onAccountOpening(account);
                }
            }
        });
        panel.addView(header);

        ScrollView scroll = new ScrollView(this);
        sections = new LinearLayout(this);
        sections.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(sections);
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        bottomSections = new LinearLayout(this);
        bottomSections.setOrientation(LinearLayout.VERTICAL);
        panel.addView(bottomSections);

        layout.addView(panel, new DrawerLayout.LayoutParams(
                (int) (280 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(layout);

        init(savedInstanceState);

        if (!isFinishing()) {
            showSection(firstSection);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toggle != null) {
            toggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toggle != null && toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public MaterialSection newSection(String title, Drawable icon, Fragment target) {
        return new MaterialSection(this, title, icon, target);
    }

    public MaterialSection newSection(String title, Drawable icon, Intent target) {
        return new MaterialSection(this, title, icon, target);
    }

    public MaterialSection newSection(String title, Bitmap icon, MaterialSectionListener target) {
        return new MaterialSection(this, title, new BitmapDrawable(getResources(), icon), target);
    }

    public void addSection(MaterialSection section) {
        if (firstSection == null) {
            firstSection = section;
        }
        sections.addView(section.getView());
        listenTo(section);
    }

    public void addBottomSection(MaterialSection section) {
        bottomSections.addView(section.getView());
        listenTo(section);
    }

    /**
     * Only one account is kept: each call replaces the account shown in the header, and
     * onChangeAccount is never called, whereas the library keeps a list of accounts the user can
     * switch between from the header.
     */
    public void addAccount(MaterialAccount account) {
        this.account = account;
        notifyAccountDataChanged();
    }

    public void setAccountListener(MaterialAccountListener listener) {
        accountListener = listener;
    }

    /** Redraws the header from the account's current title, subtitle and photo. */
    public void notifyAccountDataChanged() {
        if (account == null) {
            return;
        }
        accountPhoto.setImageDrawable(account.getPhoto());
        accountTitle.setText(account.getTitle());
        accountSubTitle.setText(account.getSubTitle());
        header.setBackground(account.getBackground());
    }

    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        layout.addDrawerListener(listener);
    }

    /** The stand-in never opens the drawer by itself, so there is nothing to turn off. */
    public void disableLearningPattern() {
    }

    /** The up arrow in the action bar toggles the drawer. */
    public void allowArrowAnimation() {
        // No content descriptions: the stand-in has no string resources of its own.
        toggle = new ActionBarDrawerToggle(this, layout, 0, 0);
        layout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void listenTo(final MaterialSection section) {
        section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(section);
            }
        });
    }

    private void showSection(MaterialSection section) {
        Object target = section.getTarget();
        if (target instanceof Fragment) {
            getSupportFragmentManager().beginTransaction().replace(content.getId(), (Fragment) target).commit();
            setTitle(section.getTitle());
            layout.closeDrawer(Gravity.START);
        } else if (target instanceof Intent) {
            startActivity((Intent) target);
        } else {
            ((MaterialSectionListener) target).onClick(section);
        }
    }
}
