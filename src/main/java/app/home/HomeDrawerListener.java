/*
 * Reacts to the home navigation drawer opening and closing. Opening hides the keyboard and, for a
 * logged-in user, reloads the profile image. Closing installs any fragment left in
 * HomeActivity.currentFragment, with HomeActivity.fragmentArguments, and then clears that field so
 * each choice is applied only once.
 */
package app.home;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;

import app.chat.store.PrefManager;
import com.talroren.liveshai.app.utils.CommonUtils;

public class HomeDrawerListener implements DrawerLayout.DrawerListener {

    public final HomeActivity activity;

    public HomeDrawerListener(HomeActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        CommonUtils.hideKeyboard(activity);

        if (PrefManager.isLoggedIn(activity.getApplicationContext())) {

            // Logged-in accounts whose email contains the marker domain checked here skip the
            // profile image reload.
            if (!PrefManager.getUserInfo(activity.getApplicationContext()).getEmail().contains("@notloggedin.com")) {

                HomeActivity.reloadProfileImage(activity);

            }
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {


        // swap in the fragment that was chosen while the drawer was open
        if (activity.currentFragment != null) {

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Every existing fragment is removed, and the back stack is popped with a null name
            // and the inclusive flag. Together these empty the content area and its history before
            // the new fragment goes in.
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
            }
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Arguments are attached before the fragment is added, so it can read them when it is
            // created.
            activity.currentFragment.setArguments(activity.fragmentArguments);

            fragmentTransaction.add(R.id.flContent, activity.currentFragment);
            fragmentTransaction.commit();
            // Clearing the field stops a later close with no new choice from repeating the swap.
            activity.currentFragment = null;

        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
