/*
 * Adapts a String-to-String map to list rows that show each key, with an icon visible only where
 * the value equals the language stored in preferences at construction. Position order is the map's
 * key-set iteration order, copied into a new list on each lookup, so positions stay stable only
 * while the map is unchanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroren.liveshai.R;

import app.config.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class StringMapAdapter extends ArrayAdapter {

    public class MapViewHolder {

        public TextView titleView;
        public ImageView iconView;
    }

    public final HashMap<String, String> map;
    /**
     * Read once in the constructor; a later preference change is not seen unless this field is
     * reassigned.
     */
    public String selectedValue;
    public final LayoutInflater inflater;
    public final int layoutResId;

    public StringMapAdapter(Context context, int textViewResourceId, HashMap<String, String> hashMap) {

        super(context, textViewResourceId);
        map = hashMap;
        selectedValue = AppPreferences.getLanguage2(context);
        layoutResId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // The count comes from the map, not from ArrayAdapter's own storage, which the constructor
        // leaves empty.
        return map.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the value, not the key, for the row at position; a new key list is copied on
        // every call.
        ArrayList<String> keys = new ArrayList<>(map.keySet());

        return map.get(keys.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MapViewHolder holder;

        if (convertView == null) {

            holder = new MapViewHolder();
            convertView = inflater.inflate(layoutResId, null);
            holder.titleView = convertView.findViewById(R.id.title_textView);
            holder.iconView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);

            ArrayList<String> keys = new ArrayList<>(map.keySet());
            String key = keys.get(position);

            holder.titleView.setText(key);

            // The icon is visible as inflated and is only hidden here. map.get(key) must be
            // non-null, because equals is called on it.
            if (!map.get(key).equals(selectedValue)) {

                holder.iconView.setVisibility(View.INVISIBLE);
            }
        } else {

            holder = (MapViewHolder) convertView.getTag();
            // A recycled row is set again for the entry now at this position.
            String key = new ArrayList<>(map.keySet()).get(position);
            holder.titleView.setText(key);
            // Visibility is set both ways because the reused row may come from an entry with a
            // different selection state.
            holder.iconView.setVisibility(map.get(key).equals(selectedValue) ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }
}
