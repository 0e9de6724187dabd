/*
 * Reads the version name of a fixed installed package through the package manager, falling back to
 * "1.0" when that package is not found.
 */
package app.chat.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.talroren.liveshai", 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

}
