/*
 * Holder for one row of the notifications table, with one field per column in the constructor's
 * order: type, uuid, nudge, new feedback, old feedback, up, down.
 */
package com.pelmetec.couplekarma;

/**
 * One stored partner event, a row of the "notifications" table.
 */
public class Notification {

    /**
     * Every field is set once in the constructor and is only read after that.
     */
    private String mType;
    private String mUuid;
    private String mNudge;
    private String mNewFeedback;
    private String mOldFeedback;
    private String mUp;
    private String mDown;

    public Notification(String type, String uuid, String nudge, String newFeedback,
                        String oldFeedback, String up, String down) {
        mType = type;
        mUuid = uuid;
        mNudge = nudge;
        mNewFeedback = newFeedback;
        mOldFeedback = oldFeedback;
        mUp = up;
        mDown = down;
    }

    public String getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getNudge() {
        return mNudge;
    }

    public String getNewFeedback() {
        return mNewFeedback;
    }

    public String getOldFeedback() {
        return mOldFeedback;
    }

    public String getUp() {
        return mUp;
    }

    public String getDown() {
        return mDown;
    }
}
