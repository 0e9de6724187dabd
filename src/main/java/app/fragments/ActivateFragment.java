/*
 * Checks the typed code locally, then hands it to ActivateAsyncTask and drives the button, spinner
 * and answer text from its callback. The view fields are set in onCreateView and read by sendCode
 * and its callback, so sendCode must not run before the view exists.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.StartActivity;
import com.talroren.liveshai.app.utils.CommonUtils;

import app.network.ActivateAsyncTask;

/**
 * Last intro slide: sends the code the user typed to the server's activation check and shows its
 * answer. Only an accepted code records KEY_ACTIVATED (prefs "Shai") and goes on to StartActivity,
 * which then leaves the intro behind.
 */
public class ActivateFragment extends Fragment {

    public EditText codeInput;
    public Button activateButton;
    public ProgressBar progressBar;
    public TextView answerText;

    public ActivateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate, container, false);
        codeInput = view.findViewById(R.id.code_editText);
        activateButton = view.findViewById(R.id.activate_button);
        progressBar = view.findViewById(R.id.progress_bar);
        answerText = view.findViewById(R.id.answer_textView);

        activateButton.setOnClickListener(v -> sendCode());
        return view;
    }

    public final void sendCode() {
        String code = codeInput.getText().toString().trim();
        // A code that is empty after trimming, e.g. "   ", shows the field error and sends
        // nothing.
        if (CommonUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.activate_code_empty));
            return;
        }
        // Clears the earlier error and answer and disables the button, so no second request starts
        // until the callback enables it again.
        codeInput.setError(null);
        activateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        answerText.setText("");

        new ActivateAsyncTask(getContext(), (status, message, data) -> {
            // The answer can arrive after the view is destroyed; this check keeps the callback
            // from touching detached views.
            if (getView() == null) return;
            progressBar.setVisibility(View.GONE);
            activateButton.setEnabled(true);
            answerText.setText(message);

            FragmentActivity activity = getActivity();
            // Only "success" stores the flag; any other status leaves the user on this slide with
            // the server's message shown.
            if (activity != null && status.equals("success")) {
                activity.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit()
                        .putBoolean("KEY_ACTIVATED", true).apply();
                startActivity(new Intent(activity, StartActivity.class));
                // Finishing the host activity takes the intro off the back stack, so Back does not
                // return to it.
                activity.finish();
            }
        }).execute(code);
    }
}
