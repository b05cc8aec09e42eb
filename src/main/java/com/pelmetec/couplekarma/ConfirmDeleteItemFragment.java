/*
 * Asks the user to confirm deleting a wish item and reports the answer to its target fragment. The
 * item's id, priority, image uri and title go in through the arguments and come back unchanged in
 * the result intent. That way the receiver knows which item was meant without keeping a record of
 * its own.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class ConfirmDeleteItemFragment extends DialogFragment {

    public static final String TAG = "ConfirmDeleteItemFrag";
    /**
     * The same keys name the argument entries and the result extras, so the receiver reads them
     * with these constants.
     */
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_ITEM_ID = "extra_item_id";
    public static final String EXTRA_PRIORITY = "extra_priority";
    public static final String EXTRA_USER_IMAGE_URI = "extra_user_image_uri";
    public static final String EXTRA_TITLE = "extra_title";

    private String mItemId;
    private int mPriority;
    private String mUserImageUri;
    private String mTitle;

    public static ConfirmDeleteItemFragment newInstance(String itemId,
                                                        int priority,
                                                        String userImageUri,
                                                        String title) {

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ITEM_ID, itemId);
        // Stored as a serializable Integer and read back with getInt, which returns it as an int.
        args.putSerializable(EXTRA_PRIORITY, priority);
        args.putSerializable(EXTRA_USER_IMAGE_URI, userImageUri);
        args.putSerializable(EXTRA_TITLE, title);

        ConfirmDeleteItemFragment fragment = new ConfirmDeleteItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read each time the dialog is built, including after recreation, because the arguments
        // stay with the fragment.
        mItemId = getArguments().getString(EXTRA_ITEM_ID);
        mPriority = getArguments().getInt(EXTRA_PRIORITY);
        mUserImageUri = getArguments().getString(EXTRA_USER_IMAGE_URI);
        mTitle = getArguments().getString(EXTRA_TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.delete_wish));
        builder.setPositiveButton(getResources().getString(R.string.delete),
                                  new DialogInterface.OnClickListener() {

                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {

                                          // Both buttons report RESULT_OK, and only the boolean
                                          // separates delete (true) from cancel (false), so a
                                          // receiver must check EXTRA_RESULT and not only the
                                          // result code.
                                          sendResult(Activity.RESULT_OK, true);
                                      }
                                  });
        builder.setNegativeButton(getResources().getString(R.string.cancel_delete),
                                  new DialogInterface.OnClickListener() {

                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {

                                          sendResult(Activity.RESULT_OK, false);
                                      }
                                  });

        return builder.create();
    }

    private void sendResult(int resultCode, boolean result) {

        // Without a target fragment the answer is dropped and nothing else happens.
        if (getTargetFragment() == null) {
            return;
        }

        Log.i(TAG, "mItemId: " + mItemId);

        // The intent goes to the target's onActivityResult with request code 1, whatever code was
        // passed to setTargetFragment.
        Intent i = new Intent();
        i.putExtra(EXTRA_RESULT, result);
        i.putExtra(EXTRA_ITEM_ID, mItemId);
        i.putExtra(EXTRA_PRIORITY, mPriority);
        i.putExtra(EXTRA_USER_IMAGE_URI, mUserImageUri);
        i.putExtra(EXTRA_TITLE, mTitle);

        // deliver the result directly to the target fragment
        getTargetFragment().onActivityResult(1, // requestCode
                resultCode,
                i);
    }
}
