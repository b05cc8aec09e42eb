/*
 * Shows the legal consent screen. Two text links open the privacy policy and terms pages in
 * whatever app handles web URLs, and Cancel closes the activity. Sign up moves on to the first
 * sign-up screen only when the consent box is ticked; otherwise it shows a Snackbar asking for it.
 * All wiring happens in onCreateView, where views are looked up by id and listeners attached.
 */
package com.pelmetec.couplekarma;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

public class LegalsFragment extends Fragment {

    CheckBox mCheckBox;
    TextView mPrivacyPolicyLinkTextView;
    TextView mTermsOfUseLinkTextView;
    PercentFrameLayout mCancelPercentFrameLayout;
    PercentFrameLayout mSignUpPercentFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legals, container, false);
        mCheckBox = (CheckBox)view.findViewById(R.id.legals_check_box);
        mPrivacyPolicyLinkTextView = (TextView)view.findViewById(R.id.privacy_policy_link_text_view);
        mTermsOfUseLinkTextView = (TextView)view.findViewById(R.id.terms_of_use_link_text_view);
        mCancelPercentFrameLayout = (PercentFrameLayout)view.findViewById(R.id.percentFrameLayoutCancelButton);
        mSignUpPercentFrameLayout = (PercentFrameLayout)view.findViewById(R.id.percentFrameLayoutSignUpButton);

        mPrivacyPolicyLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("http://legal-site.example/privacy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

        mTermsOfUseLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("http://legal-site.example/terms/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

        // Adds 10dp of left padding to the checkbox, converted to pixels: at density 2.0 that is
        // (int)(10 × 2.0 + 0.5) = 20 px, where the 0.5 rounds to the nearest pixel instead of
        // truncating.
        final float scale = getResources().getDisplayMetrics().density;
        mCheckBox.setPadding(mCheckBox.getPaddingLeft() + (int)(10.0f * scale + 0.5f), mCheckBox.getPaddingTop(),
                mCheckBox.getPaddingRight(), mCheckBox.getPaddingBottom());

        mCancelPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mSignUpPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCheckBox.isChecked()) {
                    Intent intent = new Intent(getActivity(), SignUpStageOneActivity.class);
                    startActivity(intent);
                    // Finishing after starting the next screen takes this one off the back stack,
                    // so Back from sign-up skips the consent screen.
                    getActivity().finish();
                } else {
                    // The Snackbar anchors to the tapped button's view; nothing is started and the
                    // screen stays open.
                    Snackbar.make(v, getResources().getString(R.string.legals_check_box_unchecked), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }
}
