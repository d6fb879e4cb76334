/*
 * Collapses Firebase's two ValueEventListener callbacks into one onResultQuery: a delivered
 * snapshot comes with a null error, and a cancelled read comes with a null snapshot and the error,
 * so implementations tell the cases apart by which argument is null.
 */
package pereira.agnaldo.wallpaperchanger.firebase.listener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public abstract class BaseValueEventListener implements ValueEventListener {

    private static final String TAG = "ListStringListener";

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        onResultQuery(dataSnapshot, null);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        onResultQuery(null, databaseError);
    }

    public abstract void onResultQuery(DataSnapshot dataSnapshot,
                                       DatabaseError databaseError);
}
