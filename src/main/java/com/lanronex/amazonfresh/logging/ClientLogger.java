/*
 * Tracks the open log sessions by id and uploads each one when it ends; subclasses do the actual
 * upload in postLog. endSession posts on a new thread and removes the session only after the post
 * succeeds. On failure, the text of every open session is joined into one serialized String in a
 * private file, replacing any earlier file. sendSavedLogs later reads that file on its own thread,
 * posts it with the crash status, and then deletes it. The instance lock guards the session map.
 */
package com.lanronex.amazonfresh.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class ClientLogger {

    private static final String TAG = ClientLogger.class.getSimpleName();

    private static final String FAILED_LOGS_FILE_NAME = "FailedFreshClientLogs";
    private static final String STATUS_CRASHED = "crash";


    private final Context context;
    /**
     * Keyed by session id, so binding a session whose id is already present replaces the earlier
     * entry.
     */
    private final Map<String, ClientLogSession> sessions;

    protected ClientLogger(Context context) {
        this.context = context;
        sessions = new HashMap<String, ClientLogSession>();
    }

    public synchronized ClientLogSession newSession() {
        ClientLogSession session = new ClientLogSession();
        Log.d(TAG, "Creating new log session: " + session);
        bindSession(session);
        return session;
    }

    public synchronized void bindSession(ClientLogSession session) {
        Log.d(TAG, "Binding log session: " + session);
        sessions.put(session.getSessionId(), session);
    }

    /**
     * Returns at once. The session stays in the map until postLog returns normally, so if the post
     * fails, its text is included in the saved file.
     */
    public void endSession(final ClientLogSession session) {
        Log.d(TAG, "Ending log session: " + session);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    postLog(session.getAggregateStatus(), session.getContents());
                    removeSession(session);
                } catch (Exception e) {
                    Log.e(TAG, "Error sending log", e);
                    saveOpenSessions();
                }
            }
        }).start();
    }

    /**
     * Session texts are joined with no separator; each written line already ends in a newline. Any
     * failure is only logged, and no file is left to resend.
     */
    public synchronized void saveOpenSessions() {
        try {
            StringBuilder builder = new StringBuilder("");
            for (ClientLogSession session : sessions.values()) {
                builder.append(session.getContents());
            }
            Log.d(TAG, "Saving " + sessions.size() + " open sessions with total length " + builder.length());
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FAILED_LOGS_FILE_NAME, Context.MODE_PRIVATE));
            try {
                out.writeObject(builder.toString());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to save open log sessions", e);
        }
    }

    public void sendSavedLogs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    postSavedLogs();
                } catch (Exception e) {
                    Log.e(TAG, "Error sending log", e);
                }
            }
        }).start();
    }

    private synchronized void removeSession(ClientLogSession session) {
        Log.d(TAG, "Removing session: " + session);
        sessions.remove(session.getSessionId());
    }

    /**
     * Returns null when the file is absent. A ClassNotFoundException is rethrown wrapped as an
     * IOException, so callers deal with a single exception type.
     */
    private synchronized String readSavedLogs() throws IOException {
        File crashLogFile = context.getFileStreamPath(FAILED_LOGS_FILE_NAME);
        if (crashLogFile == null || !crashLogFile.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(FAILED_LOGS_FILE_NAME));
        try {
            return (String) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private void postSavedLogs() throws IOException {
        String contents = readSavedLogs();
        // Covers both the missing file (null) and an empty saved string.
        if (!TextUtils.isEmpty(contents)) {
            Log.d(TAG, "Found failed logs -- sending");
            postLog(STATUS_CRASHED, contents);
            // The file is deleted only after postLog returns. If the post throws, the file stays
            // for a later sendSavedLogs call.
            context.deleteFile(FAILED_LOGS_FILE_NAME);
            Log.d(TAG, "Posted saved logs with total length " + contents.length());
        }
    }

    protected abstract void postLog(String aggregateStatus, String contents);

}
