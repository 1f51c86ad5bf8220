/*
 * Collects one log session's text in memory under a random UUID id, together with a status string
 * that starts as "partial". Writes and reads of the text are synchronized, but the status is not.
 * Sessions travel as Parcelables that carry the id, the text and the status in that order.
 */
package com.lanronex.amazonfresh.logging;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.UUID;

public class ClientLogSession implements Parcelable {

    /**
     * The limit is checked before appending, so the text can end one character past it because of
     * the trailing newline.
     */
    private static final int LOG_LENGTH_LIMIT = 100000;

    private final StringBuilder builder;
    private final String sessionId;
    private String aggregateStatus;

    public ClientLogSession() {
        this(UUID.randomUUID().toString(), new StringBuilder(""), "partial");
    }

    private ClientLogSession(String sessionId, StringBuilder builder, String aggregateStatus) {
        this.sessionId = sessionId;
        this.builder = builder;
        this.aggregateStatus = aggregateStatus;
    }

    /**
     * Once the text reaches the limit, later messages are dropped entirely, including their logcat
     * output.
     */
    public synchronized void write(String message) {
        int remaining = LOG_LENGTH_LIMIT - builder.length();
        if (remaining > 0) {
            Log.d(ClientLogSession.class.getSimpleName(), message);
            // For example, at length 99,990 a 20-character message has 10 characters left, so it
            // is cut to 10 characters plus a newline, giving 100,001. Every later write then sees
            // a negative remainder and is skipped.
            builder.append(message.substring(0, Math.min(remaining, message.length())))
                    .append("\n");
        }
    }

    public synchronized String getContents() {
        return builder.toString();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAggregateStatus() {
        return aggregateStatus;
    }

    public void setAggregateStatus(String aggregateStatus) {
        this.aggregateStatus = aggregateStatus;
    }

    @Override
    public String toString() {
        return "[" + ClientLogSession.class.getSimpleName() + " " + sessionId + ", length = " + builder.length() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(builder.toString());
        dest.writeString(aggregateStatus);
    }

    public static final Parcelable.Creator<ClientLogSession> CREATOR = new Parcelable.Creator<ClientLogSession>() {
        @Override
        public ClientLogSession createFromParcel(Parcel source) {
            // The reads must follow the same order as the writes in writeToParcel.
            String sessionId = source.readString();
            String contents = source.readString();
            String aggregateStatus = source.readString();
            return new ClientLogSession(sessionId, new StringBuilder(contents), aggregateStatus);
        }

        @Override
        public ClientLogSession[] newArray(int size) {
            return new ClientLogSession[size];
        }
    };
}
