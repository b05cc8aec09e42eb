/*
 * A single Robolectric test walks the terms screen. Each link starts a view intent for its page,
 * and the sign-up button moves on only once the checkbox is ticked; before that it shows a
 * snackbar, starts nothing and stays open.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 4: the terms screen. */
public class LegalsTest extends AppTestBase {

    @Test
    public void terms() {
        Activity activity = Robolectric.buildActivity(LegalsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.terms_of_use_link_text_view).performClick();
        Intent terms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The page addresses are compared exactly, trailing slash included.
        assertEquals("http://legal-site.example/terms/", terms.getDataString());
        activity.findViewById(R.id.privacy_policy_link_text_view).performClick();
        assertEquals("http://legal-site.example/privacy/", shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.percentFrameLayoutSignUpButton).performClick();
        assertEquals(activity.getString(R.string.legals_check_box_unchecked), snackbar(activity));
        // With the box unticked, the press must start no screen, so the next started intent is the
        // one checked after ticking.
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.legals_check_box)).setChecked(true);
        activity.findViewById(R.id.percentFrameLayoutSignUpButton).performClick();
        assertEquals(SignUpStageOneActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // Moving on to the first sign-up stage also finishes the terms screen.
        assertTrue(activity.isFinishing());
    }
}
