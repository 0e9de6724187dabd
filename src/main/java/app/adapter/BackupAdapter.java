/*
 * Shows a numbered list of backup entries in a RecyclerView and keeps one row highlighted as
 * selected. Each bound row's root layout is recorded in selectedLayouts. A tap clears the
 * highlight on every recorded row, highlights the tapped one and reports its backup to the
 * listener. The itemNumber counter rises on every bind, so only the first bind after construction
 * gets the starting highlight.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.BackupLiveModel;

import app.config.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BackupAdapter extends RecyclerView.Adapter {

    public interface BackupClickListener {
        void onBackupSelected(BackupLiveModel backupModel);
    }

    /**
     * Grows only with distinct root layouts, and RecyclerView reuses holders, so it holds at most
     * one entry per created holder, not one per backup.
     */
    public List<LinearLayout> selectedLayouts = new ArrayList<>();
    /**
     * Starts at 1 and rises on every bind, rebinds after scrolling included, so it is a bind
     * counter and not a position.
     */
    public int itemNumber = 1;
    public final BackupClickListener listener;
    public ArrayList<BackupLiveModel> backups;

    public BackupAdapter(Context context, ArrayList<BackupLiveModel> backups, BackupClickListener listener) {

        this.backups = backups;
        this.listener = listener;

        AppPreferences.getSelectedLive(context);
    }

    @Override
    public int getItemCount() {

        return backups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BackupViewHolder backupHolder = (BackupViewHolder) holder;

        // The contains check stops a reused holder's layout from being recorded twice.
        if (!selectedLayouts.contains(backupHolder.rootLayout)) {

            selectedLayouts.add(backupHolder.rootLayout);
        }

        BackupLiveModel backup = backups.get(position);
        BackupAdapter.BackupClickListener clickListener = this.listener;

        // True only for the very first bind. Binding positions 0, 1 and 2 sees itemNumber 1, 2 and
        // 3, so only position 0's row starts selected.
        if (itemNumber == 1) {

            backupHolder.rootLayout.setSelected(true);
        }

        // Labels are 1-based: position 0 shows "1", position 4 shows "5".
        backupHolder.numberText.setText(Integer.toString(position + 1));
        itemNumber++;

        // The lambda captures this position's backup, and setting it again on each bind makes a
        // reused row report its current item.
        backupHolder.itemView.setOnClickListener(givenView ->
                backupHolder.onItemClick(clickListener, backup, givenView));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_backup, parent, false);

        return new BackupViewHolder(view);
    }

    public class BackupViewHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public LinearLayout rootLayout;

        public BackupViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.root_layout);
            numberText = view.findViewById(R.id.textView);
        }

        public void onItemClick(BackupAdapter.BackupClickListener listener, BackupLiveModel backupModel, View view) {

            // The listener is told first, then every recorded row is deselected and this row
            // reselected, so exactly one recorded row ends up selected.
            listener.onBackupSelected(backupModel);

            for (LinearLayout layout : selectedLayouts) {

                layout.setSelected(false);
            }

            rootLayout.setSelected(true);
        }
    }
}
