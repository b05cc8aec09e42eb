package com.pelmetec.couplekarma;

/**
 * A suggested wish as stored under suggested_wishes/<type>/<title>. clicks is the number of times
 * it was added, stored negative.
 */
public class SuggestedWish {

    private String mTitle;
    private long mClicks;

    public SuggestedWish() {
        // default constructor
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getClicks() {
        return mClicks;
    }

    public void setClicks(long clicks) {
        mClicks = clicks;
    }
}
