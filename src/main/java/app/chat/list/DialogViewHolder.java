package app.chat.list;

import android.view.View;
import android.widget.ImageView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.DialogModel;

import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

/**
 * Row holder for a DialogModel. It adds the online and mute indicators on top of what super.onBind
 * binds.
 */
public class DialogViewHolder extends DialogsListAdapter.DialogViewHolder<DialogModel> {

    public View onlineIndicator;
    public ImageView muteIndicator;

    public DialogViewHolder(View itemView) {
        super(itemView);

        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        muteIndicator = (ImageView) itemView.findViewById(R.id.muteIndicator);
    }

    @Override
    public void onBind(DialogModel dialogModel) {
        super.onBind(dialogModel);

        boolean isOnline;
        // A dialog with more than one user has no single peer whose presence applies, so the
        // online dot is hidden.
        if (dialogModel.getUsers().size() > 1) {
            onlineIndicator.setVisibility(View.GONE);
            // The mute icon follows the flag here too, so a recycled row keeps no stale one.
            muteIndicator.setVisibility(dialogModel.getIsMuted().equals("0") ? View.GONE : View.VISIBLE);
        } else {
            isOnline = dialogModel.isOnline();
            onlineIndicator.setVisibility(View.VISIBLE);

            if (isOnline) {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);
            } else {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            }

            // Only the exact string "0" hides the mute icon. Any other value, including an empty
            // string, shows it.
            if (dialogModel.getIsMuted().equals("0")){
                muteIndicator.setVisibility(View.GONE);
            }else {
                muteIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

}
