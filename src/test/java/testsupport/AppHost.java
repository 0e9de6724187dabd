package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import app.config.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/**
 * Hosts the app in Robolectric as the system would: starts the activities and services the app asks for, finishes
 * what finishes, lets the main looper and the background work run, does what a user does (click, long press, type,
 * back, menu, drawer) and tells what the screen shows. An activity started for a result gets it back when the
 * started one finishes; the system's permission dialog is allowed, one of another app (the image chooser) waits for
 * {@link #pick}. Used by the start runner (StartRun) and the activity tests.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> outside = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Map<Activity, Request> resultFor = new HashMap<>();
    private Request outsideRequest;
    private int startId, toasts;
    private BackendServer backend;

    /** A finger drives the app: its windows are in touch mode, as a phone's are once touched. */
    public AppHost() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Starts the backend replacement (one per JVM) and points the app's stored settings at it and at the chat server
     * on 127.0.0.1. The app drops its stored settings on the first start of a version (to fetch them again from the
     * server it names, which is never called here): the host stores them again whenever they are missing.
     */
    public AppHost pointAtLoopback() {
        backend = TestBackend.start(app);
        return this;
    }

    /**
     * Starts the launcher activity of the manifest and lets it settle. The settings that the host itself stored are
     * no earlier install: the upgrade flag that the first launch records for them is cleared again (settings that a
     * run stores on purpose, any other than the host's, keep it).
     */
    public AppHost launch() {
        SharedPreferences prefs = app.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        boolean seededByHost = backend != null && !prefs.contains("KEY_ISInstallFromUpdate")
                && backend.settingsJson().equals(prefs.getString("settings", null));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
        if (seededByHost) prefs.edit().remove("KEY_ISInstallFromUpdate").commit();
        return settle(500);
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the app run for {@code millis}: main looper (with its clock), background threads, started components. */
    public AppHost settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        step();
        return this;
    }

    /** Settles until the condition holds, at most {@code millis}; true when it held. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(100);
        }
        return true;
    }

    private void step() {
        if (backend != null && !app.getSharedPreferences("Shai", Context.MODE_PRIVATE).contains("settings")) {
            AppPreferences.saveSettings(app, backend.settingsJson());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) startService(s);
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(componentClass(s, false));
            if (c != null) c.destroy();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            IntentForResult r = activity() == null ? null : shadowOf(activity()).getNextStartedActivityForResult();
            Activity caller = caller();
            startActivity(i, r != null && r.requestCode >= 0 && caller != null ? new Request(caller, i) : null);
        }
        boolean topGone = !stack.isEmpty() && activity().isFinishing();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                if (!stopped.remove(c.get())) c.pause().stop();
                c.destroy();
                Request request = resultFor.remove(c.get());
                if (request != null && !request.caller.isFinishing()) {
                    shadowOf(request.caller).receiveResult(request.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
        }
        if (topGone && !stack.isEmpty() && stopped.remove(activity())) stack.peek().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing draws in Robolectric, and scrolling views (pagers, drawers) move on only when drawn.
        if (!stack.isEmpty()) draw(root());
    }

    private Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The activity that starts another one: the top one that is not finishing. */
    private Activity caller() {
        for (ActivityController<? extends Activity> c : stack) if (!c.get().isFinishing()) return c.get();
        return null;
    }

    /** An activity's start for a result: who asked, with which intent. */
    private record Request(Activity caller, Intent intent) {}

    private void startActivity(Intent intent, Request request) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null && request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the system's permission dialog, where the user allows
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            outside.add("permissions allowed: " + String.join(", ", names));
            shadowOf(app).grantPermissions(names);
            shadowOf(request.caller).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
            return;
        }
        if (cls == null) {
            outside.add("intent for another app: " + intent.getAction() + " " + intent.getData());
            if (request != null) outsideRequest = request;
            return;
        }
        ActivityController<? extends Activity> previous = stack.peek();
        boolean hide = previous != null && !previous.get().isFinishing();
        if (hide) previous.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (request != null) resultFor.put(activity(), request);
        if (hide) {
            previous.stop();
            stopped.add(previous.get());
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<? extends Service> cls = (Class<? extends Service>) componentClass(intent, false);
        if (cls == null) return;
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) services.put(cls, c = Robolectric.buildService(cls, intent).create());
        c.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) componentClass(intent, true);
    }

    private Class<?> componentClass(Intent intent, boolean activity) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = activity ? app.getPackageManager().resolveActivity(intent, 0)
                    : app.getPackageManager().resolveService(intent, 0);
            if (info == null) return null;
            name = activity ? info.activityInfo.name : info.serviceInfo.name;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---- what a user does ----

    /** Clicks the view with this id name or visible text (or its nearest clickable parent, or the list row it is in). */
    public AppHost click(String target) {
        View view = pressed(target, View::isClickable);
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            // a row of a list is picked through its list
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return settle(300);
    }

    /** Long-presses the view with this id name or visible text, or its nearest parent that takes long presses (a list's row). */
    public AppHost longPress(String target) {
        pressed(target, View::isLongClickable).performLongClick();
        return settle(300);
    }

    /** The view with this id name or visible text, or its nearest parent that takes the press, or the list row it is in. */
    private View pressed(String target, Predicate<View> takes) {
        View view = find(target);
        while (view != null && !takes.test(view) && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) throw new IllegalArgumentException("nothing to press: " + target);
        return view;
    }

    /** Types text into the EditText with this id name. */
    public AppHost type(String target, String text) {
        ((EditText) find(target)).setText(text);
        return settle(100);
    }

    /**
     * The Back key as a device presses it: down and up go to the top dialog's window, else the activity's, so that the
     * focused view's listeners act first and the window's default Back runs only when nothing handled the key.
     */
    public AppHost back() {
        View window = root();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle(300);
    }

    /** A JPEG file of one colour (0xRRGGBB), a picture for the user to pick. */
    public static File solidImage(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        File file = File.createTempFile("picked", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Whether the centre of the image has this colour (0xRRGGBB), within what JPEG keeps of a colour. */
    public static boolean centreIs(BufferedImage image, int rgb) {
        int centre = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((centre >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 12) return false;
        }
        return true;
    }

    /** Answers the image chooser (another app) that an activity started for a result with this image file. */
    public AppHost pick(File image) {
        if (outsideRequest == null) throw new IllegalStateException("no chooser of another app waits for a result");
        Request request = outsideRequest;
        outsideRequest = null;
        shadowOf(request.caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image.getAbsoluteFile())));
        return settle(500);
    }

    /** The device's Home button: the app's top activity goes to the background. */
    public AppHost home() {
        stack.peek().pause().stop();
        stopped.add(activity());
        return settle(300);
    }

    /** The app comes back from the recent apps: its top activity starts again. */
    public AppHost reopen() {
        if (stopped.remove(activity())) stack.peek().restart().resume();
        return settle(300);
    }

    /** Picks the options-menu item with this id name (e.g. action_swap, home). */
    public AppHost menu(String idName) {
        int id = idName.equals("home") ? android.R.id.home : idOf(idName);
        shadowOf(activity()).clickMenuItem(id);
        return settle(300);
    }

    /** Opens the drawer, picks the item with this title or id name, lets the drawer close. */
    public AppHost drawer(String item) {
        DrawerLayout drawer = first(root(), DrawerLayout.class);
        NavigationView navigation = first(root(), NavigationView.class);
        drawer.openDrawer(Gravity.START);
        settle(800);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem menuItem = navigation.getMenu().getItem(i);
            if (item.equals(String.valueOf(menuItem.getTitle())) || menuItem.getItemId() == idOf(item)) {
                navigation.getMenu().performIdentifierAction(menuItem.getItemId(), 0);
                return settle(1000);
            }
        }
        throw new IllegalArgumentException("no drawer item " + item);
    }

    /** Saves a PNG of the screen (needs the native graphics mode for real pixels). */
    public File screenshot(File file) throws IOException {
        Bitmap bitmap = draw(root());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- what the screen shows ----

    /** Activity, dialog, toast, the notifications shown, snackbar and the visible texts in order. */
    public String screen() {
        StringBuilder out = new StringBuilder("activity: ").append(activity() == null ? "-" : activity().getClass().getSimpleName());
        for (String line : outside) out.append("\n").append(line);
        outside.clear();
        Dialog dialog = topDialog();
        if (dialog != null) out.append("\ndialog: ").append(String.join(" | ", texts(dialog.getWindow().getDecorView())));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            out.append("\nnotification: ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        View snack = find(root(), "snackbar_text");
        if (snack != null && snack.isShown()) out.append("\nsnackbar: ").append(((TextView) snack).getText());
        out.append("\ntexts: ").append(String.join(" | ", texts(root())));
        return out.toString();
    }

    public List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            texts.add("[" + name(edit) + ": " + (edit.length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public View root() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    public View find(String target) {
        View view = find(root(), target);
        if (view == null && topDialog() != null) view = find(activity().getWindow().getDecorView(), target);
        return view;
    }

    private View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (target.equals(name(view))) return view;
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String name(View view) {
        if (view.getId() <= 0) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private int idOf(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
