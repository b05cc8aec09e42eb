/*
 * Holds one item's data (priority, title, description, image URIs, feedback and several flags) as
 * a plain bean. Jackson can build it from JSON and write it back, and it can travel in a Bundle or
 * Intent because it is Serializable. Six fields have an acknowledged twin of the same type: title,
 * description, priority, feedback, nudge and Firebase image URI. The class never copies or
 * compares these pairs, so keeping them in step is up to callers. Items sort ascending by priority
 * through compareTo.
 */
package com.pelmetec.couplekarma;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped during deserialization instead of failing, so extra keys in
 * stored data don't break loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Comparable<Item>, Serializable{

    private int mPriority;
    private String mTitle;
    private String mDescription;
    private String mFirebaseImageUri;
    private String mUserImageUri;
    private int mFeedback;
    private boolean mNudged;
    private String mUuid;
    private boolean mNew;
    private boolean mAcknowledgedNudge;
    private int mAcknowledgedFeedback;
    private String mAcknowledgedTitle;
    private String mAcknowledgedDescription;
    private String mAcknowledgedFirebaseImageUri;
    private int mAcknowledgedPriority;
    private boolean mMessageNewToOwner;
    private boolean mMessageNewToPartner;

    /**
     * Jackson needs this no-argument constructor to create the object before filling it through
     * the setters.
     */
    public Item(){
    // Default constructor
    }

    public Item(String uuid){
        mUuid = uuid;
    }

    /**
     * Orders by ascending priority: priority 2 against 5 returns 2 - 5 = -3, so the first sorts
     * ahead; equal priorities return 0.
     */
    @Override
    public int compareTo(Item item2){
        return this.getPriority() - item2.getPriority();
    }

    /**
     * Jackson takes property names from these getters and setters, e.g. isNew maps to "new".
     * Renaming one renames the JSON property, and data stored under the old name would then be
     * skipped because of ignoreUnknown.
     */
    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUuid(String uuid){
        mUuid = uuid;
    }

    public String getUuid(){
        return mUuid;
    }

    public String getDescription(){
        return mDescription;
    }

    public void setDescription(String description){
        mDescription = description;
    }

    public int getFeedback() {
        return mFeedback;
    }

    public void setFeedback(int feedback) {
        mFeedback = feedback;
    }

    public boolean isNudged() {
        return mNudged;
    }

    public void setNudged(boolean nudged) {
        mNudged = nudged;
    }

    public boolean isNew() {
        return mNew;
    }

    public void setNew(boolean aNew) {
        mNew = aNew;
    }

    public boolean isAcknowledgedNudge(){
        return mAcknowledgedNudge;
    }

    public void setAcknowledgedNudge(boolean acknowledgedNudge) {
        mAcknowledgedNudge = acknowledgedNudge;
    }

    public int getAcknowledgedFeedback() { return mAcknowledgedFeedback; }

    public void setAcknowledgedFeedback(int acknowledgedFeedback) { mAcknowledgedFeedback = acknowledgedFeedback; }

    public void setAcknowledgedDescription(String acknowledgedDescription){
        mAcknowledgedDescription = acknowledgedDescription;
    }

    public String getAcknowledgedDescription(){
        return mAcknowledgedDescription;
    }

    public void setAcknowledgedTitle(String acknowledgedTitle){
        mAcknowledgedTitle = acknowledgedTitle;
    }

    public String getAcknowledgedTitle(){
        return mAcknowledgedTitle;
    }

    public void setAcknowledgedPriority(int acknowledgedPriority){
        mAcknowledgedPriority = acknowledgedPriority;
    }

    public int getAcknowledgedPriority(){
        return mAcknowledgedPriority;
    }

    public void setMessageNewToOwner(boolean messageNewToOwner){
        mMessageNewToOwner = messageNewToOwner;
    }
    public boolean isMessageNewToOwner(){
        return mMessageNewToOwner;
    }

    public void setMessageNewToPartner(boolean messageNewToPartner){
        mMessageNewToPartner = messageNewToPartner;
    }
    public boolean isMessageNewToPartner(){
        return mMessageNewToPartner;
    }

    public String getFirebaseImageUri() {
        return mFirebaseImageUri;
    }

    public void setFirebaseImageUri(String firebaseImageUri) {
        mFirebaseImageUri = firebaseImageUri;
    }

    public String getUserImageUri() {
        return mUserImageUri;
    }

    public void setUserImageUri(String userImageUri) {
        mUserImageUri = userImageUri;
    }

    public String getAcknowledgedFirebaseImageUri() {
        return mAcknowledgedFirebaseImageUri;
    }

    public void setAcknowledgedFirebaseImageUri(String acknowledgedFirebaseImageUri) {
        mAcknowledgedFirebaseImageUri = acknowledgedFirebaseImageUri;
    }
}
