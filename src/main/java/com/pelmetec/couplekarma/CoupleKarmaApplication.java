/*
 * Holds the app-wide string constants that the screens and background tasks share. These are two
 * backend locations, a salt value, and the keys used for Intent extras and fragment argument
 * bundles. For example, DeleteAccountActivity reads USER_ID, PARTNER_ID, COUPLE_ID and
 * PARTNER_DELETED_ACCOUNT from its Intent, and DeleteAccountFragment stores them in its arguments
 * and reads them back under the same keys. The Application subclass adds no start-up work of its
 * own, because onCreate only calls the superclass.
 */
package com.pelmetec.couplekarma;

import android.app.Application;

public class CoupleKarmaApplication extends Application {
    /**
     * Passed to getReferenceFromUrl by the forgot-password screen and by the invitations read, so
     * it must stay a full database root URL.
     */
    public static final String FIREBASE_NAME = "https://app-database.example";
    public static final String STORAGE_BUCKET_NAME = "gs://app-storage.example";
    public static final String SALT = "<SALT_PLACEHOLDER>";
    public static final String USER_ID = "user_id";
    public static final String PARTNER_ID = "partner_id";
    public static final String COUPLE_ID = "couple_id";
    public static final String FIRST_NAME = "first_name";
    public static final String PARTNER_FIRST_NAME = "partner_first_name";
    public static final String GRANDFATHER = "grandfather";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String PASSWORD = "password";
    public static final String INITIAL_OPTIONS = "initial_options";
    public static final String USER_PHOTO = "user_photo";
    public static final String PRIORITY = "priority";
    public static final String MAIN_ACTIVITY = "main_activity";
    public static final String TITLE_TEXT_ORIGINAL = "title_text_original";
    public static final String TITLE_TEXT_EDITED = "title_text_edited";
    public static final String DESC_TEXT_ORIGINAL = "desc_text_original";
    public static final String DESC_TEXT_EDITED = "desc_text_edited";
    public static final String NEW_TASK = "new_task";
    public static final String USER_IMAGE_URI = "user_image_uri";
    public static final String FIREBASE_IMAGE_URI = "firebase_image_uri";
    /**
     * Has the same string as USER_IMAGE_URI, just as NAV_DRAWER_FIREBASE_IMAGE_URI has the same
     * string as FIREBASE_IMAGE_URI. A value put into an Intent or bundle under either name is
     * therefore read back under the other, and the two names can't hold separate values in one
     * bundle.
     */
    public static final String NAV_DRAWER_USER_IMAGE_URI = "user_image_uri";
    public static final String NAV_DRAWER_FIREBASE_IMAGE_URI = "firebase_image_uri";
    public static final String TITLES = "titles";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_BELONGS_TO_USER = "item_belongs_to_user";
    public static final String ACCOUNT_DELETE = "account_delete";
    public static final String ACCOUNT_DELETER = "account_deleter";
    public static final String PARTNER_DELETED_ACCOUNT = "partner_deleted_account";
    public static final String NEW_IMAGE_DECISION = "new_image_decision";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String PARTNER_REGISTRATION_ID = "partner_registration_id";
    public static final String ITEM_DELETER = "item_deleter";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
