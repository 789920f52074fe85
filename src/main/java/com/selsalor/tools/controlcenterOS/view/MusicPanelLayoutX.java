/*
 * A media control panel view that follows whichever media session is playing and mirrors its
 * title, artist, artwork and play state. Construction inflates the layout, loads the default
 * player from preferences, registers a broadcast receiver and starts listening for active sessions
 * through the RemoteControllerService component. When a session reports playing or buffering,
 * selectActiveController makes it the controller, and its callback keeps the text, artwork and
 * play/pause icon current. Button presses go to dispatchMediaKey, which uses the controller if
 * there is one; otherwise it sends MEDIA_BUTTON broadcasts to the stored player component, or
 * opens the player picker if none is known. The controller, sessions and player fields are written
 * by session callbacks and read by click handling, and the ACTION_UNREGISTER_ALL_CUSTOM_VIEW
 * broadcast ends session listening through releaseSessions.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DampedCosineInterpolator;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.SelectMusicPlayerActivity;
import com.selsalor.tools.controlcenterOS.customview.ConstraintLayoutClickAnimation;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;
import com.selsalor.tools.controlcenterOS.service.RemoteControllerService;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MusicPanelLayoutX extends ConstraintLayoutClickAnimation implements View.OnClickListener, View.OnTouchListener {

    /**
     * The constructor's context, used for inflating, system services, receiver registration and
     * starting activities.
     */
    Context context;
    private ImageViewClickAnimation playPauseButton, nextButton, previousButton;
    private ImageViewClickAnimation playerIcon;
    private TextView artistView;
    private TextView titleView;
    /**
     * The latest active-session list. Each session change replaces it, and releaseSessions resets
     * it to an empty list.
     */
    private List<MediaController> sessions;
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    /**
     * Created once, on the first selectActiveController call, and reused after that. Because it is
     * always the same instance, unregistering it from an old controller removes exactly what was
     * registered.
     */
    private MediaController.Callback callback;
    private MediaSessionManager sessionManager;
    /**
     * The session whose updates the panel shows. It is null until a playing or buffering session
     * is found, and it is cleared when that session is destroyed.
     */
    private MediaController controller;
    /**
     * Read from preferences with "" as the fallback, and read again on
     * ACTION_UPDATE_MUSIC_DEFAULT.
     */
    public String defaultPackage, defaultClass;
    /**
     * Target of the fallback broadcasts and of the player-icon launch. It starts as the defaults;
     * once a session becomes active, the package comes from that session and the class from a
     * receiver lookup.
     */
    public String playerClass, playerLabel, playerPackage;
    private PlayerSettings prefs;
    /**
     * Set through setOnActionNeedRemoveView and may stay null, so every call site checks it first.
     */
    private OnRemoveRequestListener removeViewListener;

    public MusicPanelLayoutX(Context context) {
        super(context);
        // The context must be assigned before initViews, which inflates the layout, registers the
        // receiver and queries sessions through it.
        this.context = context;
        initViews();
    }

    public MusicPanelLayoutX(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MusicPanelLayoutX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();

    }

    /**
     * Sends one key press to the player. It first tries to obtain a controller; if that succeeds,
     * it delivers a down event and then an up event through the session. Otherwise it falls back
     * to explicit broadcasts or to the picker.
     */
    private void dispatchMediaKey(int key) {
        // The controller can be null before any player has played or after its session was
        // destroyed, so the session list is read again before giving up on it.
        if (controller == null) {
            listenSessions();
        }

        if (controller != null) {
            long eventTime = SystemClock.uptimeMillis();
            // Both events use repeat count 0 and the current uptime, so the player sees one
            // complete press.
            KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, key, 0);
            controller.dispatchMediaButtonEvent(downEvent);
            long upTime = SystemClock.uptimeMillis();
            KeyEvent upEvent = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, key, 0);
            controller.dispatchMediaButtonEvent(upEvent);

        } else {
            // No active session: send the key to the player's media button receiver
            if (playerPackage == null || playerClass == null || playerPackage.isEmpty() || playerClass.isEmpty()) {
                // No player is known from a session (for example, no MEDIA_BUTTON receiver
                // matched), so the saved default is used.
                playerPackage = defaultPackage;
                playerClass = defaultClass;

                // With no saved default either, there is nowhere to send the key. On a fresh setup
                // with both settings at "", the picker opens and the press is dropped.
                if (playerPackage.equals("") || playerClass.equals("")) {

                    getDefaultMusic();

                    return;
                }
            }

            // The first intent carries ACTION_DOWN and the second ACTION_UP for the same key code.
            Intent volumeDown = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            Intent volumeUp = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent volumeDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
            KeyEvent volumeUPEvent = new KeyEvent(KeyEvent.ACTION_UP, key);

            volumeDown.putExtra(Intent.EXTRA_KEY_EVENT, volumeDownEvent);
            volumeUp.putExtra(Intent.EXTRA_KEY_EVENT, volumeUPEvent);

            // Setting an explicit component sends the press only to the chosen player's receiver,
            // not to every app that handles MEDIA_BUTTON.
            ComponentName cn = new ComponentName(playerPackage, playerClass);
            volumeDown.setComponent(cn);
            volumeUp.setComponent(cn);

            // Down is sent before up, keeping the order of a real press.
            context.sendOrderedBroadcast(volumeDown, null);
            context.sendOrderedBroadcast(volumeUp, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Visibility changes are handled here with an empty body and are not passed on to the
     * superclass.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {

    }

    /**
     * Shows the pause icon only while playing and the play icon for every other state. A null
     * state leaves the icon unchanged.
     */
    private synchronized void updatePlayPauseIcon(PlaybackState state) {
        if (state != null) {
            boolean playPauseVisible = (state.getState() == PlaybackState.STATE_PLAYING);
            int playPauseResId = playPauseVisible ? R.drawable.ic_pause : R.drawable.ic_play;
            playPauseButton.setImageResource(playPauseResId);
        }
    }

    @Override
    public void onClick(View v) {
        // On API 23 and above, without notification listener access, no button action runs. The
        // permission screen is asked for instead, and the panel is asked to close.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!DragHelper.isNotificationListenerEnabled(this.context))) {
            DragHelper.launchPermissionActivity(
                    MusicActions.INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION,
                    context);
            if (removeViewListener != null)
                removeViewListener.onRemoveRequest();
            return;
        }

        // Any other view id, including the panel's own click, does nothing beyond the permission
        // check above.
        switch (v.getId()) {
            case R.id.play_pause:
                // Play/pause uses the single headset-hook key, which players treat as a toggle, so
                // the panel does not need to know whether playback is running.
                dispatchMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
                break;
            case R.id.previous:
                dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.next:
                dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.player_icon:
                try {
                    // An empty package means no player is known, so the picker opens instead. Any
                    // exception while launching is caught and logged.
                    if (!playerPackage.equals("")) {
                        DragHelper.launchApp(context, playerPackage);
                        if (removeViewListener != null)
                            removeViewListener.onRemoveRequest();
                    } else {
                        getDefaultMusic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Registers for session changes and takes an initial snapshot. getActiveSessions requires the
     * notification listener component to be enabled. When the call throws, the catch opens the
     * notification listener settings screen instead.
     */
    private void listenSessions() {
        try {
            // instanceof is also false for null, so nothing is registered if the service is
            // unavailable.
            if (context.getSystemService(Context.MEDIA_SESSION_SERVICE) instanceof MediaSessionManager) {

                sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
                ComponentName cn = new ComponentName(context, RemoteControllerService.class);
                // Runs again on key presses without a controller; the earlier listener goes first,
                // so releaseSessions' single remove leaves none behind.
                if (sessionsListener != null) sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {

                    @Override
                    public void onActiveSessionsChanged(final List<MediaController> controllers) {
                        synchronized (this) {
                            sessions = controllers;
                            selectActiveController();
                        }
                    }
                };

                // The listener is added before the snapshot is read. Changes after this point
                // arrive through the listener, and the snapshot covers sessions that already
                // exist.
                sessionManager.addOnActiveSessionsChangedListener(sessionsListener, cn);
                synchronized (this) {
                    sessions = sessionManager.getActiveSessions(cn);
                    selectActiveController();
                }

            }
        } catch (Throwable ex) {

            try {
                context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Scans the session list and makes each playing or buffering session the controller in turn,
     * without breaking out of the loop. With several matches, the last one wins. For example, with
     * [A paused, B playing, C buffering], the callback is registered on B, moved to C, and C ends
     * as the controller. If nothing matches, the current controller is kept.
     */
    private void selectActiveController() {
        if (callback == null) {
            callback = new MediaController.Callback() {

                @Override
                public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
                    super.onAudioInfoChanged(info);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    super.onExtrasChanged(extras);
                }

                @Override
                public void onMetadataChanged(MediaMetadata metadata) {
                    super.onMetadataChanged(metadata);
                    updateMetadata(metadata);
                }

                @Override
                public void onPlaybackStateChanged(PlaybackState state) {
                    super.onPlaybackStateChanged(state);

                    // Only playing and paused change the icon. Buffering, stopped, other states and
                    // a cleared (null) state keep the current one.
                    if (state == null) return;
                    switch (state.getState()) {
                        case PlaybackState.STATE_PLAYING:

                            playPauseButton.setImageResource(R.drawable.ic_pause);
                            break;
                        case PlaybackState.STATE_PAUSED:
                            playPauseButton.setImageResource(R.drawable.ic_play);
                            break;
                    }
                }

                @Override
                public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                    super.onQueueChanged(queue);
                }

                @Override
                public void onQueueTitleChanged(CharSequence title) {
                    super.onQueueTitleChanged(title);
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    // Dropping the controller makes the next key press list the sessions again.
                    // The player fields fall back to the defaults so the broadcast path has a
                    // target.
                    controller = null;

                    playerPackage = defaultPackage;
                    playerClass = defaultClass;
                }

                @Override
                public void onSessionEvent(String event, Bundle extras) {
                    super.onSessionEvent(event, extras);
                }

            };
        }

        for (MediaController c : sessions) {
            if (c != null) {
                if (c.getPlaybackState() != null) {
                    if ((c.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) || (c.getPlaybackState().getState() == PlaybackState.STATE_BUFFERING)) {
                        try {
                            if (callback != null) {
                                // The callback is removed from the previous controller before
                                // switching, so the old session stops updating the panel. This
                                // also prevents a double registration when c is the same
                                // controller.
                                if (controller != null)
                                    controller.unregisterCallback(callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        controller = c;

                        // The package comes from the session itself. The class is found by
                        // matching the package against MEDIA_BUTTON receivers.
                        playerPackage = controller.getPackageName();

                        String pkgName = playerPackage;
                        // Both are cleared so a class from the previous player is never paired
                        // with the new package. If no receiver matches, they stay null and
                        // dispatchMediaKey uses the defaults.
                        playerClass = null;
                        playerLabel = null;

                        PackageManager pckman = context.getPackageManager();
                        List<ResolveInfo> candidates = pckman
                                .queryBroadcastReceivers(new Intent(
                                        Intent.ACTION_MEDIA_BUTTON), 0);
                        for (ResolveInfo info : candidates) {
                            String packageName = info.activityInfo.packageName;

                            // The first receiver in that package is taken, and the search stops.
                            if (packageName.equals(pkgName)) {
                                playerClass = info.activityInfo.name;
                                playerLabel = info.activityInfo.loadLabel(pckman).toString();
                                break;
                            }
                        }

                        // The panel is filled at once from the current metadata instead of waiting
                        // for the next change.
                        updateMetadata(controller.getMetadata());

                        // Registered after the panel is filled, so later metadata and state
                        // changes arrive through the callback.
                        controller.registerCallback(callback);

                    }
                }
            }
        }
    }

    /**
     * Builds the panel. Fields are loaded before listeners are set. The player fields are set to
     * the defaults before listenSessions, so a session that is already playing can replace them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        try {
            // Clears earlier children and detaches this view from any parent. Failures here are
            // ignored.
            removeAllViews();
            if (getParent() != null && getParent() instanceof ViewGroup)
                ((ViewGroup) getParent()).removeView(this);

        } catch (Throwable e) {

        }
        // With attachToRoot set to true, the layout's views become children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.music_panel, this, true);
        prefs = DragHelper.getPrefs(context);

        registerReceiver();

        playPauseButton = findViewById(R.id.play_pause);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);

        artistView = findViewById(R.id.player_artist);
        titleView = findViewById(R.id.player_name);

        playerIcon = findViewById(R.id.player_icon);

        defaultPackage = ControlSettings.getStringSetting(prefs,
                MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, "");
        defaultClass = ControlSettings.getStringSetting(prefs,
                MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, "");


        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playerIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        previousButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);
        playPauseButton.setOnTouchListener(this);
        playerIcon.setOnTouchListener(this);

        // The selected state lets a TextView with marquee ellipsizing scroll long titles.
        titleView.setSelected(true);
        artistView.setSelected(true);

        // onTouch returns false, so touches still reach normal click handling.
        setOnTouchListener(this);
        setOnClickListener(this);
        playerPackage = defaultPackage;
        playerClass = defaultClass;

        this.listenSessions();

    }

    /**
     * ACTION_UNREGISTER_ALL_CUSTOM_VIEW tears down session listening and
     * ACTION_UPDATE_MUSIC_DEFAULT reloads the default player. On Android 13 and
     * above the receiver is not exported, so other apps cannot send to it. Registration failures
     * are ignored.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW);
            filter.addAction(MusicActions.ACTION_UPDATE_MUSIC_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * receiver exists by the time initViews registers it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Teardown: stops session listening, then unregisters this receiver and nulls
                    // the field, so the null check keeps it from being unregistered twice.
                    if (action.equals(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW)) {
                        try {
                            releaseSessions();
                            if (receiver != null) {
                                MusicPanelLayoutX.this.context.unregisterReceiver(receiver);
                                receiver = null;
                            }
                        } catch (Exception e) {
                        }
                    } else if (action.equals(MusicActions.ACTION_UPDATE_MUSIC_DEFAULT)) {
                        // Only the defaults are refreshed. playerPackage and playerClass keep
                        // their values until a session is destroyed or the fallback path reads the
                        // defaults.
                        defaultPackage = ControlSettings.getStringSetting(prefs, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, "");
                        defaultClass = ControlSettings.getStringSetting(prefs, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, "");
                    }
                }
            }
        }
    };

    /**
     * Shows the track title and artist, falling back to string resources when either is null or
     * empty. It then starts an artwork load and refreshes the play/pause icon from the
     * controller's state. Exceptions are logged and leave the views as they were.
     */
    public final void updateMetadata(MediaMetadata metadata) {

        if (metadata != null) {
            try {
                String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                titleView.setText(title == null || title.isEmpty() ? context.getString(R.string.default_track) : title);
                artistView.setText(artist == null || artist.isEmpty() ? context.getString(R.string.default_artist) : artist);

                // A new task is created for each call, since an AsyncTask instance can be executed
                // only once.
                new ArtworkLoadTask(metadata, playerIcon).execute();

                if (controller != null) {
                    updatePlayPauseIcon(controller.getPlaybackState());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the artwork off the main thread and sets it on the view once loading finishes. If the
     * artwork file is missing, the default icon is used instead.
     */
    final class ArtworkLoadTask extends AsyncTask {

        /**
         * The target view and the metadata are captured at construction, so the result goes to the
         * view the task was created for.
         */
        AppCompatImageView artworkView;
        MediaMetadata metadata;

        ArtworkLoadTask(MediaMetadata metadata, AppCompatImageView artworkView) {
            this.metadata = metadata;
            this.artworkView = artworkView;
        }

        private Bitmap loadArtwork() {
            Bitmap bitmap;
            try {
                bitmap = DragHelper.getArtworkBitmap(context, metadata);
            } catch (FileNotFoundException ex1) {
                bitmap = DragHelper.loadDefaultIcon(context);
            }

            return bitmap;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return loadArtwork();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The raw AsyncTask passes an Object, which is the Bitmap returned by loadArtwork.
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            artworkView.setImageBitmap(image);
        }
    }

    /**
     * Stops session tracking: removes the change listener, unregisters the shared callback from
     * every listed session, and replaces the list. Nothing runs if listenSessions never obtained a
     * session manager.
     */
    public final void releaseSessions() {
        try {
            if (sessionManager != null) {
                if (sessionsListener != null) {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                }

                synchronized (this) {
                    if (callback != null) {
                        try {
                            for (MediaController c : sessions) {
                                // Sessions on which the callback was never registered are included
                                // too. Any throw stops the loop and is logged.
                                c.unregisterCallback(callback);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                    // An empty list makes a later selectActiveController loop do nothing.
                    sessions = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the player picker. NEW_TASK is needed because the context need not be an activity.
     * CLEAR_TOP with SINGLE_TOP reuses a picker that is already open. The panel is asked to close,
     * and a missing activity is ignored.
     */
    public void getDefaultMusic() {
        try {
            Intent pickerIntent = new Intent(context, SelectMusicPlayerActivity.class);

            pickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(pickerIntent);

            if (removeViewListener != null)
                removeViewListener.onRemoveRequest();
        } catch (ActivityNotFoundException anfe) {
        }
    }

    @Override
    public void setCustomAnimator(DampedCosineInterpolator mCustomAnimator) {
        // The animator is passed to each button and then to the panel itself.
        playPauseButton.setCustomAnimator(mCustomAnimator);
        nextButton.setCustomAnimator(mCustomAnimator);
        playerIcon.setCustomAnimator(mCustomAnimator);
        previousButton.setCustomAnimator(mCustomAnimator);

        super.setCustomAnimator(mCustomAnimator);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes a touch, so click handling and the click animation still
        // run.
        return false;
    }

    public void setOnActionNeedRemoveView(OnRemoveRequestListener removeViewListener) {
        this.removeViewListener = removeViewListener;
    }
}
