package app.fragments;

import app.adapter.CountryAdapter;

/**
 * What a country list's listener does; CountryAdapter and CountryLongClickListener cast their
 * listener to this type.
 */
public interface CountryItemListener extends CountryAdapter.ItemClickListener {

    void onCountryClick(Object country);

    void onCountryLongClick(Object country);
}
