/*
 * Opens TheirItemPagerActivity on one partner wish and checks TheirFiveDetailFragment. It checks
 * the title, the description placeholder naming the partner and the nudge label. It then taps the
 * nudge and ok rectangles, the photo and the message icon, and checks the acknowledged fields
 * written, the flag cleared and the intents started.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TheirWishTest extends CoupleTestBase {

    @Test
    public void showsThePartnersWishAcknowledgesItsNudgeAndOpensPhotoAndMessages()
            throws Exception {
        String photo = png();
        // The wish has a photo, a feedback of 2, a nudge, and a message flagged as new to the
        // viewer.
        String path = putWish(PARTNER, "p1", 0, "Cook dinner", "firebaseImageUri", photo,
                "feedback", 2, "nudged", true, "messageNewToPartner", true);
        Intent intent = TheirItemPagerActivity.newIntent(RuntimeEnvironment.getApplication(),
                PARTNER_REG, "Alice", ME, item(PARTNER, "p1"), COUPLE, PARTNER, "Bob", null, null);
        TheirItemPagerActivity activity =
                Robolectric.buildActivity(TheirItemPagerActivity.class, intent).setup().get();
        View view = fragment(activity, TheirFiveDetailFragment.class).getView();

        assertEquals("Cook dinner", ((TextView) view.findViewById(R.id.my_list_item_title)).getText()
                .toString());
        assertEquals("Bob has not added a description yet", ((TextView) view
                .findViewById(R.id.my_five_detail_description)).getText().toString());
        assertEquals("Nudged", ((TextView) view.findViewById(R.id.nudge_text)).getText().toString());
        waitFor(() -> view.findViewById(R.id.white_circle).getVisibility() == View.GONE);

        view.findViewById(R.id.nudge_rectangle).performClick();
        view.findViewById(R.id.ok_rectangle).performClick();
        assertEquals(true, db(path + "/acknowledgedNudge"));
        // The acknowledged feedback copies the wish's own value, 2.
        assertEquals(2L, db(path + "/acknowledgedFeedback"));

        view.findViewById(R.id.roundedImageView).performClick();
        Intent photoIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo, photoIntent.getStringExtra("firebase_image_uri"));
        // The default passed is true, so a missing user_photo extra would fail the check; false
        // means the photo shown is the partner's.
        assertFalse(photoIntent.getBooleanExtra("user_photo", true));

        view.findViewById(R.id.message_imageview).performClick();
        // Opening messages clears messageNewToPartner before MessageActivity starts.
        assertEquals(false, db(path + "/messageNewToPartner"));
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("p1", messages.getStringExtra("item_id"));
        // item_belongs_to_user is false because the wish is the partner's; a missing extra would
        // read as the default true and fail.
        assertFalse(messages.getBooleanExtra("item_belongs_to_user", true));
    }
}
