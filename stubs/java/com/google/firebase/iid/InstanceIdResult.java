package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance ID result: the registration token of this install.
 */
public interface InstanceIdResult {
    String getToken();
}
