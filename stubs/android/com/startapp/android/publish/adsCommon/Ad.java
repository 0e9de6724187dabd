// Stand-in for the StartApp in-app SDK 4 (com.startapp.android.publish), a service that cannot be reached here: an ad.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
