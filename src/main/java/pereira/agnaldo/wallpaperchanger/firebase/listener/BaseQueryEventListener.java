/*
 * Routes Firebase value results and child add/change events into the single abstract
 * onCreateOrUpdateChild callback. A value read arrives through the parent's onResultQuery with its
 * error, so a cancelled read gives a null snapshot plus the error, while added and changed
 * children always pass a null error.
 */
package pereira.agnaldo.wallpaperchanger.firebase.listener;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public abstract class BaseQueryEventListener extends BaseValueEventListener implements ChildEventListener {

    @Override
    public void onResultQuery(DataSnapshot dataSnapshot, DatabaseError databaseError) {
        onCreateOrUpdateChild(dataSnapshot, databaseError);
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
        onCreateOrUpdateChild(dataSnapshot, null);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        onCreateOrUpdateChild(dataSnapshot, null);
    }

    /**
     * Removed and moved children trigger no callback at all.
     */
    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
    }
    public abstract void onCreateOrUpdateChild(DataSnapshot dataSnapshot, DatabaseError databaseError);
}
