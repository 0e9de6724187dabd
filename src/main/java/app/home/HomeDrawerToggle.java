/*
 * Drawer toggle for the home toolbar. Besides the ActionBarDrawerToggle behaviour, it makes
 * HomeActivity rebuild its options menu whenever the drawer finishes opening or closing, so the
 * menu can follow the drawer state. The base toggle is built from activity1, while invalidation
 * goes to activity.
 */
package app.home;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talroren.liveshai.activities.HomeActivity;

public class HomeDrawerToggle extends ActionBarDrawerToggle {

    public final HomeActivity activity;

    public HomeDrawerToggle(HomeActivity activity, Activity activity1, DrawerLayout drawerLayout, Toolbar toolbar, int drawerOpen, int drawerClose) {
        super(activity1, drawerLayout, toolbar, drawerOpen, drawerClose);

        this.activity = activity;

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.invalidateOptionsMenu();
    }
}
