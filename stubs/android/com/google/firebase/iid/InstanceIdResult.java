// Stands in for Firebase Instance ID's InstanceIdResult (firebase-iid): the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
