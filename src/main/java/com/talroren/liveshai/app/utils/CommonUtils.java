package com.talroren.liveshai.app.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.logging.AppLogger;

/**
 * The app's shared helpers.
 */
public class CommonUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The text of a file bundled in the assets, as it is stored. */
    public static String readAsset(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLogger.logger.log("dev_test: CommonUtils: readAsset: error = %s", e.getMessage());
            return "";
        }
    }
}
