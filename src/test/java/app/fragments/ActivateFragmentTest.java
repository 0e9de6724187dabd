/*
 * Drives the activation fragment inside a bare AppCompatActivity, with the backend replacement
 * started for that activity. It taps the button first with no code and then with a code, and spins
 * the main looper until the server's answer reaches the answer text view.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talroren.liveshai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestBackend;

/** The activation slide: the code goes to the server's licence check, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class ActivateFragmentTest {

    @Test
    public void sendsTheCodeAndShowsTheRefusal() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestBackend.start(activity);
        ActivateFragment fragment = new ActivateFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView answer = fragment.getView().findViewById(R.id.answer_textView);

        // no code: the field says so and nothing is sent
        fragment.getView().findViewById(R.id.activate_button).performClick();
        // An empty code puts an error on the input and leaves the progress bar gone, showing that
        // no request started.
        assertEquals(activity.getString(R.string.activate_code_empty), String.valueOf(fragment.codeInput.getError()));
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        fragment.codeInput.setText("1234-5678");
        fragment.getView().findViewById(R.id.activate_button).performClick();
        // The button is disabled while the request is in flight, so another tap cannot send a
        // second request.
        assertFalse(fragment.activateButton.isEnabled());
        // The reply arrives asynchronously; idling the main looper runs what has been posted to
        // it, and the 15-second limit stops a lost reply from hanging the test.
        long end = System.currentTimeMillis() + 15000;
        while (answer.length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Invalid activation code", answer.getText().toString());
        assertTrue(fragment.activateButton.isEnabled());
        // After the refusal, nothing is stored as activated, the activity keeps running, and no
        // next screen is started.
        assertFalse(activity.getSharedPreferences("Shai", Context.MODE_PRIVATE).getBoolean("KEY_ACTIVATED", false));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
