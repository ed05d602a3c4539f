package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The touch screen for the start and the tests, under Robolectric: starts the launcher, runs the
 * activities the app starts (results go back to the one that asked), reads the views on top, types,
 * taps and presses Back; and takes the game's calls to AppActivity's static methods by name.
 * Intents for other apps (picker, browser) are kept in OUTSIDE. Its media store (Robolectric has
 * none) holds the album's images and the screenshots that the phone takes.
 */
public final class Device {

    public static final List<Intent> OUTSIDE = new ArrayList<>();
    private static final List<Integer> OUTSIDE_CODES = new ArrayList<>();
    private static final List<Running> STACK = new ArrayList<>();
    private static long lastTap;

    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Running(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private Device() {}

    /** The device's media store: image rows, newest last, each with its file. */
    public static class MediaStoreProvider extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.Images.Media.DATA)) {
                row.put(MediaStore.Images.Media.DATA, new File(getContext().getCacheDir(),
                        "album-" + rows.size() + "-" + values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
            }
            rows.add(row);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) values[c] = rows.get(i).get(projection[c]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(rows.get((int) ContentUris.parseId(uri)).getAsString(MediaStore.Images.Media.DATA));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts an empty media store on the device (for the current Application) and returns it. */
    public static MediaStoreProvider mediaStore() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    /** The phone's screenshot keys: the top window saved as Screenshot_<time>.png into the media store. */
    public static void screenshot() throws IOException {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        Bitmap shot = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        View window = window();
        if (window != null) {
            window.draw(new Canvas(shot));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        idle();
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** Starts the activity the intent names, as the launcher would; a host's own activity joins the app first. */
    public static Activity start(Intent intent) {
        // The manifest's start-up provider starts WorkManager once per process; Robolectric's new
        // Application per test finds it marked done, so it is started here for that Application.
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        } catch (IllegalStateException startedByTheProvider) {
            // the provider did it for this Application
        }
        // The device is online: Robolectric's connected network lacks the internet capability.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The device has the Douyin app, which the Douyin SDK stand-in plays; it has no WeChat.
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douyin);
        mediaStore();
        STACK.clear();
        OUTSIDE.clear();
        OUTSIDE_CODES.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(intent.getComponent());
        open(intent, -1);
        idle();
        return top();
    }

    /** The video playing on top comes to its end (the stand-in player never gets there itself). */
    public static void videoEnds() {
        View video = find(window(), VideoView.class);
        if (video != null && shadowOf((VideoView) video).getCurrentVideoState() == ShadowVideoView.START) {
            shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
        }
        idle();
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Activity top() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1).controller.get();
    }

    /** Runs the main looper's work due now, then the activities started and finished meanwhile. */
    public static void idle() {
        idle(0);
    }

    /** As idle(), after letting the clock (and the work posted for it) move on by millis. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        for (boolean changed = true; changed; ) {
            ShadowLooper.idleMainLooper();
            changed = false;
            ShadowActivity.IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                open(next.intent, next.requestCode);
                changed = true;
            }
            for (int i = STACK.size() - 1; i >= 0; i--) {
                if (STACK.get(i).controller.get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    /** Idles (and lets background threads run) until done holds or about ten seconds pass. */
    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    private static void open(Intent intent, int requestCode) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (found.isEmpty() || !pkg.equals(found.get(0).activityInfo.packageName)) {
            OUTSIDE.add(intent);
            OUTSIDE_CODES.add(requestCode);
            System.out.println("intent " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (top() != null) {
            STACK.get(STACK.size() - 1).controller.pause();
        }
        STACK.add(new Running(Robolectric.buildActivity(type, intent), requestCode));
        STACK.get(STACK.size() - 1).controller.setup();
    }

    /** The other app answers the latest intent sent to it, to the activity on top. */
    public static void answer(int resultCode, Intent data) {
        shadowOf(top()).callOnActivityResult(OUTSIDE_CODES.get(OUTSIDE_CODES.size() - 1), resultCode, data);
        idle();
    }

    /** The player answers the latest permission request the app made: grants, or refuses, all it asked for. */
    public static void permissions(boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    private static void close(int index) {
        Running gone = STACK.remove(index);
        Activity activity = gone.controller.get();
        if (index == STACK.size()) {
            gone.controller.pause();
        }
        gone.controller.stop().destroy();
        if (index == STACK.size() && index > 0) {
            Activity back = top();
            if (gone.requestCode >= 0) {
                shadowOf(back).callOnActivityResult(gone.requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            STACK.get(index - 1).controller.resume();
        }
    }

    /** The root view of the window on top: the top activity's latest dialog or pop-up, else its own. */
    public static View window() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Device.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && activityOf(view.getContext()) == top()) {
                return view;
            }
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** One line per shown view that has an id name or a text, then the latest toast. */
    public static List<String> screen() {
        List<String> lines = new ArrayList<>();
        collect(window(), lines);
        if (ShadowToast.getLatestToast() != null) {
            lines.add("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof TextView && text.isEmpty() && ((TextView) view).getHint() != null) {
            text = "(" + ((TextView) view).getHint() + ")";
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
            text += "(checked)";
        }
        if (view instanceof WebView) {
            text = String.valueOf(((WebView) view).getUrl());
        }
        if (id != null || !text.isEmpty()) {
            lines.add((id == null ? "-" : id) + " " + view.getClass().getSimpleName() + " \"" + text + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The shown view in the top window whose id name, or else whose text, is name. */
    public static View find(String name) {
        View byText = find(window(), name, false);
        View byId = find(window(), name, true);
        if (byId == null && byText == null) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return byId != null ? byId : byText;
    }

    private static View find(View view, String name, boolean byId) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byId ? name.equals(idName(view))
                : view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(String name, String text) {
        ((TextView) find(name)).setText(text);
        idle();
    }

    /**
     * A finger taps the view, or the nearest view around it that takes touches; a second passes
     * first, as between a person's taps (the SDK's buttons ignore faster ones).
     */
    public static void tap(String name) {
        long last = lastTap;
        await(() -> System.currentTimeMillis() - last > 1050);
        View view = find(name);
        while (!view.isClickable() && !touchable(view) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        lastTap = System.currentTimeMillis();
        idle();
    }

    private static boolean touchable(View view) {
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        return listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null;
    }

    public static void back() {
        View window = window();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * A game call: a public method by name, static on target if it is a class, else on the instance
     * target, then its arguments split by spaces, the last taking the rest of the line (so a JSON
     * argument goes last); String arguments left off at the end are empty. Of overloads, the one
     * taking as many arguments as the line has words is tried first.
     */
    public static Object call(Object target, String line) throws Throwable {
        boolean statics = target instanceof Class;
        String[] words = line.replaceFirst("^\\s+", "").split(" ", 2);
        int count = words.length < 2 ? 0 : words[1].split(" ").length;
        List<Method> methods = new ArrayList<>(Arrays.asList((statics ? (Class<?>) target : target.getClass()).getMethods()));
        methods.sort(Comparator.comparingInt(method -> Math.abs(method.getParameterCount() - count)));
        for (Method method : methods) {
            if (Modifier.isStatic(method.getModifiers()) != statics || !method.getName().equals(words[0])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] given = words.length < 2 ? new String[0] : words[1].split(" ", types.length);
            String[] texts = Arrays.copyOf(given, types.length);
            if (given.length > types.length || !primitiveOrString(types)) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? Integer.parseInt(texts[i])
                        : types[i] == boolean.class ? Boolean.parseBoolean(texts[i])
                        : types[i] == float.class ? Float.parseFloat(texts[i]) : texts[i] == null ? "" : texts[i];
            }
            try {
                Object result = method.invoke(statics ? null : target, args);
                idle();
                return result;
            } catch (InvocationTargetException e) {
                idle();
                throw e.getCause();
            }
        }
        throw new IllegalArgumentException("no game call " + line);
    }

    /** A game call to AppActivity, as JS makes it: call(AppActivity.class, line). */
    public static Object call(String line) throws Throwable {
        return call(AppActivity.class, line);
    }

    private static boolean primitiveOrString(Class<?>[] types) {
        for (Class<?> type : types) {
            if (type != int.class && type != boolean.class && type != float.class && type != String.class) {
                return false;
            }
        }
        return true;
    }
}
