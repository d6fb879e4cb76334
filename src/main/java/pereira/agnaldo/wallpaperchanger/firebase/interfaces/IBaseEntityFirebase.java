package pereira.agnaldo.wallpaperchanger.firebase.interfaces;

/**
 * An entity stored on Firebase under its own key.
 */
public interface IBaseEntityFirebase {

    String getFirebaseKey();
}
