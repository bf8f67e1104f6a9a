/*
 * Shows a five-band equalizer with a bass toggle and a media volume slider, all driven through a
 * bound service reached as EqInterface. onCreate starts and binds the service, and the layout is
 * built only once onServiceConnected fires, because slider ranges, labels and positions come from
 * the service. Each band slider holds its progress as an offset above the service's lowest band
 * level. Each change is applied to the service and saved to private preferences, which setupUI
 * reads back and pushes into the sliders so the saved curve is reapplied. Service band 0 maps to
 * the views and fields numbered 5, and band 4 to those numbered 1. Launched with the setAndClose
 * extra, the screen instead applies a fixed curve and closes; onPause always unbinds, saves and
 * finishes.
 */
package android.equalizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

@SuppressLint("NewApi")
public class AudioEqualizerActivity extends Activity {

    /**
     * Static, so it is set in onCreate from the launch intent and read later in onServiceConnected
     * and setupUI; each launch overwrites it.
     */
    public static boolean setAndClose = false;
    public static LinearLayout mLinearLayout;
    static Context send_context;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the views that call into it
     * exist only after setupUI, which runs on connection.
     */
    EqInterface mService = null;
    /**
     * Cache written by both getVolume and getVolumeMax, so what it holds depends on which ran
     * last; checkVolume compares against it.
     */
    int Volume;
    int midLevel5, midLevel4, midLevel3, midLevel2, midLevel1;
    /**
     * Slider progress per band, as offsets from the lowest band level (0 to high - low); level5
     * belongs to service band 0 and level1 to band 4, matching the preference keys of the same
     * names.
     */
    int level5, level4, level3, level2, level1;
    static final int WEEKLY_TABLE = 7;
    static final int MAIN = 1;
    static final int ABOUT = 2;
    static final int ECO = 3;
    static final int ECO2 = 4;
    static final int FORUM = 5;
    static final int NO = -1;
    static final int YES = 10;
    static final int HOME_KEY = 5;

    /**
     * NO on create, YES once a tap outside the window closes the screen.
     */
    int eco_bug;
    int eco_tag;
    AudioManager amanager_eco;

    SeekBar vol_seekBar_eco;

    /**
     * Guards unbindService: set right after bindService and cleared on each unbind so onPause and
     * okeco do not unbind twice.
     */
    private boolean mIsBound;

    public Intent EqService_Intent;

    /**
     * Connection callbacks arrive on the main thread, so setupUI can build views directly from
     * here.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = EqInterface.Stub.asInterface(service);
            // The layout is built only now, since slider ranges, labels and the bass state all
            // come from the service.
            setupUI();
            // In preset mode the fixed curve is applied after setupUI, so it overrides the saved
            // levels that setupUI has just pushed into the service.
            if (setAndClose)
                setStartSettings();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    public static void startActivitySet(Context mcontext) {
        send_context = mcontext;
        // onCreate checks only that the extra is present, so its boolean value does not matter.
        Intent i = new Intent(mcontext, AudioEqualizerActivity.class).putExtra("setAndClose", true);
        mcontext.startActivity(i);
    }

    public static void startActivity(Context mcontext) {
        send_context = mcontext;
        Intent i = new Intent(mcontext, AudioEqualizerActivity.class);
        mcontext.startActivity(i);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchResult = true;
        // Only the release of a touch is checked; a release outside the decor view's hit rectangle
        // closes the screen without passing the event on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final Rect dialogBounds = new Rect(0, 0, 0, 0);
            getWindow().getDecorView().getHitRect(dialogBounds);

            if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
                eco_bug = YES;
                finish();
                return touchResult;
            }
        }
        touchResult = super.onTouchEvent(event);
        return touchResult;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void setContext(Context mcontext) {
        send_context = mcontext;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsBound) {
            try {
                // Any exception from unbinding is swallowed so that saving the levels below still
                // happens.
                unbindService(mConnection);
                mIsBound = false;
            } catch (Exception e) {
            }
        }
        // Levels are written before finish; because the activity finishes whenever it loses the
        // foreground, each return goes through onCreate and a fresh bind.
        saveBandLeveldPreferences();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eco_bug = NO;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EqService_Intent = new Intent(this, EqService.class);
        // The flag is copied onto the service intent too, and reset to false on ordinary launches
        // because the static field outlives this activity.
        if (getIntent().hasExtra("setAndClose")) {
            EqService_Intent.putExtra("setAndClose", true);
            setAndClose = true;
        } else
            setAndClose = false;
        // Started as well as bound, so unbinding in onPause or okeco does not by itself stop the
        // service.
        startService(EqService_Intent);
        // Binding completes asynchronously; nothing touches mService until onServiceConnected
        // runs.
        bindService(EqService_Intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        amanager_eco = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Writes service levels directly and only updates the stored progress and the percentage
     * labels, not the slider positions, then finishes.
     */
    private void setStartSettings() {
        try {
            // With a range of -1500 to 1500, bands 0 and 4 go to 1500 and the rest to -1500;
            // saveLevel then labels them 100% and 0%.
            mService.setBandLevel(0, mService.getBandLevelHigh());
            mService.setBandLevel(1, mService.getBandLevelLow());
            mService.setBandLevel(2, mService.getBandLevelLow());
            mService.setBandLevel(3, mService.getBandLevelLow());
            mService.setBandLevel(4, mService.getBandLevelHigh());
            // Progress is level - low: the outer bands are saved at full slider travel, the
            // middle ones at none.
            saveLevel(0, mService.getBandLevelHigh() - mService.getBandLevelLow());
            saveLevel(1, 0);
            saveLevel(2, 0);
            saveLevel(3, 0);
            saveLevel(4, mService.getBandLevelHigh() - mService.getBandLevelLow());
            // finish leads to onPause, which unbinds and saves the levels again.
            finish();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static View getEcoView() {
        return mLinearLayout;
    }

    public void okeco(View v) {
        okeco();
    }

    public void okeco() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
        finish();
    }

    /**
     * The same index goes to the music, voice call and system streams, while the slider's range
     * comes only from the music stream's maximum.
     */
    public void setVolume(int vol) {
        amanager_eco.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        amanager_eco.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol, 0);
        amanager_eco.setStreamVolume(AudioManager.STREAM_SYSTEM, vol, 0);
    }

    /**
     * setupUI calls getVolumeMax first and this second, so afterwards Volume holds the current
     * music volume.
     */
    public int getVolume() {
        Volume = amanager_eco.getStreamVolume(AudioManager.STREAM_MUSIC);
        return Volume;
    }

    public int getVolumeMax() {
        Volume = amanager_eco.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return Volume;
    }

    /**
     * True when the music volume differs from the cached Volume, meaning it changed since that
     * cache was last written.
     */
    public boolean checkVolume() {
        if (Volume == amanager_eco.getStreamVolume(AudioManager.STREAM_MUSIC))
            return false;
        else
            return true;
    }

    public int getMaxVolume() {
        return amanager_eco.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * getAlpha and setAlpha need API 11, hence the version check; older devices keep the default
     * button look.
     */
    public void initBtnsBarPress() {
        Button flat_btn = (Button) findViewById(R.id.flat_btn);
        Button ok_btn = (Button) findViewById(R.id.ok_btn);
        Button bass_btn = (Button) findViewById(R.id.bass_btn);

        // Dim the buttons while they are pressed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            flat_btn.setOnTouchListener(new PressedStateOnTouchListener(flat_btn.getAlpha()));
            ok_btn.setOnTouchListener(new PressedStateOnTouchListener(ok_btn.getAlpha()));
            bass_btn.setOnTouchListener(new PressedStateOnTouchListener(bass_btn.getAlpha()));
        }
    }

    /**
     * Re-inflates the whole layout, dropping earlier views and listeners; runs on connection and
     * again from flat.
     */
    private void setupUI() {
        setContentView(R.layout.main3);
        initBtnsBarPress();
        // In preset mode the container keeps the layout's initial visibility, and the activity
        // finishes soon after.
        if (!setAndClose)
            findViewById(R.id.main3_rel).setVisibility(View.VISIBLE);

        try {
            boolean enable = mService.isBassBoostEnabled();
            Button bass_btn = (Button) findViewById(R.id.bass_btn);
            if (enable) {
                bass_btn.setText("Bass On");
                // Strength 500 is applied only when the UI is built with bass already on; bass()
                // toggles enablement alone.
                mService.setBassBoostStrength(500);
            } else
                bass_btn.setText("Bass Off");

            // Logs every audio effect the device reports; the result is not used otherwise.
            for (AudioEffect.Descriptor effect : AudioEffect.queryEffects()) {
                String msg = "soundTest " + effect.name.toString() + ", type: "
                        + effect.type.toString();
                Log.d("dfs", msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        vol_seekBar_eco = (SeekBar) findViewById(R.id.vol_seekBar_eco);
        // Max is set before progress so the current volume is not clamped to the default max; the
        // listener comes after, so this setup does not call setVolume.
        vol_seekBar_eco.setMax(getVolumeMax());
        vol_seekBar_eco.setProgress(getVolume());
        vol_seekBar_eco.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so volume-key steps made through setProgress in onKeyDown
                // also reach setVolume.
                setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        TextView tv_min = null;
        TextView tv_max = null;

        try {
            TextView tv_title = null;
            // Only bands 0 to 4 have views; band 0 uses the controls numbered 5 and band 4 those
            // numbered 1.
            short bands = (short) mService.getNumberOfBands();

            for (short i = 0; i < bands; i++) {
                // Final copy so each listener below keeps its own band index.
                final short band = i;
                VerticalSeekBar angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar1);
                switch (i) {
                    case 0: {
                        angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar5);
                        tv_title = (TextView) findViewById(R.id.tv_title5);
                        tv_min = (TextView) findViewById(R.id.tv_min5);
                        tv_max = (TextView) findViewById(R.id.tv_max5);
                        break;
                    }
                    case 1: {
                        angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar4);
                        tv_title = (TextView) findViewById(R.id.tv_title4);
                        tv_min = (TextView) findViewById(R.id.tv_min4);
                        tv_max = (TextView) findViewById(R.id.tv_max4);
                        break;
                    }
                    case 2: {
                        angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar3);
                        tv_title = (TextView) findViewById(R.id.tv_title3);
                        tv_min = (TextView) findViewById(R.id.tv_min3);
                        tv_max = (TextView) findViewById(R.id.tv_max3);
                        break;
                    }
                    case 3: {
                        angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar2);
                        tv_title = (TextView) findViewById(R.id.tv_title2);
                        tv_min = (TextView) findViewById(R.id.tv_min2);
                        tv_max = (TextView) findViewById(R.id.tv_max2);
                        break;
                    }
                    case 4: {
                        angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar1);
                        tv_title = (TextView) findViewById(R.id.tv_title1);
                        tv_min = (TextView) findViewById(R.id.tv_min1);
                        tv_max = (TextView) findViewById(R.id.tv_max1);
                        break;
                    }
                }
                // Integer division truncates: a reported 230000 shows as "230 Hz" and a high level
                // of 1500 as "15 dB".
                tv_title.setText(mService.getCenterFreq(band) / 1000 + " Hz");
                tv_max.setText(mService.getBandLevelHigh() / 100 + " dB");
                tv_min.setText(mService.getBandLevelLow() / 100 + " dB");

                // The range width becomes the slider max, with 0 standing for the lowest level:
                // with -1500..1500 the max is 3000 and a band at 0 sits at progress 1500.
                angel_seekBar.setMax(mService.getBandLevelHigh() - mService.getBandLevelLow());
                // Set before the listener is attached, so showing the current level neither writes
                // it back nor saves it.
                angel_seekBar.setProgress(mService.getBandLevel(band) - mService.getBandLevelLow());
                angel_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Converts progress back to a level and saves it on every change,
                            // including changes made by setProgress in setBandLevelPreferences.
                            mService.setBandLevel(band, mService.getBandLevelLow() + progress);
                            saveLevel(band, progress);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Load first, then push: each slider whose value changes fires the listener above, so the
        // saved curve is reapplied to the service.
        getBandLevelPreferences();
        setBandLevelPreferences();
    }

    public void setBoostBass() {
        try {
            mService.setBassBoostEnabled(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a band's progress in the matching field, saves all five and refreshes that band's
     * percentage; flag 0 leaves the slider alone because callers are its own listener or
     * setStartSettings.
     */
    public void saveLevel(int i, int progress) {
        VerticalSeekBar this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar5);
        switch (i) {
            case 0: {
                level5 = progress;
                this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar5);
                break;
            }
            case 1: {
                level4 = progress;
                this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar4);
                break;
            }
            case 2: {
                level3 = progress;
                this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar3);
                break;
            }
            case 3: {
                level2 = progress;
                this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar2);
                break;
            }
            case 4: {
                level1 = progress;
                this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar1);
                break;
            }
        }
        saveBandLeveldPreferences();
        animateBandLevel(this_angel_seekBar, progress, i, 0);
    }

    /**
     * Walks five bands whatever the service reports, moving each slider to its stored progress and
     * labelling it.
     */
    public void setBandLevelPreferences() {
        int this_level = 50;
        VerticalSeekBar this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar5);
        short bands = 5;
        for (short i = 0; i < bands; i++) {
            switch (i) {
                case 0: {
                    this_level = level5;
                    this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar5);
                    break;
                }
                case 1: {
                    this_level = level4;
                    this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar4);
                    break;
                }
                case 2: {
                    this_level = level3;
                    this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar3);
                    break;
                }
                case 3: {
                    this_level = level2;
                    this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar2);
                    break;
                }
                case 4: {
                    this_level = level1;
                    this_angel_seekBar = (VerticalSeekBar) findViewById(R.id.angel_seekBar1);
                    break;
                }
            }
            animateBandLevel(this_angel_seekBar, this_level, i, 1);
        }
    }

    /**
     * tag picks the label by service band index; a nonzero setProgress also moves the slider.
     */
    public void animateBandLevel(VerticalSeekBar this_angel_seekBar, int this_BandLevel, int tag, int setProgress) {
        int this_max = this_angel_seekBar.getMax();
        TextView tv_nowBand = (TextView) findViewById(R.id.tv_nowBand5);
        switch (tag) {
            case 0: {
                tv_nowBand = (TextView) findViewById(R.id.tv_nowBand5);
                break;
            }
            case 1: {
                tv_nowBand = (TextView) findViewById(R.id.tv_nowBand4);
                break;
            }
            case 2: {
                tv_nowBand = (TextView) findViewById(R.id.tv_nowBand3);
                break;
            }
            case 3: {
                tv_nowBand = (TextView) findViewById(R.id.tv_nowBand2);
                break;
            }
            case 4: {
                tv_nowBand = (TextView) findViewById(R.id.tv_nowBand1);
                break;
            }
        }

        // Percentage of the slider range: progress 1500 of max 3000 gives 50%, 3000 gives 100%.
        tv_nowBand.setText(String.valueOf(Math.round(((double) this_BandLevel / (double) this_max) * 100)) + "%");
        if (setProgress != 0)
            this_angel_seekBar.setProgress(this_BandLevel);
    }

    /**
     * Flips the service's current bass state rather than reading the button label, then labels the
     * button from the new state.
     */
    public void bass(View v) {
        try {
            boolean enable = mService.isBassBoostEnabled();
            if (!enable)
                enable = true;
            else
                enable = false;

            if (enable)
                ((Button) v).setText("Bass On");
            else
                ((Button) v).setText("Bass Off");

            mService.setBassBoostEnabled(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets each stored progress to half its slider's range: max 3000 gives 1500, which with
     * levels -1500..1500 means level 0.
     */
    public void flat(View v) {

        VerticalSeekBar seekBar5 = (VerticalSeekBar) findViewById(R.id.angel_seekBar5);
        level5 = (int) Math.round(seekBar5.getMax() / 2.0);
        // Only slider 5 is moved here; its listener applies band 0, while the other four reach the
        // service after setupUI reloads them.
        seekBar5.setProgress(level5);

        VerticalSeekBar seekBar4 = (VerticalSeekBar) findViewById(R.id.angel_seekBar4);
        level4 = (int) Math.round(seekBar4.getMax() / 2.0);

        VerticalSeekBar seekBar3 = (VerticalSeekBar) findViewById(R.id.angel_seekBar3);
        level3 = (int) Math.round(seekBar3.getMax() / 2.0);

        VerticalSeekBar seekBar2 = (VerticalSeekBar) findViewById(R.id.angel_seekBar2);
        level2 = (int) Math.round(seekBar2.getMax() / 2.0);

        VerticalSeekBar seekBar1 = (VerticalSeekBar) findViewById(R.id.angel_seekBar1);
        level1 = (int) Math.round(seekBar1.getMax() / 2.0);

        // Saving must precede setupUI, which reads the levels back from preferences before pushing
        // them into the sliders.
        saveBandLeveldPreferences();
        setupUI();
        // The sliders already hold these values after setupUI, so this pass repeats the same push.
        setBandLevelPreferences();
    }

    public void saveBandLeveldPreferences() {

        // The file name and the keys level1 to level5 must match getBandLevelPreferences.
        SharedPreferences prefsQ = getSharedPreferences("QuestionsS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsQ.edit();
        editor.putInt("level1", level1);
        editor.putInt("level2", level2);
        editor.putInt("level3", level3);
        editor.putInt("level4", level4);
        editor.putInt("level5", level5);
        // commit writes synchronously, and through saveLevel this runs on every slider change
        // while dragging.
        editor.commit();
    }

    public void getBandLevelPreferences() {

        SharedPreferences prefsQ = getSharedPreferences("QuestionsS", Context.MODE_PRIVATE);
        try {
            // Defaults turn the service's current level into slider progress, so a first run shows
            // the device's current curve; level1 reads band 4 and level5 band 0.
            level1 = prefsQ.getInt("level1", mService.getBandLevel(4) - mService.getBandLevelLow());
            level2 = prefsQ.getInt("level2", mService.getBandLevel(3) - mService.getBandLevelLow());
            level3 = prefsQ.getInt("level3", mService.getBandLevel(2) - mService.getBandLevelLow());
            level4 = prefsQ.getInt("level4", mService.getBandLevel(1) - mService.getBandLevelLow());
            level5 = prefsQ.getInt("level5", mService.getBandLevel(0) - mService.getBandLevelLow());
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result;
            result = super.onKeyUp(keyCode, event);
            // Back runs the superclass handling first, then unbinds and finishes.
            okeco();
            return result;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Progress is read before the superclass call and the slider then stepped by one; the
            // slider clamps to 0..max and its listener calls setVolume, so the key changes volume
            // through the slider.
            int index = vol_seekBar_eco.getProgress();
            super.onKeyDown(keyCode, event);
            result = true;
            vol_seekBar_eco.setProgress(index + 1);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int index = vol_seekBar_eco.getProgress();
            super.onKeyDown(keyCode, event);
            result = true;
            vol_seekBar_eco.setProgress(index - 1);
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * Halves a view's alpha while pressed and restores the alpha captured at creation on release;
     * returning false leaves the touch to the view's own handling, so clicks still fire.
     */
    public class PressedStateOnTouchListener implements View.OnTouchListener {
        private final float mAlphaNormal;

        PressedStateOnTouchListener(float alphaNormal) {
            mAlphaNormal = alphaNormal;
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View theView, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: { // Set button alpha to pressed state
                    theView.setAlpha(mAlphaNormal / 2);
                    break;
                }
                case MotionEvent.ACTION_UP: { // Set button alpha to normal alpha
                    theView.setAlpha(mAlphaNormal);
                    break;
                }
            }
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Resolves an implicit service intent through the package manager and returns a copy aimed at
     * the one matching component; zero or several matches give null.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // The copy keeps the caller's action and extras and leaves the argument unchanged.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }
}
