/*
 * Shows the Dash list of items and lets the user mark items done, delete them, fix voice
 * transcriptions, play voice audio and open match results to shop. Receivers are registered in
 * onStart. onResume asks for the list through broadcastRioList, and rioListReceiver answers by
 * building a fresh RioListAdapter and its click listeners. Opening an item's dialog starts the
 * audio download on a shared single-thread executor and stores it in a one-entry cache. startAudio
 * then waits on that download, or downloads directly, and plays the file through a MediaPlayer
 * that is created on demand and released in onStop and onDestroy.
 */
package com.lanronex.amazonfresh.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.LocalStickyBroadcasts;
import com.lanronex.amazonfresh.activities.dialogs.RioEditDeleteDialog;
import com.lanronex.amazonfresh.activities.dialogs.RioEditItemDialog;
import com.lanronex.amazonfresh.listeners.RemoveLoadingBarReceiver;
import com.lanronex.amazonfresh.notifications.DashListItemAddedNotification;
import com.lanronex.amazonfresh.notifications.NotificationAggregator;
import com.lanronex.amazonfresh.notifications.NotificationGroup;
import com.lanronex.amazonfresh.ui.RioListAdapter;
import com.lanronex.amazonfresh.util.Keys;
import com.lanronex.amazonfresh.util.RioMatchResultsCache;
import com.lanronex.freshclient.FreshNetworking;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioCustomerInfo;
import com.lanronex.freshclient.RioList;
import com.lanronex.freshclient.RioListItem;
import com.lanronex.freshclient.RioListVoiceItem;
import com.lanronex.freshclient.RioMatchResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;

public class RioListActivity extends AFBaseActivity {

    public static final String EXTRA_RIO_ITEM = "rioItem";

    private static final String FRAGMENT_TAG = "RioListFragment";

    private static final String TAG = RioListActivity.class.getSimpleName();

    /**
     * Static, so one worker thread is shared by all instances of the activity and outlives each of
     * them; downloads run one at a time in the order they are submitted.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Package-private so the generated inject adapter can assign it; it is null until
     * AFApplication.inject runs in onCreate.
     */
    @Inject
    NotificationAggregator notificationAggregator;

    @Inject
    RioMatchResultsCache matchResultsCache;

    protected File cachedMpegFile;
    /**
     * Capacity 1 with LruCache's default entry size of 1, so caching a second item's audio evicts
     * the first, which deletes its file or cancels its pending download.
     */
    FileLRUCache audioTrackCache = new FileLRUCache(1);

    private MediaPlayer mediaPlayer;
    /**
     * Starts true and is only rewritten by the background device check that runs when the list
     * response is empty.
     */
    private boolean hasRioDevice = true;


    /**
     * Kept so that a new playback request can cancel the previous one before it plays.
     */
    private AsyncAudioRequest currentAudioRequest;

    private final BroadcastReceiver rioItemCountReceiver = new RemoveLoadingBarReceiver(this) {

        @Override
        public void onReceiveSafe(Context context, Intent intent) throws Exception {
            RioCustomerInfo rioCustomerInfo = (RioCustomerInfo) intent.getSerializableExtra("response");
            // The title and the empty-list image both follow the count carried in the
            // customer-info response.
            setActionBarTitle(rioCustomerInfo.getItemCount());
            if (rioCustomerInfo.getItemCount() == 0) {
                showEmptyListUI();
            }
        }
    };

    private void showEmptyListUI() {
        // The no-device panel is hidden first so that the two empty states never show together.
        findViewById(R.id.noDashList).setVisibility(View.GONE);
        findViewById(R.id.rio_empty_list_img).setVisibility(View.VISIBLE);
    }

    private void showNoDashListUI() {
        TextView messageView = (TextView) findViewById(R.id.noDashListMessage);
        // The message is HTML, and LinkMovementMethod makes its links respond to taps.
        messageView.setText(Html.fromHtml(getResources().getString(R.string.rio_empty_list_message)));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        Button configureButton = (Button) findViewById(R.id.configureButton);
        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RioListActivity.this, RioWifiSetupActivity.class));
            }
        });
        findViewById(R.id.noDashList).setVisibility(View.VISIBLE);
    }

    public void setActionBarTitle(int rioItemCount) {
        // For example a count of 3 gives the dash string followed by " (3)"; a count of 0 or less
        // shows the bare string.
        if (rioItemCount > 0) {
            setActionBarTitle(getString(R.string.dash) + " (" + rioItemCount + ")");
        } else {
            setActionBarTitle(getString(R.string.dash));
        }
    }

    private final BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Received intent " + intent);
            // A pushed "item added" notification triggers a full reload of the list, with the
            // loading bar shown.
            showLoadingBar(getResources().getString(R.string.loading));
            broadcastRioList();
        }
    };

    private final BroadcastReceiver matchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RioMatchResults results = RioMatchResultsCache.getExtraMatchResults(intent);
            ListView listView = (ListView) findViewById(android.R.id.list);
            // Rows are tagged with their item id; a row that is not on screen has no view, so
            // those results change nothing here.
            View itemView = listView.findViewWithTag(results.getItemId());
            if (itemView != null) {
                TextView promotionText = (TextView) itemView.findViewById(R.id.dashPromotionText);
                // An empty or null promotion message hides the text rather than leaving an old
                // message visible.
                if (!TextUtils.isEmpty(results.getPromotionMessage())) {
                    promotionText.setMovementMethod(LinkMovementMethod.getInstance());
                    promotionText.setText(Html.fromHtml(results.getPromotionMessage()));
                    promotionText.setVisibility(View.VISIBLE);
                } else {
                    promotionText.setVisibility(View.GONE);
                }
            }
        }
    };

    private final BroadcastReceiver rioListReceiver = new RemoveLoadingBarReceiver(this) {

        @Override
        public void onReceiveSafe(Context context, Intent intent) throws Exception {
            final RioList rioList = (RioList) intent.getSerializableExtra("response");
            // An empty list needs a background lookup of the registered device count to choose
            // between the "no device" panel and the empty-list image.
            if (rioList.getItemCount() <= 0) {
                AsyncRequest.buildRequest(RioListActivity.this, getHandler(), new FreshNetworkingRunnable() {

                    @Override
                    public void run() {
                        // Only the registeredDeviceCount key is requested. The result is written
                        // from the request's background work and read in the success action, which
                        // runs after it.
                        hasRioDevice = getRioCustomerInfo(new Keys().withKey("registeredDeviceCount").getKeys()).getDeviceCount() > 0;
                    }
                }).setNoLoadingBar().setSuccessAction(new Runnable() {

                    @Override
                    public void run() {
                        if (!hasRioDevice) {
                            showNoDashListUI();
                        } else {
                            showRioList(rioList);
                        }
                    }
                }).execute();
            } else {
                showRioList(rioList);
            }
        }


        private void showRioList(RioList rioList) {
            // A new adapter is built for every list response. This also replaces any click
            // listener left by an open item dialog.
            RioListAdapter adapter = new RioListAdapter(RioListActivity.this, RioListItem.wrap(rioList.getItems()), matchResultsCache);
            ListView listView = (ListView) findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(buildItemClickListener());
            listView.setOnItemLongClickListener(buildItemLongClickListener(listView, adapter));
            setActionBarTitle(rioList.getItemCount());
            if (rioList.getItemCount() <= 0) {
                showEmptyListUI();
            } else {
                findViewById(R.id.rio_empty_list_img).setVisibility(View.GONE);
                findViewById(R.id.noDashList).setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before onResume, which uses notificationAggregator.
        AFApplication.inject(this);
        setContentView(R.layout.rio_list);
        loadActionBar("Dash", R.menu.rio_list_menu);
        initializeMediaPlayer();
        Fragment rioListFragment = new RioListFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The tag is what lets onOptionsItemSelected find the fragment again.
        trans.replace(R.id.rio_list_fragment_container, rioListFragment, FRAGMENT_TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment rioListFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (rioListFragment != null) {
            // Menu handling is delegated entirely to the fragment; when no fragment is found,
            // nothing handles the item.
            return rioListFragment.onOptionsItemSelected(item);
        }
        return false;
    }

    private void initializeMediaPlayer() {
        // The player is only built when absent. killMediaPlayer nulls it, so the next playback
        // builds a new one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mPlayer, int errorCode, int extra) {
                    Log.d(TAG, "Audio playback failed with error code " + errorCode);
                    Toast.makeText(RioListActivity.this, getString(R.string.audio_problem), Toast.LENGTH_SHORT)
                            .show();
                    // Returning false makes MediaPlayer also call the completion listener after
                    // this error.
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mPlayer) {
                    Log.i(TAG, "Starting audio playback");
                    // Playback starts only when the player is not already playing; otherwise the
                    // user sees the audio-problem toast.
                    if (!mPlayer.isPlaying()) {
                        mediaPlayer.start();
                    } else {
                        Toast.makeText(RioListActivity.this, getString(R.string.audio_problem), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // This default listener only logs; setMediaPlayerOnCompletionListener replaces it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mplayer) {
                    Log.i(TAG, "Audio playback complete");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending add-to-list notifications are cleared because the user is now looking at the
        // list.
        notificationAggregator.clear(NotificationGroup.DASH_ADD_TO_LIST);
        showLoadingBar(getResources().getString(R.string.loading));
        // The response arrives through the receivers registered in onStart, which Android runs
        // before onResume.
        broadcastRioList();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        LocalStickyBroadcasts.getInstance()
                .registerReceiver(this, rioListReceiver, new IntentFilter(RioList.class.getName()));
        localBroadcastManager.registerReceiver(rioItemCountReceiver, new IntentFilter(RioCustomerInfo.class.getName()));
        localBroadcastManager.registerReceiver(pushNotificationReceiver, new IntentFilter(DashListItemAddedNotification.class.getName()));
        localBroadcastManager.registerReceiver(matchResultsReceiver, new IntentFilter(RioMatchResultsCache.ACTION_MATCH_RESULTS));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(rioListReceiver);
        localBroadcastManager.unregisterReceiver(rioItemCountReceiver);
        localBroadcastManager.unregisterReceiver(pushNotificationReceiver);
        localBroadcastManager.unregisterReceiver(matchResultsReceiver);
        // The player is released whenever the activity stops, and the next playback rebuilds it.
        killMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Does nothing when onStop has already released the player.
        killMediaPlayer();
        // Cached match results are dropped only when the activity is destroyed, not when it stops.
        matchResultsCache.clear();
    }

    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            // reset comes before release, and the field is nulled so that later calls recreate the
            // player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void notifyListChanged() {
        // Precondition: the list already has the RioListAdapter set by showRioList; the cast and
        // the call rely on that.
        ListView listView = (ListView) findViewById(android.R.id.list);
        RioListAdapter adapter = (RioListAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public void showEditItem(RioListItem item) {
        RioEditItemDialog dialog = new RioEditItemDialog();
        dialog.setItem(item);
        // Choosing another transcription sends it to the server. Play only acts on voice items and
        // goes through startAudio.
        dialog.setRioEditDialogListener(new RioEditItemDialog.RioEditDialogListener() {
            @Override
            public boolean onUpdateTranscription(RioListVoiceItem item, String transcription) {
                selectAlternateTranscription(item, transcription);
                return true;
            }

            @Override
            public boolean onPlay(RioListItem item) {
                if (item instanceof RioListVoiceItem) {
                    startAudio((RioListVoiceItem) item);
                }
                return false;
            }
        });
        dialog.show(getSupportFragmentManager(), RioListActivity.class.getSimpleName());
    }

    public void markDoneOrUndone(final RioListItem item) {
        // The network call is chosen by the done state at the moment the request runs. The wait
        // message reads the same flag when the request is built.
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                if (item.isDone()) {
                    markRioItemUndone(item);
                } else {
                    markRioItemDone(item);
                }
            }
        }).setWaitMessage(item.isDone() ? "Marking Item As Undone" : "Marking Item as Done")//
                .setTopLoadingBar()//
                .setSuccessAction(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView) findViewById(android.R.id.list);
                        RioListAdapter adapter = (RioListAdapter) listView.getAdapter();
                        // On success only the changed item is moved within the adapter; the list
                        // is not reloaded.
                        adapter.repositionItem(item);
                    }
                }).execute();
    }

    public void deleteItem(final RioListItem item) {
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // The delete is reported with the CLICKX reason.
                deleteRioItem(item.getId(), FreshNetworking.ValidRioItemDeleteReason.CLICKX);
            }
        }).setWaitMessage("Deleting Item")//
                .setTopLoadingBar()//
                .setSuccessAction(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView) findViewById(android.R.id.list);
                        RioListAdapter adapter = (RioListAdapter) listView.getAdapter();
                        adapter.remove(item);
                        // The count is broadcast again so that rioItemCountReceiver can update the
                        // title and show the empty image when the count reaches zero.
                        broadcastRioItemCount();
                    }
                }).execute();
    }

    public void startAudio(final RioListVoiceItem item) {

        // The earlier request is cancelled first; its success action checks for cancellation, so
        // only the newest request plays.
        cancelPendingAudioRequest();
        currentAudioRequest = new AsyncAudioRequest(item);
    }

    public void setMediaPlayerOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            // The player may have been released in onStop, so it is rebuilt before a listener is
            // attached.
            initializeMediaPlayer();
        }

        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnCompletionListener(listener);
    }

    private void cancelPendingAudioRequest() {
        if (currentAudioRequest != null) {
            currentAudioRequest.cancel(true);
        }
    }

    // Never call this directly for a RioListVoiceItem
    // always use the startAudio method above, and call this
    // through the Async request object
    private void playMpeg(File cachedFile, RioListVoiceItem item) {
        try {
            // we must pass a fileInput stream to the MediaPlayer
            // does not like byte arrays using setDataSource
            FileInputStream fis = new FileInputStream(cachedFile);
            try {
                playMediaFromFile(fis);
            } finally {
                // The stream is closed once prepareAsync has been requested; the player was given
                // the file descriptor, not the stream.
                fis.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error playing audio for item " + item.getId(), ex);
            // Any failure, including opening the file or setting the data source, ends in a log
            // entry and a toast instead of propagating.
            Toast.makeText(this, getString(R.string.audio_problem), Toast.LENGTH_SHORT).show();

        }
    }

    private void playMediaFromFile(FileInputStream fis) throws IOException {
        initializeMediaPlayer();
        // Resetting returns the player to the idle state, which setDataSource requires whatever
        // state the last playback left it in.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(fis.getFD());
        // prepare and start asynchronously returned with listeners see onPrepared
        mediaPlayer.prepareAsync();
    }

    private File createCacheMpegFile(byte[] mp3SoundByteArray, RioListVoiceItem item) throws FileNotFoundException,
            IOException {
        // file in the cache directory named after the item
        File cacheMpeg = new File(getCacheDir(), item.getId() + ".mpeg");
        // An existing file with this item's name is reused without being rewritten, so the first
        // download's bytes stay in place.
        if (!cacheMpeg.exists()) {
            // The file is also marked for deletion when the JVM exits, in addition to deletion on
            // eviction.
            cacheMpeg.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(cacheMpeg);
            try {
                fos.write(mp3SoundByteArray);
            } finally {
                fos.close();
            }
        }
        return cacheMpeg;
    }

    public void cacheAudio(final RioListVoiceItem item) {
        // LruCache.get also marks an existing entry as most recently used. A hit means a download
        // is already stored and nothing new is scheduled.
        if (audioTrackCache.get(item.getId()) == null) {
            Callable<File> cacheAudioCallable = new Callable<File>() {
                public File call() throws Exception {
                    byte[] buffer = getAudioBuffer(item);
                    File cachedAudioFile = createCacheMpegFile(buffer, item);
                    Log.d(TAG, "Audio for item " + item.getId() + " cached");
                    return cachedAudioFile;
                }
            };
            FutureTask<File> cachedAudioFileFuture = new FutureTask<File>(cacheAudioCallable);
            mExecutor.execute(cachedAudioFileFuture);
            // The task is stored before it finishes, so a later lookup can block on the same
            // download instead of starting another one.
            putAudioFileIntoCache(item.getId(), cachedAudioFileFuture);
        }
    }

    public void putAudioFileIntoCache(String itemId, FutureTask<File> cachedAudioFile) {
        // Puts and lookups lock on the cache object so they are serialized with each other.
        synchronized (audioTrackCache) {
            audioTrackCache.put(itemId, cachedAudioFile);
        }
    }

    /**
     * Blocks until the download finishes; the lock is held only for the lookup. Having no entry
     * throws.
     */
    public File getAudioFileFromCache(String itemId) throws InterruptedException, ExecutionException {
        // return a File from the cache
        FutureTask<File> cachedAudioFile;
        synchronized (audioTrackCache) {
            cachedAudioFile = audioTrackCache.get(itemId);
        }
        // The wait happens outside the lock, so other threads can store entries while this one
        // blocks.
        return cachedAudioFile.get();
    }

    public File getAudioFileFromCache(RioListVoiceItem item) throws FileNotFoundException, IOException {
        File cachedAudioFile = null;
        try {
            // Any failure, such as no entry, a failed download or a cancelled task, is logged and
            // then handled by the direct download below.
            cachedAudioFile = getAudioFileFromCache(item.getId());
        } catch (Exception e) {
            Log.e(TAG, "Error getting audio from cache for item " + item.getId(), e);
        }
        // if the cache does not exist, create a new one
        if (cachedAudioFile == null) {
            // This download runs on the calling thread; AsyncAudioRequest calls it from its
            // background runnable.
            byte[] audioBuffer = getAudioBuffer(item);
            cachedAudioFile = createCacheMpegFile(audioBuffer, item);
        }

        return cachedAudioFile;
    }

    private byte[] getAudioBuffer(RioListVoiceItem item) {
        String itemId = item.getId();
        String type = "audio/mpeg";
        // The item's audio bytes are fetched with a GET on "/audio", passing the item id and the
        // audio/mpeg type.
        return getAmazonFreshBase().getClientProxy().audioRequest("/audio", "GET", itemId, type);
    }

    // returns a dialog anchored to the given view
    // @nonnull
    public RioEditDeleteDialog getListItemDialog(RioListItem item, View view) {
        // Load the audio for the item in the background
        if (item instanceof RioListVoiceItem) {
            // Audio starts downloading while the dialog is open, so a later play can find it
            // ready.
            cacheAudio((RioListVoiceItem) item);
        }

        RioEditDeleteDialog dialog = new RioEditDeleteDialog(item, view, new RioEditDeleteDialog.RioEditDeleteDialogListener() {
            @Override
            public boolean onEdit(RioListItem item) {
                showEditItem(item);
                ((ListView) findViewById(android.R.id.list)).setOnItemClickListener(buildItemClickListener());
                return true;
            }

            @Override
            public boolean onDelete(RioListItem item) {
                deleteItem(item);
                return true;
            }
        });
        return dialog;
    }

    // Caller is responsible to provide an anchor widget to dialog and a list widget
    public void showRioListItemDialog(final RioEditDeleteDialog dialog, final ListView listView) {
        dialog.showDialog();
        // special click listener to close the dialog
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                dialog.clearDialog();
                listView.setOnItemClickListener(buildItemClickListener());
            }
        });
    }

    public void clearRioListItemDialog(final RioEditDeleteDialog dialog, final ListView listView) {
        // A null dialog leaves the list's listener unchanged.
        if (dialog != null) {
            dialog.clearDialog();
            listView.setOnItemClickListener(buildItemClickListener());
        }
    }

    private void selectAlternateTranscription(final RioListVoiceItem item, final String transcription) {
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                updateCustomQueryRioItem(item, transcription);
            }
        }).setWaitMessage("Updating...")//
                .setTopLoadingBar()//
                .setSuccessAction(new Runnable() {
                    @Override
                    public void run() {
                        // Cached match results for the item are dropped and the rows are refreshed
                        // with the new transcription.
                        matchResultsCache.remove(item);
                        notifyListChanged();
                    }
                }).execute();
    }

    private AdapterView.OnItemLongClickListener buildItemLongClickListener(final ListView listView,//
                                                                           final RioListAdapter adapter) {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles the done state and returns true to consume the event.
                RioListItem item = (RioListItem) parent.getItemAtPosition(position);
                markDoneOrUndone(item);
                return true;
            }
        };
    }

    private void shopForRioItem(RioListItem currentItem) {
        Intent currentIntent = null;

        ListView list = (ListView) findViewById(android.R.id.list);
        RioListAdapter rioAdapter = (RioListAdapter) list.getAdapter();

        int count = 0;
        // Counts items that are not done and have results. Example: A (results), B (results,
        // current), C (done) gives 2.
        for (int x = 0; x < rioAdapter.getCount(); x++) {
            RioListItem item = rioAdapter.getItem(x);

            if (!item.isDone() && item.hasResults()) {
                count++;
            }
        }

        Intent[] fullList = new Intent[count];
        int listPosition = 0;

        for (int i = 0; i < rioAdapter.getCount(); i++) {

            RioListItem item = rioAdapter.getItem(i);

            if (item.hasResults() && !item.isDone()) {
                // Each intent receives its index in fullList as its position: in the example A
                // gets 0 and B gets 1.
                Intent intent = RioMatchResultsActivity.createIntent(this, item, listPosition);

                if (item.getId().equals(currentItem.getId())) {
                    // The tapped item's intent is kept aside and left out of the array, but the
                    // position still advances, so in the example fullList[1] stays null.
                    currentIntent = intent;
                    listPosition++;
                } else {
                    fullList[listPosition++] = intent;
                }
            }
        }

        // A done item is not eligible, so tapping it never finds a current intent and starts
        // nothing.
        if (currentIntent != null) {
            RioMatchResultsActivity.addIntentList(currentIntent, fullList);
            startActivity(currentIntent);
        }

    }

    private AdapterView.OnItemClickListener buildItemClickListener() {

        return new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RioListItem currentItem = (RioListItem) parent.getItemAtPosition(position);
                // Rows without match results do nothing when tapped.
                if (currentItem.hasResults()) {
                    shopForRioItem(currentItem);
                }
            }
        };
    }

    private class FileLRUCache extends LruCache<String, FutureTask<File>> {

        public FileLRUCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Called on eviction and on replacement. It cleans up the entry's download so files do not
         * pile up in the cache directory.
         */
        protected synchronized void entryRemoved(boolean evicted, String key,
                                                 FutureTask<File> oldValue, FutureTask<File> newValue) {
            try {
                // A finished task has its file deleted. An unfinished one is cancelled with
                // interruption, and a failed download's exception from get is only logged.
                if (oldValue.isDone()) {
                    File cachedFile = oldValue.get();
                    if (cachedFile.exists()) {
                        cachedFile.delete();
                    }
                } else {
                    oldValue.cancel(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error removing audio file for item " + key + " from cache", e);
            }
            super.entryRemoved(evicted, key, oldValue, newValue);
        }


    }

    /**
     * Fetches one voice item's audio in the background and plays it on success, unless the request
     * has been cancelled.
     */
    private class AsyncAudioRequest {

        private AsyncRequest request;

        public AsyncAudioRequest(RioListVoiceItem item) {
            final RioListVoiceItem itemFinal = item;
            final CacheFileHolder holder = new CacheFileHolder();

            // these variable must be final
            request = AsyncRequest.buildRequest(RioListActivity.this, getHandler(), new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits on the prefetched download when there is one, otherwise downloads
                        // directly.
                        File cachedMpegFile = getAudioFileFromCache(itemFinal);
                        // Set it to storage
                        holder.setCacheFile(cachedMpegFile);
                    } catch (Exception e) {
                        // Checked exceptions are wrapped because Runnable.run cannot throw them.
                        throw new RuntimeException("Exception getting audio for item " + itemFinal.getId(), e);
                    }
                }
            })
            // we do not want a loading bar for audio
                    .setNoLoadingBar()
                    .setSuccessAction(new Runnable() {
                        public void run() {
                            // A cancelled request's result is ignored so that it cannot interrupt
                            // the newer request's audio.
                            if (!request.isCancelled()) {
                                playMpeg(holder.getCacheFile(), itemFinal);
                            }
                        }
                    })
                    .setFailureAction(new Async.OnExceptionAction() {
                        @Override
                        public boolean onException(Exception e) {
                            // A cancelled request fails silently without a toast.
                            if (!request.isCancelled()) {
                                Toast.makeText(RioListActivity.this, getString(R.string.audio_problem), Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    }).execute();

        }

        public void cancel(boolean mayInterruptIfRunning) {
            request.cancel(mayInterruptIfRunning);
        }
    }

    // Holds the audio file fetched in the background for the success action
    private class CacheFileHolder {
        /**
         * Written by the background runnable and read by the success action of the same request.
         */
        File cacheFile;

        public File getCacheFile() {
            return cacheFile;
        }

        public void setCacheFile(File cacheFile) {
            this.cacheFile = cacheFile;
        }
    }
}
