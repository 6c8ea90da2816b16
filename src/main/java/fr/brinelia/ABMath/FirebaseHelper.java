/*
 * Writes this device's record to the Firebase Realtime Database under data/player/<device id>
 * through one shared instance. setup must run first, since it sets the root reference and the
 * cached id that every player* method uses. setOptimized must also run before those methods, since
 * they unbox its flag. Write paths reconnect with goOnline first, always or when optimized is set.
 * Single reads on the player node let the code set first-time fields, copy the node to
 * data/purchasers, or increment a counter.
 */
package fr.brinelia.ABMath;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class FirebaseHelper {

    private String TAG = "FirebaseHelper";
    private static FirebaseHelper shared = new FirebaseHelper();
    private DatabaseReference firebaseRef;
    private String mobileId;
    /**
     * When true, every player* write reconnects first; a null value throws when it is unboxed
     * there.
     */
    private Boolean optimized;

    public static FirebaseHelper getShared() {
        return shared;
    }

    public void setup(Context context){
         firebaseRef = FirebaseDatabase.getInstance().getReference();
        mobileId = Helper.getMobileId(context);
    }

    void setOptimized(Boolean flag) {
        optimized = flag;
    }
    /**
     * Firebase accepts this only before any other use of the FirebaseDatabase instance, so it has
     * to come before setup.
     */
    void enablePersistance() {
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
    void goOffline() {
        FirebaseDatabase.getInstance().goOffline();
    }
    private void goOnline() {
        FirebaseDatabase.getInstance().goOnline();
    }

    /**
     * language, screen, appversion and system are overwritten on every call. creationdate and
     * initialAppversion are written only once, the first time the node lacks a creationdate.
     */
    void createFirebasePlayerEntry(final Context context) {
        goOnline();
        final DatabaseReference mFirebaseRef = firebaseRef.child("data").child("player").child(Helper.getMobileId(context));
        final String versionName = context.getString(R.string.app_version);
        Map<String, String> params = Helper.getFlurryParams(context);
        mFirebaseRef.child("language").setValue(Helper.getUserLanguage(context));
        mFirebaseRef.child("screen").setValue(Helper.getScreenCategory(context));
        mFirebaseRef.child("appversion").setValue(versionName);
        mFirebaseRef.child("system").setValue(params.get("system"));

        mFirebaseRef.child("creationdate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.getValue() == null) {
                    mFirebaseRef.child("creationdate").setValue(Helper.getDateTime());
                    mFirebaseRef.child("initialAppversion").setValue(versionName);
                }
            }
            // A failed read is ignored; a missing creationdate then stays unset until a later call
            // succeeds.
            @Override
            public void onCancelled(DatabaseError firebaseError) {}
        });
    }

    /**
     * Copies the player node as it is at read time, replacing whatever is already stored under
     * data/purchasers for this id.
     */
    void copyPlayerToPurchasers(final Context context) {
        goOnline();
        final String uuid = Helper.getMobileId(context);

        //copy the player node into the "purchasers" child
        firebaseRef.child("data").child("player").child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // If the device has no player node yet, nothing is copied and only an error is
                // logged.
                if(snapshot.getValue() != null) {
                    firebaseRef.child("data").child("purchasers").child(uuid).setValue(snapshot.getValue());
                }else {
                    Log.e(TAG, "error for snapshot in copy player to purchasers");
                }
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {}
        });

    }
    /**
     * The key and modifieddate are two separate setValue calls, not one atomic update.
     */
    void playerSetString(String string, String key) {
        if(optimized) goOnline();
        DatabaseReference mFirebaseRef = firebaseRef.child("data").child("player").child(mobileId);
        mFirebaseRef.child(key).setValue(string);
        mFirebaseRef.child("modifieddate").setValue(Helper.getDateTime());
    }

    /**
     * updateChildren merges: only the keys in params change and the rest of the node is kept;
     * unlike the other setters, modifieddate is not touched.
     */
    void playerSetParams(Map<String, Object> params) {
        if(optimized) goOnline();
        DatabaseReference mFirebaseRef = firebaseRef.child("data").child("player").child(mobileId);
        mFirebaseRef.updateChildren(params);
    }
    void playerSetInt(int value, String key) {
        if(optimized) goOnline();
        DatabaseReference mFirebaseRef = firebaseRef.child("data").child("player").child(mobileId);
        mFirebaseRef.child(key).setValue(value);
        mFirebaseRef.child("modifieddate").setValue(Helper.getDateTime());

    }
    void playerSetBoolean(boolean value, String key) {
        if(optimized) goOnline();
        DatabaseReference mFirebaseRef = firebaseRef.child("data").child("player").child(mobileId);
        mFirebaseRef.child(key).setValue(value);
        mFirebaseRef.child("modifieddate").setValue(Helper.getDateTime());
    }

    /**
     * Reads the whole player node once, then writes the computed value back, so the increment is a
     * read followed by a separate write rather than a transaction.
     */
    void playerIncrementKey(final Context ctx, final String key) {
        if(optimized) goOnline();
        final DatabaseReference myRef = firebaseRef.child("data").child("player").child(mobileId);

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.d(TAG, "received value:"+snapshot.child(key).getValue()+" for key:"+key);
                Log.d(TAG, "node="+"data");
                // A missing key starts the counter at 1.
                if(snapshot.child(key).getValue() == null) {
                    myRef.child(key).setValue(1);

                } else if(snapshot.child(key).getValue() instanceof Long) {
                    // The database returns whole numbers as Long, so a stored 4 is read as 4L and
                    // written back as 5.
                    Long number = (Long) snapshot.child(key).getValue();
                    myRef.child(key).setValue(number+1);

                } else {
                    // Any other type, such as a string or a decimal, is left as is and reported as
                    // a "Format Error" analytics event carrying the key.
                    Log.e(TAG, "Error for key="+key+" getValue not integer");
                    Map<String, String> map = new HashMap<>();
                    map.put("key", key);
                    AnalyticsHelper.logEventAnalytics(ctx,"Format Error", map);
                }
                // modifieddate is refreshed in all three cases, including the format error.
                myRef.child("modifieddate").setValue(Helper.getDateTime());
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });

    }



}
