/*
 * Runs a full-screen overlay panel of quick toggles, brightness and volume bars, a music panel and
 * up to eight configurable action slots, which the user drags in and dismisses by touch. The
 * constructor inflates the layout, routes every child's listeners back to this view, reads
 * preferences, starts background loads for the slot list and the background image, and builds
 * windowParams; the holder then supplies the WindowManager and a dismiss listener. onTouchEvent
 * moves mainLayout along the axis chosen by viewType and fades either backgroundView or the window
 * dim. On release the panel either snaps back or calls hideControlCenter, whose slide ends in
 * onAnimationEnd and notifies the dismiss listener. Expanded panels are added as children while
 * mainLayout is GONE, and onSwipe, onTouch or hideAllPanels remove them and show mainLayout again.
 */
package com.google.android.gms.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.customview.ConstrainLayoutSwipeListener;
import com.selsalor.tools.controlcenterOS.customview.ConstraintLayoutAnimation;
import com.selsalor.tools.controlcenterOS.customview.ConstraintLayoutClickAnimation;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;
import com.selsalor.tools.controlcenterOS.view.AirplaneActionView;
import com.selsalor.tools.controlcenterOS.view.BluetoothActionView;
import com.selsalor.tools.controlcenterOS.view.CustomVerticalSeekBar;
import com.selsalor.tools.controlcenterOS.view.MusicPanelLayoutX;
import com.selsalor.tools.controlcenterOS.view.RotateActionView;
import com.selsalor.tools.controlcenterOS.view.ScreenTimeOutLayoutExpanded;
import com.selsalor.tools.controlcenterOS.view.SilentActionView;
import com.selsalor.tools.controlcenterOS.view.SyncActionView;
import com.selsalor.tools.controlcenterOS.view.WifiActionView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ControlCenterView extends ConstrainLayoutSwipeListener implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, Animation.AnimationListener, OnRemoveRequestListener, OnBlockingSwipeHideListener, PairResultListener, OpenCloseListener,
        ViewDragCallback, VerticalSeekBarListener, VerticalSeekBarTrackingListener, ConstrainLayoutSwipeListener.OnSwipeListener,
        ScreenTimeOutLayoutExpanded.OnFinishedSetTimeoutListener {
    /**
     * Duration in ms for the toggle drawable transitions and for the delay before the Wi-Fi and
     * Bluetooth toggle tasks run.
     */
    private final int animationDuration = 300;
    private String tag = "ControlCenterView";
    private ConstraintLayoutAnimation mainLayout;

    private AppCompatImageView brightnessIcon;
    private AppCompatImageView volumeIcon;
    private AirplaneActionView airplaneView;
    private SyncActionView syncView;
    private WifiActionView wifiView;
    private BluetoothActionView bluetoothView;
    private RotateActionView rotateView;
    private SilentActionView silentView;

    private ConstraintLayoutClickAnimation timeOutView;
    private ConstraintLayoutClickAnimation connectionsView;
    private ScreenTimeOutLayoutExpanded screenTimeOutLayout;

    private MusicPanelLayoutX musicControlPanel;
    private MusicPanelExpanded musicPanelView;
    private ExpandedVolumeLayout volumeMusicView;
    private FolderExpandedView folderView;

    /**
     * Volume reads and writes go through this controller; maxVolume is taken from it for
     * STREAM_MUSIC in the constructor, replacing the initial 15.
     */
    private SoundModeController volumeManager;
    private BrightnessController brightnessManager;
    private int maxVolume = 15;
    private Handler handler;

    public AppCompatImageView backgroundView;
    /**
     * Upper bound for windowParams.dimAmount in window-dim mode; it stays 0 until loadSettings
     * reads it from preferences.
     */
    private float maxDimAmount = 0;
    private BrightnessExpandedView brightnessView;
    private AppCompatImageView arrowDown;
    private CustomVerticalSeekBar brightnessSeekBar;
    private CustomVerticalSeekBar volumeSeekBar;

    private Animation slideUpAnimation, slideLeftAnimation, slideRightAnimation, slideDownAnimation;
    private Animation fadeOutAnimation;
    public Context context;

    private PlayerSettings prefs;

    private DampedCosineInterpolator customAnimator;
    /**
     * Read from preferences in loadSettings; values 0 to 4 pick the background source, and 3 also
     * switches createLayoutParams and the drag code to window dimming.
     */
    private int backgroundType = 0; // default background type = 0
    private int blurRadius = 15; // default blur radius
    /**
     * 0 and 3 drag mainLayout vertically, 1 and 2 horizontally; onSwipe and hideControlCenter map
     * the same values to slide down, left, right and up.
     */
    private int viewType = 0; // default view type = control from bottom

    /**
     * Set true on ACTION_DOWN and after a snap-back, false in hideControlCenter; only the
     * constructor reads it.
     */
    private boolean touchReleased = false; // touch released control view
    private boolean touchEnabled = true; // touch enabled for control center
    private boolean isClosing = false; // check control center is closing

    /**
     * Filled by InitialLayoutLoadTask on the main thread; the position of each item is its slot
     * index.
     */
    ArrayList<ControlItem> layoutList;
    private OnControlPanelDismissListener controlPanelDismissListener;

    /**
     * The four slot arrays below are parallel: index i is the same slot in stubViewIds,
     * actionViewIds, stubLayoutIds and the filled stubViews and actionViews.
     */
    private ViewStub[] stubViews = new ViewStub[8];
    private ImageViewClickAnimation[] actionViews = new ImageViewClickAnimation[8];

    private int[] stubViewIds = new int[] {
            R.id.view_control_1, R.id.view_control_2, R.id.view_control_3, R.id.view_control_4,
            R.id.view_control_5, R.id.view_control_6, R.id.view_control_7, R.id.view_control_8};

    private int[] actionViewIds = new int[] {R.id.control_1, R.id.control_2,
            R.id.control_3, R.id.control_4, R.id.control_5, R.id.control_6, R.id.control_7,
            R.id.control_8};

    private int[] stubLayoutIds = new int[] {
            R.layout.folder_action_view_stub_1, R.layout.folder_action_view_stub_2, R.layout.folder_action_view_stub_3, R.layout.folder_action_view_stub_4,
            R.layout.folder_action_view_stub_5, R.layout.folder_action_view_stub_6, R.layout.folder_action_view_stub_7,
            R.layout.folder_action_view_stub_8};

    /**
     * Overlay size from onSizeChanged; every drag formula and release threshold in onTouchEvent
     * divides by or subtracts these.
     */
    private int viewWidth, viewHeight;

    /**
     * Velocity tracker for control item
     */
    private VelocityTracker velocityTracker = null;
    private boolean hasNavigationBar = false;
    private HideArrowRunnable hideArrowRunnable = new HideArrowRunnable();

    private TextView toastText;
    private Toast toast;
    /**
     * Set once in the constructor from DragHelper; together with backgroundType 3 it decides
     * window dimming in getCheckBlur.
     */
    private boolean blurSupported;

    public WindowManager windowManager;

    /**
     * Setup order matters: blurSupported must be read before loadSettings, because
     * createLayoutParams inside it reads the flag, and windowParams is built last so it reflects
     * the loaded settings.
     */
    public ControlCenterView(Context context) {
        super(context);
        // Inflated with attach true, so the layout's views become direct children of this view;
        // findViewById below finds them, and panels added later with addView sit beside
        // mainLayout.
        LayoutInflater.from(context).inflate(R.layout.control_center_view, this, true);

        //Toast
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_layout, findViewById(R.id.custom_toast_container));
        // One Toast with a custom view is kept and reused by showToast, which changes only its
        // text; gravity TOP shows it at the top edge.
        toastText = toastLayout.findViewById(R.id.toast_text);
        toast = new Toast(context);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        // Every later resource, prefs and intent call goes through context.
        this.context = context;

        prefs = DragHelper.getPrefs(context);
        customAnimator = new DampedCosineInterpolator();
        // The drag axis comes from preferences at construction; setViewType can replace it later.
        viewType = ControlSettings.getIntSetting(prefs, "WAITING_TYPE", 0);
        // setWindowManager has not been called yet at this point, so hasNavigationBarShown can
        // only answer from the system config flag.
        hasNavigationBar = hasNavigationBarShown();

        layoutList = new ArrayList<>();
        volumeManager = new SoundModeController(context);
        brightnessManager = new BrightnessController(context);
        maxVolume = volumeManager.getMaxVolume(AudioManager.STREAM_MUSIC);
        // The same handler serves the toast arrow and the volume writes; the writes are posted
        // with the volume bar as token, so dropping them leaves the arrow's work pending.
        handler = new Handler();

        // main layout
        mainLayout = findViewById(R.id.main_layout_control);


        // seek bar icons
        brightnessIcon = findViewById(R.id.icon_brightness);
        volumeIcon = findViewById(R.id.icon_volume);

        // action views
        airplaneView = findViewById(R.id.airplane_action);
        syncView = findViewById(R.id.sync_action);
        wifiView = findViewById(R.id.wifi_action);
        bluetoothView = findViewById(R.id.bluetooth_action);
        rotateView = findViewById(R.id.action_rotate);
        silentView = findViewById(R.id.action_silent);

        timeOutView = findViewById(R.id.action_time_out);
        connectionsView = findViewById(R.id.connections_control_layout);

        screenTimeOutLayout = findViewById(R.id.screen_timeout_layout);

        // music control
        musicControlPanel = findViewById(R.id.music_control_panel);

        // background
        backgroundView = findViewById(R.id.control_center_background);
        arrowDown = findViewById(R.id.arrow_down);

        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        volumeSeekBar = findViewById(R.id.seekbar_volume);

        // load animations
        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_up_top);
        slideLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_left_out);
        slideRightAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_right_out);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_down);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_alpha_to_0);

        // set up animations
        slideUpAnimation.setAnimationListener(this);
        slideLeftAnimation.setAnimationListener(this);
        slideDownAnimation.setAnimationListener(this);
        slideRightAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);

        // seek bar listener
        brightnessSeekBar.setOnTouchViewSeekBar(this);
        brightnessSeekBar.setCustomAnimator(customAnimator);
        brightnessSeekBar.setOnSeekBarUpdateImageListener(this);

        volumeSeekBar.setOnTouchViewSeekBar(this);
        volumeSeekBar.setOnSeekBarUpdateImageListener(this);

        brightnessSeekBar.setOnSeekBarScrollableListener(this);
        volumeSeekBar.setOnSeekBarScrollableListener(this);


        volumeSeekBar.setCustomAnimator(customAnimator);

        // action views listener
        syncView.setOnTouchListener(this);
        syncView.setOnClickListener(this);
        syncView.setCustomAnimator(customAnimator);

        bluetoothView.setOnTouchListener(this);
        bluetoothView.setOnClickListener(this);
        bluetoothView.setCustomAnimator(customAnimator);

        airplaneView.setOnTouchListener(this);
        airplaneView.setOnClickListener(this);
        airplaneView.setCustomAnimator(customAnimator);


        wifiView.setOnTouchListener(this);
        wifiView.setOnClickListener(this);
        wifiView.setCustomAnimator(customAnimator);

        rotateView.setOnTouchListener(this);
        rotateView.setOnClickListener(this);
        rotateView.setCustomAnimator(customAnimator);

        silentView.setOnTouchListener(this);
        silentView.setOnClickListener(this);
        silentView.setCustomAnimator(customAnimator);

        timeOutView.setOnTouchListener(this);
        timeOutView.setOnClickListener(this);
        timeOutView.setCustomAnimator(customAnimator);

        connectionsView.setCustomAnimator(customAnimator);

        // screen time out listener
        screenTimeOutLayout.setOnFinishedSetTimeoutListener(this);
        screenTimeOutLayout.setOnTouchListener(this);

        // music control listener
        musicControlPanel.setOnLongClickListener(this);
        musicControlPanel.setOnActionNeedRemoveView(this);
        musicControlPanel.setCustomAnimator(customAnimator);

        // A tap on the background acts like a swipe: it closes one open expanded panel or, if none
        // is open, slides mainLayout out in the viewType direction.
        backgroundView.setOnTouchListener(new GestureTouchListener(context) {
            @Override
            public void onClickAction() {
                onSwipe(viewType);
                super.onClickAction();
            }
        });
        backgroundView.setOnClickListener(this);

        // check blur supported
        blurSupported = DragHelper.isSamsungSfEffectsEnabled();

        // backgroundType still holds its initial 0 here, so this branch runs and loadSettings
        // reads the real type from preferences.
        if (backgroundType != 3 || blurSupported) {
            // load background only if not special type or model supported blur
            loadSettings();
        }

        // The slot items load on the thread pool; setLayoutId runs later on the main thread when
        // InitialLayoutLoadTask delivers them.
        if (layoutList.size() == 0) {
            LayoutLoadTask task = new InitialLayoutLoadTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // touchReleased is still false during construction, so the start state is always set: the
        // panel sits 100 px below its rest position and the arrow and background are invisible
        // until showControlCenter fades them in.
        if (!touchReleased) {
            // set alpha and initial position for starting
            mainLayout.setAlpha(1);
            mainLayout.setTranslationY(100);

            arrowDown.setAlpha(0f);
            backgroundView.setAlpha(0f);
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }

        // Rebuilt after loadSettings, which also builds windowParams, so the window type, flags
        // and dim reflect the values in effect at the end of construction.
        windowParams = createLayoutParams();
    }

    public final void setViewType(int type) {
        this.viewType = type;
    }

    /**
     * Each call undoes one level. If an expanded panel is open (volume, brightness, timeout or
     * music, checked in that order), it is closed and mainLayout is shown again. Only when none is
     * open does mainLayout play the slide for type: 0 down, 1 left, 2 right, 3 up, and any other
     * value does nothing. The slide's end reaches onAnimationEnd, which reports
     * onControlPanelDismissed(false).
     */
    @Override
    public void onSwipe(int type) {
        // close an expanded panel first, otherwise slide the control panel out
        if (isChildAttached(volumeMusicView)) {
            removeView(volumeMusicView);
            mainLayout.setAnimationType(4);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (isChildAttached(brightnessView)) {
            removeView(brightnessView);
            mainLayout.setAnimationType(4);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (screenTimeOutLayout.getVisibility() == View.VISIBLE) {
            onTimeoutFinished();
            return;
        }
        if (isChildAttached(musicPanelView)) {
            removeView(musicPanelView);
            mainLayout.setAnimationType(4);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (mainLayout != null) {
            switch (type) {
                case 0:
                    if (slideDownAnimation != null) {
                        mainLayout.startAnimation(slideDownAnimation);
                    }
                    break;
                case 1:
                    if (slideLeftAnimation != null) {
                        mainLayout.startAnimation(slideLeftAnimation);
                    }
                    break;
                case 2:
                    if (slideRightAnimation != null) {
                        mainLayout.startAnimation(slideRightAnimation);
                    }
                    break;
                case 3:
                    if (slideUpAnimation != null) {
                        mainLayout.startAnimation(slideUpAnimation);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRemoveRequest() {
        hideAllPanels();
    }

    /**
     * Unlike onSwipe, closes every open expanded panel in one pass, folderView included, and then
     * always fades mainLayout out. The fade ends in onAnimationEnd, which reports
     * onControlPanelDismissed(true). onClick and the permission paths call it right after starting
     * an activity.
     */
    public void hideAllPanels() {
        // hide expand panels first if needed
        if (isChildAttached(volumeMusicView)) {
            removeView(volumeMusicView);
            mainLayout.setVisibility(View.VISIBLE);
        }
        if (isChildAttached(brightnessView)) {
            removeView(brightnessView);
            mainLayout.setVisibility(View.VISIBLE);
        }
        if (screenTimeOutLayout.getVisibility() == View.VISIBLE) {
            // The timeout layout belongs to the inflated layout, so it is hidden rather than
            // removed like the panels created with addView.
            if (isChildAttached(screenTimeOutLayout)) {
                screenTimeOutLayout.setVisibility(View.GONE);
            }
            mainLayout.setVisibility(View.VISIBLE);
        }
        if (isChildAttached(musicPanelView)) {
            removeView(musicPanelView);
            mainLayout.setVisibility(View.VISIBLE);
        }
        if (isChildAttached(folderView)) {
            removeView(folderView);
            mainLayout.setVisibility(View.VISIBLE);
        }

        if (mainLayout != null && fadeOutAnimation != null) {
            mainLayout.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * True only for a direct child of this view. A null panel that was never created, or a view
     * that is not a child, gives false, and any throwable is swallowed as false.
     */
    private boolean isChildAttached(View view) {
        try {
            if (view != null && indexOfChild(view) != -1) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }


    /**
     * Receives the end of each Animation this view listens to: the four slides report a
     * swipe-style dismissal (false) and the fade reports a full one (true). touchEnabled becomes
     * true again only when a dismiss listener is set. isClosing is cleared for every ending, which
     * lets hideControlCenter run again.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if (animation == slideDownAnimation || animation == slideLeftAnimation || animation == slideRightAnimation || animation == slideUpAnimation) {
            if (controlPanelDismissListener != null) {
                controlPanelDismissListener.onControlPanelDismissed(false);
                touchEnabled = true;
            }
        } else if (animation == fadeOutAnimation) {
            if (controlPanelDismissListener != null) {
                controlPanelDismissListener.onControlPanelDismissed(true);
                touchEnabled = true;
            }
        }

        isClosing = false;

        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Each attach re-reads the music volume and the brightness so that both bars match the system
     * values before they are shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        volumeSeekBar.setProgress(volumeManager.getVolume(AudioManager.STREAM_MUSIC));
        brightnessSeekBar.setProgress(brightnessManager.getBrightness());
    }

    /**
     * Handles taps on the quick toggles. For Wi-Fi, Bluetooth, sync and rotation, the view's own
     * state field is flipped and its icon animated at once. The view's handler is then cleared and
     * its toggle task posted after a delay, so a burst of taps leaves only the last task. Example:
     * Wi-Fi taps at 0 and 200 ms; the first task is removed at 200 ms and the second runs at 500
     * ms. Any exception from a case is swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.sync_action:
                    syncView.syncEnabled = !syncView.syncEnabled;
                    if (syncView.syncEnabled) {
                        syncView.transition.startTransition(animationDuration);
                    } else {
                        syncView.transition.reverseTransition(animationDuration);
                    }
                    syncView.handler.removeCallbacksAndMessages(null);
                    // Sync waits 500 ms, while Wi-Fi and Bluetooth wait animationDuration (300 ms)
                    // and rotation a literal 300 ms.
                    syncView.handler.postDelayed(syncView.new SyncSettingTask(), 500);
                    showToast(syncView.getState() ? context.getString(R.string.status_sync_on) : context.getString(R.string.status_sync_off));
                    break;
                case R.id.bluetooth_action:
                    bluetoothView.enabled = !bluetoothView.enabled;
                    if (bluetoothView.enabled) {
                        bluetoothView.iconDrawable.startTransition(animationDuration);
                    } else {
                        bluetoothView.iconDrawable.reverseTransition(animationDuration);
                    }
                    bluetoothView.handler.removeCallbacksAndMessages(null);
                    bluetoothView.handler.postDelayed(bluetoothView.new BluetoothToggleTask(), animationDuration);
                    showToast(bluetoothView.getState() ? context.getString(R.string.status_bluetooth_on) : context.getString(R.string.status_bluetooth_off));
                    break;
                case R.id.airplane_action:
                    // Opens the system airplane-mode screen through stateHelper's context; a
                    // missing activity shows a short toast. The panels close either way, even when
                    // stateHelper is null.
                    if (airplaneView.stateHelper != null) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            airplaneView.stateHelper.context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(airplaneView.stateHelper.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                    hideAllPanels();
                    break;
                case R.id.wifi_action:
                    wifiView.wifiEnabled = !wifiView.wifiEnabled;
                    if (wifiView.wifiEnabled) {
                        wifiView.transition.startTransition(animationDuration);
                    } else {
                        wifiView.transition.reverseTransition(animationDuration);
                    }
                    wifiView.handler.removeCallbacksAndMessages(null);
                    wifiView.handler.postDelayed(wifiView.new WifiToggleTask(), animationDuration);
                    showToast(wifiView.getState() ? context.getString(R.string.status_wifi_on) : context.getString(R.string.status_wifi_off));
                    break;
                case R.id.action_rotate:
                    // Without write-settings permission the permission activity opens and the
                    // panels close, and the rotation state is left unchanged.
                    if (!DragHelper.canWriteSettings(context)) {
                        startPermissionActivity(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
                        hideAllPanels();
                        return;
                    }
                    rotateView.rotationEnabled = !rotateView.rotationEnabled;
                    rotateView.setAnimationRotate(rotateView.rotationEnabled);
                    rotateView.handler.removeCallbacksAndMessages(null);
                    rotateView.handler.postDelayed(rotateView.new AccelerometerRotationTask(), 300);
                    showToast(rotateView.getState() ? context.getString(R.string.status_orientation_on) : context.getString(R.string.status_orientation_off));
                    break;
                case R.id.action_silent:
                    // On API 23 and above, notification policy access is required; below 23, allow
                    // stays true and the toggle always runs.
                    boolean allow = true;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (notificationManager == null || !notificationManager.isNotificationPolicyAccessGranted()) {
                            allow = false;
                        }
                    }

                    if (!allow) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent i = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(i);
                        }
                        hideAllPanels();
                        return;
                    }
                    silentView.silentEnabled = !silentView.silentEnabled;
                    silentView.toggleSilent();
                    showToast(silentView.getState() ? context.getString(R.string.status_do_not_disturb_on) : context.getString(R.string.status_do_not_disturb_off));
                    break;
                case R.id.action_time_out:
                    // The timeout chooser replaces mainLayout; onTimeoutFinished, onSwipe, onTouch
                    // or hideAllPanels bring mainLayout back.
                    screenTimeOutLayout.setVisibility(View.VISIBLE);
                    mainLayout.setAnimationType(4);
                    mainLayout.setVisibility(View.GONE);
                    break;

            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns without effect if the handler or toast parts are missing. Each call fades the arrow
     * out, cancels the pending HideArrowRunnable and schedules a new one 4000 ms later, so the
     * arrow fades back in 4 s after the latest toast.
     */
    private void showToast(String text) {
        if (handler == null || toastText == null || toast == null) {
            return;
        }

        new AnimatorStarter().target(arrowDown).alpha(0.0f).duration(300L).withLayer().start();
        handler.removeCallbacks(hideArrowRunnable);
        handler.postDelayed(hideArrowRunnable, 4000);
        toastText.setText(text);
        toast.show();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A long press on the music panel opens the expanded music view when notification-listener
     * access is granted, or always below API 23; otherwise it starts the permission flow and
     * closes the panels. It returns false, so the long click is reported as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.music_control_panel) {
            // check notification listener permission
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || DragHelper.isNotificationListenerEnabled(context)) {
                // removeView does nothing when the panel is not a child, and removing it first
                // keeps addView below from failing when it already is one.
                if (musicPanelView != null)
                    removeView(musicPanelView);

                // The expanded music view is created once and reused; its listeners are wired only
                // at creation.
                if (musicPanelView == null) {
                    musicPanelView = new MusicPanelExpanded(context);
                    musicPanelView.setOnTouchListener(this);
                    musicPanelView.setOnActionNeedRemoveView(this);
                    musicPanelView.setOnBlockingSwipeHideListener(this);
                    musicPanelView.setCustomAnimator(customAnimator);
                }
                addView(musicPanelView);
                mainLayout.setAnimationType(4);
                mainLayout.setVisibility(View.GONE);
            } else {
                DragHelper.launchPermissionActivity(MusicActions.INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION, context);
                hideAllPanels();
            }
        }

        return false;
    }

    /**
     * viewWidth and viewHeight stay 0 until the first layout pass, so drag math before that works
     * from a zero size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Touch listener for the expanded panels, the timeout layout and the quick-toggle views. Any
     * touch that reaches an expanded panel's root removes it, restores mainLayout and returns true
     * to consume the event. The timeout layout is hidden but returns false. Other views, such as
     * the toggles, fall to default and return false, so their click handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.layout_music_expanded:
                if (isChildAttached(musicPanelView)) {
                    removeView(musicPanelView);
                    // After the expanded music view closes, the compact volume bar is re-synced to
                    // the current system volume.
                    if (volumeSeekBar != null && volumeManager != null) {
                        volumeSeekBar.setProgress(volumeManager.getVolume(AudioManager.STREAM_MUSIC));
                    }
                }
                break;
            case R.id.layout_sound_mode_expanded:
                if (isChildAttached(volumeMusicView)) {
                    removeView(volumeMusicView);
                }
                break;
            case R.id.layout_brightness_expanded:
                if (isChildAttached(brightnessView)) {
                    removeView(brightnessView);
                }
                break;

            case R.id.screen_timeout_layout:
                if (isChildAttached(screenTimeOutLayout)) {
                    screenTimeOutLayout.setVisibility(View.GONE);
                }
                mainLayout.setAnimationType(4);
                mainLayout.setVisibility(View.VISIBLE);
                return false;
            case R.id.layout_folder_expanded:
                if (isChildAttached(folderView)) {
                    removeView(folderView);
                }
                break;
            default:
                return false;
        }
        mainLayout.setAnimationType(4);
        mainLayout.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Drives the drag. While touchEnabled is false, every event goes straight to the superclass;
     * it becomes true again only in onAnimationEnd when a dismiss listener is set. During DOWN and
     * MOVE, mainLayout follows the raw finger position on the viewType axis and the dim or
     * background alpha tracks the distance. UP or CANCEL either snaps the panel back or closes it,
     * depending on fling velocity.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }

        // The superclass swipe listener is switched off while this method handles the gesture;
        // ACTION_UP and ACTION_CANCEL switch it back on through onSwipeStart.
        onSwipeEnd();
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        // The pointer id of this action's pointer, used on release to read that pointer's
        // velocity.
        int pointerId = event.getPointerId(index);

        // Each event makes mainLayout opaque and hides the arrow; the drag cases recompute the
        // arrow alpha and the release animations fade it back to 1.
        mainLayout.setAlpha(1);
        int orientation = context.getResources().getConfiguration().orientation;


        if (arrowDown != null) {
            arrowDown.setAlpha(0f);
        }

        float x = event.getRawX();
        float y = event.getRawY();
        AnimatorStarter animatorStarter;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchEnabled = true; // enable touch

                // Only MOVE events feed the tracker. computeCurrentVelocity(1000) gives pixels per
                // second, which is the unit the release thresholds compare against.
                if (action == MotionEvent.ACTION_MOVE) {
                    // track velocity tracker only if action_move
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }

                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                } else {
                    touchReleased = true;
                }

                // move control view as our touch strategy
                switch (viewType) {
                    // Bottom drag: translateY is the finger's offset from where the panel top
                    // rests. Example: viewHeight 2000 and panel height 800 with the finger at y
                    // 1500 gives 300, pushing the panel 300 px down.
                    case 0:
                        // only need to move control to the top -> constraint y
                        float translateY = y - viewHeight + mainLayout.getHeight();

                        // Above the rest position the panel moves at half the finger's speed: the
                        // finger at y 1000 gives -200, and the panel moves only 100 px up.
                        if (translateY < 0) {
                            mainLayout.setTranslationY(translateY / 2);
                        } else {
                            mainLayout.setTranslationY(translateY);
                        }
                        mainLayout.setTranslationX(0);

                        // change dim percentage
                        double alpha1 = Math.abs(viewHeight - y) / mainLayout.getHeight();

                        if (getCheckBlur()) {
                            // The dim grows four times as fast as the ratio and is capped at
                            // maxDimAmount, so any drag past a quarter of the panel height shows
                            // the full dim.
                            float increaseAmount = (float) alpha1 * 4.0f * maxDimAmount;

                            if (increaseAmount > maxDimAmount) {
                                increaseAmount = maxDimAmount;
                            }

                            if (increaseAmount < 0) {
                                windowParams.dimAmount = 0.0f;
                            } else {
                                windowParams.dimAmount = increaseAmount;
                            }
                            updateWindowLayout();
                        } else {
                            // Without window dimming the background fades in only past 0.6 panel
                            // heights: a ratio of 0.625 gives (0.025 × 1.5) = 0.0375.
                            backgroundView.setAlpha(clampUnit(((float) (alpha1 - 0.6)) * 1.5f));
                        }

                        double arrowRatio1 = Math.abs(viewHeight - y) / mainLayout.getHeight();
                        // The arrow goes from invisible to fully visible between 0.5 and 0.6 panel
                        // heights: a ratio of 0.625 gives 1.25, clamped to 1.
                        arrowDown.setAlpha(clampUnit((float) ((arrowRatio1 - 0.5) * 10.0)));
                        break;
                    case 1:
                        // Left drag. In portrait the offset is x - viewWidth: with a width of
                        // 1080, x 1080 rests the panel at 0 and x 540 moves it 540 px left. In
                        // landscape the offset also subtracts the panel width and half the
                        // horizontal margin, computed with int division.
                        float translateX = orientation == Configuration.ORIENTATION_PORTRAIT ? x - viewWidth : x - mainLayout.getWidth() - (viewWidth - mainLayout.getWidth()) / 2;

                        mainLayout.setTranslationX(translateX);
                        mainLayout.setTranslationY(0);

                        // change dim percentage
                        double alpha2 = Math.abs(x) / viewWidth;

                        if (getCheckBlur()) {
                            float increaseAmount = (float) (alpha2 * 4.0 * maxDimAmount);

                            if (increaseAmount > maxDimAmount) {
                                increaseAmount = maxDimAmount;
                            }

                            if (increaseAmount < 0) {
                                windowParams.dimAmount = 0.0f;
                            } else {
                                windowParams.dimAmount = increaseAmount;
                            }
                            updateWindowLayout();
                        } else {
                            backgroundView.setAlpha(clampUnit(((float) (alpha2 - 0.3)) * 1.5f));
                        }
                        arrowDown.setAlpha(clampUnit((float) (alpha2 - 0.8) * 10f));
                        break;
                    case 2:
                        // Right drag mirrors the left one. In portrait the panel follows x
                        // directly, so x 0 is the rest position and moving right pushes it right.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mainLayout.setTranslationX(x);
                        } else {
                            mainLayout.setTranslationX((x - ((viewWidth - mainLayout.getWidth()) / 2)));
                        }

                        mainLayout.setTranslationY(0);

                        // change dim percentage
                        double alpha3 = Math.abs(viewWidth - x) / viewWidth;
                        if (getCheckBlur()) {
                            float increaseAmount = (float) (alpha3 * 4.0 * maxDimAmount);

                            if (increaseAmount > maxDimAmount) {
                                increaseAmount = maxDimAmount;
                            }

                            if (increaseAmount < 0) {
                                windowParams.dimAmount = 0.0f;
                            } else {
                                windowParams.dimAmount = increaseAmount;
                            }
                            updateWindowLayout();
                        } else {
                            backgroundView.setAlpha(clampUnit(((float) (alpha3 - 0.3)) * 1.5f));
                        }

                        arrowDown.setAlpha(clampUnit((float) (10 * ((double) Math.abs((viewWidth - x) / viewWidth) - 0.8))));
                        break;
                    case 3:
                        // Top drag: y equal to viewHeight rests the panel and smaller y lifts it,
                        // so y 1500 of 2000 gives -500.
                        float translateY1 = y - viewHeight;
                        mainLayout.setTranslationY(translateY1);
                        mainLayout.setTranslationX(0);

                        // change dim percentage
                        double alpha4 = Math.abs(y) / mainLayout.getHeight();

                        if (getCheckBlur()) {
                            float increaseAmount = (float) alpha4 * 4.0f * maxDimAmount;

                            if (increaseAmount > maxDimAmount) {
                                increaseAmount = maxDimAmount;
                            }

                            if (increaseAmount < 0) {
                                windowParams.dimAmount = 0.0f;
                            } else {
                                windowParams.dimAmount = increaseAmount;
                            }
                            updateWindowLayout();
                        } else {
                            backgroundView.setAlpha(clampUnit(((float) (alpha4 - 0.6)) * 1.5f));
                        }

                        // The arrow alpha is y as a share of the overlay height: y 1500 of 2000
                        // gives 0.75.
                        arrowDown.setAlpha(clampUnit((float) Math.abs(y) / (float) (viewHeight)));
                        break;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Later events go to the superclass until onAnimationEnd sets touchEnabled back to
                // true.
                touchEnabled = false; // disable touch after touch stop
                onSwipeStart();
                // slow release snaps the panel back, a fast fling closes it
                switch (viewType) {
                    case 0:
                        // A downward fling faster than the threshold closes the panel; for example
                        // 900 px/s against 250 closes it, while 100 px/s snaps it back.
                        if (velocityTracker != null && !(velocityTracker.getYVelocity(pointerId) > viewHeight / 8)) {
                            // In window-dim mode the arrow reappears at once and the dim is
                            // restored by BottomSnapBackDim after the overshoot animation ends.
                            // Otherwise the background and arrow fade back in with the same 50 ms
                            // delay as the panel.
                            if (getCheckBlur()) {
                                new AnimatorStarter().target(arrowDown).alpha(1.0f).withLayer().start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationY().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_up)).endAction(new BottomSnapBackDim(this)).withLayer();
                            } else {
                                new AnimatorStarter().targets(new View[] {backgroundView, arrowDown}).alpha(1.0f).duration(getResources().getInteger(R.integer.action_view_anim_in_alpha)).withLayer().startDelay(50L).start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationY().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_up)).withLayer().startDelay(50L);
                            }
                            animatorStarter.start();
                            touchReleased = true;
                        } else {
                            hideControlCenter();
                        }
                        break;
                    case 1:
                        // A fling to the left faster than the threshold (below -135 px/s at a
                        // width of 1080) closes the panel; anything slower snaps it back to
                        // translation 0.
                        if (velocityTracker != null && !(velocityTracker.getXVelocity(pointerId) < -(viewWidth / 8))) {
                            if (getCheckBlur()) {
                                new AnimatorStarter().target(arrowDown).alpha(1.0f).withLayer().start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationX().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_right_left)).endAction(new LeftSnapBackDim(this));
                            } else {
                                new AnimatorStarter().targets(new View[] {backgroundView, arrowDown}).alpha(1.0f).duration(getResources().getInteger(R.integer.action_view_anim_in_alpha)).startDelay(50L).withLayer().start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationX().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_right_left)).startDelay(50L);
                            }
                            animatorStarter.withLayer().start();
                            touchReleased = true;
                        } else {
                            hideControlCenter();
                        }
                        break;
                    case 2:
                        // A fling to the right faster than the threshold closes the panel;
                        // anything slower snaps it back.
                        if (velocityTracker != null && !(velocityTracker.getXVelocity(pointerId) > viewWidth / 8)) {
                            if (getCheckBlur()) {
                                new AnimatorStarter().target(arrowDown).alpha(1.0f).withLayer().start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationX().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_right_left)).endAction(new RightSnapBackDim(this)).withLayer();
                            } else {
                                new AnimatorStarter().targets(new View[] {backgroundView, arrowDown}).alpha(1.0f).withLayer().duration(getResources().getInteger(R.integer.action_view_anim_in_alpha)).startDelay(50L).start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationX().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_right_left)).withLayer().startDelay(50L);
                            }

                            animatorStarter.start();
                            touchReleased = true;
                        } else {
                            hideControlCenter();
                        }
                        break;
                    case 3:
                        // An upward fling faster than the threshold (below -250 px/s at a height
                        // of 2000) closes the panel; anything slower snaps it back.
                        if (velocityTracker != null && !(velocityTracker.getYVelocity(pointerId) < -(viewHeight / 8))) {
                            if (getCheckBlur()) {
                                new AnimatorStarter().target(arrowDown).alpha(1.0f).withLayer().start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationY().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_up)).endAction(new TopSnapBackDim(this)).withLayer();
                            } else {
                                new AnimatorStarter().targets(new View[] {backgroundView, arrowDown}).alpha(1.0f).withLayer().startDelay(50L).start();
                                animatorStarter = AnimatorStarter.of(mainLayout).resetTranslationY().interpolator(new OvershootInterpolator(1.5f)).duration(getResources().getInteger(R.integer.animation_time_show_control_up)).withLayer().startDelay(50L);
                            }
                            animatorStarter.start();
                            touchReleased = true;
                        } else {
                            hideControlCenter();
                        }
                        break;
                }
                // reset velocity tracker
                if (velocityTracker != null) velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * True only for background type 3 on a device where the effects check in the constructor
     * succeeded. This choice routes every dim change to windowParams.dimAmount instead of the
     * backgroundView alpha.
     */
    private boolean getCheckBlur() {
        return backgroundType == 3 && blurSupported;
    }

    /**
     * Reports a navigation bar when the real display size exceeds the usable size on either axis,
     * for example a real height of 2340 against a usable height of 2214. Without a WindowManager,
     * or when the sizes match, it falls back to the system config_showNavigationBar flag. Any
     * failure gives false.
     */
    private boolean hasNavigationBarShown() {
        try {
            Point displayRealSize = new Point();
            Point displaySize = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                displayRealSize.x = metrics.widthPixels;
                displayRealSize.y = metrics.heightPixels;
                windowManager.getDefaultDisplay().getSize(displaySize);
                if (displayRealSize.y > displaySize.y || displayRealSize.x > displaySize.x) {
                    // we have navigation bar
                    return true;
                }
            }
            // fall back to the system config flag
            int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return getResources().getBoolean(id);
            }
        } catch (Throwable ignored) {
        }

        return false;
    }


    /**
     * Clamps a value to the range 0 to 1, so 1.25 gives 1 and -0.3 gives 0.
     */
    private static float clampUnit(float value) {
        if (value < 0.0f) {
            return 0.0f;
        }
        if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }

    /**
     * Ignored while mainLayout is hidden, a close is already running, or the view is detached.
     * isClosing stays true until an Animation ends in onAnimationEnd, which blocks back-key and
     * fling repeats in the meantime.
     */
    public final void hideControlCenter() {
        if (mainLayout == null || mainLayout.getVisibility() != VISIBLE || isClosing || !isAttachedToWindow()) {
            return;
        }

        isClosing = true;
        touchReleased = false;
        arrowDown.setAlpha(0.0f);
        // The window dim fades out alongside the slide only in window-dim mode; otherwise the
        // background goes with the window.
        if (getCheckBlur()) {
            animateDimOut();
        }

        // Maps viewType to the matching slide. A viewType outside 0 to 3, or an early return here,
        // starts no slide, and isClosing then stays set.
        switch (viewType) {
            case 0:
                if (slideLeftAnimation != null) {
                    mainLayout.startAnimation(slideDownAnimation);
                } else {
                    return;
                }
                break;
            case 1:
                if (slideRightAnimation != null) {
                    mainLayout.startAnimation(slideLeftAnimation);
                } else {
                    return;
                }
                break;
            case 2:
                if (slideDownAnimation != null) {
                    mainLayout.startAnimation(slideRightAnimation);
                } else {
                    return;
                }
                break;
            case 3:
                if (slideDownAnimation != null) {
                    mainLayout.startAnimation(slideUpAnimation);
                }
                break;
        }
    }

    /**
     * Resets the panel to its rest position, starts the background at 0.2 alpha and fades it and
     * the arrow to 1. The animation type is set to viewType before mainLayout turns visible, the
     * same order used at every setAnimationType call, and the swipe listener is then switched on.
     */
    public final void showControlCenter() {
        backgroundView.setAlpha(0.2f);
        mainLayout.setTranslationY(0);
        mainLayout.setTranslationX(0);
        mainLayout.setVisibility(View.GONE);

        new AnimatorStarter().targets(new View[] {backgroundView, arrowDown}).alpha(1.0f).duration(getResources().getInteger(R.integer.animation_time_show_control_up)).withLayer().start();

        mainLayout.setAnimationType(viewType);
        mainLayout.setVisibility(View.VISIBLE);
        onSwipeStart();
    }

    /**
     * List position i is the slot index, so only the first eight entries fit; later ones are not
     * shown. Types other than 1 to 4 leave their slot stub uninflated.
     */
    public final void setLayoutId(ArrayList<ControlItem> layoutList) {
        for (int i = 0; i < layoutList.size() && i < stubViewIds.length; i++) {
            ControlItem layoutRequest = layoutList.get(i);
            switch (layoutRequest.type) {
                case 1:
                    setupActionView(i, R.layout.custom_contacts_view_stub, 1, layoutRequest);
                    break;
                case 2:
                    setupActionView(i, R.layout.custom_shortcut_view_stub, 2, layoutRequest);
                    break;
                case 3:
                    setupActionView(i, R.layout.custom_apps_view_stub, 3, layoutRequest);
                    break;
                case 4:
                    // Tool items pick a stub layout by toolType; any other toolType falls back to
                    // this slot's own stub, so toolType 7 in slot index 2 uses
                    // folder_action_view_stub_3.
                    int layoutRes;
                    int toolType = layoutRequest.meta.toolType;
                    switch (toolType) {
                        case 1:
                            layoutRes = R.layout.flash_action_view_stub;
                            break;
                        case 2:
                            layoutRes = R.layout.clock_action_view_stub;
                            break;
                        case 3:
                            layoutRes = R.layout.calculator_action_view_stub;
                            break;
                        case 4:
                            layoutRes = R.layout.cammera_action_view_stub;
                            break;
                        case 5:
                            layoutRes = R.layout.screenshot_action_view_stub;
                            break;
                        case 9:
                            layoutRes = R.layout.record_screen_action_view_stub;
                            break;
                        default:
                            layoutRes = stubLayoutIds[i];
                            break;
                    }
                    setupActionView(i, layoutRes, 4, layoutRequest);
                    break;
            }

        }
    }

    /**
     * key is the slot index 0 to 7 and selects the same position in every slot array. The layout
     * resource must be set before inflate, and the action view can only be found by its control id
     * after the stub has inflated.
     */
    private void setupActionView(int key, int layout, int type, ControlItem requestViews) {
        stubViews[key] = findViewById(stubViewIds[key]);
        stubViews[key].setLayoutResource(layout);
        stubViews[key].inflate();

        actionViews[key] = findViewById(actionViewIds[key]);

        actionViews[key].setOnActionNeedRemoveView(this);
        actionViews[key].setCustomAnimator(customAnimator);

        // save view position
        actionViews[key].setPosition(key);

        // set image if flagged
        if (requestViews.flagged) {
            actionViews[key].setCustomizeImage(requestViews.label);

            if (type == 4 && requestViews.meta.action != 5) {
                int contentPadding = getResources().getDimensionPixelOffset(R.dimen.shortcut_icon_padding);
                actionViews[key].setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            }
        } else if (type == 4 && requestViews.meta.action != 5) {
            actionViews[key].setPadding(0, 0, 0, 0);
        }

        // load icon
        switch (type) {
            case 1:
                actionViews[key].bindContact(requestViews.source, requestViews.flagged);
                break;
            case 2:
                actionViews[key].bindShortcut(requestViews.target, requestViews.flagged);
                break;
            case 3:
                actionViews[key].bindApp(requestViews.extra, requestViews.flagged);
                break;
            case 4:
                if (requestViews.meta.action == 5) {
                    actionViews[key].setTools(requestViews.meta);
                    // folders open on click
                    actionViews[key].setOnFolderClickListener(this);
                }
                break;
        }
    }

    /**
     * The folder panel is created once with its listeners and reused. Each call refreshes its
     * content, adds it as a child and hides mainLayout until it is removed by touch, swipe or
     * hideAllPanels.
     */
    @Override
    public void onPairResult(String text, String packageName) {
        if (folderView == null) {
            folderView = new FolderExpandedView(context);
            folderView.setOnTouchListener(this);
            folderView.showFolder(text, packageName);
            folderView.setOnActionNeedRemoveView(this);
            folderView.setOnBlockingSwipeHideListener(this);
        } else {
            folderView.showFolder(text, packageName);
        }
        addView(folderView);
        mainLayout.setAnimationType(4);
        mainLayout.setVisibility(View.GONE);
    }


    public final void setOnControlPanelDismissListener(OnControlPanelDismissListener controlPanelDismissListener) {
        this.controlPanelDismissListener = controlPanelDismissListener;
    }

    /**
     * Until this is set, updateWindowLayout and removeFromWindow do nothing and
     * hasNavigationBarShown skips the real-metrics check.
     */
    public final void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public final void removeFromWindow() {
        if (windowManager != null) {
            windowManager.removeView(this);
        }
    }

    /**
     * When the finger grabs a bar, its icon's scale is reset to 1 before onSlide scales it during
     * the drag.
     */
    @Override
    public void onCaptured(View progressView) {
        switch (progressView.getId()) {
            case R.id.seekbar_brightness:
                AnimatorStarter.of(brightnessIcon).scaleX(1.0f).scaleY(1.0f).withLayer().start();
                break;
            case R.id.seekbar_volume:
                AnimatorStarter.of(volumeIcon).scaleX(1.0f).scaleY(1.0f).withLayer().start();
                break;
        }
    }

    /**
     * Picks an icon by which band of maxProgress the progress falls in. With maxProgress 25, 0 to
     * 25 gives level 0, 26 to 50 level 1, 51 to 75 level 2, and anything higher the full icon. For
     * volume, 0 alone gives the mute icon.
     */
    @Override
    public void onPositionChanged(View progressView, int progress, int maxProgress) {
        switch (progressView.getId()) {
            case R.id.seekbar_brightness:
                if (progress == 0) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_0);
                    break;
                } else if (progress > 0 && progress <= maxProgress) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_0);
                    break;
                } else if (progress > maxProgress && progress <= 2 * maxProgress) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_1);
                    break;
                } else if (progress > 2 * maxProgress && progress <= 3 * maxProgress) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_2);
                    break;
                } else {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness);
                    break;
                }
            case R.id.seekbar_volume:
                if (progress == 0) {
                    volumeIcon.setImageResource(R.drawable.ic_volume_mute);
                    break;
                } else if (progress > 0 && progress <= maxProgress) {
                    volumeIcon.setImageResource(R.drawable.ic_volume_0);
                    break;
                } else if (progress > maxProgress && progress <= 2 * maxProgress) {
                    volumeIcon.setImageResource(R.drawable.ic_volume_1);
                } else if (progress > 2 * maxProgress && progress <= 3 * maxProgress) {
                    volumeIcon.setImageResource(R.drawable.ic_volume_2);
                } else {
                    volumeIcon.setImageResource(R.drawable.ic_volume);
                    break;
                }
        }
    }

    /**
     * Scales the bar's icon to slidePercent over 350 ms with the shared damped interpolator, so it
     * pulses with the drag.
     */
    @Override
    public void onSlide(View progressView, float slidePercent) {
        switch (progressView.getId()) {
            case R.id.seekbar_brightness:
                AnimatorStarter.of(brightnessIcon).scaleX(slidePercent).scaleY(slidePercent).duration(350L).withLayer().interpolator(customAnimator).start();
                break;
            case R.id.seekbar_volume:
                AnimatorStarter.of(volumeIcon).scaleX(slidePercent).scaleY(slidePercent).duration(350L).withLayer().interpolator(customAnimator).start();
                break;
        }
    }

    /**
     * Called by the timeout chooser when it is done and by onSwipe. The layout is hidden rather
     * than removed, and mainLayout comes back.
     */
    @Override
    public void onTimeoutFinished() {
        if (isChildAttached(screenTimeOutLayout)) {
            screenTimeOutLayout.setVisibility(View.GONE);
        }
        mainLayout.setAnimationType(4);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any back-key event, on both key down and key up, requests a close; the isClosing guard makes
     * the second request return early. Returning true consumes every key event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideControlCenter();
        }
        return true;
    }

    /**
     * Expanded panels call this pair to pause the swipe listener while they handle their own drags
     * and to resume it afterwards.
     */
    @Override
    public void onSwipeBlockingStart() {
        onSwipeEnd();
    }

    @Override
    public void onSwipeBlockingEnd() {
        onSwipeStart();
    }

    /**
     * Registers this view only when no listener is set, so repeated calls leave one registration;
     * onSwipeEnd removes it unconditionally.
     */
    public void onSwipeStart() {
        if (getSwipeListener() == null) {
            setOnSwipeListener(this);
            setSwipeEnabled(true);
        }
    }

    public void onSwipeEnd() {
        setOnSwipeListener(null);
        setSwipeEnabled(false);
    }

    @Override
    public void onClose() {
        setOnSwipeListener(null);
        setSwipeEnabled(false);
    }

    @Override
    public void onOpen() {
        if (getSwipeListener() == null) {
            setOnSwipeListener(this);
            setSwipeEnabled(true);
        }
    }

    /**
     * Reads the background type, blur radius and max dim from preferences and rebuilds
     * windowParams, because the window format and flags depend on the type. It then loads the
     * matching background: 0 the default image, 1 the blurred wallpaper, 2 a dim drawable, 3 no
     * image (window dim is used instead), 4 the saved image path. Any other type leaves the
     * background unchanged.
     */
    public final void loadSettings() {
        // load prefs from shared preferences
        backgroundType = ControlSettings.getIntSetting(prefs, "BACKGROUND_TYPE", 0);
        blurRadius = ControlSettings.getIntSetting(prefs, "BACKGROUND_BLUR_VALUE", 15);
        // maxDimAmount comes from its own float key and caps every drag dim and the snap-back
        // animation target.
        maxDimAmount = ControlSettings.getFloatSetting(prefs, "BACKGROUND_BLUR_VALUE_SPECIAL");

        String backgroundPath = ControlSettings.getStringSetting(prefs, "control_background_path", "");
        windowParams = createLayoutParams();

        switch (backgroundType) {
            // default background
            case 0:
                loadBackground("");
                break;
            case 1:
                // blur system wall paper
                loadBlurredWallpaper();
                break;
            case 2:
                setDimBackground();
                break;
            case 3:
                backgroundView.setImageBitmap(null);
                break;
            case 4:
                loadBackground(backgroundPath);
                break;
        }
    }

    private void loadBlurredWallpaper() {
        SystemBlurTask wallPaperTask = new SystemBlurTask();
        wallPaperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadBackground(String imagePath) {
        BackgroundBitmapTask task = new BackgroundBitmapTask(imagePath);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDimBackground() {
        backgroundView.setImageBitmap(null);
        backgroundView.setImageResource(R.drawable.dim_background);
    }

    /**
     * Fades the arrow back in over 800 ms. showToast schedules it 4 s after hiding the arrow.
     */
    private class HideArrowRunnable implements Runnable {
        @Override
        public final void run() {
            new AnimatorStarter().target(arrowDown).alpha(1.0f).duration(800L).withLayer().start();
        }
    }

    /**
     * Holds at most one running dim animation; cancelDimAnimator ends the old one before a new one
     * starts.
     */
    private ValueAnimator dimAnimator;

    /**
     * Values above maxVolume are sent as maxVolume, so 20 with a maximum of 15 sets 15.
     */
    private void setVolumeLevel(int percent) {
        if (volumeManager != null) {
            if (percent <= maxVolume) {
                volumeManager.setMediaVolume(percent);
            } else {
                volumeManager.setMediaVolume(maxVolume);
            }
        }
    }

    private void setVolumeLevelCapped(int percent) {
        if (volumeManager != null) {
            if (percent <= maxVolume) {
                volumeManager.setMediaVolume(percent);
            } else {
                volumeManager.setMediaVolume(maxVolume);
            }
        }
    }

    /**
     * Auto brightness is switched off before the manual value is written.
     */
    private void setBrightnessValue(int brightness) {
        if (brightnessManager.isAutoBrightness()) {
            brightnessManager.setAutoBrightness(false);
        }
        brightnessManager.setBrightness(brightness);
    }

    /**
     * The first touch on a bar writes its value. Brightness needs write-settings permission;
     * without it the permission activity opens, the panels close and nothing is written.
     */
    @Override
    public void onProgressStart(CustomVerticalSeekBar seekBar, int progress) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                if (!DragHelper.canWriteSettings(context)) {
                    startPermissionActivity(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
                    hideAllPanels();
                    return;
                }

                if (brightnessManager != null) {
                    // A Handler on the calling thread's looper, so the write runs after this
                    // callback returns.
                    new Handler().post(() -> setBrightnessValue(progress));
                }
                break;
            case R.id.seekbar_volume:
                // Only the newest volume write is kept pending.
                handler.removeCallbacksAndMessages(seekBar);
                // The seek bar is the token, so the removeCallbacksAndMessages call above drops
                // only that bar's pending write; uptimeMillis makes the write due at once.
                handler.postAtTime(() -> setVolumeLevelCapped(progress), seekBar, SystemClock.uptimeMillis());
                break;
        }
    }

    /**
     * Lifting the finger writes the final value and then swaps mainLayout for the matching
     * expanded panel, which is created once and reused.
     */
    @Override
    public void onProgressStop(CustomVerticalSeekBar seekBar, int progress) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                if (!DragHelper.canWriteSettings(context)) {
                    startPermissionActivity(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
                    hideAllPanels();
                    return;
                }

                if (brightnessManager != null) {
                    brightnessManager.setBrightness(progress);
                    if (brightnessView == null) {
                        brightnessView = new BrightnessExpandedView(context);
                        brightnessView.setTouchBrightnessCommonSeekBarListener(this);
                        brightnessView.setOnTouchListener(this);
                        brightnessView.setSeekBarScrollingListener(this);
                    }
                    addView(brightnessView);
                    mainLayout.setAnimationType(4);
                    mainLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.seekbar_volume:
                handler.removeCallbacksAndMessages(seekBar);
                handler.postAtTime(() -> setVolumeLevel(progress), seekBar, SystemClock.uptimeMillis());

                if (volumeMusicView == null) {
                    volumeMusicView = new ExpandedVolumeLayout(context);
                    volumeMusicView.setTouchVolumeMusicSeekBarListener(this);
                    volumeMusicView.setOnTouchListener(this);
                    volumeMusicView.setSeekBarScrollingListener(this);
                }
                addView(volumeMusicView);
                mainLayout.setAnimationType(4);
                mainLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Mirrors the expanded panels' bars into the compact bars, so both show the same value when
     * the panel closes.
     */
    @Override
    public void onProgressChanged(CustomVerticalSeekBar seekBar, int progress) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness_expanded:
                brightnessSeekBar.setProgress(progress);
                break;
            case R.id.seekbar_audio_music_expanded:
                volumeSeekBar.setProgress(progress);
                break;
        }
    }

    /**
     * Builds full-screen, top-left overlay params. On API 28 and above the window extends into the
     * short-edge display cutout. In portrait with a navigation bar, the system bars are hidden in
     * immersive mode. On API 24 and above the toast animation style is applied.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int layoutType;
        // The overlay window type depends on the API level: below 25, TYPE_TOAST unless the
        // DragHelper device check here is true; 26 and above, TYPE_APPLICATION_OVERLAY; otherwise,
        // TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT < 25 && !DragHelper.isOppoDevice()) {
            layoutType = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutType = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, layoutType, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && hasNavigationBar) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // For type 3 with effect support, FLAG_DIM_BEHIND is added with a starting dim of 0 only
        // when the reflective flag setup succeeds. The drag code then raises dimAmount toward
        // maxDimAmount. Other types use a translucent format and clear the dim flag if the
        // extension flags could be cleared.
        if (backgroundType == 3) {
            if (!blurSupported) {
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.dimAmount = 0;
            } else {
                layoutParams.format = PixelFormat.TRANSPARENT;
                if (addSamsungFlags(layoutParams)) {
                    layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    layoutParams.dimAmount = 0;
                }
            }
        } else {
            layoutParams.format = PixelFormat.TRANSLUCENT;
            if (clearSamsungFlags(layoutParams)) {
                layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0;
            }
        }

        if (Build.VERSION.SDK_INT >= 24) {
            layoutParams.windowAnimations = R.style.custom_animation_toast;
        }
        return layoutParams;
    }

    /**
     * Adds two extension flag values to the params by reflection: through declared methods when
     * the DragHelper device check is true, otherwise by ORing them into a declared int field.
     * Returns true only when blurSupported is true and the path completes; any throwable gives
     * false, and FLAG_DIM_BEHIND is then left unset.
     */
    private boolean addSamsungFlags(WindowManager.LayoutParams layoutParams) {
        try {
            if (blurSupported) {
                if (DragHelper.isSamsungDevice()) {
                    Method method = WindowManager.LayoutParams.class.getDeclaredMethod("semAddExtensionFlags", int.class);
                    method.invoke(layoutParams, 0x00000040);
                    Method method2 = WindowManager.LayoutParams.class.getDeclaredMethod("semAddPrivateFlags", int.class);
                    method2.invoke(layoutParams, 0x00020000);
                    return true;
                } else {
                    Field field = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    field.setInt(layoutParams, field.getInt(layoutParams) | 0x00000040);
                    field.setInt(layoutParams, field.getInt(layoutParams) | 0x00020000);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Mirror of the add path that removes the flag values. Only Exception is caught here, and
     * false means the caller leaves the flags as built.
     */
    private boolean clearSamsungFlags(WindowManager.LayoutParams layoutParams) {
        try {
            if (blurSupported) {
                if (DragHelper.isSamsungDevice()) {
                    Method method = WindowManager.LayoutParams.class.getDeclaredMethod("semClearExtensionFlags", int.class);
                    method.invoke(layoutParams, 0x00000040);
                    return true;
                } else {
                    Field field = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    field.setInt(layoutParams, field.getInt(layoutParams) & ~0x00000040);
                    field.setInt(layoutParams, field.getInt(layoutParams) & ~0x00020000);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity. The action string
     * tells RequestPermissionActivity which permission to request.
     */
    private void startPermissionActivity(String requestType) {
        try {
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(requestType);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * WindowManager.updateViewLayout throws for a view that is not attached to it, so dim updates
     * are skipped until the view is added and after it is removed.
     */
    private void updateWindowLayout() {
        if (windowManager == null || !isAttachedToWindow()) {
            return;
        }

        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * ValueAnimator.end jumps to the final value and fires the update listener once more, so
     * windowParams.dimAmount holds the old animation's end value afterwards.
     */
    private void cancelDimAnimator() {
        if (dimAnimator != null) {
            dimAnimator.end();
            dimAnimator = null;
        }
    }

    /**
     * Animates the window dim from startAlpha up to maxDimAmount; it does nothing when the dim is
     * already at the maximum. The snap-back end actions call it with the current dimAmount.
     */
    public final void animateDimFrom(float startAlpha) {
        if (startAlpha == maxDimAmount) {
            return;
        }

        // startAlpha has already been captured, so ending the previous animator here does not move
        // this animation's start point.
        cancelDimAnimator();
        dimAnimator = ValueAnimator.ofFloat(startAlpha, maxDimAmount);
        dimAnimator.setDuration(getResources().getInteger(R.integer.animation_time_show_control_right_left));
        dimAnimator.setInterpolator(InterpolatorUtils.createEaseInterpolator());
        dimAnimator.addUpdateListener(this::onDimAmountChanged);
        dimAnimator.start();
    }

    /**
     * Animates dimAmount from its current value down to 0 over the alpha-out duration. The field
     * is cleared when the animation ends.
     */
    private void animateDimOut() {
        // Ending the previous animator first means the dim-out starts from the value that animator
        // left in windowParams.
        cancelDimAnimator();
        dimAnimator = ValueAnimator.ofFloat(windowParams.dimAmount, 0f);
        dimAnimator.setDuration(context.getResources().getInteger(R.integer.action_view_anim_out_alpha));
        dimAnimator.setInterpolator(InterpolatorUtils.createEaseInterpolator());
        dimAnimator.addUpdateListener(this::onDimAmountAnimated);
        dimAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dimAnimator = null;
            }
        });
        dimAnimator.start();
    }

    private void onDimAmountAnimated(ValueAnimator animation) {
        windowParams.dimAmount = (float) animation.getAnimatedValue();
        updateWindowLayout();
    }

    /**
     * Public so the snap-back end actions can read the current dimAmount. Drag code, loadSettings
     * and the dim animators all write it, and updateWindowLayout pushes it to the window.
     */
    public WindowManager.LayoutParams windowParams;

    private void onDimAmountChanged(ValueAnimator animation) {
        windowParams.dimAmount = (float) animation.getAnimatedValue();
        updateWindowLayout();
    }

    /**
     * Loads the slot items from preferences on a pool thread and hands them to onLayoutsLoaded on
     * the main thread, where subclasses apply them.
     */
    @SuppressLint("StaticFieldLeak")
    class LayoutLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return ControlSettings.loadControlItems(context, prefs);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLayoutsLoaded((ArrayList<ControlItem>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * The base hook does nothing beyond AsyncTask's empty onPostExecute; InitialLayoutLoadTask
         * overrides it to store and apply the items.
         */
        protected void onLayoutsLoaded(ArrayList<ControlItem> layouts) {
            super.onPostExecute(layouts);
        }

    }

    /**
     * Loads the default background for an empty or null path, or the image at path otherwise, then
     * optionally blurs it and shows it in backgroundView on the main thread. A missing context or
     * image yields null.
     */
    @SuppressLint("StaticFieldLeak")
    final class BackgroundBitmapTask extends AsyncTask {
        String path;

        BackgroundBitmapTask(String imagePath) {
            this.path = imagePath;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            if (context != null) {
                // loading default background or custom background from config
                if (path == null || path.equals("")) {
                    bitmap = DragHelper.loadDefaultBackground(context);
                } else {
                    bitmap = DragHelper.loadBitmap(context, path);
                }

                // The image is scaled to 200 px wide before blurring, keeping its aspect with int
                // math: 1080 × 2340 becomes 200 × 433. A radius of 0 keeps the full-size image
                // unblurred.
                if (blurRadius != 0 && bitmap != null) {
                    // blur bitmap with factor if not 0
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200,
                            bitmap.getHeight() * 200 / bitmap.getWidth(), false);
                    bitmap = DragHelper.fastBlur(scaled, blurRadius);
                }
            }

            return bitmap;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap loadedBitmap = (Bitmap) result;
            super.onPostExecute(loadedBitmap);

            // show bitmap in background view
            DragHelper.setImageSafely(backgroundView, loadedBitmap);
        }
    }


    /**
     * Same flow as BackgroundBitmapTask, but the source is the system wallpaper from
     * DragHelper.getWallpaperBitmap.
     */
    @SuppressLint("StaticFieldLeak")
    final class SystemBlurTask extends AsyncTask {
        private SystemBlurTask() {
        }

        @Override
        protected final Object doInBackground(Object[] voids) {
            Bitmap bitmap = null;
            if (context != null) {
                bitmap = DragHelper.getWallpaperBitmap(context);

                // check if blur radius != 0 then blur bitmap
                if (blurRadius != 0 && bitmap != null) {
                    // blur bitmap with factor
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200,
                            bitmap.getHeight() * 200 / bitmap.getWidth(), false);
                    bitmap = DragHelper.fastBlur(scaled, blurRadius);
                }
            }

            return bitmap;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap loadedBitmap = (Bitmap) result;
            super.onPostExecute(loadedBitmap);

            // show bitmap in background view
            DragHelper.setImageSafely(backgroundView, loadedBitmap);
        }
    }
}
