package app.trackselection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b.b.k.w;
import b.m.a.i_2;
import b.m.a.p;
import b.w.z;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.talroren.liveshai.R;

import d.f.b.b.h1.h0;
import d.f.b.b.j1.c_2;
import d.f.b.b.j1.e_2.a_2;
import d.f.b.b.m1.c0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds a {@link TrackSelectionView} within a {@link Dialog}. */
public final class TrackSelectionDialog extends b.m.a.c_2 {

  /** Title of the dialog. */
  public int titleResId;

  /** Called when the user clicks OK. */
  public DialogInterface.OnClickListener positiveListener;
  /** Called when the dialog is dismissed (whatever the reason). */
  public DialogInterface.OnDismissListener dismissListener;

  public final SparseArray<TrackSelectionFragment> trackFragments;
  public final ArrayList<Integer> trackTypes;

  public TrackSelectionDialog() {
    trackFragments = new SparseArray<TrackSelectionFragment>();
    trackTypes = new ArrayList<Integer>();
    // Retain instance across activity re-creation.
    setRetainInstance(true);
  }

  /**
   * Creates a dialog with a tab for each audio, video and text renderer of the track selector
   * that has tracks.
   *
   * @return The created dialog.
   */
  public static TrackSelectionDialog newInstance(
          c_2 trackSelector,
      DialogInterface.OnDismissListener onDismissListener) {

    a_2 mappedTrackInfo = trackSelector.c;
    z.a(mappedTrackInfo);


    TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
    c_2.d_2 parameters = trackSelector.e.get();


    DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
      c_2.e_2 builder = parameters.a();

      for (int trackIndex = 0; trackIndex < mappedTrackInfo.a; trackIndex++) {
        Map<h0, c_2.f_2> overrides = builder.z.get(trackIndex);
        if (overrides != null && !overrides.isEmpty()) {
          builder.z.remove(trackIndex);
        }
        TrackSelectionFragment fragment = trackSelectionDialog.trackFragments.get(trackIndex);
        boolean isDisabled = fragment != null && fragment.isDisabled;
        if (builder.A.get(trackIndex) != isDisabled) {
          if (isDisabled) {
            builder.A.put(trackIndex, true);
          } else {
            builder.A.delete(trackIndex);
          }
        }

        TrackSelectionFragment fragment2 = trackSelectionDialog.trackFragments.get(trackIndex);
        List<c_2.f_2> overrideList =
                (fragment2 == null) ? Collections.emptyList() : fragment2.overrides;

        if(!overrideList.isEmpty()) {
          h0 trackGroup = mappedTrackInfo.c[trackIndex];
          c_2.f_2 override = overrideList.get(0);
          overrides = builder.z.get(trackIndex);
          if (overrides == null) {
            overrides = new HashMap<>();
            builder.z.put(trackIndex, overrides);
          }

          if (!overrides.containsKey(trackGroup) || !c0.a(overrides.get(trackGroup), override)) {
            overrides.put(trackGroup, override);
          }
        }
      }


    trackSelector.a(builder);
  };

    trackSelectionDialog.titleResId = R.string.message_quality;
    trackSelectionDialog.positiveListener = onClickListener;
    trackSelectionDialog.dismissListener = onDismissListener;


    for (int i = 0; i < mappedTrackInfo.a; i++) {
      // Track types 1, 2 and 3 are audio, video and text.
      boolean shouldShowTrackSelectionButton = mappedTrackInfo.c[i].a != 0 && (mappedTrackInfo.b[i] == 1 ||
              mappedTrackInfo.b[i] == 2 || mappedTrackInfo.b[i] == 3);

      if (shouldShowTrackSelectionButton) {
        int trackType = mappedTrackInfo.b[i];
        h0 trackGroup = mappedTrackInfo.c[i];
        TrackSelectionFragment tabFragment = new TrackSelectionFragment();
        boolean isDisabled = parameters.a(i);
        c_2.f_2 override = parameters.a(i, trackGroup);
        tabFragment.mappedTrackInfo = mappedTrackInfo;
        tabFragment.rendererIndex = i;
        tabFragment.isDisabled = isDisabled;
        tabFragment.overrides = override == null
                ? Collections.<c_2.f_2>emptyList()
                : Collections.singletonList(override);
        tabFragment.allowAdaptiveSelections = true;
        tabFragment.allowMultipleOverrides = false;

        trackSelectionDialog.trackFragments.put(i, tabFragment);
        trackSelectionDialog.trackTypes.add(trackType);
      }


    }


    return trackSelectionDialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);
    TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setVisibility(trackFragments.size() > 1 ? View.VISIBLE : View.GONE);

    cancelButton.setOnClickListener(v -> a(false, false));
    okButton.setOnClickListener(v -> {
      positiveListener.onClick(h, DialogInterface.BUTTON_POSITIVE);
      a(false, false);
    });


    return dialogView;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (!i) {
      a(true, true);
    }
    dismissListener.onDismiss(dialog);
  }


  @Override
  public Dialog a(Bundle savedInstanceState) {
    Dialog dialog = new w(getActivity(), R.style.TrackSelectionDialogThemeOverlay);

    dialog.setTitle(titleResId);
    return dialog;
  }


  /**
   * Fragment to show a track selection in tab of the track selection dialog.
   */
  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.c_2 {

    public a_2 mappedTrackInfo;
    public int rendererIndex;
    public boolean allowAdaptiveSelections;
    public boolean allowMultipleOverrides;

    public boolean isDisabled;
    public List<c_2.f_2> overrides;

    public TrackSelectionFragment() {
      // Retain instance across activity re-creation.
      setRetainInstance(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
      trackSelectionView.a(mappedTrackInfo, rendererIndex, isDisabled, overrides, /* eventListener= */ this);
      return rootView;
    }

  }

  public final class TrackPagerAdapter extends p {

    public TrackPagerAdapter(i_2 fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return trackFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      return trackFragments.valueAt(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      Resources resources = getResources();
      String trackTitle;
        switch (trackTypes.get(position)) {
            case 1:
                trackTitle = resources.getString(R.string.exo_track_selection_title_audio);
                break;
            case 2:
                trackTitle = resources.getString(R.string.exo_track_selection_title_video);
                break;
            case 3:
                trackTitle = resources.getString(R.string.exo_track_selection_title_text);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return trackTitle;
    }

  }

}
