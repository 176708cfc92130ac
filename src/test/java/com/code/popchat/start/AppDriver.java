package com.code.popchat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app's host under Robolectric, for the start command and the job tests; as a JUnit rule it
 * starts the stand-in server before a test and stops it after. Robolectric makes the manifest's
 * Application; this starts the launcher activity and does what a device does and Robolectric
 * leaves undone, no more: it brings up each activity the app starts and takes down each one that
 * finishes, runs each service the app starts or binds, and runs the main looper, its clock in step with
 * real time, while the sockets work. It shows what the screens show and taps, types and presses
 * back as a user does.
 */
public class AppDriver extends ExternalResource {

    public static final long TIMEOUT_MS = 40000;

    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, Running> services = new HashMap<>();
    private final Map<String, Long> toasts = new LinkedHashMap<>();
    /** Intents for activities outside the app (a browser, the system settings). */
    public final List<Intent> outside = new ArrayList<>();
    private StubServer server;
    private long clock;
    private int startId;
    private int toastsSeen;
    private Object permissionsAnswered;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private static final class Running {
        final ServiceController<? extends Service> controller;
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    @Override
    protected void before() throws Exception {
        server = StubServer.start();
    }

    @Override
    protected void after() {
        close();
        server.stop();
        // the next test's app is a new process to Glide, which takes its view tag id once a process
        ReflectionHelpers.setStaticField(com.bumptech.glide.request.target.ViewTarget.class, "isTagUsedAtLeastOnce", false);
        // so is the file client, whose singletons hold the last app's socket and queues (for surefire's rerun)
        ReflectionHelpers.setStaticField(com.code.popchat.netty.MainFileTask.class, "mInstence", null);
        ReflectionHelpers.setStaticField(com.code.popchat.netty.FileThreadLooper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.code.popchat.utils.NettyFileUtils.class, "mInstance", null);
        com.code.popchat.netty.MainFileTask.mResDataListenerList.clear();
    }

    public StubServer server() {
        return server;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the manifest's launcher activity, the app installed with the permissions its manifest
     * asks for granted (as `adb install -g` does).
     */
    public AppDriver launch() {
        return launch(true);
    }

    /** Starts the launcher activity; with granted false the app is installed with none of its permissions granted. */
    public AppDriver launch(boolean granted) {
        PackageManager pm = app().getPackageManager();
        try {
            String[] asked = pm.getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null && granted) {
                shadowOf(app()).grantPermissions(asked);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent launcher = pm.getLaunchIntentForPackage(app().getPackageName());
        if (launcher == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Robolectric.buildContentProvider(Gallery.class).create("media"); // the device's photo gallery
        // a service the app binds is created and connected with its own onBind, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        clock = System.nanoTime();
        open(launcher, -1, null);
        return idle(100);
    }

    /** Opens an activity of the app from outside it (another app, a notification), as the system does. */
    public AppDriver open(Intent intent) {
        open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
        return idle(300);
    }

    /** Runs the main looper and the host's part for ms of real time. */
    public AppDriver idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // the looper's clock follows real time, slowed to 50 ms a step when the host lags
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.min(now - clock, 50_000_000)));
            clock = now;
            host();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    private void host() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            startService(i);
        }
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) {
            ResolveInfo info = app().getPackageManager().resolveService(i, 0);
            Running r = info == null ? null : services.remove(info.serviceInfo.name);
            if (r != null) {
                r.controller.destroy();
            }
        }
        for (Running r : new ArrayList<>(services.values())) {
            ShadowService s = shadowOf(r.controller.get());
            int id = Math.max(s.getStopSelfId(), s.getStopSelfResultId());
            if (s.isStoppedBySelf() && (id == 0 || id == r.lastStartId)) {
                services.values().remove(r);
                r.controller.destroy();
            }
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult f; (f = shadowOf(app()).getNextStartedActivityForResult()) != null; ) {
            started.add(0, f);
        }
        shadowOf(app()).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult f : started) {
            Screen top = top();
            open(f.intent, f.requestCode, top == null ? null : top.controller.get());
        }
        reap(true);
        List<Toast> shown = shadowOf(app()).getShownToasts();
        while (toastsSeen < shown.size()) {
            Toast t = shown.get(toastsSeen++);
            String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            toasts.put(String.valueOf(text), System.currentTimeMillis() + (t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000));
        }
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) { // the app ended its process
            ShadowProcess.clearKilledProcesses();
            close();
        }
    }

    /** Creates the service on its first start and gives it each start, as the system does. */
    private void startService(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("(no service in the manifest for " + intent + ")");
            return;
        }
        Running r = services.get(info.serviceInfo.name);
        if (r == null) {
            r = new Running(Robolectric.buildService(load(info.serviceInfo.name, Service.class), intent).create());
            services.put(info.serviceInfo.name, r);
        }
        r.lastStartId = ++startId;
        // an IntentService hands the intent to its own worker thread, which runs on its own here
        r.controller.withIntent(intent).startCommand(0, r.lastStartId);
    }

    private static <T> Class<? extends T> load(String name, Class<T> kind) {
        try {
            return Class.forName(name).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open(Intent intent, int requestCode, Activity caller) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the system's permission prompt: see screen() and answerPermissions
        }
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
            outside.add(intent);
            System.out.println("(" + (intent.getComponent() != null ? "no activity in the manifest for " : "leaves the app: ") + intent + ")");
            return;
        }
        Class<? extends Activity> cls = load(info.activityInfo.name, Activity.class);
        int mode = info.activityInfo.launchMode;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean reuse = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        int found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass() == cls && !stack.get(i).controller.get().isFinishing()) {
                found = i;
            }
        }
        for (int i = 0; i < stack.size(); i++) {
            boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                    || (clearTop && found >= 0 && (i > found || i == found && !reuse));
            if (clear) {
                stack.get(i).controller.get().finish();
            }
        }
        reap(false);
        Screen top = top();
        if (reuse && top != null && top.controller.get().getClass() == cls) {
            pause(top);
            top.controller.newIntent(intent);
            resume(top);
            return;
        }
        Screen s = new Screen(Robolectric.buildActivity(cls, intent), intent, requestCode, caller);
        shadowOf(s.controller.get()).setIsTaskRoot(top == null);
        if (top != null) {
            pause(top);
        }
        stack.add(s);
        s.controller.create();
        if (s.controller.get().isFinishing()) {
            s.stopped = true;
        } else {
            s.controller.start().postCreate(null).resume().visible();
            s.resumed = true;
        }
        if (top != null) {
            stop(top);
        }
    }

    /** Takes down finished activities, hands back their results and, if asked, resumes the top. */
    private void reap(boolean resumeTop) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            stack.remove(i);
            stop(s);
            s.controller.destroy();
            if (s.requestCode >= 0 && s.caller != null && !s.caller.isFinishing()) {
                shadowOf(s.caller).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
        }
        Screen top = top();
        if (resumeTop && top != null) {
            resume(top);
        }
    }

    private static void pause(Screen s) {
        if (s.resumed) {
            s.controller.pause();
            s.resumed = false;
        }
    }

    private static void stop(Screen s) {
        pause(s);
        if (!s.stopped) {
            s.controller.stop();
            s.stopped = true;
        }
    }

    private static void resume(Screen s) {
        if (s.stopped) {
            s.controller.restart();
            s.stopped = false;
        }
        if (!s.resumed) {
            s.controller.resume();
            s.resumed = true;
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity on top, or null. */
    public Activity activity() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    /** A window shows over the activity it belongs to while that is on top (or over any, if it belongs to none). */
    private boolean onTop(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == activity();
    }

    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && onTop(d.getContext())) {
                showing.add(0, d);
            }
        }
        return showing;
    }

    /** The windows on screen, the one on top first (dialogs, a popup, the activity), each with its kind. */
    private Map<View, String> windows() {
        Map<View, String> roots = new LinkedHashMap<>();
        for (Dialog d : dialogs()) {
            roots.put(d.getWindow().getDecorView(), "-- dialog\n");
        }
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && onTop(popup.getContentView().getContext())) {
            roots.put(popup.getContentView(), "-- popup\n");
        }
        if (activity() != null) {
            roots.put(activity().getWindow().getDecorView(), "");
        }
        return roots;
    }

    /** What the screen shows: the activity on top, the visible texts (with their ids) of it and of each window over it, toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + (activity() == null ? "(no activity)" : activity().getClass().getSimpleName()) + "\n");
        List<Map.Entry<View, String>> bottomFirst = new ArrayList<>(windows().entrySet());
        for (int i = bottomFirst.size() - 1; i >= 0; i--) {
            describe(bottomFirst.get(i).getKey(), out.append(bottomFirst.get(i).getValue()));
        }
        toasts.values().removeIf(until -> until < System.currentTimeMillis());
        for (String t : toasts.keySet()) {
            out.append("toast: ").append(t).append('\n');
        }
        ShadowActivity.PermissionsRequest asked = activity() == null ? null : shadowOf(activity()).getLastRequestedPermission();
        if (asked != null && asked != permissionsAnswered) {
            out.append("permission request: ").append(String.join(", ", asked.requestedPermissions)).append(" (allow / deny)\n");
        }
        return out.toString();
    }

    private static void describe(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                text += " (checked)";
            }
            if (t.getText() instanceof Spanned && t.getMovementMethod() instanceof LinkMovementMethod) {
                Spanned spanned = (Spanned) t.getText();
                for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    text += " [link: " + spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)) + "]";
                }
            }
            if (!text.isEmpty() || v instanceof EditText || v.isClickable()) {
                out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(v instanceof EditText ? "edit: " : v.isClickable() ? "button: " : "")
                        .append(text.replace('\n', ' ')).append('\n');
            }
        } else if (v.isClickable() && !id.isEmpty()) {
            out.append("  [").append(id).append("] ").append(v.getClass().getSimpleName()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The shown view with this id name, in the window on top that has one; or the shown TextView with this text.
     * "name#n" is the n-th of them (from 0), e.g. tab_item#3 for the fourth tab.
     */
    public View find(String idOrText) {
        String[] nth = idOrText.split("#(?=\\d+$)");
        for (View root : windows().keySet()) {
            View v = find(root, nth[0], new int[]{nth.length > 1 ? Integer.parseInt(nth[1]) : 0});
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + idOrText + " on\n" + screen());
    }

    private static View find(View v, String idOrText, int[] skip) {
        if (!v.isShown()) {
            return null;
        }
        if ((idOrText.equals(idName(v)) || v instanceof TextView && idOrText.contentEquals(((TextView) v).getText()) || link(v, idOrText) != null)
                && skip[0]-- == 0) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), idOrText, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The link with this text in a TextView whose links take taps, or null. */
    private static ClickableSpan link(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && ((TextView) v).getMovementMethod() instanceof LinkMovementMethod) {
            Spanned spanned = (Spanned) ((TextView) v).getText();
            for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                    return link;
                }
            }
        }
        return null;
    }

    /** Taps the view with this id name or text, or the link with this text (or its first clickable parent; an item of a list is picked). */
    public AppDriver tap(String idOrText) {
        View v = find(idOrText);
        if (link(v, idOrText) != null) {
            link(v, idOrText).onClick(v);
            return idle(300);
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        return idle(300);
    }

    /** Picks the button or item with this text in the dialog on top. */
    public AppDriver pick(String text) {
        if (dialogs().isEmpty()) {
            throw new AssertionError("no dialog on\n" + screen());
        }
        return tap(text);
    }

    /**
     * Types text as a keyboard does: the field with this id takes focus and is cleared, then each
     * key goes to the field that has focus, at its cursor (the app may clear or move between
     * fields while a user types).
     */
    public AppDriver type(String id, String text) {
        EditText edit = (EditText) find(id);
        edit.requestFocus();
        edit.getText().clear();
        for (char c : text.toCharArray()) {
            View focused = edit.getRootView().findFocus();
            EditText into = focused instanceof EditText ? (EditText) focused : edit;
            int start = Math.min(into.getSelectionStart(), into.getSelectionEnd());
            int end = Math.max(into.getSelectionStart(), into.getSelectionEnd());
            if (start < 0) {
                start = end = into.length();
            }
            into.getText().replace(start, end, String.valueOf(c));
        }
        return idle(100);
    }

    /** Presses the back key, in the window on top. */
    public AppDriver back() {
        List<Dialog> shown = dialogs();
        if (activity() == null) {
            throw new AssertionError("no activity on screen");
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (shown.isEmpty()) {
                activity().dispatchKeyEvent(key);
            } else {
                shown.get(0).dispatchKeyEvent(key);
            }
        }
        return idle(300);
    }

    /** Pulls the view with this id name down from its top, as a finger does (pull to refresh). */
    public AppDriver pull(String id) {
        View v = find(id);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 10; i++) {
            idle(16);
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, 1 + i * v.getHeight() / 12f, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, 1 + v.getHeight() * 10 / 12f, 0));
        return idle(300);
    }

    /** Answers the activity's runtime permission request as the system's prompt does. */
    public AppDriver answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        permissionsAnswered = asked;
        activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return idle(300);
    }

    /** Waits until the screen shows this text. */
    public AppDriver waitFor(String text) {
        return waitUntil("the text " + text, () -> screen().contains(text));
    }

    /** Waits until this activity is on top. */
    public AppDriver waitFor(Class<? extends Activity> cls) {
        return waitUntil(cls.getSimpleName(), () -> activity() != null && activity().getClass() == cls);
    }

    public AppDriver waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + TIMEOUT_MS + " ms for " + what + "; the screen:\n" + screen());
            }
            idle(50);
        }
        return this;
    }

    /** Takes down every activity and service, as the system does when the app's process ends. */
    public void close() {
        // the services first: what they still hand on reaches screens that are up, as it would
        for (Running r : services.values()) {
            r.controller.destroy();
        }
        services.clear();
        for (Screen s : stack) {
            s.controller.get().finish();
        }
        reap(false);
    }
}
