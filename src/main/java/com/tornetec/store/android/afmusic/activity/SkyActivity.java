/*
 * Shows the camera preview behind an augmented-reality layout and places targets on it. The layout
 * holds one sky object per song of the current zone, or a single object for the active special
 * operation (hidden song, airplane or blind test), chosen by the spec-op type in the intent. Each
 * onReady opens the camera, clears and regenerates the objects and starts the preview, and
 * surfaceChanged sizes and starts it when the surface reports its dimensions; onPause stops and
 * releases the camera. A successful targeting plays a sound and an animation on the UI thread,
 * then either unlocks the song or finishes with RESULT_OK. Compass accuracy changes recolour the
 * compass button, and five seconds of low accuracy bring up a calibration toast from a one-thread
 * scheduler.
 */
package com.tornetec.store.android.afmusic.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetec.store.android.afmusic.ARKit.ARLayout;
import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.activity.specop.BaseSpecOpIntroActivity;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.model.AirplaneSpecOp;
import com.tornetec.store.android.afmusic.model.HiddenSongSpecOp;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.service.PlayerService;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.system.Util;
import com.tornetec.store.android.afmusic.view.AbsSkyViewObject;
import com.tornetec.store.android.afmusic.view.AirplaneSkyObject;
import com.tornetec.store.android.afmusic.view.HiddenCloudSkyObject;
import com.tornetec.store.android.afmusic.view.HiddenSongSkyObject;
import com.tornetec.store.android.afmusic.view.SongProgressBar;
import com.tornetec.store.android.afmusic.view.SongSkyObject;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sky view: shows the camera preview with an augmented reality layer on which
 * songs (or the object of a special operation) are placed at random positions.
 * Targeting an object unlocks the song or completes the special operation.
 */
public class SkyActivity extends BaseSessionActivity implements AbsSkyViewObject.ISongTargetedListener, ARLayout.AccuracyChangedListener {
  private static final String TAG = "MITSSkyActivity";

  /**
   * Spec-op type read from the intent, or -1 when the extra is absent; -1 selects the plain song
   * sky and lets back leave normally.
   */
  private int mSpecOpType;

  private SurfaceView preview = null;
  private SurfaceHolder previewHolder = null;
  private Camera camera = null;
  /**
   * inPreview tells onPause whether the preview must be stopped. cameraConfigured records that the
   * current camera has its preview size set; startPreview starts nothing until it is true.
   */
  private boolean inPreview = false;
  private boolean cameraConfigured = false;

  private ARLayout mAugmentedView;
  private ImageButton btnCompass;
  private Random rnd = new Random();

  private ImageView imgTarget;

  /**
   * mAccuracyTaskScheduled holds the pending calibration toast or null, so at most one is queued.
   * accuracyTask runs on the executor thread, which is why it posts the toast to the UI thread.
   */
  private ScheduledThreadPoolExecutor mExecutor;
  private ScheduledFuture<?> mAccuracyTaskScheduled;
  private Runnable accuracyTask = new Runnable() {
    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(SkyActivity.this, R.string.sky_accuracy_calibration_toast, Toast.LENGTH_LONG).show();
        }
      });
    }
  };

  /**
   * accuracyGood is the last reported compass accuracy, and onCompass only hides the button while
   * it is good. acceptTarget gates song targeting, so only the first success after onReady is
   * handled.
   */
  private boolean accuracyGood = true;
  private boolean acceptTarget = false;
  private View layAccuracy;

  private TextView txtDebug, txtAirplaneCurrent, txtAirplaneTotal;
  private ProgressBar prbAirplane;
  private View fraAirplaneProgress;
  /**
   * Set while bound to the player service for the airplane op; null before the connection arrives
   * and after a disconnect.
   */
  private PlayerService mPlayerService;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSpecOpType = getIntent().getIntExtra(Intentor.EXTRA_SPEC_OP_TYPE, -1);
    // A single worker thread for the delayed calibration toast, shut down in onDestroy.
    mExecutor = new ScheduledThreadPoolExecutor(1);

    setContentView(R.layout.sky);
    preview = (SurfaceView) findViewById(R.id.camera_preview);
    mAugmentedView = (ARLayout) findViewById(R.id.augmented_view);
    txtDebug = (TextView) findViewById(R.id.txtDebug);
    imgTarget = (ImageView) findViewById(R.id.imgTarget);
    txtAirplaneCurrent = (TextView) findViewById(R.id.txtCurrentTime);
    txtAirplaneTotal = (TextView) findViewById(R.id.txtTotalTime);
    prbAirplane = (ProgressBar) findViewById(R.id.prbAirPlane);
    fraAirplaneProgress = findViewById(R.id.fraAirplaneProgress);
    layAccuracy = findViewById(R.id.layAccuracy);
    btnCompass = (ImageButton) findViewById(R.id.btnCompass);

    // The screen size is handed to the AR layout before any sky object is added.
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    mAugmentedView.screenWidth = display.getWidth();
    mAugmentedView.screenHeight = display.getHeight();
    mAugmentedView.setAccuracyChangedListener(this);

    previewHolder = preview.getHolder();
    previewHolder.addCallback(surfaceCallback);
    // The push-buffer surface type is what older platform versions need for a camera preview
    // surface.
    previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.getInstance().trackPageView("Skyview", "Skyview", "Skyview");
    // Spec op type 2: airplane, which plays its song through the player service
    if (mSpecOpType == AbsSpecOps.TYPE_AIR_PLANE) {
      // Binding in onStart and unbinding in onStop keep the binding paired over the visible
      // lifetime. In between, onPause uses the bound service to stop the airplane song.
      bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mSpecOpType == AbsSpecOps.TYPE_AIR_PLANE) {
      unbindService(mPlayerServiceConnection);
    }
  }

  /**
   * Each song gets a random azimuth and an inclination between 30° and 70°.
   */
  private void generateSongViews() {
    List<SongModel> songs = MusicInTheSky.getZone().getSongs();
    for (SongModel song : songs) {
      float azimuth = getRandomAzimuth();
      float inclination = getRandomInclination(30, 70);
      Log.d(TAG, String.format("Placing song at azimuth %f° and inclination %f°", azimuth, inclination));
      mAugmentedView.addARView(new SongSkyObject(this, azimuth, inclination, song, this, true));
    }
  }

  /**
   * Uniform in [0, 360): for example, nextFloat 0.25 gives 90°.
   */
  private float getRandomAzimuth() {
    return rnd.nextFloat() * 360;
  }

  /**
   * Uniform in [from, to): with from 30, to 70 and nextFloat 0.5, the result is 0.5 * 40 + 30 =
   * 50°.
   */
  private float getRandomInclination(int from, int to) {
    return rnd.nextFloat() * (to - from) + from;
  }

  /**
   * Blind-test sky: a single cloud at a random azimuth and a fixed 25° inclination. Its success
   * handler plays the target sound and animation, then finishes with RESULT_OK. Unlike song
   * targets, it is not gated by acceptTarget.
   */
  private void generateHiddenCloud() {
    float azimuth = getRandomAzimuth();
    float inclination = 25;
    Log.d(TAG, String.format("Placing hidden cloud at azimuth %f° and inclination %f°", azimuth, inclination));
    mAugmentedView.addARView(new HiddenCloudSkyObject(this, azimuth, inclination, new AbsSkyViewObject.ISongTargetedListener() {
      @Override
      public void onTargetingSuccess(AbsSkyViewObject songView) {
        Util.playSound(SkyActivity.this, R.raw.sound_target);
        Animation a = AnimationUtils.loadAnimation(SkyActivity.this, R.anim.targeted);
        a.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // finish comes before overridePendingTransition, so the shutter animation applies to
            // closing this activity.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
          }
        });
        startTargetedAnimation(a);
      }

      @Override
      public void onTargetingStarted(AbsSkyViewObject skyView) {
      }

      @Override
      public void onTargetingFail(AbsSkyViewObject skyView) {
      }
    }));
  }

  /**
   * Hidden-song sky: the spec op's song sits at a random azimuth and 25°. Its info is shown while
   * targeting and hidden on failure, and success finishes with RESULT_OK. The cast requires the
   * current spec op to be a HiddenSongSpecOp.
   */
  private void generateHiddenSong() {
    float azimuth = getRandomAzimuth();
    float inclination = 25;
    HiddenSongSpecOp specOp = (HiddenSongSpecOp) MusicInTheSky.getSpecOp();
    Log.d(TAG, String.format("Placing hidden song at azimuth %f° and inclination %f°", azimuth, inclination));
    mAugmentedView.addARView(new HiddenSongSkyObject(this, azimuth, inclination, specOp.gSong, new AbsSkyViewObject.ISongTargetedListener() {
      @Override
      public void onTargetingSuccess(AbsSkyViewObject songView) {
        Util.playSound(SkyActivity.this, R.raw.sound_target);
        Animation a = AnimationUtils.loadAnimation(SkyActivity.this, R.anim.targeted);
        a.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
          }
        });
        startTargetedAnimation(a);
      }

      @Override
      public void onTargetingStarted(AbsSkyViewObject skyView) {
        ((HiddenSongSkyObject) skyView).showInfo(true);
      }

      @Override
      public void onTargetingFail(AbsSkyViewObject skyView) {
        ((HiddenSongSkyObject) skyView).showInfo(false);
      }
    }));
  }

  /**
   * Airplane sky: sets the layout's filtering factor for this sky, places the airplane at 25° with
   * its own listener, and starts the spec op's song in the player service. The cast requires the
   * current spec op to be an AirplaneSpecOp.
   */
  private void generateAirplane() {
    mAugmentedView.kFilteringFactor = 0.02f;
    float azimuth = getRandomAzimuth();
    float inclination = 25;
    Log.d(TAG, String.format("Placing airplane at azimuth %f° and inclination %f°", azimuth, inclination));
    mAugmentedView.addARView(new AirplaneSkyObject(this, azimuth, inclination, new AirplaneListener()));
    AirplaneSpecOp specOp = (AirplaneSpecOp) MusicInTheSky.getSpecOp();
    Intentor.playSongInService(this, specOp.gSong.getFilePath());
  }

  @Override
  public void onReady() {
    // Camera.open returns null when there is no back-facing camera; initPreview and startPreview
    // both check for null. onPause releases the camera, so each resume works with a freshly opened
    // one.
    camera = Camera.open();
    // onReady runs on every resume: the views placed before are cleared, so no kind of sky
    // duplicates its objects.
    mAugmentedView.clearARViews();
    // -1 and any unrecognised type fall through to the default sky with one object per zone song.
    switch (mSpecOpType) {
    case AbsSpecOps.TYPE_HIDDEN_SONG: {
      generateHiddenSong();
      break;
    }
    case AbsSpecOps.TYPE_AIR_PLANE: {
      generateAirplane();
      break;
    }
    case AbsSpecOps.TYPE_BLIND_TEST: {
      generateHiddenCloud();
      break;
    }
    default: {
      generateSongViews();
      break;
    }
    }

    Util.playSound(this, R.raw.sound_shutter, 400);
    // Starts nothing until this camera is configured; in that case surfaceChanged configures it
    // and then starts the preview.
    startPreview();
    // Re-arms song targeting for the freshly generated objects.
    acceptTarget = true;
  }

  @Override
  public void onPause() {
    // The shutter sound plays only when a preview was actually running.
    if (inPreview) {
      Util.playSound(this, R.raw.sound_shutter, 400);
      camera.stopPreview();
    }

    // The airplane song stops when the sky leaves the foreground. If the service connection has
    // not arrived yet, mPlayerService is null and nothing is stopped.
    if (mSpecOpType == AbsSpecOps.TYPE_AIR_PLANE && mPlayerService != null) {
      mPlayerService.playerStop();
    }

    if (camera != null) {
      camera.release();
      camera = null;
      // The camera onReady opens next has default parameters: it is configured afresh.
      cameraConfigured = false;
    }

    inPreview = false;
    // A pending calibration toast is dropped, so it does not appear after the sky has paused.
    cancelScheduledAccuracyTask();

    super.onPause();
  }

  // Largest supported preview size that fits in the given dimensions
  private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
    Camera.Size result = null;

    // Strict > keeps the earlier size on equal areas, and null is returned if no size fits. For
    // example, with a 1024x600 surface and sizes 1280x720, 800x480 and 640x480, 1280x720 is too
    // wide and 800x480 (384000) beats 640x480 (307200).
    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
      if (size.width <= width && size.height <= height) {
        if (result == null) {
          result = size;
        } else {
          int resultArea = result.width * result.height;
          int newArea = size.width * size.height;

          if (newArea > resultArea)
            result = size;
        }
      }
    }

    return (result);
  }

  /**
   * Each size change configures and starts the preview. Creation and destruction need no work
   * here, since the camera is released in onPause.
   */
  SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      initPreview(width, height);
      startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
  };

  /**
   * Surface errors are logged and shown as a toast, but configuration still goes on. The preview
   * size is set once per camera; if no supported size fits, cameraConfigured stays false and no
   * preview starts.
   */
  private void initPreview(int width, int height) {
    if (camera != null && previewHolder.getSurface() != null) {
      try {
        camera.setPreviewDisplay(previewHolder);
      } catch (Throwable t) {
        Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
        Toast.makeText(SkyActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
      }

      if (!cameraConfigured) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = getBestPreviewSize(width, height, parameters);

        if (size != null) {
          parameters.setPreviewSize(size.width, size.height);
          camera.setParameters(parameters);
          cameraConfigured = true;
        }
      }
    }
  }

  /**
   * Starts only with an open, configured camera, and inPreview records the running state for
   * onPause.
   */
  private void startPreview() {
    if (cameraConfigured && camera != null) {
      camera.startPreview();
      inPreview = true;
    }
  }

  @Override
  protected boolean isSpecOpActivity() {
    // Any spec-op type extra counts, whatever its value.
    return getIntent().hasExtra(Intentor.EXTRA_SPEC_OP_TYPE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the AR layout and stops the scheduler once the activity is gone.
    mAugmentedView.close();
    mExecutor.shutdown();
  }

  @Override
  public void onTargetingSuccess(final AbsSkyViewObject songView) {
    // Only the first success passes until onReady re-arms the flag. When the animation ends, the
    // song is unlocked through Intentor with the shutter transition.
    if (acceptTarget) {
      acceptTarget = false;
      Util.playSound(this, R.raw.sound_target);

      Animation a = AnimationUtils.loadAnimation(this, R.anim.targeted);
      a.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          Intentor.unlockSong(SkyActivity.this, ((SongSkyObject) songView).getSong());
          overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
        }
      });
      startTargetedAnimation(a);
    }
  }

  /**
   * Targeting succeeds on the sky objects' timer thread, so the animation is started on the UI
   * thread, where it runs and ends.
   */
  private void startTargetedAnimation(final Animation a) {
    // Targeting succeeds on the sky objects' timer thread, so the animation is posted to the UI
    // thread, where it runs and ends.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        imgTarget.startAnimation(a);
      }
    });
  }

  /**
   * The casts hold because this activity is handed as a listener only to the SongSkyObjects
   * created in generateSongViews.
   */
  @Override
  public void onTargetingStarted(AbsSkyViewObject skyView) {
    ((SongSkyObject) skyView).showInfo(true);
    Log.d(TAG, "Targeting started: " + ((SongSkyObject) skyView).getSong().getSongID());
  }

  @Override
  public void onTargetingFail(AbsSkyViewObject skyView) {
    ((SongSkyObject) skyView).showInfo(false);
    Log.d(TAG, "Targeting failed: " + ((SongSkyObject) skyView).getSong().getSongID());
  }

  /**
   * Playlist and settings buttons open their screens with the shutter transition.
   */
  public void onPlaylist(View v) {
    GoogleAnalytics.getInstance().trackEvent("Skyview", "Playlist button", "Button pressed");
    Intentor.startPlaylist(this);
    overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
  }

  public void onSettings(View v) {
    Intentor.startSettings(this);
    overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
  }

  /**
   * Toggles the calibration panel. Closing it hides the compass button only while accuracy is
   * good, so a red button stays visible; any other visibility state is ignored.
   */
  public void onCompass(View v) {
    switch (layAccuracy.getVisibility()) {
    case View.VISIBLE: {
      layAccuracy.setVisibility(View.GONE);
      if (accuracyGood) {
        btnCompass.setVisibility(View.GONE);
      }
      break;
    }
    case View.GONE: {
      layAccuracy.setVisibility(View.VISIBLE);
      break;
    }
    }
  }

  @Override
  public void onBackPressed() {
    // During a spec op, back shows an exit confirmation instead of leaving. The transition
    // override applies in both branches.
    if (mSpecOpType != -1) {
      BaseSpecOpIntroActivity.getExitConfirmDialog(this).show();
    } else {
      super.onBackPressed();
    }

    // provide custom animation
    overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
  }

  /**
   * Called by the AR layout when compass accuracy drops: the button turns red and shows, and the
   * toast is scheduled 5000 ms ahead. Repeated drops do not reschedule it, so the toast follows
   * the first drop.
   */
  @Override
  public void onAccuracyDown() {
    accuracyGood = false;
    Log.d(TAG, "Accuracy down");
    btnCompass.setImageResource(R.drawable.btn_compass_red);
    btnCompass.setVisibility(View.VISIBLE);
    if (mAccuracyTaskScheduled == null) {
      mAccuracyTaskScheduled = mExecutor.schedule(accuracyTask, 5000, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * The green button copies the panel's visibility, so it stays visible only while the panel is
   * open. Any pending toast is cancelled.
   */
  @Override
  public void onAccuracyUp() {
    accuracyGood = true;
    Log.d(TAG, "Accuracy up");
    btnCompass.setImageResource(R.drawable.btn_compass_green);
    btnCompass.setVisibility(layAccuracy.getVisibility());
    cancelScheduledAccuracyTask();
  }

  private void cancelScheduledAccuracyTask() {
    if (mAccuracyTaskScheduled != null) {
      // cancel(false) does not interrupt a toast post that is already running. Resetting the field
      // lets the next drop schedule again.
      mAccuracyTaskScheduled.cancel(false);
      mAccuracyTaskScheduled = null;
    }
  }

  private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      Log.d(TAG, "onServiceConnected()");
      // The binder of the local player service gives direct access to it
      PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
      mPlayerService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      mPlayerService = null;
    }
  };

  /**
   * Drives the airplane progress bar. Starting a targeting records the time and shows a 5000 ms
   * bar, each tick shows the elapsed time, and a failure hides the bar; success finishes with
   * RESULT_OK once the animation ends.
   */
  private class AirplaneListener implements AirplaneSkyObject.IAirplaneTargetedListener {
    private long mStartTimestamp;

    @Override
    public void onTargetingTick() {
      // Milliseconds since onTargetingStarted: for example, 1200 ms after the start, the bar shows
      // 1200 of 5000.
      final int progress = (int) (System.currentTimeMillis() - mStartTimestamp);
      prbAirplane.setProgress(progress);
      txtAirplaneCurrent.setText(SongProgressBar.formatTime(progress));
    }

    @Override
    public void onTargetingSuccess(final AbsSkyViewObject songView) {
      Util.playSound(SkyActivity.this, R.raw.sound_target);
      Animation a = AnimationUtils.loadAnimation(SkyActivity.this, R.anim.targeted);
      a.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          setResult(RESULT_OK);
          finish();
          overridePendingTransition(R.anim.shutter_in, R.anim.shutter_out);
        }
      });
      startTargetedAnimation(a);
    }

    @Override
    public void onTargetingStarted(AbsSkyViewObject skyView) {
      // The start time must be set before the first tick below, so the bar begins near 0.
      mStartTimestamp = System.currentTimeMillis();
      fraAirplaneProgress.setVisibility(View.VISIBLE);
      prbAirplane.setMax(5000);
      txtAirplaneTotal.setText(SongProgressBar.formatTime(5000));
      onTargetingTick();
    }

    @Override
    public void onTargetingFail(AbsSkyViewObject skyView) {
      fraAirplaneProgress.setVisibility(View.GONE);
    }
  }
}
