package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A couple (Alice, the user, and Bob, her partner) and their wish lists, for the list, wish,
 * message and photo screens.
 */
public abstract class CoupleTestBase extends AppTestBase {

    static final String ME = "alice-id";
    static final String PARTNER = "bob-id";
    static final String COUPLE = "alice-idCOUPLE";
    static final String PARTNER_REG = "bob-token";

    static String listPath(String owner) {
        return "couples/" + COUPLE + "/" + owner + "/my_list";
    }

    /** Stores a wish as the app writes one (uuid = its key) and returns its path. */
    static String putWish(String owner, String uuid, int priority, String title, Object... more) {
        Map<String, Object> wish = new HashMap<>();
        wish.put("uuid", uuid);
        wish.put("priority", priority);
        wish.put("title", title);
        wish.put("nudged", false);
        wish.put("feedback", 0);
        for (int i = 0; i < more.length; i += 2) {
            wish.put((String) more[i], more[i + 1]);
        }
        String path = listPath(owner) + "/" + uuid;
        FirebaseDatabase.getInstance().write(path, wish);
        return path;
    }

    /** The stored wish as the app reads it. */
    static Item item(String owner, String uuid) {
        return new ObjectMapper().convertValue(db(listPath(owner) + "/" + uuid), Item.class);
    }

    /** Opens one of the user's wishes as her list does. */
    static MyFiveDetailActivity openOwnWish(String uuid) {
        Intent intent = MyFiveDetailActivity.newIntent(RuntimeEnvironment.getApplication(),
                item(ME, uuid), PARTNER_REG, "Alice", ME, COUPLE, "bob", PARTNER);
        MyFiveDetailActivity activity =
                Robolectric.buildActivity(MyFiveDetailActivity.class, intent).setup().get();
        fragment(activity, MyFiveDetailFragment.class);
        return activity;
    }

    /** As the start screen opens the main screen; the partner's name as typed, in lower case. */
    static Intent mainIntent(String partnerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("user_id", ME);
        intent.putExtra("couple_id", COUPLE);
        intent.putExtra("first_name", "Alice");
        intent.putExtra("partner_id", partnerId);
        intent.putExtra("partner_first_name", "bob");
        intent.putExtra("partner_registration_id", PARTNER_REG);
        return intent;
    }

    /** The pushes so far: "registration id, sender, type, uuid, nudge, old and new feedback". */
    static List<String> pushes() {
        List<String> lines = new ArrayList<>();
        synchronized (BackendServer.PUSHES) {
            for (BackendServer.Push push : BackendServer.PUSHES) {
                Map<String, String> d = push.data;
                lines.add(push.registrationId + " " + d.get("partnerFirstName") + " " + d.get("type")
                        + " " + d.get("uuid") + " " + d.get("nudge") + " " + d.get("oldFeedback")
                        + " " + d.get("newFeedback"));
            }
        }
        return lines;
    }

    static void waitForPushes(int count) {
        waitFor(() -> BackendServer.PUSHES.size() >= count);
    }

    static String chars(int count) {
        return new String(new char[count]).replace('\0', 'x');
    }

    /** The rows a list shows, in order, once it has that many; no frames run, so it is laid out here. */
    static List<View> rows(RecyclerView list, int count) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The host's fragment of that class, once it has a view. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The titles a wish list shows, once it shows that many. */
    static List<String> titles(RecyclerView list, int count) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list, count)) {
            titles.add(((TextView) row.findViewById(R.id.my_list_item_title)).getText().toString());
        }
        return titles;
    }

    /** Answers the open ConfirmDeleteItemFragment with delete. */
    static void confirmDelete(FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDeleteItemFragment.TAG) != null);
        clickDialogButton(activity, ConfirmDeleteItemFragment.TAG, AlertDialog.BUTTON_POSITIVE);
    }

    /** A file: URI of a small PNG image. */
    static String png() throws IOException {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file).toString();
    }
}
