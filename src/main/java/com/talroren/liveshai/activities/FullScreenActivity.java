/*
 * Shows one image from the "image_url" intent extra full screen and lets the user save it.
 * onCreate styles the window and toolbar, then starts a Glide load whose listener keeps the
 * decoded Bitmap in loadedBitmap. The save_to_gallery menu item reads that field: with a bitmap it
 * runs a Dexter WRITE_EXTERNAL_STORAGE check whose result goes to a PermissionHandler built with
 * this activity, and without one it shows an error toast. The save action therefore depends on the
 * load having finished with a BitmapDrawable first.
 */
package com.talroren.liveshai.activities;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.home.PermissionHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.karumi.dexter.Dexter;
import com.talroren.liveshai.R;

import com.talroren.liveshai.app.utils.CommonUtils;

import org.apache.commons.io.FilenameUtils;

public class FullScreenActivity extends AppCompatActivity {

    public Bitmap loadedBitmap = null;
    public String imageKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theming Window Statusbar and Navigationbar
        Window win = getWindow();
        // On Lollipop and later the window draws the system bars itself and makes them
        // transparent, so the background drawable set below shows behind them; older versions keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setStatusBarColor(FullScreenActivity.this.getResources().getColor(android.R.color.transparent));
            win.setNavigationBarColor(FullScreenActivity.this.getResources().getColor(android.R.color.transparent));
        }
        // Themeing the App Background
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_statusbar));

        setContentView(R.layout.activity_full_screen);

        // Configure Toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which goes back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Without the "image_url" extra nothing is loaded, so the view stays empty and
        // loadedBitmap stays null.
        ImageView imageView = findViewById(R.id.photo_view);
        // Receiving "image_url" from Intent
        if (getIntent().getStringExtra("image_url") != null) {
            String image_url = getIntent().getStringExtra("image_url");
            imageKey = FilenameUtils.getBaseName(image_url);

            // Load and display the image with Glide
            RequestBuilder<Drawable> s_fullscreenThumbnailRequest = Glide.with(FullScreenActivity.this)
                    .load(image_url)
                    .transition(new DrawableTransitionOptions()
                            .transition(R.anim.fade_in_center));

            RequestBuilder<Drawable> s_requestBuilder = s_fullscreenThumbnailRequest
                    .apply(CommonUtils.buildImageOptions(FullScreenActivity.this, imageKey, R.drawable.ic_image_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Returning false leaves the failure to Glide's own handling of the
                            // request options; loadedBitmap is not set.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            // Only a BitmapDrawable has a bitmap to save; another Drawable type
                            // from Glide, such as an animated GIF's, leaves loadedBitmap as it is.
                            if (!(drawable instanceof BitmapDrawable)) return false;
                            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
                            loadedBitmap = bitmapDrawable.getBitmap();
                            // Returning false still lets Glide put the drawable into imageView;
                            // the bitmap is only kept here for saving.
                            return false;
                        }
                    });

            s_requestBuilder.into(imageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_full_screen__menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.save_to_gallery:
                // loadedBitmap is non-null only after a load that produced a BitmapDrawable, so a
                // tap while the image is loading, after a failure, or for another drawable type
                // shows the error toast.
                if (loadedBitmap != null) {
                    Dexter.withActivity(this)
                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new PermissionHandler(FullScreenActivity.this))
                            .onSameThread()
                            .check();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
                }

                break;
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

}
