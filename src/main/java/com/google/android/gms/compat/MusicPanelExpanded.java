/*
 * An expanded media-control panel that finds the app whose media session is playing and shows its
 * title, artist, album art, elapsed time and play queue. It also sends play, skip and seek
 * commands back to that app. The constructor inflates the views, wires them to this instance and
 * calls registerSessionListener, which fills activeControllers; updateActiveController then picks
 * a playing or buffering controller, attaches controllerCallback to it and pushes metadata,
 * playback state and queue into the views. Button presses go through sendMediaKey, which uses the
 * active controller or else broadcasts to the remembered player's media-button receiver. The
 * current* fields, activeController, position and duration are shared by the UI callbacks and the
 * session callbacks.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectMusicPlayerActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;
import com.selsalor.tools.controlcenterOS.service.RemoteControllerService;
import com.selsalor.tools.controlcenterOS.utils.SpeedyLinearLayoutManager;
import com.selsalor.tools.controlcenterOS.view.MusicTimeView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click, touch, seek-bar and time-update interfaces itself, so every view in the
 * layout reports back to this one instance and branches on the view id.
 */
public final class MusicPanelExpanded extends BaseMusicPanel implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MusicTimeView.OnMusicTimeUpdateListener {

    private String layoutTag = "MusicPanelLayoutExpanded";
    /**
     * Asked to take the panel down after it starts another activity, and when a queue skip throws
     * an ArrayIndexOutOfBoundsException.
     */
    private OnRemoveRequestListener actionNeedRemoveListener;
    /**
     * Told at the start of periodicUpdate and again in onDetachedFromWindow, so the two calls come
     * in pairs for each attach.
     */
    private OnBlockingSwipeHideListener blockingSwipeHideListener;

    /**
     * The album art view is also clickable: it opens the current player, or the player picker when
     * no package is known.
     */
    private ImageViewClickAnimation previousButton, nextButton, playPauseButton, albumArtView;
    private TextView trackTitleView, artistView;
    public TextView playerNameView;
    /**
     * The volume bar works on 0..300 and is scaled to the stream's own range; the progress bar
     * counts whole seconds, not milliseconds.
     */
    private AppCompatSeekBar volumeSeekBar, progressSeekBar;
    public MusicTimeView timeView;
    private RecyclerView queueList;

    private PlayerSettings settings;
    private AudioManager audioManager;
    private MediaSessionManager sessionManager;
    /**
     * The one controller that carries controllerCallback. It is null until a playing or buffering
     * session is found, and it is set back to null when that session is destroyed.
     */
    private MediaController activeController;
    /**
     * The latest list from the session manager. It is replaced as a whole, never edited, and set
     * to an empty list by unregisterSessionListener.
     */
    private List<MediaController> activeControllers;
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener;
    /**
     * Created once and reused for every controller, so the same instance that was registered can
     * be unregistered when the active controller changes.
     */
    private MediaController.Callback controllerCallback;

    /**
     * Cleared and refilled in place and then announced through refreshQueueAdapter; the adapter
     * was built from this same list object.
     */
    private ArrayList<QueueItemInfo> queueItems;
    private MusicAdapter queueAdapter;
    private MusicAdapter.OnSongClickListener queueItemClickListener;
    /**
     * Maps a queue title to its index, so the current track can be scrolled into view. With
     * duplicate titles the last index wins, and a null title is stored as a null key.
     */
    private HashMap<String, Integer> queueIndexByTitle;

    /**
     * The default* fields come from settings ("" when unset). The current* fields name the player
     * that key presses are sent to; currentClass and currentName stay null when the player has no
     * media-button receiver.
     */
    public String defaultPackage, defaultClass, defaultPlayerName;
    public String currentPackage, currentClass, currentName;

    /**
     * Read once in the constructor and used by both volume conversions.
     */
    public int maxVolume;
    /**
     * Both values are in milliseconds: position comes from the latest playback state and duration
     * from the latest metadata.
     */
    public long position;
    public long duration;

    /**
     * Posts periodicUpdate on attach. The teardown broadcast sets it to null, and
     * onAttachedToWindow then creates it again.
     */
    Handler handler;
    Context context;

    public MusicPanelExpanded(Context context) {
        super(context);
        this.context = context;
        try {
            // Drops any leftover children and detaches from a previous parent before inflating
            // again; any failure here is ignored.
            removeAllViews();
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        } catch (Throwable ignored) {
        }
        setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setId(R.id.layout_music_expanded);
        // attachToRoot is true, so the inflated views become children of this panel and the
        // findViewById calls below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.music_layout_expanded, this, true);
        settings = DragHelper.getPrefs(this.context);
        audioManager = (android.media.AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        playPauseButton = (ImageViewClickAnimation) findViewById(R.id.play_pause_expand);
        previousButton = (ImageViewClickAnimation) findViewById(R.id.previous_expand);
        nextButton = (ImageViewClickAnimation) findViewById(R.id.next_expand);
        trackTitleView = (TextView) findViewById(R.id.music_layout_expanded_track);
        artistView = (TextView) findViewById(R.id.music_layout_expanded_artist);
        albumArtView = (ImageViewClickAnimation) findViewById(R.id.music_layout_expanded_icon);
        playerNameView = (TextView) findViewById(R.id.music_player);
        volumeSeekBar = (AppCompatSeekBar) findViewById(R.id.music_layout_expanded_seekBar);
        queueList = (RecyclerView) findViewById(R.id.music_layout_expanded_queue);
        progressSeekBar = (AppCompatSeekBar) findViewById(R.id.music_layout_expanded_seekBar_process);
        timeView = (MusicTimeView) findViewById(R.id.music_current_time);

        queueList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // onTouch returns false, so touches are not consumed and the click listeners still fire.
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        albumArtView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);
        playPauseButton.setOnTouchListener(this);
        albumArtView.setOnTouchListener(this);

        // A TextView's marquee scrolls only while the view is selected, so this keeps long titles
        // and artists moving if the layout sets a marquee.
        artistView.setSelected(true);
        trackTitleView.setSelected(true);

        queueItems = new ArrayList<>();
        // A tap on a queue row hands that row's queue id to the active session's transport
        // controls.
        queueItemClickListener = new MusicAdapter.OnSongClickListener() {
            @Override
            public void onClick(long id) {
                skipToQueueItem(id);
            }
        };

        queueAdapter = new MusicAdapter(queueItems, this.context, queueItemClickListener);
        queueList.setLayoutManager(new SpeedyLinearLayoutManager(getContext()));
        queueList.setAdapter(queueAdapter);
        queueList.setHasFixedSize(true);

        // Receiver registration errors are swallowed, so the panel still builds even if it cannot
        // hear the teardown or default-player broadcasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW);
            filter.addAction(MusicActions.ACTION_UPDATE_MUSIC_DEFAULT);
            context.registerReceiver(playerReceiver, filter);
        } catch (Exception e) {
        }

        progressSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        timeView.setOnMusicTimeUpdate(this);

        // For example, a device with 15 volume steps gives maxVolume 15, which both conversions
        // between the 0..300 bar and the stream volume use.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Until a session is found, key presses go to the player saved in settings, so the
        // current* fields start as copies of the defaults.
        defaultPackage = ControlSettings.getStringSetting(settings, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, "");
        defaultClass = ControlSettings.getStringSetting(settings, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, "");
        defaultPlayerName = ControlSettings.getStringSetting(settings, MusicActions.MEDIA_APP_NAME_DEFAULT, "");
        currentPackage = defaultPackage;
        currentClass = defaultClass;
        currentName = defaultPlayerName;

        // Can fill every view at once if a session is already playing.
        registerSessionListener();
        handler = new Handler();
        queueIndexByTitle = new HashMap<>();
    }

    /**
     * Handles two actions: one tears down the session listener and this receiver, the other
     * reloads the saved default player. After teardown playerReceiver and handler are null, and a
     * later attach creates a new handler.
     */
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW)) {
                        try {
                            unregisterSessionListener();
                            if (playerReceiver != null) {
                                MusicPanelExpanded.this.context.unregisterReceiver(playerReceiver);
                                playerReceiver = null;
                                handler = null;
                            }
                        } catch (Exception ignored) {
                        }
                    } else if (action.equals(MusicActions.ACTION_UPDATE_MUSIC_DEFAULT)) {
                        // Only the default* fields are reloaded, so a new default takes effect
                        // only once the current* fields fall back to the defaults, in sendMediaKey
                        // or in onSessionDestroyed.
                        defaultPackage = ControlSettings.getStringSetting(settings, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, "");
                        defaultClass = ControlSettings.getStringSetting(settings, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, "");
                        defaultPlayerName = ControlSettings.getStringSetting(settings, MusicActions.MEDIA_APP_NAME_DEFAULT, "");
                    }
                }
            }
        }
    };

    /**
     * Tries to register again first, because access to the sessions may have been granted since
     * the last attempt. With a controller, it sends a down and an up event to mimic one button
     * press; without one, it broadcasts the same pair to the player's receiver.
     */
    private void sendMediaKey(int keyCode) {
        if (activeController == null) {
            registerSessionListener();
        }

        if (activeController != null) {
            MediaController controller = activeController;
            // Each event is timestamped with uptimeMillis, the clock that KeyEvent times use.
            long eventTime = SystemClock.uptimeMillis();
            KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
            controller.dispatchMediaButtonEvent(downEvent);
            eventTime = SystemClock.uptimeMillis();
            KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0);
            controller.dispatchMediaButtonEvent(upEvent);
        } else {
            // No active session: send the key to the player's media button receiver directly
            if (currentPackage == null || currentClass == null || currentPackage.isEmpty() || currentClass.isEmpty()) {
                // For example, when updateActiveController found no receiver in the player's
                // package, currentClass is null and the saved default player is used instead.
                currentPackage = defaultPackage;
                currentClass = defaultClass;
                currentName = defaultPlayerName;

                playerNameView.setText(currentName);
                // With no saved default there is nowhere to send the key, so the player picker
                // opens and no broadcast is sent.
                if (currentPackage.equals("") || currentClass.equals("")) {
                    getDefaultMusic();
                    return;
                }
            }
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent downKey = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent upKey = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downKey);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upKey);
            ComponentName componentName = new ComponentName(currentPackage, currentClass);
            downIntent.setComponent(componentName);
            upIntent.setComponent(componentName);
            // The down event is sent before the up event so the receiver sees a complete press.
            context.sendOrderedBroadcast(downIntent, null);
            context.sendOrderedBroadcast(upIntent, null);
        }
    }

    /**
     * Fills the title and artist, falling back to string resources when they are null or empty,
     * and loads the album art off the main thread. The timer starts at zero and is then moved to
     * the real position by updatePlaybackState. Any exception ends the method early and skips the
     * scroll.
     */
    public final void updateMetadata(MediaMetadata metadata) {
        if (metadata != null) {
            String currentTitle = null;
            try {
                currentTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String currentArtist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);

                trackTitleView.setText(currentTitle != null && !currentTitle.isEmpty() ? currentTitle : context.getString(R.string.default_track));
                artistView.setText(currentArtist != null && !currentArtist.isEmpty() ? currentArtist : context.getString(R.string.default_artist));
                new AlbumArtTask(metadata, albumArtView).execute();

                if (duration > 0) {
                    // The bar counts seconds, so for example 215000 ms gives a maximum of 215. A
                    // duration of zero or less leaves both the maximum and the timer as they were.
                    progressSeekBar.setMax((int) (duration / 1000));
                    boolean isPlaying = activeController != null && activeController.getPlaybackState() != null
                            && activeController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING;
                    timeView.startTimer(0, duration, isPlaying);
                }

                if (activeController != null) {
                    updatePlaybackState(activeController.getPlaybackState());
                }

                if (queueItems == null) {
                    return;
                }
                // Queues of three items or fewer are not scrolled.
                if (queueItems.size() <= 3) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // When the title is not in the map, unboxing the null value throws and no scroll
                // happens. The scroll is posted so it runs after the list has laid out its new
                // rows.
                int scrollTo = queueIndexByTitle.get(currentTitle);
                queueList.post(() -> scrollQueueTo(scrollTo));
            } catch (Exception ignored) {
            }
        }
    }

    public final void refreshQueueAdapter() {
        queueAdapter.notifyDataSetChanged();
    }

    /**
     * Starts swipe blocking, syncs the volume bar with the real stream volume, and, while a
     * session is playing or paused, registers again to refresh the views. Otherwise it stops the
     * time view's countdown. Any exception, including division by a maxVolume of zero, is printed
     * and ignored.
     */
    public final void periodicUpdate() {
        try {
            if (blockingSwipeHideListener != null) {
                blockingSwipeHideListener.onSwipeBlockingStart();
            }

            // The volume bar works on a 0..300 scale
            if (audioManager != null && volumeSeekBar != null) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Integer math; for example, volume 7 of 15 gives 7 * 300 / 15 = 140.
                volumeSeekBar.setProgress((currentVolume * 300) / maxVolume);
            }

            boolean playing = hasActiveControllers()
                    && activeController != null
                    && activeController.getPlaybackState() != null
                    && (activeController.getPlaybackState()
                    .getState() == PlaybackState.STATE_PLAYING
                    || activeController.getPlaybackState()
                    .getState() == PlaybackState.STATE_PAUSED);

            if (playing) {
                registerSessionListener();
            } else {
                if (timeView != null) {
                    CountDownTimer timer = timeView.getCountDownTimer();
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK is needed because the panel's context is not necessarily an activity. The panel
     * asks to be removed only when the start succeeds; if the picker activity is missing, nothing
     * happens.
     */
    public final void getDefaultMusic() {
        try {
            Intent intent = new Intent(context, SelectMusicPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            if (actionNeedRemoveListener != null) {
                actionNeedRemoveListener.onRemoveRequest();
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The teardown broadcast sets handler to null, so it is created again here.
        if (handler == null) handler = new Handler();
        // Drops anything still queued from an earlier attach, so only one update runs for this
        // attach.
        handler.removeCallbacksAndMessages(null);
        handler.post(this::periodicUpdate);
    }

    /**
     * From API 23, when notification listener access is missing, a tap only opens the permission
     * screen and returns, because sessions cannot be read without that access.
     */
    @Override
    public void onClick(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DragHelper.isNotificationListenerEnabled(context)) {
                Intent intent = new Intent(context, RequestPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(MusicActions.INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION);
                try {
                    context.startActivity(intent);
                    if (actionNeedRemoveListener != null) {
                        actionNeedRemoveListener.onRemoveRequest();
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        switch (v.getId()) {
            case R.id.play_pause_expand:
                // HEADSETHOOK is the single headset button, which players treat as play/pause, so
                // one key serves both states.
                sendMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
                break;
            case R.id.next_expand:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.previous_expand:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.music_layout_expanded_icon:
                try {
                    // currentPackage is empty only when no session was found and no default player
                    // was saved.
                    if (!currentPackage.equals("")) {
                        DragHelper.launchApp(context, currentPackage);
                        if (actionNeedRemoveListener != null) {
                            actionNeedRemoveListener.onRemoveRequest();
                        }
                    } else {
                        getDefaultMusic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Ends the swipe blocking that periodicUpdate started.
        super.onDetachedFromWindow();
        if (blockingSwipeHideListener != null) {
            blockingSwipeHideListener.onSwipeBlockingEnd();
        }
    }

    public final void setOnActionNeedRemoveView(OnRemoveRequestListener listener) {
        actionNeedRemoveListener = listener;
    }

    public void setOnBlockingSwipeHideListener(OnBlockingSwipeHideListener listener) {
        blockingSwipeHideListener = listener;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
        // Only user changes to the volume bar act here. The progress bar seeks once, in
        // onStopTrackingTouch, so dragging does not send a seek for every step.
        if (seekBar != null && fromUser) {
            int id = seekBar.getId();
            if (id == R.id.music_layout_expanded_seekBar) {
                seekBar.post(() -> setVolume(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Converts the bar's seconds to milliseconds when the drag ends; for example, 95 seeks to
     * 95000 ms. Nothing happens without an active controller.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar != null) {
            try {
                if (seekBar.getId() == R.id.music_layout_expanded_seekBar_process) {
                    if (activeController != null) {
                        activeController.getTransportControls().seekTo(seekBar.getProgress() * 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives all four animated buttons the same interpolator.
     */
    public final void setCustomAnimator(DampedCosineInterpolator customAnimator) {
        playPauseButton.setCustomAnimator(customAnimator);
        nextButton.setCustomAnimator(customAnimator);
        albumArtView.setCustomAnimator(customAnimator);
        previousButton.setCustomAnimator(customAnimator);
    }

    /**
     * Returns false so the touch goes on to the view's normal handling and its click listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Loads the album art bitmap off the main thread and sets it on the target view once done. A
     * FileNotFoundException while reading the artwork gives the default icon instead.
     */
    @SuppressLint("StaticFieldLeak")
    final class AlbumArtTask extends AsyncTask<Void, Void, Bitmap> {
        MediaMetadata metadata;
        AppCompatImageView imageView;

        AlbumArtTask(MediaMetadata mediaMetadata, AppCompatImageView appCompatImageView) {
            metadata = mediaMetadata;
            imageView = appCompatImageView;
        }

        private Bitmap loadAlbumArt() {
            Bitmap albumArt;
            try {
                albumArt = DragHelper.getArtworkBitmap(context, metadata);
            } catch (FileNotFoundException e) {
                albumArt = DragHelper.loadDefaultIcon(context);
            }
            return albumArt;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadAlbumArt();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Locks the panel so it does not read the list while registerSessionListener is replacing it.
     */
    private boolean hasActiveControllers() {
        synchronized (this) {
            return activeControllers != null && !activeControllers.isEmpty();
        }
    }

    /**
     * Removes the sessions listener and the shared callback from every listed controller, then
     * empties the list; activeController itself is kept. Errors are printed and ignored.
     */
    public final void unregisterSessionListener() {
        try {
            if (sessionManager != null) {
                if (sessionsChangedListener != null)
                    sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
                synchronized (this) {
                    if (controllerCallback != null) {
                        try {
                            for (MediaController controller : activeControllers) {
                                controller.unregisterCallback(controllerCallback);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    activeControllers = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at construction, on key presses without a controller and from periodicUpdate.
     * getActiveSessions needs the RemoteControllerService component to hold notification listener
     * access; without it, the call throws and the catch below opens the settings screen.
     */
    private void registerSessionListener() {
        try {
            if (context.getSystemService(Context.MEDIA_SESSION_SERVICE) instanceof
                    MediaSessionManager) {
                sessionManager = (MediaSessionManager) context.getSystemService(Context
                        .MEDIA_SESSION_SERVICE);
                ComponentName compName = new ComponentName(context, RemoteControllerService.class);
                // Runs again on later attaches and key presses; the earlier listener goes first, so
                // the teardown's single remove leaves none behind.
                if (sessionsChangedListener != null) sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
                sessionsChangedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                    @Override
                    public void onActiveSessionsChanged(List<MediaController> controllers) {
                        synchronized (this) {
                            // Each change replaces the list and picks the active controller again.
                            activeControllers = controllers;
                            updateActiveController();
                        }
                    }
                };
                sessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener, compName);
                // The listener only reports later changes, so the sessions that exist right now
                // are read here as well.
                synchronized (this) {
                    activeControllers = sessionManager.getActiveSessions(compName);
                    updateActiveController();
                }
            }
        } catch (Throwable exc) {
            // Without notification access the sessions cannot be read; ask the user for it
            try {
                context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the shared callback once, then scans the list. Each controller that is playing or
     * buffering becomes active in turn, so the last one in the list wins. If none qualifies,
     * activeController is left as it was.
     */
    private void updateActiveController() {
        if (controllerCallback == null) {
            controllerCallback = new MediaController.Callback() {

                @Override
                public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
                    super.onAudioInfoChanged(info);
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    activeController = null;
                    currentPackage = defaultPackage;
                    currentClass = defaultClass;
                    currentName = defaultPlayerName;
                    playerNameView.setText(currentName);
                }

                @Override
                public void onSessionEvent(String event, Bundle extras) {
                    super.onSessionEvent(event, extras);
                }

                @Override
                public void onPlaybackStateChanged(PlaybackState state) {
                    // Only PAUSED and PLAYING move the timer and icon; buffering, stopped, other
                    // states and a cleared (null) state leave them as they are.
                    super.onPlaybackStateChanged(state);
                    if (state == null) return;
                    switch (state.getState()) {
                        case PlaybackState.STATE_PAUSED:
                            position = state.getPosition();
                            timeView.startTimer(position, duration, false);
                            playPauseButton.setImageResource(R.drawable.ic_play);
                            return;
                        case PlaybackState.STATE_PLAYING:
                            position = state.getPosition();
                            timeView.startTimer(position, duration, true);
                            playPauseButton.setImageResource(R.drawable.ic_pause);
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadata metadata) {
                    super.onMetadataChanged(metadata);
                    updateMetadata(metadata);
                }

                @Override
                public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                    super.onQueueChanged(queue);
                    queueItems.clear();
                    queueIndexByTitle.clear();

                    if (queue != null && queue.size() > 0) {
                        for (int i = 0; i < queue.size(); i++) {
                            QueueItemInfo info = new QueueItemInfo();
                            try {
                                // If a description field is null, the NullPointerException stops
                                // the assignments at that point; the item is still added with
                                // whatever was set, and its title may be null.
                                info.title = queue.get(i).getDescription().getTitle().toString();
                                info.artist = queue.get(i).getDescription().getSubtitle().toString();
                                info.id = queue.get(i).getQueueId();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            queueItems.add(info);
                            queueIndexByTitle.put(info.title, i);
                        }
                    }
                    refreshQueueAdapter();
                }

                @Override
                public void onQueueTitleChanged(CharSequence title) {
                    super.onQueueTitleChanged(title);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    super.onExtrasChanged(extras);
                }
            };
        }
        for (MediaController controller : activeControllers) {
            if (controller != null && controller.getPlaybackState() != null)
                if (controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING
                        || controller.getPlaybackState().getState() == PlaybackState.STATE_BUFFERING) {
                    try {
                        // Moves the shared callback off the previous controller so only one
                        // session drives the views.
                        if (controllerCallback != null && activeController != null) {
                            activeController.unregisterCallback(controllerCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activeController = controller;
                    // Class and name are cleared first so that no receiver from the previous
                    // player is kept.
                    currentPackage = controller.getPackageName();
                    currentClass = null;
                    currentName = null;
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    // Looks for the player's ACTION_MEDIA_BUTTON receiver to read its class and
                    // label. Only the first receiver found in that package is used; both stay null
                    // when there is none.
                    List<ResolveInfo> resInfos = packageManager.queryBroadcastReceivers(intent, 0);
                    for (ResolveInfo info : resInfos) {
                        ActivityInfo activityInfo = info.activityInfo;
                        if (activityInfo.packageName.equals(currentPackage)) {
                            currentClass = activityInfo.name;
                            currentName = activityInfo.loadLabel(packageManager).toString();
                            // A blank label leaves the previous player name on screen.
                            if (!currentName.isEmpty()) {
                                playerNameView.setText(currentName);
                            }
                            break;
                        }
                    }
                    // The views are filled from the controller's current metadata before the
                    // callback is registered, so they are not empty while waiting for the first
                    // change.
                    updateMetadata(controller.getMetadata());
                    activeController.registerCallback(controllerCallback);
                    try {
                        // Takes a snapshot of the current queue, because onQueueChanged fires only
                        // on later changes; this mirrors that callback's rebuild.
                        List<MediaSession.QueueItem> queue = controller.getQueue();
                        queueItems.clear();
                        queueIndexByTitle.clear();

                        if (queue != null && queue.size() > 0) {
                            for (int i = 0; i < queue.size(); i++) {
                                QueueItemInfo info = new QueueItemInfo();
                                try {
                                    info.title = queue.get(i).getDescription().getTitle().toString();
                                    info.artist = queue.get(i).getDescription().getSubtitle().toString();
                                    info.id = queue.get(i).getQueueId();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                queueItems.add(info);
                                queueIndexByTitle.put(info.title, i);
                            }
                        }
                        refreshQueueAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Sets the bar from the state's position, for example 61500 ms gives 61, and restarts the
     * timer from there, running only when the state is PLAYING. Every other state shows the play
     * icon.
     */
    private synchronized void updatePlaybackState(PlaybackState state) {
        if (state != null) {
            position = state.getPosition();
            progressSeekBar.setProgress((int) (position / 1000));
            boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
            timeView.startTimer(position, duration, isPlaying);
            playPauseButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    /**
     * Converts the bar's 0..300 scale back to a stream volume index; for example, 140 * 15 / 300 =
     * 7. Flags of 0 set the volume without showing any system volume UI.
     */
    private void setVolume(int progress) {
        try {
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        (progress * maxVolume) / 300,
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips to the queue item with the given id; when this throws an
     * ArrayIndexOutOfBoundsException, the panel asks to be removed.
     */
    private void skipToQueueItem(long id) {
        try {
            if (activeController != null && activeController.getTransportControls() != null) {
                activeController.getTransportControls().skipToQueueItem(id);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            if (actionNeedRemoveListener != null) actionNeedRemoveListener.onRemoveRequest();
        }
    }

    @Override
    public void onTimeUpdate(long time) {
        if (progressSeekBar != null) {
            // The time view reports milliseconds and the bar counts seconds, so for example 61500
            // ms shows as 61.
            progressSeekBar.setProgress((int) (time / 1000));
        }
    }

    /**
     * Skips the scroll while the list's layout is frozen, and logs an error instead of scrolling
     * when no layout manager is set.
     */
    private void scrollQueueTo(int position) {
        RecyclerView recyclerView = queueList;
        if (!recyclerView.isLayoutFrozen()) {
            if (recyclerView.getLayoutManager() == null) {
                Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. "
                        + "Call setLayoutManager with a non-null argument.");
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }
}
