package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.data.TopicModel;
import com.talroren.liveshai.models.event.RefreshChannels;
import com.talroren.liveshai.models.event.RefreshTopics;
import com.talroren.liveshai.models.event.SearchLive;
import com.talroren.liveshai.services.NetworkService;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.talroren.liveshai.app.utils.CommonUtils;

import app.adapter.LiveRecycleAdapter;
import app.adapter.SuggestionAdapter;
import app.adapter.TopicAdapter;
import app.config.AppPreferences;
import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.json.JSONArray;

/**
 * Lists the live channels of one type ("tv" unless the "type" argument says otherwise) for the
 * topic saved for that type. Topic choice and search go through the action bar, and refresh events
 * are received only while the fragment is started.
 */
public class LiveFragment extends Fragment {

    public RecyclerView recyclerView;

    public ArrayList<LiveModel> liveList;
    public ArrayList<LiveModel> searchResults;
    public LiveRecycleAdapter liveAdapter;
    public SuggestionAdapter searchAdapter;
    public TopicAdapter topicsAdapter;
    public ArrayList<TopicModel> topics;
    public DialogPlus topicsDialog;
    public List<String> topicNames;
    public ArrayAdapter<String> topicsSearchAdapter;

    /**
     * Only one pending search timer is kept; a new query cancels the old one before starting
     * another.
     */
    public CountDownTimer searchTimer;
    /**
     * Wait in milliseconds after the last query change before a search starts.
     */
    public int searchDelay = 400;
    /**
     * Backing list of liveAdapter. Refreshes clear and refill this same list, never replace it, so
     * the adapter keeps seeing the current items.
     */
    public List<Object> liveItems = new ArrayList<>();
    public SearchView searchView;
    public SearchView topicsSearchView;
    public LayoutInflater inflater;
    /**
     * loadTopics reads TV topics only for "tv"; any other value reads the radio topics.
     */
    public String type = "tv";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View rootView = inflater.inflate(R.layout.fragment_live, container, false);
        this.inflater = inflater;

        // settings
        setHasOptionsMenu(true);

        // check if we have type
        Bundle args = getArguments();
        // A missing or null "type" argument keeps "tv".
        if (args != null)
            if (args.getString("type") != null) {
                type = args.getString("type");
            }

        // check for UI
        if (getContext() != null) {

            // Get a handle to the RecyclerView.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

            // Set the layout manager, adapter for recycle View
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The adapter is built only here; later refreshes change liveItems and either notify
            // this adapter or attach it again.
            liveAdapter = new LiveRecycleAdapter(getContext(),
                    liveItems,
                    R.layout.item_live,
                    R.layout.item_live_ad,
                    R.layout.item_live_ad_startapp,
                    new LiveItemListener(LiveFragment.this));


            // get live from db
            liveList = AppPreferences.getLiveChannels(getContext(), type, AppPreferences.getTopic(getContext(), type).
                    getIdTopic());
            // Channels already saved for the topic are shown at once; a fresh list is then
            // requested for the same type and topic.
            liveItems.addAll(liveList);

            CommonUtils.loadNativeAds(getContext(), liveItems, liveAdapter, 3);

            // set the adapter
            recyclerView.setAdapter(liveAdapter);
            // update this menu
            NetworkService.requestLiveByTopic(getContext(), type, AppPreferences.getTopic(getContext(), type).getIdTopic());
        }

        //load topics
        // On the main thread, so topics and topicNames are set before the topics menu builds its
        // adapters over them, and only this thread writes them.
        loadTopics();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.live_fragments_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // check for UI
        if (getContext() == null) return;
        if (getActivity() == null) return;

        // check if already showed the explain
        SharedPreferences prefs = getContext().getSharedPreferences("Shai", Context.MODE_PRIVATE);
        boolean hasTopicsBeenExplained = prefs.getBoolean("KEY_EXPLAIN_TOPICS", false);
        // The showcase appears on every menu creation until the topics explanation is marked as
        // seen.
        if (!hasTopicsBeenExplained) {
            // Posted so it runs after this callback returns, once the menu item is in the toolbar.
            // The guards are repeated because the fragment can detach in between.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    if (getActivity() == null) return;

                    // showcase the topics menu item
                    Toolbar toolbar = HomeActivity.instance.toolbar;
                    String message = getContext().getResources().getString(R.string.message_explain_topics);
                    TapTarget target = TapTarget.forToolbarMenuItem(toolbar, R.id.action_topics_list, message, null);
                    target.outerCircleColor(R.color.colorAccent);
                    target.outerCircleAlpha(0.96F);
                    target.targetCircleColor(R.color.white);
                    target.titleTextSize(20);
                    target.titleTextColor(R.color.white);
                    target.descriptionTextSize(10);
                    target.descriptionTextColor(R.color.white);
                    Typeface typeface = Typeface.SANS_SERIF;
                    if (typeface == null) {
                        throw new IllegalArgumentException("Cannot use a null typeface");
                    }
                    target.textTypeface(typeface);
                    target.dimColor(R.color.black);
                    target.drawShadow(true);
                    target.cancelable(true);
                    target.tintTarget(true);
                    target.transparentTarget(true);
                    target.targetRadius(20);
                    TapTargetView.showFor(getActivity(), target,
                            new TapTargetView.Listener() {
                                @Override
                                public void onTargetClick(TapTargetView view) {
                                    super.onTargetClick(view);
                                    view.dismiss(true);
                                }

                                // Both this callback and the two-argument a mark the explanation
                                // as seen, so either way of leaving the showcase stops it coming
                                // back.
                                @Override
                                public void onTargetCancel(TapTargetView view) {
                                    view.dismiss(false);
                                    // mark has been explained
                                    AppPreferences.markTopicsExplained(getContext());
                                }

                                @Override
                                public void onOuterCircleClick(TapTargetView view) {
                                    view.dismiss(true);
                                    view.dismiss(true);
                                }

                                @Override
                                public void onTargetLongClick(TapTargetView view) {
                                    super.onTargetLongClick(view);
                                    view.dismiss(true);
                                }

                                @Override
                                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                    super.onTargetDismissed(view, userInitiated);
                                    // mark has been explained
                                    AppPreferences.markTopicsExplained(view.getContext());
                                }
                            });
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // set the search view item to the search view
                View menuView = item.getActionView();
                // The search view is set up only on the first selection; later selections reuse it
                // and its listeners.
                if (searchView == null) {
                    // check for UI
                    if (getContext() == null) return true;

                    // search view
                    searchView = (SearchView) menuView;
                    //change text color of the search
                    SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete)
                            searchView.findViewById(R.id.search_src_text);
                    autoCompleteTextView.setBackground(getResources().getDrawable(R.drawable.background_toolbar));
                    autoCompleteTextView.setTextColor(-1);
                    autoCompleteTextView.setDropDownBackgroundResource(android.R.color.holo_blue_light);

                    // set the searchView adapter
                    searchAdapter = new SuggestionAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);

                    // set the adapter to the autoCompleteTextView
                    autoCompleteTextView.setAdapter(searchAdapter);
                    autoCompleteTextView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                        CommonUtils.hideKeyboard(getActivity());

                        HomeActivity.instance.collapseToolbar();

                        // position indexes searchResults, so the suggestion list and searchResults
                        // must have the same order and length. onMessageEvent(SearchLive) sets
                        // both from one event.
                        CommonUtils.openLive(getContext(), searchResults.get(position));
                    });
                    autoCompleteTextView.setOnFocusChangeListener(new SearchFocusListener(LiveFragment.this, autoCompleteTextView));
                    searchView.setOnQueryTextListener(new SearchQueryListener(LiveFragment.this));
                }
                return true;
            case R.id.action_topics_list:
                if (getContext() == null) return true;

                // show the topic list dialog
                if (getActivity() != null && getView() != null && getContext() != null) {

                    // set adapter
                    topicsAdapter = new TopicAdapter(getActivity(), R.layout.item_topic, topics, type);

                    // make sure we have one search view
                    if (topicsSearchView == null && getContext() != null) {
                        // searchView view
                        View header = inflater.inflate(R.layout.header_search, null);

                        // get the actual search view
                        topicsSearchView = header.findViewById(R.id.searchView);

                        //change text color of the search
                        SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete)
                                topicsSearchView.findViewById(R.id.search_src_text);
                        autoCompleteTextView.setBackground(getResources().getDrawable(R.drawable.background_toolbar));
                        autoCompleteTextView.setTextColor(-1);
                        autoCompleteTextView.setDropDownBackgroundResource(android.R.color.holo_blue_light);

                        // set the searchView adapter
                        topicsSearchAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, topicNames);

                        // set the adapter to the autoCompleteTextView
                        autoCompleteTextView.setAdapter(topicsSearchAdapter);
                        autoCompleteTextView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                            // hide the dialog
                            topicsDialog.dismiss();

                            CommonUtils.hideKeyboard(getActivity());

                            // get the selected item value
                            String val = (String) parent.getItemAtPosition(position);

                            // save the topic
                            AppPreferences.saveTopic(getContext(), type, topics.get(topicNames.indexOf(val)));

                            // update the title
                            updateTitle();

                            // show the new lives
                            refreshLives(false);

                            // clear the search edit text
                            topicsSearchView.setQuery("", false);
                        });
                    }
                    // request focus away from edittext
                    topicsSearchView.setIconified(false);
                    topicsSearchView.clearFocus();

                    //build the dialog
                    DialogPlusBuilder builder = DialogPlus.newDialog(getContext());
                    builder.setAdapter(topicsAdapter);
                    builder.setHeader(topicsSearchView);
                    // position indexes topics, the same list given to TopicAdapter.
                    builder.setOnItemClickListener((dialog, item1, view, position) -> {
                        // dismiss
                        dialog.dismiss();

                        //save the selected topic
                        AppPreferences.saveTopic(getContext(), type, topics.get(position));

                        // update the title
                        updateTitle();

                        // show the new lives
                        refreshLives(false);
                    });
                    builder.setExpanded(true);
                    builder.setPadding(0, 0, 0, 0);

                    // create the dialog
                    topicsDialog = builder.create();

                    // show the dialog
                    topicsDialog.show();

                    // use on key listener to intercept back pressed
                    getView().setFocusableInTouchMode(true);
                    getView().requestFocus();
                    // Back released while the dialog shows closes the search and the dialog;
                    // otherwise it goes to the activity. Every key event returns true, so this
                    // view consumes all keys, including the back press.
                    getView().setOnKeyListener((View.OnKeyListener) (v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (topicsDialog != null && topicsDialog.isShowing()) {
                                // close the search view
                                topicsSearchView.setIconified(true);
                                topicsSearchView.onActionViewCollapsed();
                                topicsDialog.dismiss();
                                return true;
                            } else {
                                getActivity().onBackPressed();
                                return true;
                            }
                        }
                        return true;
                    });

                    // check which topics to be shown
                    NetworkService.requestLiveTopics(getContext(), type);
                }

                // mark the topics as explained
                AppPreferences.markTopicsExplained(getContext());
                return true;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() == null) return;

        CommonUtils.initAds(getContext());

        CommonUtils.hideKeyboard(getActivity());

        // update the title
        updateTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; events posted while stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only events for this fragment's type and its currently saved topic id trigger a refresh. The
     * forced refresh notifies the existing adapter.
     */
    @Subscribe
    public void onMessageEvent(RefreshChannels event) {
        // reject if no activity
        if (getActivity() == null) return;

        // reject if no context
        if (getContext() == null) return;

        // check if this request belong to this type
        if (!event.getType().equals(type)) return;

        // check if this request belong to this topic
        if (!event.getTopic().equals(AppPreferences.getTopic(getContext(), type).getIdTopic())) return;


        // log
        AppLogger.logger.log("Demo_test: RefreshChannels: %s", type);

        // refresh live
        refreshLives(true);
    }

    /**
     * Topics are reloaded synchronously on the posting thread, then both adapters are refilled.
     * The UI is notified only while the topics dialog is showing; a closed dialog gets a new
     * TopicAdapter when it is next opened.
     */
    @Subscribe
    public void onMessageEvent(RefreshTopics event) {
        // reject if no activity
        if (getActivity() == null) return;

        // reject if its not about our type
        if (!event.getType().equals(type)) return;

        // log
        AppLogger.logger.log("Demo_test: RefreshTopics: %s", type);

        // update the topics using new data
        loadTopics();

        // update the list names
        topicsAdapter.clear();
        topicsAdapter.addAll(topics);

        // update the search list
        topicsSearchAdapter.clear();
        topicsSearchAdapter.addAll(topicNames);

        // tell the adapter data has changed
        getActivity().runOnUiThread(() -> {
            // check if the topics dialog is showing
            if (topicsDialog.isShowing()) {
                // update the UI
                topicsAdapter.notifyDataSetChanged();
                topicsSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * searchResults and the suggestions come from the same event, so a clicked suggestion position
     * maps to the channel at that index.
     */
    @Subscribe
    public void onMessageEvent(SearchLive event) {
        // reject if no activity
        if (getActivity() == null) return;

        // reject if no context
        if (getContext() == null) return;

        // log
        AppLogger.logger.log("Demo_test: SearchLive: %s", type);

        // set the found channels
        searchResults = event.getChannelItemList();

        // replace the suggestions
        List<String> suggestions = event.getAutoCompleteDataArr();
        searchAdapter.items.clear();
        // The adapter now holds the event's own list, not a copy.
        searchAdapter.items = suggestions;

        // tell the adapter data has changed
        getActivity().runOnUiThread(() -> {
            if (!searchView.isIconified()) {
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the saved channels on a new thread; a forced refresh skips the UI work if unchanged.
     * With forceCall the existing adapter is notified; otherwise it is attached again and a fresh
     * list is requested. The catch covers only creating and starting the thread, not errors thrown
     * inside it.
     */
    public final void refreshLives(boolean forceCall) {
        // do refreshing the lives in background thread
        try {
            Thread thread = new Thread(() -> {
                // reject if no context
                if (getContext() == null) return;

                // reject if no activity
                if (getActivity() == null) return;

                // save the original results
                ArrayList<LiveModel> oldList = liveList;

                // string of old result
                String oldResults = new Gson().toJson(oldList);

                // get new results
                liveList = AppPreferences.getLiveChannels(getContext(), type,
                        AppPreferences.getTopic(getContext(), type).getIdTopic());

                // new string of results
                String newResults = new Gson().toJson(liveList);

                //log results equality
                AppLogger.logger.log("demo_test: updateListView: data changed = %s", newResults.equals(oldResults));

                // Only an unchanged list of a forced refresh stops here: a new topic whose saved list
                // is the same (say, empty) still asks the network below.
                // check for data equality
                if (newResults.equals(oldResults) && forceCall) return;

                // tell the adapter data changed
                getActivity().runOnUiThread(() -> {
                    // add to the adapter, on the main thread that lays the list out
                    liveItems.clear();
                    liveItems.addAll(liveList);

                    CommonUtils.loadNativeAds(getContext(), liveItems, liveAdapter, 3);

                    // notify the adapter if forced, otherwise set it to the recycle view again
                    if (forceCall)
                        liveAdapter.notifyDataSetChanged();
                    else
                        recyclerView.setAdapter(liveAdapter);
                });

                // Only a non-forced refresh asks the network. Forced refreshes come from the
                // RefreshChannels handler, so that event does not start another request.
                if (!forceCall)
                    NetworkService.requestLiveByTopic(getContext(), type, AppPreferences.getTopic(getContext(), type).getIdTopic());

            });
            thread.start();
        } catch (Throwable t) {
            AppLogger.logger.log("demo_test: updateListView: error = %s", t.getMessage());
        }
    }

    /**
     * Rebuilds topics from the saved JSON array for this type, and topicNames in the same order.
     * Names are the local ones when the locale language is "ar".
     */
    public final void loadTopics() {
        Context context = getContext();
        String type = this.type;
        ArrayList<TopicModel> savedTopics = new ArrayList<>();
        try {
            // saved topics json, with the bundled file as default
            String topicsJson = type.equals("tv")
                    ? context.getSharedPreferences("Shai", 0)
                    .getString("KEY_TV_TOPICS", CommonUtils.readAsset("TVTopics.txt", context))
                    : context.getSharedPreferences("Shai", 0)
                    .getString("KEY_RADIO_TOPICS", CommonUtils.readAsset("RadioTopics.txt", context));
            Gson gson = new Gson();
            // If parsing fails, the topics parsed before the failure are kept, and an unparsable
            // array gives an empty list.
            JSONArray array = new JSONArray(topicsJson);
            for (int i = 0; i < array.length(); i++) {
                savedTopics.add(gson.fromJson(array.getJSONObject(i).toString(), TopicModel.class));
            }
        } catch (Exception e) {
        }
        // topics is replaced by a new list, not refilled; adapters built earlier keep the list
        // they were given.
        topics = savedTopics;
        //build simple array of topics names
        topicNames = new ArrayList<>();

        //add to the adapter
        if (Locale.getDefault().getLanguage().equals("ar"))
            for (int i = 0; i < topics.size(); i++)
                topicNames.add(topics.get(i).getNameLocalTopic());
        else
            for (int i = 0; i < topics.size(); i++)
                topicNames.add(topics.get(i).getNameTopic());
    }

    /**
     * Sets the action bar title from the saved topic for this type, using the local name when the
     * locale language is "ar". Any exception while reading the topic shows the topics explanation
     * dialog instead.
     */
    public final void updateTitle() {
        if (getContext() != null) {
            // update the title
            try {
                if (!CommonUtils.isBlank(AppPreferences.getTopic(getContext(), type).getIdTopic())) {
                    if (Locale.getDefault().getLanguage().equals("ar"))
                        HomeActivity.instance.setActionBarTitle(AppPreferences.getTopic(getContext(), type).getNameLocalTopic());
                    else
                        HomeActivity.instance.setActionBarTitle(AppPreferences.getTopic(getContext(), type).getNameTopic());
                }
            } catch (Exception e) {

                // show the topics explanation dialog
                Context context = getContext();
                if (context != null) {

                    // The dialog cannot be cancelled from outside and closes through its OK
                    // button.
                    DialogPlusBuilder builder = DialogPlus.newDialog(context);
                    builder.setContentHolder(new ViewHolder(R.layout.dialog_explain_topics));
                    builder.setExpanded(false);
                    builder.setGravity(Gravity.CENTER);
                    builder.setCancelable(true);
                    builder.setContentBackgroundResource(R.drawable.shape_dialog_8);
                    builder.setMargin(32, 32, 32, 32);

                    // build the ui
                    DialogPlus dialog = builder.create();

                    // set the click on events
                    Button ok = dialog.getHolderView().findViewById(R.id.ok_button);
                    ok.setOnClickListener(v -> CommonUtils.dismissDialog(dialog, v));

                    // show the dialog
                    dialog.show();
                }
            }
        }
    }
}
