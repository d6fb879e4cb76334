package pereira.agnaldo.wallpaperchanger.firebase;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.IBaseEntityFirebase;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.Ignore;
import pereira.agnaldo.wallpaperchanger.helpers.DateUtils;

/**
 * Firebase places of the app and the mapping of its entities to and from plain values.
 * Dates travel as the text of their epoch milliseconds, which DateUtils reads back.
 */
public class FirebaseUtil {

    private static final Gson GSON = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields marked @Ignore hold local paths and stay on the device.
                    return f.getAnnotation(Ignore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) ->
                    new JsonPrimitive(String.valueOf(date.getTime())))
            .registerTypeAdapter(Date.class, new DateUtils())
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Writes the entity under ref/node/key as a plain map of its fields.
     */
    public static Task<Void> saveOnFireBase(DatabaseReference ref, String node, IBaseEntityFirebase entity) {
        Map<String, Object> values = GSON.fromJson(GSON.toJsonTree(entity),
                new TypeToken<Map<String, Object>>() {}.getType());
        return ref.child(node).child(entity.getFirebaseKey()).setValue(values);
    }

    /**
     * The snapshot's value as an object of the class, or null when the snapshot has no value.
     */
    public static <T> T parse(DataSnapshot dataSnapshot, Class<T> clazz) {
        Object value = dataSnapshot.getValue();
        if (value == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJsonTree(value), clazz);
    }

    /**
     * The snapshot's children as objects of the class; an empty list when there are none.
     */
    public static <T> ArrayList<T> parseList(DataSnapshot dataSnapshot, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            T item = parse(child, clazz);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Storage place of the album cover: thumbs/<album uuid>.jpg.
     */
    public static StorageReference getStorageThumbsReference(Album album) {
        return FirebaseStorage.getInstance().getReference()
                .child("thumbs")
                .child(album.getUuid().concat(".jpg"));
    }

    /**
     * Storage place of a wallpaper file: wallpapers/<album uuid>/<wallpaper uuid>.jpg.
     */
    public static StorageReference getStorageWalpaperReference(Wallpaper wallpaper) {
        return FirebaseStorage.getInstance().getReference()
                .child("wallpapers")
                .child(wallpaper.getAlbumUuid())
                .child(wallpaper.getUuid().concat(".jpg"));
    }

    /**
     * Node where the ids of the albums its author shared are written: shared/<author uid>.
     */
    public static DatabaseReference getSharedDatabseReference(Album album) {
        return getDatabaseReference().child("shared").child(album.getAuthorUid());
    }
}
