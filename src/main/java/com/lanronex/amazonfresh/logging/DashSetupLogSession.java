/*
 * Wraps a ClientLogSession so each setup line carries a UTC timestamp, the session id, the step
 * name and the log type. SUCCESS and FAIL lines also set the session's aggregate status. bind and
 * end hand the wrapped session to a ClientLogger, and parceling carries only that wrapped session.
 */
package com.lanronex.amazonfresh.logging;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DashSetupLogSession implements Parcelable {

    private static final String AGGREGATE_STATUS_FAILED = "fail";
    private static final String AGGREGATE_STATUS_SUCCESS = "success";

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<DateFormat> LOG_DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    private final ClientLogSession session;

    public DashSetupLogSession(ClientLogSession session) {
        this.session = session;
    }

    public void write(DashSetupLogType logType, DashSetupStepTag step, String message) {
        String timestamp = LOG_DATE_FORMAT.get().format(new Date());
        // This produces lines shaped like "<timestamp> [<session id> SEND_TOKEN INFO] message".
        String logMessage = String.format("%s [%s %s %s] %s", timestamp, session.getSessionId(), step.name(), logType.name(), message);
        session.write(logMessage);
        // The last SUCCESS or FAIL line decides the status. Other types leave it unchanged, so a
        // session with neither keeps its initial status.
        if (DashSetupLogType.SUCCESS.equals(logType)) {
            session.setAggregateStatus(AGGREGATE_STATUS_SUCCESS);
        } else if (DashSetupLogType.FAIL.equals(logType)) {
            session.setAggregateStatus(AGGREGATE_STATUS_FAILED);
        }
    }

    public void bind(ClientLogger logger) {
        logger.bindSession(session);
    }

    public void end(ClientLogger logger) {
        logger.endSession(session);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(session, flags);
    }

    public static final Parcelable.Creator<DashSetupLogSession> CREATOR = new Parcelable.Creator<DashSetupLogSession>() {
        @Override
        public DashSetupLogSession createFromParcel(Parcel source) {
            ClientLogSession session = source.readParcelable(ClientLogSession.class.getClassLoader());
            return new DashSetupLogSession(session);
        }

        @Override
        public DashSetupLogSession[] newArray(int size) {
            return new DashSetupLogSession[size];
        }
    };
}
