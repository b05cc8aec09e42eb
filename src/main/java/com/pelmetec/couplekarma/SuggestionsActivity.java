/*
 * Shows five tabbed category pages of suggestions and watches the user's wish list while the
 * screen is in front. onCreate copies the intent extras into static fields, which the static
 * nested adapter reads when it builds each page's fragment. So those fields always hold the values
 * of the most recently created instance. While resumed, a child listener on
 * couples/<couple>/<user>/my_list looks for newly added items whose "uuid" field is "new_item". It
 * replaces that field with the item's own key and then, on a successful write, notifies the
 * partner.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SuggestionsActivity extends AppCompatActivity {

    private static final String TAG = "SuggestionsActivity";

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mFragmentPagerAdapter;
    /**
     * Static so that SuggestionsAdapter, a static class, can read them without an activity
     * reference.
     */
    private static String sUserId;
    private static String sCoupleId;
    private static int sPriority;
    private static String sPartnerRegistrationId;
    private static String sFirstName;
    /**
     * Passed unchanged to every page fragment.
     */
    private static ArrayList<String> sTitles;

    private FragmentManager mFragmentManager;
    /**
     * The application context, held statically so the adapter can look up tab titles.
     */
    private static Context sContext;
    private static DatabaseReference mUserWishesFirebase;
    private ChildEventListener mChildEventListener;

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static Intent newIntent(Context context, String registrationId,
                                   String firstName, int priority,
                                   String userId, String coupleId,
                                   ArrayList<String> titles) {
        Intent intent = new Intent(context, SuggestionsActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("couple_id", coupleId);
        intent.putExtra("priority", priority);
        intent.putExtra("partner_registration_id", registrationId);
        intent.putExtra("first_name", firstName);
        intent.putStringArrayListExtra("titles", titles);

        return intent;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);
        sContext = getApplicationContext();
        sUserId = getIntent().getStringExtra("user_id");
        sCoupleId = getIntent().getStringExtra("couple_id");
        // Defaults to 0 when the intent carries no priority.
        sPriority = getIntent().getIntExtra("priority", 0);
        sPartnerRegistrationId = getIntent().getStringExtra("partner_registration_id");
        sFirstName = getIntent().getStringExtra("first_name");
        sTitles = getIntent().getStringArrayListExtra("titles");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));

        getSupportActionBar().setTitle(R.string.add_wish_lower_case);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With five pages, a limit of 5 keeps every page alive once created, so switching tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(5);
        mFragmentManager = getSupportFragmentManager();
        mFragmentPagerAdapter = new SuggestionsAdapter(mFragmentManager);
        mViewPager.setAdapter(mFragmentPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // The path is couples/<coupleId>/<userId>/my_list, so both ids must be set for it to point
        // at a real list.
        mUserWishesFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + sCoupleId + "/" + sUserId + "/my_list");

        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Firebase calls onChildAdded for each existing child when the listener attaches,
                // so items already marked "new_item" are handled on every resume, as well as items
                // added later.
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    // Only an item whose "uuid" field equals "new_item" is rewritten; others pass
                    // through untouched.
                    if (postSnapshot.getKey().equals("uuid") && postSnapshot.getValue().equals("new_item")) {
                        // The key of the added item itself, not of its field. For an item stored
                        // at my_list/abc with uuid "new_item", uuid is "abc".
                        final String uuid = dataSnapshot.getKey();
                        Map<String, Object> newUUID = new HashMap<>();
                        newUUID.put("uuid", uuid);
                        DatabaseReference firebase = MyDatabaseUtil.getDatabase().
                                getReferenceFromUrl("https://app-database.example" +
                                        "/couples/" + sCoupleId + "/" + sUserId  +
                                        "/my_list/" + uuid);
                        // updateChildren changes only the uuid field, leaving the item's other
                        // fields as they were. Once rewritten, the item no longer matches
                        // "new_item", so a later re-attach does not process it again.
                        firebase.updateChildren(newUUID, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // The partner is notified only when the write succeeded and both the
                                // registration id and the first name came in with the intent.
                                if (databaseError == null && sPartnerRegistrationId != null && sFirstName != null) {
                                    NotificationAsyncTask notificationAsyncTask = new NotificationAsyncTask();
                                    // The arguments are positional: registration id, sender's
                                    // first name, the "update" action, the item key, then five
                                    // fixed "nullString" values.
                                    notificationAsyncTask.execute(sPartnerRegistrationId, sFirstName,
                                            "update", uuid, "nullString", "nullString", "nullString", "nullString", "nullString");
                                }
                            }
                        });
                    }
                }
            }

            // Changes, removals, moves and cancellation are ignored; only additions are acted on.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on resume and removed on pause, so the listener runs only while the screen is
        // in front and is never attached twice.
        mUserWishesFirebase.addChildEventListener(mChildEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChildEventListener != null) {
            // Removes the listener added in onResume, through a fresh reference built from the
            // same couple and user ids.
            DatabaseReference firebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + sCoupleId + "/" + sUserId + "/my_list/");
            firebase.removeEventListener(mChildEventListener);
        }
    }

    /**
     * Static, so it depends on the activity's static fields being filled by onCreate before any
     * page is created.
     */
    static class SuggestionsAdapter extends FragmentStatePagerAdapter {

        public SuggestionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to the category keys romance, intimacy, lifestyle, household
            // and fun, in the same order as getPageTitle.
            switch (position) {
                case 0:
                    return SuggestionsFragment.newInstance("romance",
                            sPartnerRegistrationId, sFirstName, sPriority, sUserId, sCoupleId, sTitles);
                case 1:
                    return SuggestionsFragment.newInstance("intimacy",
                            sPartnerRegistrationId, sFirstName, sPriority, sUserId, sCoupleId, sTitles);
                case 2:
                    return SuggestionsFragment.newInstance("lifestyle",
                            sPartnerRegistrationId, sFirstName, sPriority, sUserId, sCoupleId, sTitles);
                case 3:
                    return SuggestionsFragment.newInstance("household",
                            sPartnerRegistrationId, sFirstName, sPriority, sUserId, sCoupleId, sTitles);
                case 4:
                    return SuggestionsFragment.newInstance("fun",
                            sPartnerRegistrationId, sFirstName, sPriority, sUserId, sCoupleId, sTitles);
            }
            // Reached only for positions outside 0 to 4, which getCount keeps the pager from
            // asking for.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter's
            // data is marked changed.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return sContext.getResources().getString(R.string.romance);
                case 1:
                    return sContext.getResources().getString(R.string.intimacy);
                case 2:
                    return sContext.getResources().getString(R.string.lifestyle);
                case 3:
                    return sContext.getResources().getString(R.string.household);
                case 4:
                    return sContext.getResources().getString(R.string.fun);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle.
            return 5;
        }
    }
}
