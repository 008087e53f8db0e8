// Stand-in for Firebase Auth, a sign-in service that is not served here: the signed-in user's uid
// is the system property firebase.uid; unset means nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public String getUid() {
        return System.getProperty("firebase.uid");
    }
}
