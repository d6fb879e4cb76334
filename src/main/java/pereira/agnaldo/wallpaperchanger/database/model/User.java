/*
 * User is the signed-in person, stored in the local "User" table and in Firebase under "users". It
 * can be built from a FirebaseUser, copying the profile fields plus the current Firebase
 * instance-id token. loadUserAvatar shows a bitmap of the name's first letter at once, then asks
 * ImageUtils to load the photo using the URL and a cached file named after the uid. Equality and
 * hashing use the uid, ignoring case.
 */
package pereira.agnaldo.wallpaperchanger.database.model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.firebase.FirebaseUtil;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.IBaseEntityFirebase;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;

/**
 * Classe responsável por armazenar o usuário.
 */

@DatabaseTable(tableName = "User")
public class User implements IBaseEntityFirebase, Serializable {
    public static final String UID = "uid";
    public static final String NAME = "name";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String PHOTO_URL = "photoUrl";
    public static final String EMAIL = "email";
    public static final String TOKEN_ID = "tokenId";
    public static final String IMEI = "imei";
    public static final String UPDATE_AT = "updateAt";

    /**
     * Primary key of the local table; getFirebaseKey returns the same value.
     */
    @DatabaseField(columnName = UID, id = true)
    private String uid;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = PHONE_NUMBER)
    private String phoneNumber;

    @DatabaseField(columnName = PHOTO_URL)
    private String photoUrl;

    @DatabaseField(columnName = EMAIL)
    private String email;

    @DatabaseField(columnName = TOKEN_ID)
    private String tokenId;

    @DatabaseField(columnName = UPDATE_AT)
    private Date updateAt;

    /**
     * Empty constructor so instances can be created without a FirebaseUser.
     */
    public User() {}

    public User(@NonNull FirebaseUser user) {
        uid = user.getUid();
        name = user.getDisplayName();
        phoneNumber = user.getPhoneNumber();
        // A missing photo URL becomes an empty string instead of null; for example, a user without
        // a photo gets photoUrl "".
        photoUrl = StringUtils.defaultString(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
        email = user.getEmail();
        // The token is read once, at construction; later token changes are not picked up by this
        // object.
        tokenId = FirebaseInstanceId.getInstance().getToken();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGetTokenId() {
        return tokenId;
    }

    public void setGetTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUpdatedAt(Date date) {
        updateAt = date;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public Task<Void> saveOnFireBase() {
        // Returns the Task without adding listeners and without touching the local table; the
        // caller handles the outcome.
        return FirebaseUtil.saveOnFireBase(FirebaseUtil.getDatabaseReference(), "users", this);
    }

    @Override
    public String getFirebaseKey() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        // Same rule as Album: uids are compared ignoring case, and two null uids are equal.
        return (o != null
                && o instanceof User
                && StringUtils.equalsIgnoreCase(((User) o).getUid(), getUid()));
    }

    /**
     * Matches equals: the same id in any letter case gives the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(StringUtils.lowerCase(getUid(), Locale.ROOT));
    }

    public void loadUserAvatar(ImageView imageView) {
        // Uses R.drawable.ic_account as the fallback image.
        loadUserAvatar(imageView,  R.drawable.ic_account);
    }

    public void loadUserAvatar(ImageView imageView, int defaultRes) {
        if (imageView != null) {
            // A width of 0 means the view has not been laid out yet, so the work is posted to run
            // after layout. A view that stays at width 0 keeps reposting.
            if (imageView.getWidth() != 0) {
                //exibindo a primeira letra do nome enquanto a foto carrega
                Bitmap bitmap = ImageUtils.getUserBitmapFirstLetter(imageView.getContext(), getName());
                imageView.setImageBitmap(bitmap);

                //carregando a imagem do usuario salva anteriormente.
                File file = new File(Files.getProfileDir(), getUid().concat(".jpg"));
                // Passes the remote URL, the local cache path and the fallback resource together,
                // so ImageUtils can choose between them.
                ImageUtils.loadImage(imageView, photoUrl, file.getAbsolutePath(), defaultRes, true);
            } else {
                imageView.post(() -> loadUserAvatar(imageView, defaultRes));
            }
        }
    }
}
