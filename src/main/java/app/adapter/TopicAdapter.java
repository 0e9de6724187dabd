/*
 * Shows a list of topics with a name, an optional Glide-loaded icon and a background that marks
 * the topic whose id matches the one saved under the given preference key. Rows reuse a holder
 * stored in the view's tag, and every visible field is set again in each getView so recycled rows
 * show the current topic.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.TopicModel;

import com.bumptech.glide.Glide;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.config.AppPreferences;

import java.util.List;
import java.util.Locale;

public class TopicAdapter extends ArrayAdapter {

    public class TopicViewHolder {

        public TextView titleView;
        public ImageView iconView;
    }

    public final List<TopicModel> topics;
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public String selectedTopicId;
    public final LayoutInflater inflater;
    public final int layoutResId;

    public TopicAdapter(Context context, int textViewResourceId, List<TopicModel> list, String TOPIC_PREFERENCE_KEY) {

        super(context, textViewResourceId, list);
        TopicAdapter.context = context;
        topics = list;
        // The selected id is read once here. The preference lookup must return a topic, because
        // getIdTopic is called on it.
        selectedTopicId = AppPreferences.getTopic(context, TOPIC_PREFERENCE_KEY).getIdTopic();
        layoutResId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TopicViewHolder holder;

        if (convertView == null) {

            holder = new TopicViewHolder();
            convertView = inflater.inflate(layoutResId, null);
            holder.titleView = convertView.findViewById(R.id.title_textView);
            holder.iconView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {

            holder = (TopicViewHolder) convertView.getTag();
        }

        // When the default locale's language is Arabic the local name is shown; any other language
        // shows the regular name.
        if (Locale.getDefault().getLanguage().equals("ar")) {

            holder.titleView.setText(topics.get(position).getNameLocalTopic());
        } else {

            holder.titleView.setText(topics.get(position).getNameTopic());
        }

        // A blank icon URL skips loading and leaves the recycled ImageView as it was.
        if (!CommonUtils.isBlank(topics.get(position).getImgUrlTopic())) {

            Glide.with(context)
                    .load(topics.get(position).getImgUrlTopic())
                    .into(holder.iconView);
        }

        // equals is called on each topic's id, so ids must be non-null. If selectedTopicId is
        // null, no row is marked.
        if (topics.get(position).getIdTopic().equals(selectedTopicId)) {

            convertView.setBackground(context.getResources().getDrawable(R.drawable.background_item_topic_selected));
        } else {

            convertView.setBackground(context.getResources().getDrawable(R.drawable.background_item_topic));
        }

        return convertView;
    }
}
