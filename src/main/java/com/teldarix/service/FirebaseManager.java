/*
 * Lazily created singleton that asks Firebase for the instance ID and passes the resulting token
 * to AlarmUtils. init sets the static isFCMStarted flag and registers both listeners. On success
 * the token is logged and stored. On failure only the stack trace is printed, so no token is
 * saved.
 */
package com.teldarix.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.teldarix.receiver.ClickGoogleNotificationReceiver;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.utils.AlarmUtils;

public class FirebaseManager {
    public static boolean isFCMStarted;
    private ClickGoogleNotificationReceiver clickGoogleNotificationReceiver;

    private final OnSuccessListener<InstanceIdResult> onSuccessListener = new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
            Log.i("Firebase", "getToken onSuccess : " + instanceIdResult.getToken());
            AlarmUtils.setFCMToken(instanceIdResult.getToken());
        }
    };

    private final OnFailureListener onFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            e.printStackTrace();
        }
    };

    private static FirebaseManager instance;

    private FirebaseManager() {

    }

    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The flag is set before the ID request completes, so it shows that init ran, not that a
        // token arrived.
        isFCMStarted = true;
        // Each listener is attached to the task returned by its own getInstanceId() call.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(onSuccessListener);
        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(onFailureListener);
    }
}
