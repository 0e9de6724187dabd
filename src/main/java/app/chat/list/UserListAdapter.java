/*
 * Binds a list of UserModel objects to list rows, each showing a name and an avatar. getView
 * reuses a recycled row when one is offered and finds that row's views through a ViewHolder stored
 * in its tag, so findViewById runs only when a row is first inflated. Every value is read from
 * users by position and written to each row on each call, which overwrites what a recycled row
 * showed for its previous user.
 */
package app.chat.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.UserModel;

import com.bumptech.glide.Glide;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.List;

public class UserListAdapter extends ArrayAdapter {

    public Context context;
    public final List<UserModel> users;
    public final LayoutInflater inflater;
    public final int layoutResId;

    public UserListAdapter(Context context, int layoutResId, List<UserModel> objects) {
        super(context, layoutResId, objects);
        this.context = context;
        this.users = objects;
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;

        // Recycle ViewHolder's items.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params declared on the layout's root are
            // not applied.
            view = inflater.inflate(layoutResId, null);
            holder.titleTextView = (TextView) view.findViewById(R.id.title_textView);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Set values for view.

        if (users.get(position).getName() != null) {
            holder.titleTextView.setText(users.get(position).getName());
        } else {
            // A null name clears the text, so a recycled row does not keep the previous user's
            // name.
            holder.titleTextView.setText("");
        }

        // If the avatar URL is empty, the gender icon is set directly and nothing is loaded.
        // Otherwise the URL is loaded into imageView, and the gender icon is also passed along the
        // load chain.
        if (!CommonUtils.isEmpty(users.get(position).getAvatar())) {
            Glide.with(context).load(users.get(position).getAvatar())
                    .placeholder(users.get(position).getGenderIcon())
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(users.get(position).getGenderIcon());
        }

        return view;
    }

    public class ViewHolder {
        public TextView titleTextView;
        public ImageView imageView;
    }

}
