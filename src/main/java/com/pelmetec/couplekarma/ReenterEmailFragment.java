/*
 * Collects a first name and an email address, checks them, and returns them to the activity that
 * started the host for a result. A tap on the submit area runs the checks in a fixed order:
 * network connectivity, then a non-empty first name, then an email matching the platform email
 * pattern. The first check that fails shows its message (a dialog for no network, a Snackbar
 * otherwise) and stops. When all pass, both values go into a result Intent with RESULT_OK and the
 * host activity finishes.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ReenterEmailFragment extends NotificationFilterFragment {

    private static final String TAG = "ReenterEmailFragment";

    private EditText mEmailEditText;
    private EditText mFirstNameEditText;
    private PercentFrameLayout mSubmitPercentFrameLayout;

    /**
     * No arguments are set, so the fragment needs no input from its caller.
     */
    public static ReenterEmailFragment newInstance() {
        ReenterEmailFragment fragment = new ReenterEmailFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reenter_email, container, false);

        mEmailEditText = (EditText) view.findViewById(R.id.email_input_edit_text);
        mFirstNameEditText = (EditText) view.findViewById(R.id.first_name_input_edit_text);

        mSubmitPercentFrameLayout = (PercentFrameLayout) view
                .findViewById(R.id.percentFrameLayoutResendCodeButton);
        mSubmitPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkChecker
                        .isNetworkAvailableAndConnected(getActivity())) {
                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment fragment = NoNetworkDialogFragment
                            .newInstance(TAG);
                    fragment.show(fm, "NoNetworkDialogFragment");
                    return;
                }
                // Only an empty field is rejected; the length is taken untrimmed, so a name of
                // spaces passes.
                if (mFirstNameEditText.getText().toString().length() < 1) {
                    Snackbar noFirstNameSnackBar = Snackbar
                            .make(view, getResources().getString(R.string.no_first_name), Snackbar.LENGTH_LONG);
                    noFirstNameSnackBar.show();
                    return;
                }
                // The whole untrimmed text must match, so an address with a leading or trailing
                // space fails here.
                if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText())
                        .matches()) {
                    Snackbar invalidEmailSnackBar = Snackbar
                            .make(view, getResources().getString(R.string.invalid_email), Snackbar.LENGTH_LONG);
                    invalidEmailSnackBar.show();
                    return;
                }
                else {
                    Intent data = new Intent();
                    // The receiving side must read these exact keys, "extra_email" and
                    // "extra_first_name".
                    data.putExtra("extra_email", mEmailEditText
                            .getText().toString());
                    data.putExtra("extra_first_name",
                            mFirstNameEditText.getText().toString());

                    // The result is set before finish so that it is delivered with the activity's
                    // close.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        });

        return view;
    }
}
