package kcc.carplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The Android host of the game under Robolectric, shared by the launcher (Play) and the tests: it
 * launches Carmain on a 320x480 mdpi screen, gives CarView a surface that shows frames on a
 * Bitmap, starts and ends that surface, plays the sounds, delivers touches and shows dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp", shadows = {Host.Screen.class, Host.Speaker.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@DoNotInstrument
public abstract class Host {
    /** The surface of the CarView that is shown. */
    static Display display;
    /** Each sound as it starts or stops, such as "song starts". */
    static final List<String> sounds = new CopyOnWriteArrayList<>();

    Carmain carmain;
    private ActivityController<Carmain> controller;
    private Dialog shownDialog;

    @Before
    public void launch() {
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(Carmain.class).setup();
        carmain = controller.get();
        display.begin();
    }

    @After
    public void close() {
        display.end();
        controller.pause().stop().destroy();
    }

    /** The player leaves the game and comes back: the surface goes, then comes again. */
    void leaveAndComeBack() {
        display.end();
        display.begin();
    }

    CarView.CarViewThread thread() {
        return Carmain.mCarView.getThread();
    }

    /** Lets the main looper run for one frame's time, then lets CarView draw one frame. */
    void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        display.frame();
        watchDialog();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    void touch(int action, int x, int y) {
        carmain.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        watchDialog();
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The dialog that is showing, or null. */
    AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private void watchDialog() {
        AlertDialog showing = dialog();
        if (showing != null && showing != shownDialog) {
            System.out.println("dialog: " + shadowOf(showing).getTitle());
        }
        shownDialog = showing;
    }

    /** Types the text into the open dialog's field and presses OK. */
    void name(String text) {
        AlertDialog showing = dialog();
        ((EditText) showing.findViewById(R.id.player_name_edit)).setText(text);
        showing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        watchDialog();
    }

    /** Saves what the screen shows now as target/screens/NAME.png. */
    void shot(String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            display.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The display behind CarView's holder: it hands out one frame each time frame() is called. */
    public static class Display extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap screen;
        private final Semaphore vsync = new Semaphore(0);
        private final Semaphore posted = new Semaphore(0);
        private volatile boolean ended;

        Display(int width, int height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (!ended) {
                vsync.acquireUninterruptibly();
            }
            return new Canvas(screen);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted.release();
        }

        void frame() {
            vsync.release();
            try {
                if (!posted.tryAcquire(10, TimeUnit.SECONDS)) {
                    throw new AssertionError("CarView drew no frame");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /** Tells CarView that the surface is there, with no frame asked for yet. */
        void begin() {
            ended = false;
            vsync.drainPermits();
            posted.drainPermits();
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        /** Frees the render thread and tells CarView that the surface is gone. */
        void end() {
            ended = true;
            vsync.release();
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
        }
    }

    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private Display holder;

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            if (holder == null) {
                DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                holder = display = new Display(metrics.widthPixels, metrics.heightPixels);
            }
            return holder;
        }
    }

    /** The speaker: records and prints each sound as it starts or stops. */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        /** When the event last posted is due, and which it is. */
        private long due = -1;
        private MediaEvent dueEvent;

        /**
         * At the end of a looping sound, ShadowMediaPlayer restarts it, which posts the next end, and
         * then posts the next end again: each loop would double the ends to come. Posts each once.
         */
        @Override
        public void postEventDelayed(MediaEvent event, long delay) {
            long at = SystemClock.uptimeMillis() + delay;
            if (event == dueEvent && at == due) {
                return;
            }
            due = at;
            dueEvent = event;
            super.postEventDelayed(event, delay);
        }

        /** Stopping drops the event posted, so the same one may be posted again. */
        @Override
        public void doStop() {
            dueEvent = null;
            super.doStop();
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            say("starts");
        }

        @Implementation
        @Override
        protected void _stop() {
            super._stop();
            say("stops");
        }

        private void say(String what) {
            String sound = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(getSourceResId()) + " " + what;
            sounds.add(sound);
            System.out.println("sound: " + sound);
        }
    }
}
