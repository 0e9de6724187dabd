/*
 * Presents a tabbed dialog for choosing the audio, video and text tracks of a
 * DefaultTrackSelector. newInstance reads the selector's mapped track info and current parameters.
 * It builds one TrackSelectionFragment for each renderer of those three types that has track
 * groups, seeded with that renderer's disabled flag and override. The fragments are kept by
 * renderer index, next to a list of their track types. Each fragment shows its renderer's groups
 * in an ExoPlayer TrackSelectionView and copies the user's changes into its own fields. Pressing
 * OK runs the listener built in newInstance, which writes every fragment's state back to the
 * selector. Any dismissal then calls the dismiss listener.
 */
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

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.talroren.liveshai.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds a {@link TrackSelectionView} within a {@link Dialog}. */
public final class TrackSelectionDialog extends DialogFragment {

  /** Title of the dialog. */
  public int titleResId;

  /** Called when the user clicks OK. */
  public DialogInterface.OnClickListener positiveListener;
  /** Called when the dialog is dismissed (whatever the reason). */
  public DialogInterface.OnDismissListener dismissListener;

  /**
   * Keyed by renderer index, so keys can have gaps, for example renderers 0 and 2 only. The pager
   * reads entries by position with valueAt, which follows ascending key order.
   */
  public final SparseArray<TrackSelectionFragment> trackFragments;
  /**
   * Filled in the same loop as trackFragments, and renderers are visited in ascending index order.
   * So position n here gives the type of trackFragments.valueAt(n).
   */
  public final ArrayList<Integer> trackTypes;

  /**
   * Both collections are filled only by newInstance and nothing is saved to a Bundle. Retaining
   * the instance is what keeps them across activity re-creation.
   */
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
          DefaultTrackSelector trackSelector,
      DialogInterface.OnDismissListener onDismissListener) {

    // The selector has mapped track info only after it has selected tracks for some media. Before
    // that the value is null and checkNotNull throws.
    MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    Assertions.checkNotNull(mappedTrackInfo);


    TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
    DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();


    // The listener builds on the parameters captured when the dialog was created. Any parameter
    // change made to the selector after that is replaced when OK is pressed.
    DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
      DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();

      // Every renderer is visited, not only those with a tab. A renderer without a fragment ends
      // up enabled, with its overrides cleared.
      for (int trackIndex = 0; trackIndex < mappedTrackInfo.getRendererCount(); trackIndex++) {
        // Clearing first means a tab whose override list is empty leaves that renderer on the
        // selector's default choice.
        builder.clearSelectionOverrides(trackIndex);
        TrackSelectionFragment fragment = trackSelectionDialog.trackFragments.get(trackIndex);
        boolean isDisabled = fragment != null && fragment.isDisabled;
        builder.setRendererDisabled(trackIndex, isDisabled);

        TrackSelectionFragment fragment2 = trackSelectionDialog.trackFragments.get(trackIndex);
        List<DefaultTrackSelector.SelectionOverride> overrideList =
                (fragment2 == null) ? Collections.emptyList() : fragment2.overrides;

        // Only the first override is applied. With allowMultipleOverrides false, the view produces
        // overrides for at most one group.
        if(!overrideList.isEmpty()) {
          builder.setSelectionOverride(trackIndex, mappedTrackInfo.getTrackGroups(trackIndex), overrideList.get(0));
        }
      }


    // Applying the builder replaces the selector's parameters, so it selects tracks again with the
    // new choices.
    trackSelector.setParameters(builder);
  };

    trackSelectionDialog.titleResId = R.string.message_quality;
    trackSelectionDialog.positiveListener = onClickListener;
    trackSelectionDialog.dismissListener = onDismissListener;


    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      // Track types 1, 2 and 3 are audio, video and text.
      boolean shouldShowTrackSelectionButton = mappedTrackInfo.getTrackGroups(i).length != 0 && (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO ||
              mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO || mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT);

      // Renderers with no track groups, or of any other type, get no tab.
      if (shouldShowTrackSelectionButton) {
        int trackType = mappedTrackInfo.getRendererType(i);
        TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(i);
        TrackSelectionFragment tabFragment = new TrackSelectionFragment();
        // The tab starts from the selector's current state, including any override set for this
        // exact group array, stored as a list of zero or one entries.
        boolean isDisabled = parameters.getRendererDisabled(i);
        DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, trackGroup);
        tabFragment.mappedTrackInfo = mappedTrackInfo;
        tabFragment.rendererIndex = i;
        tabFragment.isDisabled = isDisabled;
        tabFragment.overrides = override == null
                ? Collections.emptyList()
                : Collections.singletonList(override);
        tabFragment.allowAdaptiveSelections = true;
        tabFragment.allowMultipleOverrides = false;

        // Adding to both collections in the same iteration keeps fragment positions and track
        // types aligned.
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

    // The tab fragments are nested inside this dialog fragment, so they must be managed by the
    // child fragment manager.
    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // The tab strip is shown only with two or more tabs, for example audio and video. A stream
    // with only a video renderer shows just its list.
    tabLayout.setVisibility(trackFragments.size() > 1 ? View.VISIBLE : View.GONE);

    cancelButton.setOnClickListener(v -> dismiss());
    okButton.setOnClickListener(v -> {
      // positiveListener is set only in newInstance, so the dialog must be created there for OK to
      // work.
      positiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
      dismiss();
    });


    return dialogView;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // dismissListener is likewise set only by newInstance and runs after every dismissal, whether
    // by OK, cancel or back.
    dismissListener.onDismiss(dialog);
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title is a string resource id set by newInstance, here the quality message.
    Dialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);

    dialog.setTitle(titleResId);
    return dialog;
  }


  /**
   * Fragment to show a track selection in tab of the track selection dialog.
   */
  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {

    /**
     * Set by newInstance before the fragment is shown; onCreateView reads them and does not fill
     * them in itself.
     */
    public MappedTrackInfo mappedTrackInfo;
    public int rendererIndex;
    public boolean allowAdaptiveSelections;
    public boolean allowMultipleOverrides;

    public boolean isDisabled;
    /**
     * Overrides in DefaultTrackSelector's form, a group index within this renderer's groups plus
     * track indices. onTrackSelectionChanged replaces the list, and the dialog's OK listener reads
     * it.
     */
    public List<DefaultTrackSelector.SelectionOverride> overrides;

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
      // The view takes this renderer's groups and overrides in the Tracks form of ExoPlayer 2.19.
      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
      List<Tracks.Group> groups = new ArrayList<>();
      // Building Tracks from an all-null selection array gives groups for every renderer with none
      // marked selected. The indexOf filter keeps only the groups belonging to this renderer.
      for (Tracks.Group group : TrackSelectionUtil.buildTracks(
          mappedTrackInfo, new TrackSelection[mappedTrackInfo.getRendererCount()]).getGroups()) {
        if (trackGroups.indexOf(group.getMediaTrackGroup()) >= 0) {
          groups.add(group);
        }
      }
      // Converts each index-based override into the group-keyed form the view expects. Example:
      // groupIndex 1 with tracks [0, 2] becomes an override on group 1 listing tracks 0 and 2.
      Map<TrackGroup, TrackSelectionOverride> selected = new HashMap<>();
      for (DefaultTrackSelector.SelectionOverride override : overrides) {
        TrackGroup group = trackGroups.get(override.groupIndex);
        selected.put(group, new TrackSelectionOverride(group, Ints.asList(override.tracks)));
      }
      // A null comparator leaves the tracks in the view's default order.
      trackSelectionView.init(groups, isDisabled, selected, null, /* eventListener= */ this);
      return rootView;
    }

    @Override
    public void onTrackSelectionChanged(boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
      // Reverses the conversion in onCreateView: indexOf turns each group back into its index
      // within this renderer. The result is only stored here; the selector changes only when OK is
      // pressed.
      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
      List<DefaultTrackSelector.SelectionOverride> selected = new ArrayList<>();
      for (TrackSelectionOverride override : overrides.values()) {
        selected.add(new DefaultTrackSelector.SelectionOverride(
            trackGroups.indexOf(override.mediaTrackGroup), Ints.toArray(override.trackIndices)));
      }
      this.isDisabled = isDisabled;
      this.overrides = selected;
    }

  }

  /**
   * Being an inner class, the adapter reads the dialog's trackFragments and trackTypes directly.
   */
  public final class TrackPagerAdapter extends FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return trackFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      // The position maps through valueAt, so tabs follow ascending renderer index whatever the
      // gaps between indices.
      return trackFragments.valueAt(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      Resources resources = getResources();
      String trackTitle;
        // newInstance admits only audio, video and text renderers, so the default branch is
        // reached only if a type outside that filter gets added.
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
