/*
 * Ties log writes to one setup step. Creating a step writes a BEGIN line with the tag unless it
 * continues an earlier step, and info, success and failure write lines of the matching type.
 */
package com.lanronex.amazonfresh.logging;

public class DashSetupLogStep {

    private final DashSetupStepTag step;
    private final DashSetupLogSession session;

    public DashSetupLogStep(DashSetupLogSession session, DashSetupStepTag step, String tag, boolean isContinuation) {
        this.session = session;
        this.step = step;
        if (!isContinuation) {
            session.write(DashSetupLogType.BEGIN, step, tag);
        }
    }

    public DashSetupLogStep(DashSetupLogSession session, DashSetupStepTag step, String tag) {
        this(session, step, tag, false);
    }

    public DashSetupLogStep(DashSetupLogSession session, DashSetupStepTag step) {
        // With no tag given, the BEGIN line has an empty message.
        this(session, step, "");
    }

    public void info(String message) {
        session.write(DashSetupLogType.INFO, step, message);
    }

    public void success(String message) {
        session.write(DashSetupLogType.SUCCESS, step, message);
    }

    public void failure(String message) {
        session.write(DashSetupLogType.FAIL, step, message);
    }

    /**
     * The null tag is never written, because a continuation skips the BEGIN line.
     */
    public static DashSetupLogStep continuation(DashSetupLogSession session, DashSetupStepTag step) {
        return new DashSetupLogStep(session, step, null, true);
    }

}
