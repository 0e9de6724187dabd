package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talroren.liveshai.R;

/**
 * First intro slide: the terms of use the user reads before activating the app.
 */
public class TermsOfUseFragment extends Fragment {

    public TermsOfUseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_of_use, container, false);
    }
}
