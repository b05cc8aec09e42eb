/*
 * Carries one chat message's text, sender id and timestamps for Firebase. getCreationDate always
 * returns ServerValue.TIMESTAMP, so a written message gets the server's clock instead of
 * mCreationDate. The stored number comes back through setCreationDate and is read with
 * getCreationDateLong, which @JsonIgnore keeps out of the serialized data.
 */
package com.pelmetec.couplekarma;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.ServerValue;

import java.util.Map;

public class Message {

    private String mMessageText;
    private String mSenderId;
    private Long mReverseCreationDate;
    private Long mCreationDate;

    public Message(){
        // default constructor
    }

    public String getMessageText() {
        return mMessageText;
    }

    public void setMessageText(String messageText) {
        mMessageText = messageText;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public Map<String, String> getCreationDate() {
        return ServerValue.TIMESTAMP;
    }

    @JsonIgnore
    public Long getCreationDateLong() {
        return mCreationDate;
    }

    public void setCreationDate(Long creationDate) {
        mCreationDate = creationDate;
    }

    public Long getReverseCreationDate() {
        return mReverseCreationDate;
    }

    /**
     * Nothing here derives the reverse date; callers must set it.
     */
    public void setReverseCreationDate(Long reverseCreationDate) {
        mReverseCreationDate = reverseCreationDate;
    }
}
