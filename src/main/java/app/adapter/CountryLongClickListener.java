/*
 * Long-press handler for a country row that passes its stored item to the listener's
 * onCountryLongClick, through a cast to CountryItemListener. It returns true so the press is
 * consumed and no tap is delivered after it.
 */
package app.adapter;

import android.view.View;

import app.fragments.CountryItemListener;

public class CountryLongClickListener implements View.OnLongClickListener {

    public final Object item;
    public final CountryAdapter.ItemClickListener listener;

    public CountryLongClickListener(CountryAdapter.CountryViewHolder holder
            , CountryAdapter.ItemClickListener object
            , Object model) {

        listener = object;
        item = model;
    }

    @Override
    public boolean onLongClick(View v) {

        ((CountryItemListener) listener).onCountryLongClick(item);
        return true;
    }
}
