package com.lanbetra.mocak;

import android.support.v4.app.Fragment;

/**
 * Builds no drawer. It holds the callback through which MainFragment and MainMenuFragment ask
 * MainActivity to show another position in its container.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by MainActivity: 1 main fragment, 2 exposition list, 3 main menu.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
