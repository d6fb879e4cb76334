/*
 * Reads a Firebase node as a map of strings and hands its values, without keys and in the map's
 * iteration order, to onResultQuery. Missing or empty data, any exception while reading, and a
 * cancelled read all report an empty list, so callers cannot tell a failure from an empty node.
 */
package pereira.agnaldo.wallpaperchanger.firebase.listener;

import android.util.Log;

import com.annimon.stream.Stream;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ValueEventListStringListener implements ValueEventListener {

  private static final String TAG = "ListStringListener";

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    try {
      // A node whose value is not a map, such as a single string, makes this cast throw and ends
      // in the empty-list catch below.
      Map<String, String> map = (Map<String, String>) dataSnapshot.getValue();

      if (map == null || map.isEmpty()) {
        onResultQuery(Collections.emptyList());
      }
      else {
        List<String> values = new ArrayList<>();

        Stream.of(map).filter(entry -> entry != null).forEach(entry -> values.add(entry.getValue()));
        onResultQuery(values);
      }
    }
    catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
      onResultQuery(Collections.emptyList());
    }
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {
    onResultQuery(Collections.emptyList());
  }
  public abstract void onResultQuery(List<String> values);
}
