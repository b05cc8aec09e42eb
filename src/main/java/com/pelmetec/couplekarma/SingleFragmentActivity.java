/*
 * Shows one fragment, made by the subclass's createFragment, in R.id.fragment_container of the
 * activity_fragment layout; onCreate reuses a fragment already there.
 */
package com.pelmetec.couplekarma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the one fragment that the subclass creates in R.id.fragment_container.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        // Null only on a first creation; when the activity is recreated the fragment manager has
        // already restored the old fragment, and adding another would stack two in the container.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
