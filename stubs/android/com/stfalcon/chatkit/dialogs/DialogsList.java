// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: the conversation list view, a vertical
// list of its DialogsListAdapter's rows.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IDialog;

/**
 * Gets a vertical layout from setAdapter; unlike ChatKit's, it reads no style from its attributes.
 */
public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        super(context);
    }

    public DialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        setItemAnimator(new DefaultItemAnimator());
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        super.setAdapter(adapter);
    }
}
