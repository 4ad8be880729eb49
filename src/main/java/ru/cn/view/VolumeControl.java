/*
 * Drives the music stream volume through AudioManager and mirrors it in a seek bar, a numeric
 * label and a mute icon, keeping the in-app level and mute flag in private shared preferences. The
 * constructor records the system level as outsideVolume and applies the stored in-app level.
 * onFinishInflate then wires the views and needs audioManager already set. Keys, scroll and icon
 * clicks all go through volumeUp, volumeDown or volumeMute, each ending in updateView, while
 * window hide and show swap the outside and in-app levels.
 */
package ru.cn.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.cn.utils.Logger;
import ru.onlain.tv.mobile.moe.R;

public class VolumeControl extends LinearLayout {

    /**
     * Notified through change() after a seek-bar move has been applied; seek-bar moves are applied
     * only while a listener is set.
     */
    public interface VolumeControlListener {
        void change();
    }

    private SeekBar seekBar;
    private TextView volumeText;
    private ImageView volumeImage;
    private AudioManager audioManager;

    private VolumeControlListener listener;
    private boolean volumeMuted = false;
    /**
     * Stream level the system had before the app applied its own; written back whenever the window
     * goes GONE.
     */
    private int outsideVolume;
    /**
     * Lets the restore on VISIBLE run only after a real hide, not on the first show.
     */
    private boolean windowGone = false;


    /**
     * Number and seek bar follow the stream's actual level, while the icon follows only
     * volumeMuted, so a stream at 0 without mute still shows the unmuted icon.
     */
    private void updateView() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String text = String.valueOf(volume);
        volumeText.setText(text);
        seekBar.setProgress(volume);

        if (volumeMuted) {
            volumeImage.setBackgroundResource(R.drawable.vic_no_sound);
        } else {
            volumeImage.setBackgroundResource(R.drawable.vic_volume_off);
        }
    }

    public VolumeControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_volume_control, this);

        // Read before saveVolume below, which replaces the stored value with the system level.
        int volumeLevel = getSavedVolume();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The system level is stored at once and kept in outsideVolume, so leaving restores the
        // level the user had outside the app.
        saveVolume(systemVolume);
        outsideVolume = systemVolume;

        // -1 means nothing stored yet; e.g. stored 7 and system 4 sets the stream to 7 while
        // outsideVolume keeps 4, and with nothing stored the stream stays at 4.
        int newLevel = volumeLevel != -1 ? volumeLevel : systemVolume;

        setVolumeLevel(newLevel);

        // A stored mute overrides the level just applied, leaving the stream at 0.
        if (getSavedMute()) {
            volumeMuted = true;
            setVolumeLevel(0);
        }
    }

    private boolean getSavedMute() {
        return getContext()
                .getSharedPreferences("Peers_tv_volume_settings", Context.MODE_PRIVATE)
                .getBoolean("mute", false);
    }

    private int getSavedVolume() {
        return getContext()
                .getSharedPreferences("Peers_tv_volume_settings", Context.MODE_PRIVATE)
                .getInt("volumeLevel", -1);
    }

    private void saveMute(boolean muted) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("Peers_tv_volume_settings", Context.MODE_PRIVATE)
                .edit();

        editor.putBoolean("mute", muted);
        editor.apply();
    }

    private void saveVolume(int level) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("Peers_tv_volume_settings", Context.MODE_PRIVATE)
                .edit();

        editor.putInt("volumeLevel", level);
        editor.apply();
    }

    /**
     * A SecurityException from AudioManager is logged, not thrown, so a refused change leaves the
     * stream as it was without interrupting the caller.
     */
    private void setMute(boolean mute) {
        try {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        } catch (SecurityException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Flags 0 changes the level without showing the system volume panel; a SecurityException is
     * logged and the level stays unchanged.
     */
    private void setVolumeLevel(int level) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        } catch (SecurityException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Acts only on ACTION_DOWN so each press moves one step, but returns true for the release as
     * well, so these keys are always reported as handled; other keys return false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int code = ev.getKeyCode();
        boolean keyDown = ev.getAction() == KeyEvent.ACTION_DOWN;

        if (code == KeyEvent.KEYCODE_VOLUME_UP) {

            if (keyDown) {
                volumeUp();

                // Only the hardware volume keys reveal a GONE control; the D-pad keys change the
                // level without showing it.
                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                }
            }

            return true;
        } else if (code == KeyEvent.KEYCODE_DPAD_UP) {

            if (keyDown) {
                volumeUp();
            }

            return true;
        } else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (keyDown) {
                volumeDown();

                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                }
            }

            return true;
        } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {

            if (keyDown) {
                volumeDown();
            }

            return true;
        } else if (code == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (keyDown) {
                volumeMute();

                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Reads audioManager, so it depends on the constructor having run first; the views found here
     * are what updateView needs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seekBar = (SeekBar) findViewById(R.id.seek);

        // Seek bar range equals the stream range, so one progress step is one volume level; e.g. a
        // maximum of 15 gives progress 0 to 15.
        int maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolumeLevel);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without a listener, seek-bar moves neither change the volume nor refresh the
                // view.
                if (listener != null) {

                    int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    // Skips the set when the progress already matches the stream, as when
                    // updateView has just synced the bar to it.
                    if (progress != current) {
                        setVolumeLevel(progress);
                    }

                    updateView();
                    listener.change();
                }
            }
        });

        volumeText = (TextView) findViewById(R.id.volume_text);

        volumeImage = (ImageView) findViewById(R.id.volume_image);
        volumeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeMute();
            }
        });

        updateView();
    }

    /**
     * A scroll that super does not consume changes the volume by one step per event; only a
     * negative vertical value lowers, zero or positive raises.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        if (super.onGenericMotionEvent(ev)) {
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_SCROLL) {

            if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0) {
                volumeDown();
            } else {
                volumeUp();
            }

            return true;
        }

        return false;
    }

    /**
     * On leaving, the app's level is stored unless muted, so a muted 0 never overwrites the level
     * to restore, and the level the user had outside the app goes back on the system.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.GONE) {
            int systemLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (!volumeMuted) {
                saveVolume(systemLevel);
            }

            saveMute(volumeMuted);

            setVolumeLevel(outsideVolume);
            windowGone = true;
        } else if (visibility == View.VISIBLE && windowGone) {
            // Takes the level the system was left at while hidden as the new outsideVolume, then
            // applies 0 if muted or the stored in-app level.
            windowGone = false;
            outsideVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setVolumeLevel(volumeMuted ? 0 : getSavedVolume());
            updateView();
        }

        super.onWindowVisibilityChanged(visibility);
    }

    public void setListener(VolumeControlListener listener) {
        this.listener = listener;
    }

    /**
     * Lowers by one and clears stream mute; e.g. 5 becomes 4, while at 0 the target is -1 and the
     * level is left alone. Any call also ends the app's mute state.
     */
    public void volumeDown() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;

        if (current >= 0) {
            setMute(false);
            setVolumeLevel(current);
        }

        if (volumeMuted) {
            volumeMuted = false;
            saveMute(false);
        }

        updateView();
    }

    /**
     * Toggles the app's mute: muting stores the current level and sets 0, unmuting restores the
     * stored level; e.g. at 6, mute stores 6 and the next toggle sets 6 again. The flag is
     * persisted either way.
     */
    public void volumeMute() {
        volumeMuted = !volumeMuted;

        if (volumeMuted) {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            saveVolume(current);
            setVolumeLevel(0);
        } else {
            int saved = getSavedVolume();
            setVolumeLevel(saved);
        }

        saveMute(volumeMuted);

        updateView();
    }

    /**
     * Raises by one up to the stream maximum, clearing stream mute; e.g. with a maximum of 15, 14
     * becomes 15 but 15 is left alone. The app's mute state ends even at the maximum.
     */
    public void volumeUp() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;

        if (current <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            setMute(false);
            setVolumeLevel(current);
        }

        if (volumeMuted) {
            volumeMuted = false;
            saveMute(false);
        }

        updateView();
    }
}
