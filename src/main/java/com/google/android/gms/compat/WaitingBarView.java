/*
 * A floating bar shown at one screen edge through a WindowManager, which turns touches on it into
 * gesture callbacks. The constructor reads edge, size, offset, vibration and lock-screen settings
 * from preferences, inflates the matching edge layout and applies color and visibility.
 * setWindowManager must come before show, updateLayout or hide, which otherwise do nothing.
 * createLayoutParams derives the window type, size, flags and gravity from the fields on each
 * call. Every touch event goes to a GestureDetector whose listener forwards gestures to the
 * registered SettingsChangeListener.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selsalor.tools.controlcenterOS.R;

public final class WaitingBarView extends LinearLayout {
    private WindowManager windowManager;
    private String tag="TAG_WTV";
    private SettingsChangeListener swipeListener;
    private Context context;
    // 0:bottom,1: left,2:right,3:top
    public int waitingType=0;
    private View waitingView;
    public PlayerSettings settings;
    private int borderWidth;
    private boolean noFocusFlag =false,overlayMode =false;
    public boolean vibrationEnabled=true;
    private GestureDetector gestureDetector;
    public int width,height,position;
    /**
     * Picks the window type. Lock-screen overlay mode uses TYPE_PRIORITY_PHONE. Otherwise, API 25
     * or a true DragHelper device check selects TYPE_SYSTEM_ERROR, API 26 and above selects
     * TYPE_APPLICATION_OVERLAY, and older versions use TYPE_TOAST.
     */
    private WindowManager.LayoutParams createLayoutParams(){
        int type;
        if (overlayMode){
            type=WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }else {
            if (android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.N_MR1 || DragHelper.isOppoDevice()){
                type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }else {
                if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else {
                    type=WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
        }
        WindowManager.LayoutParams params;
        // Top and bottom bars swap the stored sizes. With the defaults 40 and 350, a bottom bar is
        // 350 px wide and 40 px tall, while a side bar is 40 wide and 350 tall.
        if (waitingType==0 || waitingType==3){
            params=new WindowManager.LayoutParams(height,width,type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,PixelFormat.TRANSLUCENT);
        }else {
             params=new WindowManager.LayoutParams(width,height,type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,PixelFormat.TRANSLUCENT);
        }
        params.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        // With a navigation bar present and overlay mode off, the flags shrink to only
        // not-touch-modal and not-focusable, dropping layout-in-screen, alternate IME focus and
        // split touch.
        if (noFocusFlag && !overlayMode){
            params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Top and bottom bars use position as a horizontal offset, side bars as a vertical one; a
        // type outside 0 to 3 keeps the default gravity and offsets.
        switch (waitingType) {
            case 0:
                // bottom
                params.windowAnimations=android.R.style.Animation_Toast;
                params.gravity=Gravity.BOTTOM;
                params.x=position;
                break;
            case 1:
                // left
                params.windowAnimations=android.R.style.Animation_Toast;
                params.gravity=Gravity.START;
                params.y=position;
                break;
            case 2:
                // right
                params.windowAnimations=android.R.style.Animation_Toast;
                params.gravity=Gravity.END;
                params.y=position;
                break;
            case 3:
                // top
                params.windowAnimations=android.R.style.Animation_Toast;
                params.gravity=Gravity.TOP;
                params.x=position;
                break;
        }
        return params;
    }

    /**
     * Clears the children first, so calling it again after waitingType changes replaces the old
     * edge view; follow it with updateLayout so the window size matches. Each layout must contain
     * a view with id virtual_waiting. A type outside 0 to 3 inflates nothing.
     */
    public void inflateLayout(){
        removeAllViews();
        // left: 1 right: 2 top 3: bottom:0
        switch (waitingType){
            case 0:
                setOrientation(LinearLayout.VERTICAL);
                LayoutInflater.from(context).inflate(R.layout.waiting_bottom_view,this,true);
                waitingView=findViewById(R.id.virtual_waiting);
                waitingView.setBackgroundResource(R.drawable.waiting_bottom_bg);
                break;
            case 1:
                setOrientation(LinearLayout.HORIZONTAL);
                LayoutInflater.from(context).inflate(R.layout.waiting_left_view,this,true);
                waitingView=findViewById(R.id.virtual_waiting);
                waitingView.setBackgroundResource(R.drawable.waiting_left_bg);
                break;
            case 2:
                setOrientation(LinearLayout.HORIZONTAL);
                LayoutInflater.from(context).inflate(R.layout.waiting_right_view,this,true);
                waitingView=findViewById(R.id.virtual_waiting);
                waitingView.setBackgroundResource(R.drawable.waiting_right_bg);
                break;
            case 3:
                setOrientation(LinearLayout.VERTICAL);
                LayoutInflater.from(context).inflate(R.layout.waiting_top_view,this,true);
                waitingView=findViewById(R.id.virtual_waiting);
                waitingView.setBackgroundResource(R.drawable.waiting_top_bg);
                break;
        }
    }
    public WaitingBarView(Context context) {
        super(context);
        this.context=context;
        settings= DragHelper.getPrefs(context);
        gestureDetector=new GestureDetector(this.context,new WaitingGestureListener());
        borderWidth=context.getResources().getDimensionPixelSize(R.dimen.waiting_border_size);
        // Overlay mode is on when SHOW_IN_LOCK_SCREEN is stored as 1; it decides both the window
        // type and whether the reduced flag set applies.
        overlayMode=ControlSettings.getIntSetting(settings,MusicActions.SHOW_IN_LOCK_SCREEN,0)==1;
        noFocusFlag= DragHelper.hasNavigationBar(getResources());

        // setting waiting view
        vibrationEnabled=ControlSettings.getIntSetting(settings,"WAITING_VIBRATION",1)==1;
        waitingType=ControlSettings.getIntSetting(settings,"WAITING_TYPE",0);
        width=ControlSettings.getIntSetting(settings,"WAITING_WIDTH",40);
        height=ControlSettings.getIntSetting(settings,"WAITING_HEIGHT",350);
        position=ControlSettings.getIntSetting(settings,"WAITING_POSITION",0);
        // inflateLayout must run before applyStyle, which styles the background of the view that
        // inflateLayout finds.
        inflateLayout();
        applyStyle();
    }
    /**
     * Reads color and visibility again on each call, so it can be re-run after those settings
     * change. The background must be a GradientDrawable; any exception here is printed and
     * swallowed.
     */
    public void applyStyle() {
        try {
            int waitingColor=ControlSettings.getIntSetting(settings,"WAITING_COLOR",0x6CFFBC19);
            boolean waitingInvisible=ControlSettings.getIntSetting(settings,"WAITING_INVISIBLE",0)==1;
            GradientDrawable gradientDrawable=(GradientDrawable)waitingView.getBackground();
            gradientDrawable.setStroke(borderWidth,0x5F000000);
            gradientDrawable.setColor(waitingColor);
            // Hiding fades alpha to 0 instead of removing the view, so the window stays added
            // where it is.
            if (!waitingInvisible){
                AnimatorStarter.of(this)
                        .alpha(1.0F)
                        .withLayer()
                        .start();
            }else {
                AnimatorStarter.of(this)
                        .alpha(0.0F)
                        .withLayer()
                        .start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void show(){
        // Does nothing until setWindowManager has supplied a manager.
        if (windowManager!=null){
            windowManager.addView(this,createLayoutParams());
        }

    }

    public void updateLayout() {
        // Recomputes the parameters from the current fields, so call it after changing width,
        // height, position or waitingType.
        if (windowManager!=null) windowManager.updateViewLayout(this,createLayoutParams());
    }
    /**
     * Each callback returns the base class result; fling is the only one that does not pass
     * vibrationEnabled on.
     */
    private final class WaitingGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (swipeListener!=null) swipeListener.onWaitingFling();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (swipeListener!=null) swipeListener.onWaitingScroll(vibrationEnabled);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (swipeListener!=null) swipeListener.onWaitingSingleTap(vibrationEnabled);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(swipeListener!=null) swipeListener.onWaitingDoubleTap(vibrationEnabled);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (swipeListener!=null)swipeListener.onWaitingLongPress(vibrationEnabled);
            super.onLongPress(e);
        }
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setOnWaitingSwipeEventListener(SettingsChangeListener settingsChangeListener) {
        this.swipeListener=settingsChangeListener;
    }
    /**
     * Like show, this does nothing without a window manager.
     */
    public void hide() {
        if (windowManager!=null){
            windowManager.removeView(WaitingBarView.this);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector before normal dispatch, so gestures are seen even when
        // a child consumes the touch; the detector's result does not change what is returned.
        if (gestureDetector!=null) gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
