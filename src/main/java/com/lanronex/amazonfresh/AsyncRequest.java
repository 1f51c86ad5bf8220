/*
 * Runs one piece of work on a new thread and shows a loading indicator meanwhile: the full dialog,
 * the action bar's indicator, or none. The thread catches any Exception from the work and posts
 * finish to the given handler. finish hides the indicator, then runs the success action, or logs
 * the failure and lets the failure action decide whether the standard message is shown. Every
 * setter returns the request, so calls chain and end with execute.
 */
package com.lanronex.amazonfresh;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.R;

/**
 * Runs a piece of work on its own thread, with a loading bar on the screen meanwhile, and then
 * the success or failure action on the handler. Building a request runs nothing; execute() starts
 * it.
 */
public class AsyncRequest {

    private static final String TAG = AsyncRequest.class.getSimpleName();

    private enum LoadingBar { DEFAULT, TOP, NONE }

    private final AFBaseActivity activity;
    private final Handler handler;
    private final Runnable work;
    private Runnable successAction;
    /**
     * Left unset, or returning true, means the standard error message is shown.
     */
    private Async.OnExceptionAction failureAction;
    private String waitMessage;
    private LoadingBar loadingBar = LoadingBar.DEFAULT;
    private Thread thread;
    /**
     * Only cancel sets it and only isCancelled reads it; finish still runs the success or failure
     * action after a cancel, so the work has to check it itself.
     */
    private volatile boolean cancelled;

    /**
     * The context must be an AFBaseActivity, or the cast throws.
     */
    private AsyncRequest(Context context, Handler handler, Runnable work) {
        this.activity = (AFBaseActivity) context;
        this.handler = handler;
        this.work = work;
    }

    public static AsyncRequest buildRequest(Context context, Handler handler, Runnable work) {
        return new AsyncRequest(context, handler, work);
    }

    public AsyncRequest setSuccessAction(Runnable successAction) {
        this.successAction = successAction;
        return this;
    }

    public AsyncRequest setFailureAction(Async.OnExceptionAction failureAction) {
        this.failureAction = failureAction;
        return this;
    }

    public AsyncRequest setWaitMessage(String waitMessage) {
        this.waitMessage = waitMessage;
        return this;
    }

    public AsyncRequest setNoLoadingBar() {
        loadingBar = LoadingBar.NONE;
        return this;
    }

    public AsyncRequest setTopLoadingBar() {
        loadingBar = LoadingBar.TOP;
        return this;
    }

    public AsyncRequest execute() {
        // With no wait message set, the standard loading text is used.
        String message = waitMessage != null ? waitMessage : activity.getString(R.string.loading);
        if (loadingBar == LoadingBar.DEFAULT) {
            activity.showLoadingBar(message);
        } else if (loadingBar == LoadingBar.TOP) {
            activity.showTopLoadingBar(message);
        }
        // Exceptions thrown by the work are kept and passed to finish; Errors are not caught.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    work.run();
                } catch (Exception e) {
                    failure = e;
                }
                final Exception result = failure;
                // finish runs on the handler's thread; screens pass their main-looper handler, so
                // the dialogs and views in finish are touched on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        });
        thread.start();
        return this;
    }

    private void finish(Exception failure) {
        // With NONE the indicators are left alone on success, since this request showed none; a
        // failure hides them anyway.
        if (loadingBar != LoadingBar.NONE || failure != null) {
            activity.hideLoadingBar();
        }
        if (failure == null) {
            if (successAction != null) {
                successAction.run();
            }
        } else {
            Log.e(TAG, "Request failed", failure);
            // Example: a failure action that returns false shows nothing. Otherwise a
            // FreshAPIException shows its reason, and any other exception shows the no-network
            // text.
            if (failureAction == null || failureAction.onException(failure)) {
                activity.showMessage(failure instanceof FreshAPIException ? ((FreshAPIException) failure).getReason()
                        : activity.getString(R.string.no_network_error));
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // interrupt only sets the thread's flag; the work stops early only if it checks that flag
        // or blocks in an interruptible call.
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
    }
}
