/*
 * Drives the app under Robolectric as the OS would. The constructor clears shared static state and
 * starts ManagementServer, pointing NetworkService.URL_SERVER at it. open keeps a stack of
 * ActivityControllers and moves their lifecycles, while the paused and stopped sets make each
 * pause, stop, restart and resume happen once per transition. pump repeatedly idles the main
 * looper and handles started services, started activities and finishing activities. until and
 * later build on pump, and bindable caches one service controller per class. Tests must call close
 * so the server stops.
 */
package com.seldelio.intercommonitorb;

import static org.robolectric.Shadows.shadowOf;

import DormeVel.ClientSessionCallBack;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.equalizer.EqService;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.quickblox.QBFarSide;

import host.ManagementServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part for the tests: runs the services and opens the activities the app
 * starts, keeps the activity stack, lets time pass, and serves the management-server stand-in.
 */
public class Device implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ManagementServer server = new ManagementServer(Paths.get("stubs/server/host/building.json"));
    /**
     * The back stack, bottom first; top() is its last element.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class, so a service is created once however often it is started
     * or bound.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Together with stopped, records which controllers have had pause or stop called, so that
     * pause(c, ...) and resume(c) skip steps already done.
     */
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /**
     * Pre-incremented in run, so the first startCommand gets id 1.
     */
    private int startId;

    public Device() throws Exception {
        // The device's player; Robolectric's restarts a looping sound without rewinding it, so the
        // ring is given an hour's length to keep it from looping.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Clears the static sessions, current id and main activity left by an earlier Device.
        // registeredMonitor's wait on MainActivity.mainActivity would otherwise pass at once with
        // a stale activity.
        QBFarSide.reset();
        ClientSessionCallBack.CurrentQBId = "";
        MainActivity.mainActivity = null;
        // start returns the server's URL. A test that stops the server must start it again and
        // reassign this field, as answerByVideo does.
        NetworkService.URL_SERVER = server.start();
    }

    @Override
    public void close() {
        server.stop();
    }

    /** Monitor 20001 of apartment 5, signed in and registered as ChooseMonitorActivity leaves it, up to the main screen. */
    public MainActivity registeredMonitor() {
        // The sign-in and registration values are stored before LoadingActivity opens, so they are
        // in place when it starts. The wait then fails after ten seconds if MainFragment never
        // shows.
        LocalData.SetQBId("20001");
        LocalData.SetQBPassword("mon20001");
        LocalData.SetName("Dana");
        LocalData.SetLastName("Levi");
        LocalData.SetSerial(7001);
        LocalData.SetBuldingNumber(1);
        LocalData.SetAppartmentNumber(5);
        LocalData.SetCellolar("0501234567");
        open(LoadingActivity.class);
        until(() -> MainActivity.mainActivity != null && fragment() instanceof Fragments.MainFragment);
        return MainActivity.mainActivity;
    }

    /** The screen MainActivity shows. */
    public android.support.v4.app.Fragment fragment() {
        // Pumps first so started activities and pending work are applied before the lookup. The
        // result is the fragment in android.R.id.content, or null.
        pump();
        return MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public Activity top() {
        // Null on an empty stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> cls) {
        open(new Intent(app, cls));
        // When MainActivity is already in the stack, this returns that existing instance, not a
        // new one.
        return (T) top();
    }

    /** Opens an activity as the OS would: MainActivity is singleTask, the others stack up. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void open(Intent intent) {
        String name = intent.getComponent().getClassName();
        for (int i = 0; i < stack.size(); i++) {
            ActivityController<? extends Activity> c = stack.get(i);
            // Only a MainActivity that is not finishing is reused. Example: with the stack
            // [Loading, Main, Chat], opening Main finishes Chat, then delivers the intent to Main
            // through newIntent.
            if (name.equals(MainActivity.class.getName()) && c.get() instanceof MainActivity && !c.get().isFinishing()) {
                while (stack.size() > i + 1)
                    finishTop();
                // As in Android, the activity is paused before onNewIntent and resumed after it;
                // stop is false because it stays visible.
                if (!paused.contains(c))
                    pause(c, false);
                c.newIntent(intent);
                resume(c);
                return;
            }
        }
        // A new activity goes on top. The one below is paused before the new one is created, since
        // in Android the old onPause comes before the new onCreate.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !paused.contains(below))
            below.pause();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // The service is made bindable before this activity's setup, so a bind made during
            // setup finds its binder.
            if (cls == android.equalizer.AudioEqualizerActivity.class)
                bindable(EqService.class, new Intent(app, EqService.class));
            ActivityController<? extends Activity> next = Robolectric.buildActivity((Class) cls, intent).setup();
            if (below != null) {
                // below.pause() already ran above, so it is only recorded here, and pause(below,
                // true) then adds just the stop.
                paused.add(below);
                // An activity that finished during the new one's start, such as one that opens the
                // next screen and calls finish, is removed, stopped and destroyed instead of
                // staying under it.
                if (below.get().isFinishing())
                    stack.remove(below);
                // The one below stops unless the new one floats over it as a dialog.
                if (below.get().isFinishing() || !next.get().getWindow().isFloating())
                    pause(below, true);
                if (below.get().isFinishing())
                    below.destroy();
            }
            stack.add(next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Set.add returns false when the controller is already present, so pause and stop each run
     * once until resume takes it out of the sets.
     */
    private void pause(ActivityController<? extends Activity> c, boolean stop) {
        if (paused.add(c))
            c.pause();
        if (stop && stopped.add(c))
            c.stop();
    }

    /**
     * restart runs only if the activity was stopped, so a merely paused activity is resumed
     * without restart.
     */
    private void resume(ActivityController<? extends Activity> c) {
        if (stopped.remove(c))
            c.restart();
        if (paused.remove(c))
            c.resume();
    }

    /**
     * Pops the top, pauses and stops it if needed, then destroys it; resuming the new top is left
     * to the caller.
     */
    private void finishTop() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        pause(c, true);
        c.destroy();
    }

    /** Runs what the app started and what the main looper holds, until nothing is left. */
    public void pump() {
        // Each round idles the main looper, then handles one item: a started service, else a
        // started activity, else a finishing top activity, and begins a new round. It returns on
        // the first round with nothing to do, or after 200 rounds.
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                run(service);
                continue;
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) {
                open(activity);
                continue;
            }
            // A top activity that called finish is popped, and the one beneath is resumed, as the
            // OS does.
            if (!stack.isEmpty() && top().isFinishing()) {
                finishTop();
                if (!stack.isEmpty())
                    resume(stack.get(stack.size() - 1));
                continue;
            }
            return;
        }
    }

    /** Pumps until the condition holds (background threads of the app may need a moment). */
    public void until(BooleanSupplier condition) {
        // The ten-second deadline is wall-clock time, because the app's background threads run in
        // real time, not in looper time; the 10 ms sleep lets them progress between pumps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pump();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the device. */
    public void later(Duration duration) {
        // idleFor advances the main looper's clock and runs what becomes due, so timeouts posted
        // by the app fire without real waiting; pump then handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        pump();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // An IntentService gets a fresh instance that handles one intent and is destroyed.
            // Other services reuse the controller from bindable and receive onStartCommand with a
            // rising start id.
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
                return;
            }
            bindable(cls, intent).withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A service as the OS keeps it: created once, and bound to its binder. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Service> ServiceController<T> bindable(Class<T> cls, Intent intent) {
        // The first call creates the service and calls onBind with this intent. A non-null binder
        // is registered with the shadow application, so bindService for that component gets it.
        // Later calls return the cached controller and ignore the intent.
        ServiceController<T> controller = (ServiceController<T>) services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null)
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
        }
        return controller;
    }

    /** The person leaves the app and comes back to the screen on top. */
    public void leaveAndReturn() {
        // Needs a non-empty stack. Only the top activity is stopped and restarted, then pump runs
        // what it posted on resume.
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        pause(c, true);
        resume(c);
        pump();
    }

    public void click(int id) {
        // A missing id fails with the resource name, for example "no view btnOpen", instead of a
        // NullPointerException.
        View view = top().findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
        view.performClick();
        pump();
    }
}
