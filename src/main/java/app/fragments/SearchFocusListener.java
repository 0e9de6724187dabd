/*
 * Collapses the home toolbar whenever a focus change leaves the search text field without focus.
 */
package app.fragments;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.talroren.liveshai.activities.HomeActivity;

public class SearchFocusListener implements View.OnFocusChangeListener {
    public final SearchView.SearchAutoComplete searchView;

    public SearchFocusListener(LiveFragment liveFragment, SearchView.SearchAutoComplete autoCompleteTextView) {

        searchView = autoCompleteTextView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus is read from the stored field, not from the v and hasFocus arguments.
        if (!searchView.isFocused()){
            HomeActivity.instance.collapseToolbar();
        }
    }
}
