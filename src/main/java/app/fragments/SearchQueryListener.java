/*
 * Debounces live searches. Each text change cancels the fragment's pending timer and starts a new
 * one. Only a query left unchanged for searchDelay milliseconds, which LiveFragment sets to 400,
 * reaches SearchLiveTask.
 */
package app.fragments;

import android.os.CountDownTimer;

import androidx.appcompat.widget.SearchView;

import app.network.SearchLiveTask;

import com.talroren.liveshai.app.utils.CommonUtils;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final LiveFragment liveFragment;

    public SearchQueryListener(LiveFragment fragment) {

        liveFragment = fragment;

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // make sure that there is no other searches happening
        if (liveFragment.searchTimer != null)
            liveFragment.searchTimer.cancel();

        // start a new search
        liveFragment.searchTimer = new CountDownTimer(liveFragment.searchDelay, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // start searching for content using the query word
                if (!CommonUtils.isBlank(query)) {
                    // Single-character queries are skipped. For example, typing "a" then "ab"
                    // within the delay cancels the first timer and searches only "ab".
                    if (query.length() > 1) {
                        SearchLiveTask task = new SearchLiveTask(liveFragment.getContext());
                        task.execute(query);
                    }
                }
            }
        };
        liveFragment.searchTimer.start();
        return false;
    }
}
