package com.mellenix.in.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mellenix.stub.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The host's, the device's and the user's part under Robolectric: starts the stand-in server,
 * gives the package its signing certificate, starts each activity that the app's code asks for
 * (and hands results back), answers runtime permission requests and other apps' intents, and
 * performs the user's steps on whatever is on top (an open dialog first).
 */
public class Host {

    /** One running screen and who asked for its result. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen parent;
        final int requestCode;
        /** Resumed and not covered since: a dialog taking the focus is no reason to resume it again. */
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Screen parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    public final StubServer server;
    public final Application app;
    public final List<Screen> stack = new ArrayList<>();
    /** Answers for other apps' intents (RD service, UPI app ...): the intent's result, or null. */
    public final List<Function<Intent, Intent>> otherApps = new ArrayList<>();
    private final java.util.Set<Object> answered =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public Host() {
        // as on a device: Retrofit then hands its callbacks to the main thread
        System.setProperty("java.vm.name", "Dalvik");
        server = StubServer.start();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        sign();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        try {
            com.mellenix.stub.PlayServices.deliverToken(app);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        android.content.pm.PackageInfo rd = new android.content.pm.PackageInfo();
        rd.packageName = com.mellenix.stub.RdService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(rd);
        otherApps.add(com.mellenix.stub.RdService.CAPTURE);
        otherApps.add(com.mellenix.stub.GatewayApi.GPAY_APP);
        otherApps.add(com.mellenix.stub.Camera.CAPTURE);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(26.9124);
        here.setLongitude(75.7873);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    private void sign() {
        try (InputStream pem = Host.class.getResourceAsStream("/app-cert.pem")) {
            X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(pem);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .signatures = new Signature[]{new Signature(c.getEncoded())};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity, or the given one, as the device does. */
    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        if (cls == null) {
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        push(cls, intent, null, -1);
        settle();
        return top();
    }

    public Activity launch() {
        return launch(null, null);
    }

    private void push(Class<? extends Activity> cls, Intent intent, Screen parent, int requestCode) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : new ArrayList<>(stack)) {
                s.controller.get().finish();
                destroy(s);
            }
            parent = null;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.forEach(s -> s.resumed = false);
        stack.add(new Screen(c, parent, requestCode));
    }

    private void destroy(Screen s) {
        stack.remove(s);
        try {
            s.controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the looper, starts what was asked, finishes what finished, answers permissions. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (Screen s : new ArrayList<>(stack)) {
                Activity a = s.controller.get();
                ShadowActivity sa = shadowOf(a);
                ShadowActivity.PermissionsRequest request = sa.getLastRequestedPermission();
                if (request != null && answered.add(request)) {
                    String[] asked = request.requestedPermissions;
                    int code = request.requestCode;
                    shadowOf(app).grantPermissions(asked);
                    int[] granted = new int[asked.length];
                    java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    a.onRequestPermissionsResult(code, asked, granted);
                    changed = true;
                }
            }
            // Robolectric logs each start in two lists alike, newest last, whoever started it: take
            // them oldest first, each asked by the screen then on top
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) started.add(0, next);
            while (shadowOf(app).getNextStartedActivity() != null) ;
            for (ShadowActivity.IntentForResult n : started) {
                start(n.intent, stack.get(stack.size() - 1), n.requestCode);
                changed = true;
            }
            for (Screen s : new ArrayList<>(stack)) {
                Activity a = s.controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    ShadowActivity sa = shadowOf(a);
                    destroy(s);
                    if (s.parent != null && s.requestCode >= 0 && stack.contains(s.parent)) {
                        shadowOf(s.parent.controller.get()).receiveResult(
                                new Intent(app, a.getClass()), sa.getResultCode(), sa.getResultIntent());
                    }
                    changed = true;
                }
            }
            if (!stack.isEmpty()) {
                Screen t = stack.get(stack.size() - 1);
                if (!t.controller.get().hasWindowFocus()) {
                    try {
                        if (!t.resumed) t.controller.resume().visible();
                        t.resumed = true;
                        t.controller.windowFocusChanged(true);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
            if (!changed) return;
        }
    }

    private void start(Intent intent, Screen parent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // answered in settle()
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                push(cls, intent, parent, requestCode);
                return;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Function<Intent, Intent> other : otherApps) {
            Intent result = other.apply(intent);
            if (result != null) {
                if (parent != null && requestCode >= 0) {
                    shadowOf(parent.controller.get()).receiveResult(intent, Activity.RESULT_OK, result);
                }
                return;
            }
        }
        System.out.println("[host] outside the app: " + intent);
    }

    /** Waits on the main looper and real threads (OkHttp, AsyncTask) until the condition holds. */
    public boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        settle();
        return done.getAsBoolean();
    }

    /** Whether the app's AsyncTasks are still at work; when they seem done, what they posted runs first and they are asked again. */
    public boolean busy() {
        java.util.concurrent.ThreadPoolExecutor p = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (p.getActiveCount() > 0 || !p.getQueue().isEmpty()) return true;
        settle();
        return p.getActiveCount() > 0 || !p.getQueue().isEmpty();
    }

    /** Lets background work finish, then runs what it posted. */
    public void pause(long millis) {
        waitFor(() -> false, millis);
    }

    /** Advances the clock, for the app's fixed waits. */
    public void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** Runs the screen's frames for this long: scrolls that move as the screen draws (a pager's page turn). */
    public void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (View root : windows()) computeScroll(root);
        }
        settle();
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The windows the user sees, the topmost first: open dialogs, then the top activity. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (live(d) && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A dialog still on screen: showing, and its activity not gone (a gone activity's windows go with it). */
    static boolean live(Dialog d) {
        android.content.Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return d.isShowing() && !(c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed()));
    }

    public View find(int id) {
        for (View root : windows()) {
            View v = shown(root, id);
            if (v == null) v = root.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** The view with this id within the screen's width (not on a pager's page turned away). */
    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && across(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    public View findByText(String text) {
        for (View root : windows()) {
            View v = findText(root, text, true);
            if (v == null) v = findText(root, text, false);
            if (v != null) return v;
        }
        return null;
    }

    private static boolean across(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return xy[0] + v.getWidth() > 0 && xy[0] < v.getRootView().getWidth();
    }

    private static View findText(View v, String text, boolean shown) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text, shown);
                if (f != null) return f;
            }
        }
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                && (!shown || across(v))) {
            return v;
        }
        return null;
    }

    public int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    public void type(String idName, String text) {
        View v = find(id(idName));
        if (!(v instanceof TextView)) throw new IllegalStateException("no text field " + idName + " on " + top());
        ((TextView) v).setText(text);
        settle();
    }

    /** Taps the view with this id, or else the view showing this text. */
    public void tap(String idOrText) {
        View v = null;
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        if (id != 0) v = find(id);
        if (v == null) v = findByText(idOrText);
        if (v == null) throw new IllegalStateException("nothing to tap: " + idOrText + " on " + top());
        View clickable = v;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        (clickable.isClickable() ? clickable : v).performClick();
        settle();
    }

    /** Picks row `index` of the list with this id. */
    public void pick(String idName, int index) {
        View v = find(id(idName));
        if (v instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) v;
            r.measure(0, 0);
            r.layout(0, 0, 720, 4000);
            r.scrollToPosition(index);
            settle();
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(index);
            if (h == null) throw new IllegalStateException("no row " + index + " in " + idName);
            View target = h.itemView;
            if (!target.hasOnClickListeners()) target = firstClickable(target);
            if (target != null) {
                target.performClick();
            } else {
                // no click listener: the list watches touches (an OnItemTouchListener), so touch the row
                float x = h.itemView.getLeft() + h.itemView.getWidth() / 2f, y = h.itemView.getTop() + h.itemView.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
                    r.dispatchTouchEvent(e);
                    e.recycle();
                }
            }
        } else if (v instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) v;
            if (l instanceof android.widget.Spinner) {
                l.setSelection(index);
            } else {
                View row = l.getAdapter().getView(index, null, l);
                // a row that takes its own taps gets the tap, else the list's item click
                if (row.hasOnClickListeners()) row.performClick();
                else l.performItemClick(row, index, l.getAdapter().getItemId(index));
            }
        } else {
            throw new IllegalStateException("not a list: " + idName);
        }
        settle();
    }

    private static View firstClickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = firstClickable(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    public void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (live(dialogs.get(i))) {
                dialogs.get(i).onBackPressed();
                settle();
                return;
            }
        }
        top().onBackPressed();
        settle();
    }

    /** The texts the user sees, the topmost window first. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) collect(root, out, false);
        return out;
    }

    /** The error texts set on the shown fields, the topmost window first. */
    public List<String> errors() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) collect(root, out, true);
        return out;
    }

    public String screen() {
        return (top() == null ? "(none)" : top().getClass().getSimpleName()) + " " + texts();
    }

    public boolean shows(String text) {
        for (String t : texts()) if (t.contains(text)) return true;
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return toast != null && toast.contains(text);
    }

    private static void collect(View v, List<String> out, boolean errors) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = errors ? ((TextView) v).getError() : v instanceof EditText && ((EditText) v).getText().length() == 0
                    ? ((EditText) v).getHint() : ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out, errors);
        }
    }

    /** Saves the top window as a PNG (needs @GraphicsMode(NATIVE)). */
    public void shot(String file) {
        View d = windows().isEmpty() ? null : windows().get(0);
        if (d == null || d.getWidth() == 0) return;
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        File f = new File(file);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device's network on (Wi-Fi) or off and sends the system's connectivity broadcast. */
    public void online(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * The web page's part, as Robolectric's WebView runs no script: for the page last loaded
     * into a shown WebView, posts the form its script fills ("field: Interface.getter()", sent to
     * "action = Interface.getter()"), then makes the reply page's calls "Interface.method('text')".
     */
    public void page() {
        org.robolectric.shadows.ShadowWebView w = null;
        for (View root : windows()) if ((w = webPage(root)) != null) break;
        String html = w.getLastLoadData() != null ? w.getLastLoadData().data : w.getLastLoadDataWithBaseURL().data;
        try {
            StringBuilder form = new StringBuilder();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+): (\\w+)\\.(\\w+)\\(\\)").matcher(html);
            while (m.find()) form.append(form.length() == 0 ? "" : "&").append(m.group(1)).append('=')
                    .append(java.net.URLEncoder.encode(String.valueOf(js(w, m.group(2), m.group(3))), "UTF-8"));
            m = java.util.regex.Pattern.compile("action = (\\w+)\\.(\\w+)\\(\\)").matcher(html);
            m.find();
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL((String) js(w, m.group(1), m.group(2))).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
            m = java.util.regex.Pattern.compile("(\\w+)\\.(\\w+)\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(reply);
            while (m.find()) if (w.getJavascriptInterface(m.group(1)) != null) js(w, m.group(1), m.group(2), m.group(3).replace("\\'", "'"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    private static Object js(org.robolectric.shadows.ShadowWebView w, String name, String method, String... args) throws Exception {
        Object o = w.getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        return o.getClass().getMethod(method, types).invoke(o, (Object[]) args);
    }

    private static org.robolectric.shadows.ShadowWebView webPage(View v) {
        if (v instanceof android.webkit.WebView && (shadowOf((android.webkit.WebView) v).getLastLoadData() != null
                || shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL() != null)) return shadowOf((android.webkit.WebView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            org.robolectric.shadows.ShadowWebView w = webPage(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The user's way home from the start: the seeded retailer logs in and unlocks with the app PIN. */
    public void home() throws Exception {
        server.section("retailer").getJSONArray("users").getJSONObject(0).put("app_pin", "2468");
        launch();
        type("mob", "9876543210");
        type("pass", "retail@123");
        tap("Login");
        if (!waitFor(() -> top() instanceof com.mellenix.in.MainActivityPin, 8000)) throw new AssertionError(screen());
        type("pin", "2468");
        tap("Unlock");
        if (!waitFor(() -> top() instanceof com.mellenix.in.MainActivity && !shows("Please wait..."), 8000)) {
            throw new AssertionError(screen());
        }
    }

    /** The OTP that the stand-in's SMS channel last sent to this mobile. */
    public String otp(String mobile) {
        return server.otpFor(mobile);
    }
}
