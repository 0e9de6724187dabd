// Stand-in for the StartApp in-app SDK 4 (com.startapp.android.publish), a service that cannot be reached here: what a native ad request asks for.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
}
