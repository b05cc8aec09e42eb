/*
 * Signs a user in with email and password through Firebase Authentication and links to the
 * password-reset screen. Both buttons first check connectivity with NetworkChecker and show
 * NoNetworkDialogFragment instead of acting when offline. A sign-in shows a spinner ProgressDialog
 * held in mProgressDialog. It is dismissed when the sign-in completes, when starting it throws, or
 * when the fragment pauses. Success finishes the activity; failure shows a Snackbar.
 */
package com.pelmetec.couplekarma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private PercentFrameLayout mForgotPasswordPercentFrameLayout;
    private PercentFrameLayout mLoginPercentFrameLayout;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebase;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Opens the keyboard when the screen appears and resizes the window to fit above it, so
        // the fields and buttons stay reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase database = MyDatabaseUtil.getDatabase();
        mFirebase = database.getReferenceFromUrl("https://demo-database.example");

        mEmailEditText = (EditText)view.findViewById(R.id.email_text_input_edit_text);
        mPasswordEditText = (EditText)view.findViewById(R.id.password_text_input_edit_text);
        mForgotPasswordPercentFrameLayout = (PercentFrameLayout)view.findViewById(R.id.percentFrameLayoutForgotPasswordButton);

        mForgotPasswordPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment dialog = NoNetworkDialogFragment.newInstance("LoginFragment");
                    dialog.show(fm, "NoNetworkDialogFragment");
                } else {
                    Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                    startActivity(intent);
                }
            }
        });

        mLoginPercentFrameLayout = (PercentFrameLayout)view.findViewById(R.id.percentFrameLayoutLoginButton);
        mLoginPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment dialog = NoNetworkDialogFragment.newInstance("LoginFragment");
                    dialog.show(fm, "NoNetworkDialogFragment");
                } else {
                    // A new dialog is created per tap and stored in the one field; onPause and the
                    // completion listener dismiss whichever dialog the field holds at that moment.
                    mProgressDialog = new ProgressDialog(v.getContext());
                    // Cancelable: the user can back out of the spinner, but the sign-in keeps
                    // running and its listener still finishes the activity on success.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();

                    try {
                        // Email and password are sent exactly as typed, without trimming.
                        mAuth.signInWithEmailAndPassword(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        // Dismissed before the isAdded check so the spinner goes
                                        // away even when the fragment has been detached.
                                        mProgressDialog.dismiss();
                                        // The screen was left or recreated meanwhile.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (!task.isSuccessful()) {
                                            Snackbar.make(v, getResources().getString(R.string.wrong_email_or_password), Snackbar.LENGTH_LONG).show();
                                        } else {
                                            // Success closes the login screen; no result is passed
                                            // back.
                                            getActivity().finish();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        mProgressDialog.dismiss();
                        Snackbar.make(v, getResources().getString(R.string.wrong_email_or_password), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Dismissing here keeps the dialog from outliving the paused screen; the pending sign-in
        // is not cancelled and its listener still runs.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

}
