/*
 * Checks the full-screen photo viewer: which image it shows, whether its owner buttons appear, and
 * what happens when no image can load. The show helper builds the viewer straight from
 * PhotoActivity.newIntent. The first test instead reaches it through the wish screen, to cover the
 * round trip back to the picker. Loading is awaited by polling the image view for a Glide
 * drawable.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PhotoTest extends CoupleTestBase {

    /**
     * A file URI with no file behind it, so any image load from it fails.
     */
    private static final String MISSING = "file:///no/such/photo.png";

    private static PhotoActivity show(boolean own, String userImageUri, String firebaseImageUri) {
        Intent intent = PhotoActivity.newIntent(RuntimeEnvironment.getApplication(), own,
                userImageUri, firebaseImageUri);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        fragment(activity, PhotoFragment.class);
        return activity;
    }

    /**
     * Polls until Glide has put a drawable into the image view, which means one of the given URIs
     * has loaded.
     */
    private static void waitForPhoto(Activity activity) {
        ImageView photo = activity.findViewById(R.id.photo_image_view);
        waitFor(() -> photo.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void theOwnerSeesTheLocalPhotoAndAsksForANewOne() throws Exception {
        putWish(ME, "w1", 0, "Walk the dog", "userImageUri", png());
        MyFiveDetailActivity detail = openOwnWish("w1");
        View circle = detail.findViewById(R.id.white_circle);
        // The white circle hides once the local photo shows, and only then does tapping the
        // rounded image open the viewer.
        waitFor(() -> circle.getVisibility() == View.GONE);
        detail.findViewById(R.id.roundedImageView).performClick();
        Intent photoIntent = shadowOf(detail).getNextStartedActivity();

        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, photoIntent)
                .setup().get();
        waitForPhoto(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PhotoErrorDialog.TAG));
        // The change-photo button finishes the viewer, and passing its result code and intent back
        // to the wish screen must make that screen start an ACTION_PICK picker.
        activity.findViewById(R.id.change_photo_image_view).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(detail).receiveResult(photoIntent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }

    @Test
    public void fallsBackToTheUploadedPhotoAndClosesWhenNeitherLoads() throws Exception {
        // With the local URI missing and the uploaded one a valid PNG, the viewer falls back to
        // the uploaded copy without an error dialog; since own is false, its buttons stay hidden.
        PhotoActivity fallback = show(false, MISSING, png());
        waitForPhoto(fallback);
        assertNull(fallback.getSupportFragmentManager().findFragmentByTag(PhotoErrorDialog.TAG));
        assertEquals(View.GONE, fallback.findViewById(R.id.buttons).getVisibility());

        // With both URIs missing, the error dialog appears and its positive button closes the
        // viewer.
        PhotoActivity broken = show(true, MISSING, MISSING);
        waitFor(() -> broken.getSupportFragmentManager().findFragmentByTag(PhotoErrorDialog.TAG)
                != null);
        clickDialogButton(broken, PhotoErrorDialog.TAG, AlertDialog.BUTTON_POSITIVE);
        waitFor(broken::isFinishing);
    }
}
