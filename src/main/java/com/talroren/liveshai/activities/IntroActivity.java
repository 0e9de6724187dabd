/*
 * Runs a two-slide AppIntro2 flow, the terms of use followed by activation, with a zoom transition
 * between slides. The back button does nothing, Skip is hidden, and the Done button is hidden
 * after each slide change.
 */
package com.talroren.liveshai.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.fragments.ActivateFragment;
import app.fragments.TermsOfUseFragment;

import com.github.paolorotolo.appintro.AppIntro2;

public class IntroActivity extends AppIntro2 {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Animations
        setZoomAnimation();

        // custom slides
        addSlide(new TermsOfUseFragment());
        addSlide(new ActivateFragment());

        // Hide the Skip button
        showSkipButton(false);

    }

    /**
     * Left empty, so the back button cannot close the intro.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }


    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // Runs after the superclass has updated the buttons, so Done stays hidden on every slide
        // reached by a change.
        doneButton.setVisibility(View.GONE);
    }


}
