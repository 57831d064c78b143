package jp.ne.wi2.psa.presentation.activity.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.ne.wi2.psa.background.service.ForegroundServiceManager;
import jp.ne.wi2.psa.background.service.TotalTrafficService;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.service.vpn.VPNManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The app run as Android runs it, for the start and the start's tests: the stand-in servers up, the
 * manifest's providers created (androidx.startup starts WorkManager), activities started from intents
 * as the system resolves them, kept in a task with their launch modes, results handed back, the main
 * looper and its clock running with real time. Intents for other apps (the browser, settings) are
 * kept in {@link #outside}; with {@link #browserLogin} set, the carrier ID login page they open is
 * filled in as a member would.
 */
public final class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    /** Intents that no activity of the app takes (browser, store, settings), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** "id:password" typed into the carrier ID login page when the app opens it, or null. */
    public String browserLogin;
    /**
     * The user's answer to the system's permission dialog: true allows, false denies, null leaves
     * the dialog unanswered.
     */
    public Boolean allowPermissions;

    private final List<Task> task = new ArrayList<>();
    /** The activity made last (it may have finished). */
    private Activity last;
    private long clock = System.currentTimeMillis();

    /** One activity of the task and how it was started. */
    private static final class Task {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        int requestCode;
        boolean resumed;
        boolean stopped;

        void pauseAndStop() {
            if (resumed) {
                controller.pause();
                resumed = false;
            }
            if (!stopped) {
                controller.stop();
                stopped = true;
            }
        }

        void resume() {
            if (stopped) {
                controller.restart();
                stopped = false;
            }
            controller.resume().visible();
            resumed = true;
        }
    }

    public AppDriver() throws Exception {
        server = StubServer.shared();
        // As on a device, the app's default process is named after its package; then its providers start.
        app.getApplicationInfo().processName = app.getPackageName();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
        // A new process: the singletons that keep the Application's preferences start again.
        field(MyStatus.class, "instance").set(null, null);
        Constructor<VPNManager> vpn = VPNManager.class.getDeclaredConstructor();
        vpn.setAccessible(true);
        field(VPNManager.class, "instance").set(null, vpn.newInstance());
        field(WorkManagerImpl.class, "sDelegatedInstance").set(null, null);
        field(WorkManagerImpl.class, "sDefaultInstance").set(null, null);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    /**
     * The app's process ends (after a test): a foreground service it asked for and that never ran here
     * leaves no trace in the next test's process.
     */
    public static void processEnds() {
        TotalTrafficService.isStarting = false;
        ForegroundServiceManager.startTotalTrafficService = false;
    }

    /** A member's first launch and login: the first boot notice closed, the login button, the carrier ID page. */
    public Activity login(String carrierId, String password) {
        browserLogin = carrierId + ":" + password;
        launcher();
        tap("OK");
        tap("login_button");
        return top();
    }

    /**
     * The member on the home screen, as after the first days: the phone's permissions allowed, the
     * battery optimisation off, the onboarding and the prompts closed.
     */
    public Activity home(String carrierId, String password) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        allowPermissions = true;
        login(carrierId, password);
        if (!(top() instanceof HomeActivity)) {
            // A newcomer agrees to the terms first.
            tap("button_agreement");
        }
        closeDialogs();
        return top();
    }

    /** Closes the dialogs in front with their button (OK, next, close). */
    public void closeDialogs() {
        for (int i = 0; i < 10 && windows().size() > 1; i++) {
            View front = windows().get(windows().size() - 1);
            View button = null;
            for (String label : new String[] {"OK", "次へ", "閉じる"}) {
                button = button != null ? button : find(front, label, false, false);
            }
            if (button == null) {
                return;
            }
            tap(button);
        }
    }

    /** The requests the stand-ins have served since the first count of them. */
    public List<String> requestsSince(int from) {
        List<String> all = server.requests();
        return all.subList(from, all.size());
    }

    /** The launcher's intent, then what the app does until it is quiet. */
    public Activity launcher() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** A link opened from outside (browser, another app). */
    public Activity link(String url) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public Activity launch(Intent intent) {
        start(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).controller.get();
    }

    /** Runs the app until the main looper, the activities and the stand-ins have been quiet a while. */
    public void settle() {
        long end = System.currentTimeMillis() + 30_000;
        long quietSince = System.currentTimeMillis();
        int requests = server.requests().size();
        while (System.currentTimeMillis() < end) {
            boolean changed = step();
            int now = server.requests().size();
            if (changed || now != requests || !shadowOf(Looper.getMainLooper()).isIdle()) {
                requests = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            sleep();
        }
    }

    /** Runs the app until done holds; false after 20 s. */
    public boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Taps (a touch down and up on its middle) the view showing text (or with that id name, or description) in the front window. */
    public void tap(String what) {
        View view = find(what);
        if (view == null) {
            throw new IllegalStateException("nothing to tap shows \"" + what + "\"");
        }
        tap(view);
    }

    private void tap(View view) {
        // A list scrolls the whole view into sight first; the finger lands on the middle of what shows.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        windows();
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Types text into the field with that id name. */
    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no field " + id);
        }
        ((EditText) view).setText(text);
    }

    /** The system's back key. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The view in the front window showing text (or with that id name, or description), or null. */
    public View find(String what) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), what, false, false);
            if (found == null) {
                // Below the fold of a list in sight: scrolled to, as a finger would.
                found = find(roots.get(i), what, true, false);
                if (found != null) {
                    found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
                    windows();
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts in sight in the windows of the activity in front (its own, then its dialogs'). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            if (root != top().getWindow().getDecorView()) {
                texts.add("[window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() + "]");
            }
            collect(root, texts);
        }
        return texts;
    }

    /** Draws the windows of the activity in front into a PNG of the screen's size. */
    public void png(File file) throws IOException {
        List<View> roots = windows();
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            if (root != decor) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the system's part ----

    /** One turn: the looper and its clock, then the activities started and finished meanwhile. */
    private boolean step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        boolean changed = false;
        if (last != null) {
            // The system's record of started activities is one for the whole app.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity shadow = shadowOf(last);
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            shadowOf(app).clearNextStartedActivities();
            Collections.reverse(started);
            Activity caller = top();
            for (ShadowActivity.IntentForResult next : started) {
                start(next.intent, caller, next.requestCode);
                changed = true;
            }
        }
        changed |= reap();
        if (!task.isEmpty() && !task.get(task.size() - 1).resumed) {
            task.get(task.size() - 1).resume();
            changed = true;
        }
        return changed;
    }

    /** Ends the activities that have finished. */
    private boolean reap() {
        boolean reaped = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).controller.get().isFinishing()) {
                finish(task.get(i));
                reaped = true;
            }
        }
        return reaped;
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        reap();
        ActivityInfo info = resolve(intent);
        if (info == null) {
            outside.add(intent);
            String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println(permissions != null ? "  -> the system asks for " + String.join(", ", permissions)
                    : "  -> outside the app: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : ""));
            if (permissions != null && allowPermissions != null && caller != null) {
                answer(intent, permissions, caller);
            }
            openInBrowser(intent);
            return;
        }
        intent.setClassName(info.packageName, info.name);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = task.size() - 1; i >= 0; i--) {
                task.get(i).controller.get().finish();
                finish(task.get(i));
            }
        }
        Task existing = null;
        for (Task t : task) {
            if (t.controller.get().getClass().getName().equals(info.name)) {
                existing = t;
            }
        }
        boolean reuse = existing != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                || ((info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                && existing == task.get(task.size() - 1)));
        if (reuse) {
            while (task.get(task.size() - 1) != existing) {
                Task above = task.get(task.size() - 1);
                above.controller.get().finish();
                finish(above);
            }
            if (existing.resumed) {
                existing.controller.pause();
                existing.resumed = false;
            }
            existing.controller.newIntent(intent);
            existing.resume();
            return;
        }
        if (!task.isEmpty()) {
            task.get(task.size() - 1).pauseAndStop();
        }
        Task t = new Task();
        t.caller = caller;
        t.intent = intent;
        t.requestCode = requestCode;
        try {
            t.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        task.add(t);
        last = t.controller.get();
        t.controller.setup();
        t.resumed = true;
    }

    private void finish(Task t) {
        if (!task.remove(t)) {
            return;
        }
        t.pauseAndStop();
        t.controller.destroy();
        if (t.caller != null && t.requestCode >= 0 && !t.caller.isDestroyed()) {
            ShadowActivity callee = shadowOf(t.controller.get());
            shadowOf(t.caller).receiveResult(t.intent, callee.getResultCode(), callee.getResultIntent());
        }
    }

    /** The user's answer to the permission dialog, handed back to the activity that asked. */
    private void answer(Intent request, String[] permissions, Activity caller) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allowPermissions) {
                shadowOf(app).grantPermissions(permissions[i]);
            }
            results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The app's activity that takes the intent, as the package manager resolves it, or null. */
    private ActivityInfo resolve(Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || resolved.activityInfo == null
                || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            return null;
        }
        return resolved.activityInfo;
    }

    /** The member logging in on the carrier ID page the app opened: its redirect comes back as a link. */
    private void openInBrowser(Intent intent) {
        Uri uri = intent.getData();
        if (browserLogin == null || uri == null || !"/auid/login".equals(uri.getPath())) {
            return;
        }
        try {
            String[] login = browserLogin.split(":", 2);
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            String form = "state=" + uri.getQueryParameter("state") + "&id=" + URLEncoder.encode(login[0], StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(login[1], StandardCharsets.UTF_8);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            String location = c.getHeaderField("Location");
            System.out.println("  browser: logged in as " + login[0] + ", redirected to " + location);
            if (location != null) {
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the screen ----

    /** The root views of the windows that belong to the activity in front, bottom first, drawn as a frame would. */
    private List<View> windows() {
        List<View> roots = rootViews();
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (View root : roots) {
            // Drawing runs the views' scrolling (a pager between pages) up to the clock's time.
            root.draw(frame);
        }
        return roots;
    }

    private List<View> rootViews() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
                    && activityOf(root.getContext()) == top) {
                roots.add(root);
            }
        }
        roots.remove(top.getWindow().getDecorView());
        roots.add(0, top.getWindow().getDecorView());
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static boolean inSight(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** inScroll: view lies in a scrolling list in sight (it needs to be shown only, not in sight). */
    private static View find(View view, String what, boolean scroll, boolean inScroll) {
        if (inScroll ? !view.isShown() : !inSight(view)) {
            return null;
        }
        boolean childrenInScroll = inScroll || (scroll && (view instanceof ScrollView || view instanceof NestedScrollView));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), what, scroll, childrenInScroll);
                if (found != null) {
                    return found;
                }
            }
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        boolean match = what.equals(id)
                || (view instanceof TextView && what.equals(((TextView) view).getText().toString().trim()))
                || (view.getContentDescription() != null && what.equals(view.getContentDescription().toString()));
        return match ? view : null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!inSight(view)) {
            return;
        }
        if (view instanceof WebView) {
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof ImageView && view.isClickable()) {
            CharSequence label = view.getContentDescription();
            texts.add("[button " + (label != null ? label : idName(view)) + "]");
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (!text.isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
