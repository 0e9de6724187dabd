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

import d.d.a.c_2;
import d.f.b.f.h0.i_2;
import d.f.b.f.h0.j0;
import dialogplus.a_2;
import dialogplus.y;

import app.adapter.LiveRecycleAdapter;
import app.adapter.SuggestionAdapter;
import app.adapter.TopicAdapter;
import app.config.AppPreferences;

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
    public a_2 topicsDialog;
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

            j0.a(getContext(), liveItems, liveAdapter, 3);

            // set the adapter
            recyclerView.setAdapter(liveAdapter);
            // update this menu
            NetworkService.requestLiveByTopic(getContext(), type, AppPreferences.getTopic(getContext(), type).getIdTopic());
        }

        //load topics
        new Thread(() -> {
            // Runs off the main thread. Until it finishes, topics and topicNames keep their
            // previous values, which are null on first creation.
            loadTopics();
        }).start();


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
                    c_2 target = new d.d.a.e_2(toolbar, R.id.action_topics_list, message, null);
                    target.i = R.color.colorAccent;
                    target.c = 0.96F;
                    target.j = R.color.white;
                    target.u = 20;
                    target.l = R.color.white;
                    target.v = 10;
                    target.m = R.color.white;
                    target.l = R.color.white;
                    target.m = R.color.white;
                    Typeface typeface = Typeface.SANS_SERIF;
                    if (typeface == null) {
                        throw new IllegalArgumentException("Cannot use a null typeface");
                    }
                    target.g = typeface;
                    target.h = typeface;
                    target.k = R.color.black;
                    target.w = true;
                    target.x = true;
                    target.y = true;
                    target.z = true;
                    target.d = 20;
                    d.d.a.d_2.a(getActivity(), target,
                            new d.d.a.d_2.m_2() {
                                @Override
                                public void a(d.d.a.d_2 view) {
                                    super.a(view);
                                    view.a(true);
                                }

                                // Both this callback and the two-argument a mark the explanation
                                // as seen, so either way of leaving the showcase stops it coming
                                // back.
                                @Override
                                public void b(d.d.a.d_2 view) {
                                    view.a(false);
                                    // mark has been explained
                                    AppPreferences.markTopicsExplained(getContext());
                                }

                                @Override
                                public void c(d.d.a.d_2 view) {
                                    view.a(true);
                                    view.a(true);
                                }

                                @Override
                                public void d(d.d.a.d_2 view) {
                                    super.d(view);
                                    view.a(true);
                                }

                                @Override
                                public void a(d.d.a.d_2 view, boolean userInitiated) {
                                    super.a(view, userInitiated);
                                    // mark has been explained
                                    AppPreferences.markTopicsExplained(getContext());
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
                            searchView.findViewById(com.karumi.dexter.R.id.search_src_text);
                    autoCompleteTextView.setBackground(getResources().getDrawable(R.drawable.background_toolbar));
                    autoCompleteTextView.setTextColor(-1);
                    autoCompleteTextView.setDropDownBackgroundResource(android.R.color.holo_blue_light);

                    // set the searchView adapter
                    searchAdapter = new SuggestionAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);

                    // set the adapter to the autoCompleteTextView
                    autoCompleteTextView.setAdapter(searchAdapter);
                    autoCompleteTextView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                        j0.b(getActivity());

                        HomeActivity.instance.collapseToolbar();

                        // position indexes searchResults, so the suggestion list and searchResults
                        // must have the same order and length. onMessageEvent(SearchLive) sets
                        // both from one event.
                        j0.a(getContext(), searchResults.get(position));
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
                                topicsSearchView.findViewById(com.karumi.dexter.R.id.search_src_text);
                        autoCompleteTextView.setBackground(getResources().getDrawable(R.drawable.background_toolbar));
                        autoCompleteTextView.setTextColor(-1);
                        autoCompleteTextView.setDropDownBackgroundResource(android.R.color.holo_blue_light);

                        // set the searchView adapter
                        topicsSearchAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, topicNames);

                        // set the adapter to the autoCompleteTextView
                        autoCompleteTextView.setAdapter(topicsSearchAdapter);
                        autoCompleteTextView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                            // hide the dialog
                            topicsDialog.a();

                            j0.b(getActivity());

                            // get the selected item value
                            String val = (String) parent.getItemAtPosition(position);

                            // save the topic
                            AppPreferences.saveTopic(getContext(), type, topics.get(topicNames.indexOf(val)));

                            // update the title
                            updateTitle();

                            // show the new lives
                            refreshLives(false);

                            // clear the search edit text
                            topicsSearchView.a("", false);
                        });
                    }
                    // request focus away from edittext
                    topicsSearchView.setIconified(false);
                    topicsSearchView.clearFocus();

                    //build the dialog
                    d.i.a.e_2 builder = new d.i.a.e_2(getContext());
                    builder.a(topicsAdapter);
                    builder.h = topicsSearchView;
                    // position indexes topics, the same list given to TopicAdapter.
                    builder.k = (dialog, item1, view, position) -> {
                        // dismiss
                        dialog.a();

                        //save the selected topic
                        AppPreferences.saveTopic(getContext(), type, topics.get(position));

                        // update the title
                        updateTitle();

                        // show the new lives
                        refreshLives(false);
                    };
                    builder.s = true;
                    builder.b(0, 0, 0, 0);

                    // create the dialog
                    topicsDialog = builder.a();

                    // show the dialog
                    topicsDialog.d();

                    // use on key listener to intercept back pressed
                    getView().setFocusableInTouchMode(true);
                    getView().requestFocus();
                    // Back released while the dialog shows closes the search and the dialog;
                    // otherwise it goes to the activity. Every key event returns true, so this
                    // view consumes all keys, including the back press.
                    getView().setOnKeyListener((View.OnKeyListener) (v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (topicsDialog != null && topicsDialog.c()) {
                                // close the search view
                                topicsSearchView.setIconified(true);
                                topicsSearchView.c();
                                topicsDialog.a();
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

        j0.j(getContext());

        j0.b(getActivity());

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
        m.a.a_2.c.a("Demo_test: RefreshChannels: %s", new Object[]{type});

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
        m.a.a_2.c.a("Demo_test: RefreshTopics: %s", new Object[]{type});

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
            if (topicsDialog.c()) {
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
        m.a.a_2.c.a("Demo_test: SearchLive: %s", new Object[]{type});

        // set the found channels
        searchResults = event.getChannelItemList();

        // replace the suggestions
        List<String> suggestions = event.getAutoCompleteDataArr();
        searchAdapter.suggestions.clear();
        // The adapter now holds the event's own list, not a copy.
        searchAdapter.suggestions = suggestions;

        // tell the adapter data has changed
        getActivity().runOnUiThread(() -> {
            if (!searchView.j()) {
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the saved channels on a new thread and skips all UI work when they are unchanged.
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
                m.a.a_2.c.a("demo_test: updateListView: data changed = %s", new Object[]{newResults.equals(oldResults)});

                // check for data equality
                if (newResults.equals(oldResults)) return;

                // add to the adapter
                liveItems.clear();
                liveItems.addAll(liveList);

                j0.a(getContext(), liveItems, liveAdapter, 3);

                // tell the adapter data changed
                getActivity().runOnUiThread(() -> {

                    // notify the adapter if forced, otherwise set it to the recycle view again
                    if (forceCall)
                        liveAdapter.a.b();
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
            m.a.a_2.c.a("demo_test: updateListView: error = %s", new Object[]{t.getMessage()});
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
                    .getString("KEY_TV_TOPICS", j0.a("TVTopics.txt", context))
                    : context.getSharedPreferences("Shai", 0)
                    .getString("KEY_RADIO_TOPICS", j0.a("RadioTopics.txt", context));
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
                if (!j0.c(AppPreferences.getTopic(getContext(), type).getIdTopic())) {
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
                    d.i.a.e_2 builder = new d.i.a.e_2(context);
                    builder.i = new y(R.layout.dialog_explain_topics);
                    builder.s = false;
                    builder.a(Gravity.CENTER);
                    builder.m = true;
                    builder.n = R.drawable.shape_dialog_8;
                    builder.a(32, 32, 32, 32);

                    // build the ui
                    a_2 dialog = builder.a();

                    // set the click on events
                    Button ok = (Button) dialog.b().findViewById(R.id.ok_button);
                    ok.setOnClickListener(new i_2(dialog));

                    // show the dialog
                    dialog.d();
                }
            }
        }
    }
}
