/*
 * Opens the control center from a created ControlCenterService, finds its panel among the window
 * manager's views, and drives the music controls with clicks, touches and session callbacks.
 * Sessions are a proxy ISessionController wrapped in a real MediaController. The shadow feeds
 * state and metadata, while the proxy records media keys, seeks and queue skips in calls.
 * Notification access is switched through the secure setting that lists enabled listeners. A
 * shadow whose getActiveSessions throws models the refused case. Each test sets access, defaults
 * and sessions before open() so the panel finds them when it is shown.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ParceledListSlice;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.ControlCenterView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectMusicPlayerActivity;
import com.selsalor.tools.controlcenterOS.service.ControlCenterService;
import com.selsalor.tools.controlcenterOS.service.RemoteControllerService;
import com.selsalor.tools.controlcenterOS.view.MusicPanelLayoutX;
import com.selsalor.tools.controlcenterOS.view.MusicTimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The music panels, driven from the control center the running service shows. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Package and media-button receiver class of the fake player; tests either save this pair as
     * the default player or register it in the package manager.
     */
    private static final String PLAYER = "com.player";
    private static final String RECEIVER = "com.player.MediaButtonReceiver";
    private Application app;
    /**
     * Preferences from DragHelper in which ControlSettings keeps the default player's package and
     * component.
     */
    private PlayerSettings prefs;
    /**
     * Both are set by open(); the last ControlCenterView found among the window manager's views
     * becomes the panel.
     */
    private ServiceController<ControlCenterService> service;
    private ControlCenterView panel;
    /** Calls the session received, as "method:arg". */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = DragHelper.getPrefs(app);
        // AsyncTask work runs on the calling thread, so anything the panel loads in the background
        // is done once the looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void setNotificationAccess(boolean granted) {
        // Writes the secure enabled_notification_listeners setting: the flattened
        // RemoteControllerService component grants access, and an empty string removes it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(app, RemoteControllerService.class).flattenToString() : "");
    }

    /** A playing session of PLAYER that records what it is sent. */
    private MediaController playingSession(MediaSession.QueueItem... queue) {
        // The session's binder is a dynamic proxy, so only the calls the tests rely on are
        // answered and every other method gets a default.
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (p, m, args) -> {
                    switch (m.getName()) {
                        // A Binder is required to build the MediaSession.Token below.
                        case "asBinder": return new Binder();
                        case "getQueue": return new ParceledListSlice<>(Arrays.asList(queue));
                        case "sendMediaButton":
                            // args[1] is the KeyEvent. Each one is logged as its key code plus d
                            // for down or u for up, such as "key:79d".
                            calls.add("key:" + ((KeyEvent) args[1]).getKeyCode() + (((KeyEvent) args[1]).getAction() == KeyEvent.ACTION_DOWN ? "d" : "u"));
                            return true;
                        // args[1] holds the position for seekTo and the queue id for
                        // skipToQueueItem, logged as for example "skipToQueueItem:9".
                        case "seekTo": case "skipToQueueItem": calls.add(m.getName() + ":" + args[1]); return null;
                    }
                    // Boolean, int and long returns get false, 0 or 0L, because a proxy handler
                    // returning null for a primitive type throws NullPointerException.
                    Class<?> r = m.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    return r == long.class ? (Object) 0L : null;
                });
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), binder));
        shadowOf(controller).setPackageName(PLAYER);
        // Playing at 30000 ms with speed 1, so the position keeps moving with the clock.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 30000, 1f).build());
        // A 200000 ms duration with the 30000 ms position shows as 30 of 200 on the expanded seek
        // bar, which counts seconds.
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200000)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .build());
        // Registering the controller with the shadow session manager makes it an active session
        // for the panel to read.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return controller;
    }

    private void open() {
        // Only create() runs and the panel is then shown directly, so onStartCommand plays no
        // part.
        service = Robolectric.buildService(ControlCenterService.class).create();
        service.get().showControlPanel();
        // Idles 100 ms so the panel's posted setup runs before it is searched for.
        idle(100);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof ControlCenterView) panel = (ControlCenterView) v;
        }
        // Fails when no view the service added to the window manager is a ControlCenterView.
        assertNotNull(panel);
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that span,
        // delayed ones included.
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        // Idles 50 ms after each click so posted updates and intents exist before they are
        // checked.
        idle(50);
    }

    private void touchAt(View bar, float x) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x on the bar's vertical middle, sharing one down time and
        // 10 ms apart, form a tap that moves a SeekBar to that spot.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle(50);
    }

    private static MediaSession.QueueItem queueItem(String title, String artist, long id) {
        // The media id is "m" plus id, and id is also the queue id that skipToQueueItem later
        // receives.
        return new MediaSession.QueueItem(new MediaDescription.Builder().setMediaId("m" + id).setTitle(title).setSubtitle(artist).build(), id);
    }

    @Test
    public void compactPanelShowsPlayingTrackAndSendsKeysToSession() {
        // Registers a receiver in the player's package that handles ACTION_MEDIA_BUTTON, so the
        // session's package can be resolved to this receiver.
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = PLAYER;
        receiver.name = RECEIVER;
        receiver.applicationInfo = new ApplicationInfo();
        receiver.applicationInfo.packageName = PLAYER;
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(PLAYER, RECEIVER), new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        setNotificationAccess(true);
        MediaController controller = playingSession();
        open();
        assertEquals("Song", ((TextView) panel.findViewById(R.id.player_name)).getText().toString());
        assertEquals("Singer", ((TextView) panel.findViewById(R.id.player_artist)).getText().toString());
        // a session that clears its state, then moves to the next track
        shadowOf(controller).executeOnPlaybackStateChanged(null);
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Next").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        // A null state followed by new metadata still refreshes title and artist, and the icon
        // keeps a drawable.
        idle(50);
        assertEquals("Next", ((TextView) panel.findViewById(R.id.player_name)).getText().toString());
        assertEquals("Band", ((TextView) panel.findViewById(R.id.player_artist)).getText().toString());
        assertNotNull(((android.widget.ImageView) panel.findViewById(R.id.player_icon)).getDrawable());
        // the player's media-button receiver found for the session is kept
        assertEquals(RECEIVER, ((MusicPanelLayoutX) panel.findViewById(R.id.music_control_panel)).playerClass);

        click(R.id.play_pause);
        click(R.id.previous);
        click(R.id.next);
        // Each button sends a down and an up through the session: 79 is KEYCODE_HEADSETHOOK for
        // play/pause, 88 is KEYCODE_MEDIA_PREVIOUS and 87 is KEYCODE_MEDIA_NEXT.
        assertEquals(Arrays.asList("key:79d", "key:79u", "key:88d", "key:88u", "key:87d", "key:87u"), calls);
    }

    @Test
    public void withoutNotificationAccessTapAsksForIt() {
        setNotificationAccess(false);
        open();
        click(R.id.play_pause);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), i.getComponent().getClassName());
        // Without access, a play tap starts RequestPermissionActivity with the grant-notification
        // action from the application context.
        assertEquals(MusicActions.INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION, i.getAction());
    }

    /** Sessions as the platform serves them without notification access: reading them throws. */
    @Implements(MediaSessionManager.class)
    public static class SessionsWithoutAccess extends ShadowMediaSessionManager {
        @Implementation
        @Override
        protected List<MediaController> getActiveSessions(ComponentName listener) {
            // Every call throws, whatever listener is passed.
            throw new SecurityException("Missing permission to control media.");
        }
    }

    @Test
    @Config(shadows = SessionsWithoutAccess.class)
    public void withoutNotificationAccessThePanelOpensItsSettings() {
        setNotificationAccess(false);
        open();
        // With sessions refused, merely opening the panel starts the system notification-listener
        // settings; no tap is needed.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, i.getAction());
    }

    @Test
    public void keyPressesWithoutAPlayingSessionKeepOneSessionListener() {
        setNotificationAccess(true);
        ControlSettings.setStringSetting(prefs, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, PLAYER);
        ControlSettings.setStringSetting(prefs, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, RECEIVER);
        open();
        // The shadow session manager keeps registered active-session listeners in this static set,
        // and its size after opening is the baseline.
        Set<?> listeners = ReflectionHelpers.getStaticField(ShadowMediaSessionManager.class, "listeners");
        int before = listeners.size();
        click(R.id.play_pause);
        click(R.id.next);
        click(R.id.play_pause);
        // Three key presses with no session add no listeners, so the count stays at the baseline.
        assertEquals(before, listeners.size());
    }

    @Test
    public void withoutSessionPlayGoesToDefaultPlayerElsePickerOpens() {
        setNotificationAccess(true);
        open();
        click(R.id.play_pause);
        // With no session and no default player, play opens the player picker.
        assertEquals(SelectMusicPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ControlSettings.setStringSetting(prefs, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, PLAYER);
        ControlSettings.setStringSetting(prefs, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, RECEIVER);
        // With the default package and receiver saved, a second panel is opened.
        open();
        click(R.id.play_pause);
        List<String> sent = new ArrayList<>();
        // Media-button broadcasts are gathered across the whole test. Exactly one down and one up
        // of 79 are expected, each addressed explicitly to the default receiver.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(b.getAction())) {
                KeyEvent key = b.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                assertEquals(new ComponentName(PLAYER, RECEIVER), b.getComponent());
                sent.add(key.getKeyCode() + (key.getAction() == KeyEvent.ACTION_DOWN ? "d" : "u"));
            }
        }
        assertEquals(Arrays.asList("79d", "79u"), sent);
    }

    @Test
    public void expandedPanelFollowsPlaybackSeeksSetsVolumeAndSkipsInQueue() {
        setNotificationAccess(true);
        // Queue ids 7 and 9 differ from adapter positions 0 and 1, so the skip below shows that
        // the id is sent, not the position.
        MediaController controller = playingSession(queueItem("A", "X", 7), queueItem("B", "Y", 9));
        open();
        panel.findViewById(R.id.music_control_panel).performLongClick();
        idle(100);
        View expanded = panel.findViewById(R.id.layout_music_expanded);
        assertNotNull(expanded);
        assertEquals("Song", ((TextView) expanded.findViewById(R.id.music_layout_expanded_track)).getText().toString());
        SeekBar progress = expanded.findViewById(R.id.music_layout_expanded_seekBar_process);
        assertEquals(200, progress.getMax());
        // 200000 ms and 30000 ms become max 200 and progress 30.
        assertEquals(30, progress.getProgress());

        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 60000, 1f).build());
        idle(2100);
        MusicTimeView time = expanded.findViewById(R.id.music_current_time);
        // A playing state at 60000 ms plus 2100 ms of clock gives at least 62000 ms elapsed, so
        // the time view follows the clock.
        assertTrue(time.elapsed >= 62000);
        shadowOf(controller).executeOnPlaybackStateChanged(null); // a session clearing its state

        touchAt(progress, progress.getWidth() / 2f);
        // The tap sets the bar's progress in seconds, and the session receives seekTo with that
        // value times 1000.
        assertEquals("seekTo:" + progress.getProgress() * 1000L, calls.get(calls.size() - 1));

        SeekBar volume = expanded.findViewById(R.id.music_layout_expanded_seekBar);
        touchAt(volume, volume.getWidth() + 10);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A touch past the right edge clamps to the end of the bar and sets the music stream to
        // its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        RecyclerView queue = expanded.findViewById(R.id.music_layout_expanded_queue);
        assertEquals(2, queue.getAdapter().getItemCount());
        View row = queue.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("B", ((TextView) row.findViewById(R.id.track)).getText().toString());
        assertEquals("Y", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        row.findViewById(R.id.root_view).performClick();
        // Clicking the row at position 1 skips with that item's queue id 9.
        assertEquals("skipToQueueItem:9", calls.get(calls.size() - 1));
    }

    @Test
    public void stoppingTheServiceStopsListeningToSessions() {
        setNotificationAccess(true);
        MediaController controller = playingSession();
        open();
        panel.findViewById(R.id.music_control_panel).performLongClick();
        idle(100);
        // Opening the expanded panel registers callbacks on the session's controller.
        assertFalse(shadowOf(controller).getCallbacks().isEmpty());
        service.destroy();
        idle(100);
        // Destroying the service removes them.
        assertTrue(shadowOf(controller).getCallbacks().isEmpty());
        MediaController later = playingSession();
        idle(100);
        // A session that appears after the service is gone gets no callbacks, so nothing still
        // watching for new sessions attaches to it.
        assertTrue(shadowOf(later).getCallbacks().isEmpty());
    }
}
