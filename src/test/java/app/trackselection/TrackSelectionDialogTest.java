/*
 * Checks, under Robolectric, that the track selection dialog builds its tabs and applies a pick
 * from the state of a DefaultTrackSelector. The test first maps a stream the way a player would:
 * two H.264 qualities and one AAC track, offered to video, audio and text renderers. It then shows
 * the dialog, counts the tabs, clicks a row in the video tab and presses OK. Last, it reads the
 * selection override back from the selector's parameters and checks that the dismiss listener was
 * called. The helpers build fake renderer capabilities and video formats, and gather the
 * CheckedTextView rows of a view tree in layout order.
 */
package app.trackselection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.material.tabs.TabLayout;
import com.talroren.liveshai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectionDialogTest {

    /**
     * Builds a renderer that handles a format only when the track type of its sample MIME type
     * equals the renderer's own type. So the video renderer takes the H.264 group, the audio
     * renderer takes the AAC group, and the text renderer gets no group at all.
     */
    private static RendererCapabilities renderer(int trackType) {
        return new RendererCapabilities() {
            public String getName() { return "renderer" + trackType; }
            public int getTrackType() { return trackType; }
            public int supportsFormat(Format format) {
                return RendererCapabilities.create(MimeTypes.getTrackType(format.sampleMimeType) == trackType
                        ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE);
            }
            // The renderer reports that it cannot adapt across MIME types, so no renderer is
            // offered mixed-type adaptive selections.
            public int supportsMixedMimeTypeAdaptation() { return ADAPTIVE_NOT_SUPPORTED; }
        };
    }

    /**
     * The average bitrate is taken from the width, so the two qualities differ. For example, 640
     * gives 640000 and 1280 gives 1280000.
     */
    private static Format video(String id, int width, int height) {
        return new Format.Builder().setId(id).setSampleMimeType(MimeTypes.VIDEO_H264)
                .setWidth(width).setHeight(height).setAverageBitrate(width * 1000).build();
    }

    /**
     * Walks the tree depth first and appends each CheckedTextView in child order. Because of this,
     * index 0 of the list is the first row on screen, which the row indexes below depend on.
     */
    private static void collect(View view, List<CheckedTextView> rows) {
        if (view instanceof CheckedTextView) {
            rows.add((CheckedTextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void qualityDialogHasATabPerRendererWithTracksAndAppliesThePickedTrack() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup() creates the views, because AppCompat widgets
        // refuse a theme that is not an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();

        // A stream with two video qualities and one audio track, mapped as the player does.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity);
        // Initialises the selector as a player would before it selects tracks. The empty listener
        // ignores requests to select again.
        trackSelector.init(() -> { }, DefaultBandwidthMeter.getSingletonInstance(activity));
        // Group 0 holds the qualities "sd" (track 0) and "hd" (track 1). Group 1 holds the single
        // audio track.
        TrackGroupArray groups = new TrackGroupArray(
                new TrackGroup(video("sd", 640, 360), video("hd", 1280, 720)),
                new TrackGroup(new Format.Builder().setId("aac").setSampleMimeType(MimeTypes.AUDIO_AAC)
                        .setChannelCount(2).setSampleRate(44100).build()));
        RendererCapabilities[] renderers = {renderer(C.TRACK_TYPE_VIDEO), renderer(C.TRACK_TYPE_AUDIO),
                renderer(C.TRACK_TYPE_TEXT)};
        // onSelectionActivated stores the mapping from selectTracks. That stored mapping is what
        // getCurrentMappedTrackInfo returns to the dialog and to the assertions at the end.
        trackSelector.onSelectionActivated(trackSelector.selectTracks(renderers, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY).info);

        // A one-element array is used so the lambda can record the dismissal.
        boolean[] dismissed = {false};
        TrackSelectionDialog dialog = TrackSelectionDialog.newInstance(trackSelector, d -> dismissed[0] = true);
        dialog.show(activity.getSupportFragmentManager(), null);
        // Runs the queued main-looper work, so the dialog fragment is committed and its views
        // exist before they are searched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // No tab for the text renderer, which has no tracks.
        TabLayout tabs = dialog.requireView().findViewById(R.id.track_selection_dialog_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Video", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Audio", String.valueOf(tabs.getTabAt(1).getText()));

        ViewPager pager = dialog.requireView().findViewById(R.id.track_selection_dialog_view_pager);
        // The pager starts at item 0, so this is the fragment of the first tab, the video
        // renderer.
        View videoTab = dialog.trackFragments.valueAt(pager.getCurrentItem()).requireView();
        TrackSelectionView tracks = videoTab.findViewById(R.id.exo_track_selection_view);
        List<CheckedTextView> rows = new ArrayList<>();
        collect(tracks, rows);
        // "None", "Auto", then one row per quality.
        assertEquals(4, rows.size());
        // Index 3 is the second quality row after "None" and "Auto", so this picks "hd", which is
        // track 1 of group 0.
        rows.get(3).performClick();
        dialog.requireView().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        // Lets the OK click apply its parameters and dismiss the dialog before the selector is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The override is looked up for renderer 0 (video) against that renderer's mapped groups.
        // groupIndex 0 with tracks {1} means "hd" alone.
        DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters()
                .getSelectionOverride(0, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0));
        assertEquals(0, override.groupIndex);
        assertArrayEquals(new int[]{1}, override.tracks);
        // Picking a track keeps the renderer on, and the untouched audio renderer gets no
        // override.
        assertFalse(trackSelector.getParameters().getRendererDisabled(0));
        assertNull(trackSelector.getParameters().getSelectionOverride(1,
                trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1)));
        assertTrue(dismissed[0]);
    }
}
