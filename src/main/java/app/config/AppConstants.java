/*
 * Holds app-wide constant values: a package-name array and a map from language display names to
 * two-letter language codes.
 */
package app.config;

import java.util.HashMap;

public class AppConstants {
    public static final String[] trustedPackages = {"com.semprotech.sawa"};

    public static final HashMap<String, String> languageCodes = new HashMap<String, String>() {{
        put("English", "en");
        put("عربي", "ar");
        put("français", "fr");
    }};
}
