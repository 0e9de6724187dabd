/*
 * Drop-down adapter that reads its rows from the items list instead of ArrayAdapter's storage. Its
 * filter ignores the typed text and always returns the whole list, so the suggestions shown are
 * whatever has been placed in items.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter implements Filterable {
    public List<String> items;

    public SuggestionAdapter(Context context, int android_simple_dropdown_item_1line) {
        super(context, android_simple_dropdown_item_1line);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it keeps no state of its own and reads items
        // directly.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                filterResults.count = items.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-empty result refreshes the rows. An empty items list gives count 0, and
                // the data set is marked invalid.
                if (results != null && results.count > 0) {

                    notifyDataSetChanged();
                } else {

                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }
}
