/*
 * Shows three vertical bars for the system, music and ring streams and keeps the bars and their
 * icons in step with the device volume. The constructor inflates the layout, reads each stream's
 * maximum from SoundModeController and registers itself as the touch listener of all three bars.
 * Each time the panel becomes visible it copies the current volumes onto the bars. Each drag on a
 * bar goes through onProgressStart, which redraws the icon and writes the clamped value back:
 * music through a posted Handler task, the other two directly.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;
import com.selsalor.tools.controlcenterOS.view.CustomVerticalSeekBar;

public final class ExpandedVolumeLayout extends BaseMusicPanel implements VerticalSeekBarTrackingListener {
    private String layoutTag="SoundModeLayoutExpanded";
    private DrawableTransitionOptions requestOptions;
    private SoundModeController audioController;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this view; it is used only to defer music volume writes.
     */
    private Handler handler;
    private ImageViewClickAnimation systemIcon,musicIcon,ringtoneIcon;
    private CustomVerticalSeekBar systemSeekBar,musicSeekBar,ringtoneSeekBar;

    /**
     * The defaults of 15 are replaced in the constructor by each stream's real maximum; they act
     * as upper clamps when volumes are written.
     */
    private int systemMaxVolume=15,musicMaxVolume=15,ringtoneMaxVolume=15;
    /**
     * Shares one listener among all three bars; call it only after construction, since the bars
     * are looked up in the constructor.
     */
    public void setSeekBarScrollingListener(OpenCloseListener openCloseListener) {
        musicSeekBar.setOnSeekBarScrollableListener(openCloseListener);
        systemSeekBar.setOnSeekBarScrollableListener(openCloseListener);
        ringtoneSeekBar.setOnSeekBarScrollableListener(openCloseListener);

    }
    public ExpandedVolumeLayout(Context context) {
        super(context);
        setId(R.id.layout_sound_mode_expanded);
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.expand_volume_layout,this,true);
        // A single 150 ms cross-fade option, reused for every icon change in this panel.
        requestOptions=new DrawableTransitionOptions().crossFade(150);
        audioController=new SoundModeController(context);
        handler=new Handler();
        systemMaxVolume=audioController.getMaxVolume(AudioManager.STREAM_SYSTEM);
        musicMaxVolume=audioController.getMaxVolume(AudioManager.STREAM_MUSIC);
        ringtoneMaxVolume=audioController.getMaxVolume(AudioManager.STREAM_RING);

        // Findview id imageview,seekbar
        systemIcon=findViewById(R.id.icon_audio_system_expanded);
        musicIcon=findViewById(R.id.icon_audio_music_expanded);
        ringtoneIcon=findViewById(R.id.icon_audio_ringtone_expanded);

        systemSeekBar=findViewById(R.id.seekbar_audio_system_expanded);
        musicSeekBar=findViewById(R.id.seekbar_audio_music_expanded);
        ringtoneSeekBar=findViewById(R.id.seekbar_audio_ringtone_expanded);

        // Registering this view as listener sends every bar drag into onProgressStart, which tells
        // the bars apart by view id.
        systemSeekBar.setOnTouchViewSeekBar(this);
        ringtoneSeekBar.setOnTouchViewSeekBar(this);
        musicSeekBar.setOnTouchViewSeekBar(this);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null checks skip the refresh until the constructor has assigned the controller and
        // all three bars.
        if (visibility==VISIBLE && audioController!=null && musicSeekBar!=null && ringtoneSeekBar!=null && systemSeekBar!=null){
                int currentSystemVolume=audioController.getVolume(AudioManager.STREAM_SYSTEM);
                int currentRingVolume=audioController.getVolume(AudioManager.STREAM_RING);
                int currentMediaVolume=audioController.getVolume(AudioManager.STREAM_MUSIC);
                systemSeekBar.setProgress(currentSystemVolume);
                // In vibrate ringer mode this call puts the bar back to 0 and shows the vibrate
                // icon, overriding the volume just set.
                updateIconAndBar(systemIcon,systemSeekBar,currentSystemVolume);
                ringtoneSeekBar.setProgress(currentRingVolume);
                updateIconAndBar(ringtoneIcon,ringtoneSeekBar,currentRingVolume);
                musicSeekBar.setProgress(currentMediaVolume);
                // Music uses updateIcon, which ignores ringer mode, so its bar keeps showing the
                // real media volume.
                updateIcon(musicIcon,currentMediaVolume);
        }
    }

    /**
     * Maps progress to five icons: 0, then 1 to 4, 5 to 8, 9 to 12, and anything above 12 each get
     * their own drawable. For example, progress 8 picks ic_volume_1 and 13 picks ic_volume. The
     * drawable is handed to Glide as a placeholder with the shared cross-fade.
     */
    private void updateIcon(ImageViewClickAnimation icon, int progress) {
        if (audioController!=null){
            int iconId;
            if (progress==0){
                iconId= R.drawable.ic_volume_mute;
            }else if (progress>0 && progress<=4){
                iconId=R.drawable.ic_volume_0;
            }else if (progress>4 && progress<=8){
                iconId=R.drawable.ic_volume_1;
            }else if (progress>8 && progress<=12){
                iconId=R.drawable.ic_volume_2;
            }else {
                iconId=R.drawable.ic_volume;
            }
            Glide.with(getContext())
                    .load("")
                    .placeholder(iconId)
                    .transition(requestOptions)
                    .into(icon);
        }
    }

    /**
     * Used for the ring and system bars. In vibrate ringer mode it shows the vibrate icon and
     * forces the bar to 0, whatever progress is passed. Otherwise it uses bands that differ from
     * updateIcon: below 4, 4 to 7, 8 to 11, and 12 or more. So progress 4 gives ic_volume_1 here
     * but ic_volume_0 in updateIcon.
     */
    private void updateIconAndBar(ImageViewClickAnimation icon, CustomVerticalSeekBar seekBar, int progress) {
        if (audioController!=null){
            AudioManager audioManager=audioController.audioManager;
            if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){// check vibrate
                Glide.with(getContext())
                        .load("")
                        .placeholder(R.drawable.ic_vibrate)
                        .transition(requestOptions)
                        .into(icon);
                seekBar.setProgress(0);
            }else{
                int iconId;
                if (progress<4){
                    iconId= R.drawable.ic_volume_0;
                }else if(progress<8){
                    iconId= R.drawable.ic_volume_1;
                }else if(progress<12){
                    iconId= R.drawable.ic_volume_2;
                }else {
                    iconId= R.drawable.ic_volume;
                }
                Glide.with(getContext())
                        .load("")
                        .placeholder(iconId)
                        .transition(requestOptions)
                        .into(icon);
            }

        }
    }

    @Override
    public void onProgressStop(CustomVerticalSeekBar customVerticalSeekBar, int progress) {

    }

    @Override
    public void onProgressStart(CustomVerticalSeekBar customVerticalSeekBar, int progress) {
        switch (customVerticalSeekBar.getId()){
            case R.id.seekbar_audio_music_expanded:
                updateIcon(musicIcon,progress);
                // Dropping every pending callback before posting means only the latest queued
                // music write runs when a drag sends values faster than the looper drains them.
                handler.removeCallbacksAndMessages(null);
                handler.post(()->applyMusicVolume(progress));
                break;
            case R.id.seekbar_audio_system_expanded:
                updateIconAndBar(systemIcon,systemSeekBar,progress);
                if (audioController!=null){
                    // Values above the stream maximum are clamped; with a maximum of 7, progress
                    // 10 writes 7.
                    if (progress<=systemMaxVolume){
                        audioController.setSystemVolume(progress);
                    }else {
                        audioController.setSystemVolume(systemMaxVolume);
                    }
                }
                break;
            case R.id.seekbar_audio_ringtone_expanded:
                updateIconAndBar(ringtoneIcon,ringtoneSeekBar,progress);
                if (audioController!=null){
                    if (progress<=ringtoneMaxVolume){
                        audioController.setRingVolume(progress);
                    }else {
                        audioController.setRingVolume(ringtoneMaxVolume);
                    }
                }
                break;
        }
    }

    /**
     * A null listener is ignored and leaves any earlier one in place.
     */
    public void setTouchVolumeMusicSeekBarListener(VerticalSeekBarListener listener) {
        if (listener!=null) musicSeekBar.setOnTouchMoveSeekBarCommon(listener);
    }

    /**
     * Runs on the handler's thread and clamps to musicMaxVolume the same way the system and ring
     * branches do.
     */
    private void applyMusicVolume(int progress) {
        if (audioController!=null){
            if (progress<=musicMaxVolume){
                audioController.setMediaVolume(progress);
            }else {
                audioController.setMediaVolume(musicMaxVolume);
            }
        }
    }
}
