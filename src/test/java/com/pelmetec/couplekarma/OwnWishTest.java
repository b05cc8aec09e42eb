/*
 * Drives the screen for a wish on the user's own list through Robolectric and checks what each
 * action leaves in the database, in local files, in storage and in the pushes sent to the partner.
 * Each test seeds wishes with putWish, whose returned path is then used as the wish's database
 * node, opens the detail activity and acts on its views. Activities the screen starts are not run
 * on their own: the test builds them from the captured intent, or hands the screen a made-up
 * result with receiveResult. Each test compares the full list of pushes, so their count and order
 * are checked as well.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class OwnWishTest extends CoupleTestBase {

    /** Deletes the open wish through its menu and the confirmation. */
    private static void delete(MyFiveDetailActivity activity) {
        // The method returns only once the activity is finishing; callers still wait for the
        // wish's database node to disappear before checking the list.
        shadowOf(activity).clickMenuItem(R.id.menu_delete_item);
        confirmDelete(activity);
        waitFor(activity::isFinishing);
    }

    /** Taps a field of the open wish, edits it in the editor that opens and saves it. */
    private static void edit(MyFiveDetailActivity activity, View field,
                             Class<? extends Activity> editorClass, int input, String text) {
        // The tap must start exactly the editor of editorClass, and the check on the intent's
        // component fails the test otherwise.
        field.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(editorClass.getName(), intent.getComponent().getClassName());
        // The editor is built from the intent the screen itself started, so it gets the extras the
        // screen put there, and its result is later delivered against that same intent.
        Activity editor = Robolectric.buildActivity(editorClass, intent).setup().get();
        ((EditText) editor.findViewById(input)).setText(text);
        // Saving must finish the editor at once, and its result intent is then handed back to the
        // detail activity as RESULT_OK, as the system would do when the editor returns.
        editor.findViewById(R.id.save_changes_image_view).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                shadowOf(editor).getResultIntent());
    }

    /**
     * The wish is opened through the list rather than directly, so the row's click and the intent
     * it starts are covered too; one wish at priority 0 gives exactly one row.
     */
    @Test
    public void ratesNudgesAndEditsAWishOpenedFromTheOwnList() {
        String path = putWish(ME, "w1", 0, "Walk the dog");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent(PARTNER))
                .setup().get();
        RecyclerView list = fragment(main, MyFiveListFragment.class).getView()
                .findViewById(R.id.my_five_recycler_view);
        rows(list, 1).get(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        MyFiveDetailActivity activity =
                Robolectric.buildActivity(MyFiveDetailActivity.class, opened).setup().get();
        View view = fragment(activity, MyFiveDetailFragment.class).getView();

        // Tapping the OK rectangle moves the feedback from 0 to 2, which later appears as the "0
        // 2" at the end of the first push.
        view.findViewById(R.id.ok_rectangle).performClick();
        TextView nudge = view.findViewById(R.id.nudge_text);
        // Nudge toggles: the first tap sets nudged to true and relabels the button "Un-nudge", the
        // second sets it to false and restores "Nudge", and each tap sends its own push.
        nudge.performClick();
        assertEquals("Un-nudge", nudge.getText().toString());
        assertEquals(true, db(path + "/nudged"));
        nudge.performClick();
        assertEquals("Nudge", nudge.getText().toString());
        assertEquals(2L, db(path + "/feedback"));
        assertEquals(false, db(path + "/nudged"));

        TextView title = view.findViewById(R.id.my_list_item_title);
        // The trailing space in the typed title is trimmed before the title is shown and saved, so
        // "Walk the dog daily " becomes "Walk the dog daily".
        edit(activity, title, MyFiveTitleEditActivity.class, R.id.titleTextInputEditText, "Walk the dog daily ");
        assertEquals("Walk the dog daily", title.getText().toString());
        assertEquals("Walk the dog daily", db(path + "/title"));
        TextView description = view.findViewById(R.id.my_five_detail_description);
        edit(activity, description, MyFiveDescEditActivity.class,
                R.id.descriptionTextInputEditText, "In the park");
        assertEquals("In the park", description.getText().toString());
        assertEquals("In the park", db(path + "/description"));

        // Five pushes come from the rating, the nudge, the un-nudge and the two edits, in that
        // order; the title and description edits carry no nudge or feedback values, so both read
        // as the plain update.
        waitForPushes(5);
        String update = PARTNER_REG + " Alice update w1 ";
        String plain = update + "nullString nullString nullString";
        assertEquals(Arrays.asList(update + "nullString 0 2", update + "nudged nullString nullString",
                update + "unnudged nullString nullString", plain, plain), pushes());
    }

    /**
     * The picked image is a registered content stream, so the test controls its exact bytes and
     * can compare them with both the cache copy and the uploaded file.
     */
    @Test
    public void addsAPhotoCopiedToTheCacheUploadedAndItsUrlSaved() throws Exception {
        String path = putWish(ME, "w1", 0, "Walk the dog");
        MyFiveDetailActivity activity = openOwnWish("w1");
        activity.findViewById(R.id.white_circle).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The white circle, shown while the wish has no photo, starts a pick intent for a result,
        // which the test answers itself instead of running a gallery.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        byte[] image = "picked image bytes".getBytes();
        // The picked URI ends in 42, and the cache copy's name is expected to start with
        // "couplekarma42".
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picked));

        // Once the uploaded file's URL appears, the local copy's URI is also stored and
        // currentlyUploading must already be back to false.
        waitFor(() -> db(path + "/firebaseImageUri") != null);
        File copy = new File(Uri.parse((String) db(path + "/userImageUri")).getPath());
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertTrue(copy.getName().startsWith("couplekarma42"));
        assertTrue(Arrays.equals(image, Files.readAllBytes(copy.toPath())));
        File uploaded = new File(Uri.parse((String) db(path + "/firebaseImageUri")).getPath());
        assertTrue(Arrays.equals(image, Files.readAllBytes(uploaded.toPath())));
        assertEquals(false, db(path + "/currentlyUploading"));
        // Adding a photo sends a single plain update push.
        waitForPushes(1);
        assertEquals(Arrays.asList(PARTNER_REG + " Alice update w1 nullString nullString nullString"),
                pushes());
    }

    /**
     * Four wishes get priorities 0 to 3, and w1 also gets a local photo file, a message and a
     * stored object, so its delete can be checked to remove all three.
     */
    @Test
    public void deletingAWishClosesUpThePrioritiesAndDropsItsMessagesAndPhoto() throws Exception {
        for (int i = 0; i < 4; i++) {
            putWish(ME, "w" + i, i, "Wish " + i);
        }
        File local = File.createTempFile("couplekarma", null);
        FirebaseDatabase.getInstance()
                .write(listPath(ME) + "/w1/userImageUri", Uri.fromFile(local).toString());
        FirebaseDatabase.getInstance().write("messages/" + COUPLE + "/w1/m1/messageText", "Hi");
        // The stored object sits under the couple id and the wish id, and after the delete its
        // download URL must no longer resolve.
        StorageReference stored = FirebaseStorage.getInstance().getReferenceFromUrl("gs://b")
                .child(COUPLE).child("w1");
        stored.putFile(Uri.fromFile(local));
        MyFiveDetailActivity activity = openOwnWish("w1");

        delete(activity);
        waitFor(() -> db(listPath(ME) + "/w1") == null);
        Map<?, ?> list = (Map<?, ?>) db(listPath(ME));
        // Deleting w1 at priority 1 closes the gap: w0 keeps 0, w2 moves from 2 to 1 and w3 moves
        // from 3 to 2, which leaves three wishes.
        assertEquals(3, list.size());
        assertEquals(0L, db(listPath(ME) + "/w0/priority"));
        assertEquals(1L, db(listPath(ME) + "/w2/priority"));
        assertEquals(2L, db(listPath(ME) + "/w3/priority"));
        assertNull(db("messages/" + COUPLE + "/w1"));
        assertFalse(local.exists());
        assertFalse(stored.getDownloadUrl().isSuccessful());
        waitForPushes(1);
        assertEquals(Arrays.asList(PARTNER_REG + " Alice delete w1 nullString nullString nullString"),
                pushes());

        // The last wish leaves the list's marker rather than no list.
        FirebaseDatabase.getInstance().write(listPath(ME), null);
        // With the list emptied first, w9 is its only wish, so deleting it removes the last one,
        // and the wait then expects the list path to hold true.
        putWish(ME, "w9", 0, "Last wish");
        delete(openOwnWish("w9"));
        waitFor(() -> Boolean.TRUE.equals(db(listPath(ME))));
    }

    /** Picks a photo of that name for the open wish, from the white circle or the photo viewer. */
    private static void pickPhoto(MyFiveDetailActivity activity, String name, InputStream image) {
        // A visible white circle means the wish has no photo yet, so one tap starts the picker;
        // otherwise the tap opens the photo viewer, whose result with new_image_decision true
        // makes the screen start the picker.
        if (activity.findViewById(R.id.white_circle).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.white_circle).performClick();
        } else {
            activity.findViewById(R.id.roundedImageView).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                    Activity.RESULT_OK, new Intent().putExtra("new_image_decision", true));
        }
        // Each name gives a distinct media URI, so successive picks in one test never reuse a
        // stream registered earlier.
        Uri picked = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, image);
        // The picker's intent is taken from the activities started so far and answered with the
        // named URI, as a gallery would do.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A picked photo that can't be copied or uploaded is not saved as the wish's image. */
    @Test
    public void aPhotoThatFailsIsNotSavedAsTheWishImage() throws Exception {
        String path = putWish(ME, "w1", 0, "Walk the dog");
        MyFiveDetailActivity activity = openOwnWish("w1");
        // The stream throws on its first read, so copying the picked photo fails and the screen
        // shows its photo error snackbar.
        InputStream unreadable = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        pickPhoto(activity, "42", unreadable);
        assertEquals("Something went wrong with the photo", snackbar(activity));
        // No cache file can be made while a plain file stands where the cache folder was.
        File cache = activity.getCacheDir();
        // The cache folder is emptied first because File.delete removes only an empty folder, and
        // the assertion then checks that both the delete and the new plain file worked.
        for (File file : cache.listFiles()) {
            file.delete();
        }
        assertTrue(cache.delete() && cache.createNewFile());
        pickPhoto(activity, "45", unreadable);
        // Idling the main looper lets the screen finish handling the failed copy before the
        // database is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db(path + "/userImageUri"));
        // The cache folder is restored so the later picks can make their copies.
        assertTrue(cache.delete() && cache.mkdir());

        // A new photo whose upload fails (its cache copy gone) leaves no URL of the one before.
        pickPhoto(activity, "43", new FileInputStream(Uri.parse(png()).getPath()));
        // Waiting also for the white circle to hide makes the next pickPhoto go through the photo
        // viewer, as it does for a wish that has a photo.
        waitFor(() -> db(path + "/firebaseImageUri") != null
                && activity.findViewById(R.id.white_circle).getVisibility() == View.GONE);
        pickPhoto(activity, "44", new ByteArrayInputStream("second".getBytes()));
        // The new cache copy of photo 44 is deleted before the looper is idled, which leaves its
        // upload nothing to read.
        new File(Uri.parse((String) db(path + "/userImageUri")).getPath()).delete();
        shadowOf(Looper.getMainLooper()).idle();
        // The download URL of photo 43 is cleared rather than kept next to the new local URI, and
        // the upload flag is reset.
        assertNull(db(path + "/firebaseImageUri"));
        assertEquals(false, db(path + "/currentlyUploading"));
        // Across all these picks, only the successful upload of photo 43 sent a push.
        waitForPushes(1);
        assertEquals(Arrays.asList(PARTNER_REG + " Alice update w1 nullString nullString nullString"),
                pushes());
    }
}
