package com.telbera.meshequ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Plays the host's part for tests and the start command: starts the launcher activity, grants the
 * permissions it asks for, follows each screen the app opens, and reads what a screen shows.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private Activity current;
    /** The screens started, the one on top last (each with the controller that drives its lifecycle). */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> screens =
            new java.util.ArrayDeque<ActivityController<? extends Activity>>();

    /**
     * Media players behave as on a device: any address plays (three minutes long), and asking a
     * fresh player its duration answers 0 instead of failing.
     */
    public AppDriver() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
                    @Override
                    public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                        return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 0);
                    }
                });
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener(
                new org.robolectric.shadows.ShadowMediaPlayer.CreateListener() {
                    @Override
                    public void onCreate(android.media.MediaPlayer player, org.robolectric.shadows.ShadowMediaPlayer shadow) {
                        shadow.doSetDataSource(org.robolectric.shadows.util.DataSource.toDataSource("none"));
                        shadow.setState(org.robolectric.shadows.ShadowMediaPlayer.State.IDLE);
                    }
                });
        // A new process: the city an earlier test chose is not known yet.
        com.telbera.meshequ.MyApplication.currentCity = "";
        // The services that screens bind, made ready as the system would make them on binding.
        bindable(com.seldania.chat.service.CMMediaService.class);
        bindable(com.telbera.meshequ.service.MediaService.class);
    }

    /** Starts the stand-in server and points the app's server addresses at it (call before the app starts). */
    public static StandInServer startServer(String dataFile) throws IOException {
        StandInServer server = new StandInServer();
        if (dataFile != null && !dataFile.isEmpty()) {
            server.load(new File(dataFile));
        }
        server.start();
        System.setProperty("meshequ.server", server.address());
        return server;
    }

    /** The manifest's launcher activity, started as the system would start it. */
    public Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        Class<?> cls = Class.forName(found.get(0).activityInfo.name);
        return show(Robolectric.buildActivity(cls.asSubclass(Activity.class), main));
    }

    /** Starts that screen as the app would with a plain intent. */
    public Activity start(Class<? extends Activity> cls) {
        return show(Robolectric.buildActivity(cls, new Intent(app, cls)));
    }

    private Activity show(ActivityController<? extends Activity> controller) {
        ActivityController<? extends Activity> below = screens.peekLast();
        if (below != null) {
            if (below.get().isFinishing()) {
                screens.removeLast();
                below.pause().stop().destroy();
            } else {
                below.pause().stop();
            }
        }
        screens.addLast(controller);
        current = controller.setup().get();
        idle();
        return current;
    }

    /** Turns the device: the screen on top is made again, as the system does on a rotation. */
    public Activity rotate() {
        current = screens.peekLast().recreate().get();
        idle();
        return current;
    }

    /** Leaves the screen on top (it finishes) and comes back to the one below it. */
    public Activity back() {
        ActivityController<? extends Activity> top = screens.removeLast();
        top.get().finish();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> below = screens.peekLast();
        current = below.get();
        below.restart().resume();
        idle();
        return current;
    }

    /** Leaves the screen on top and hands the result it set to the screen below, as the system does. */
    public Activity backWithResult() {
        Activity top = current;
        int code = shadowOf(top).getResultCode();
        Intent data = shadowOf(top).getResultIntent();
        Intent request = top.getIntent();
        Activity below = back();
        shadowOf(below).receiveResult(request, code, data);
        idle();
        return below;
    }

    /** A photo in the device's picture folder, where the album picker looks. */
    public void photoInGallery(String name) throws IOException {
        File dir = app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    public Activity current() {
        return current;
    }

    /** Runs what is due on the main looper, lets 200 ms pass on its clock, and waits a little for network replies. */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads); fails after 10 s. */
    public void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
        }
    }

    /** Lets time pass on the main looper (delayed posts run). */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Starts the app as a returning user who has seen the guide, signs in on the login screen and
     * follows to the screen the app opens (the home).
     */
    public Activity signIn(String account, String password) throws Exception {
        com.telbera.meshequ.util.PrefereUtil.putInt(com.telbera.meshequ.util.PrefereUtil.GUIDE, 1);
        launch();
        answerPermissions(true);
        idleFor(3000);
        follow();
        return signInHere(account, password);
    }

    /** Signs in on the login screen on top and follows to the screen the app opens. */
    public Activity signInHere(String account, String password) throws Exception {
        type("et_user", account);
        type("et_pwd", password);
        tapText("登录");
        waitFor("the screen after signing in", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(follow() instanceof com.telbera.meshequ.activity.login.LoginActivity);
            }
        });
        idleFor(2000);
        return current;
    }

    /** Gives the device a position, as its location service would know it. */
    public void deviceAt(double latitude, double longitude) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
    }

    /** Grants (or refuses) every permission the current screen asked for and hands it the result. */
    public void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(current).getLastRequestedPermission();
        if (req == null) {
            return;
        }
        if (grant) {
            shadowOf(app).grantPermissions(req.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(req.requestedPermissions);
        }
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        current.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        idle();
    }

    /** The next activity the app started, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Creates the service as the system would for a bindService call, so that screens binding it
     * get its binder; returns the service.
     */
    public <T extends android.app.Service> T bindable(Class<T> cls) {
        Intent intent = new Intent(app, cls);
        T service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    /** Starts each service the app asked to start, as the system would. */
    public void startServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Starts each screen the app opened, in turn, until it opens no more; returns the last one. */
    public Activity follow() {
        startServices();
        Intent next;
        while ((next = nextStarted()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                show(Robolectric.buildActivity(cls.asSubclass(Activity.class), next));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** The view of the current screen (or of its dialog on top) with that id name. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null) {
            return popup.getContentView().findViewById(id);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        View v = shown(current.getWindow().getDecorView(), id);
        if (v == null) {
            v = current.findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return v;
    }

    /** The view with that id that shows (a screen's hidden fragment may hold one with the same id). */
    private static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String idName) {
        View v = view(idName);
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) {
            throw new AssertionError(idName + " did nothing on click");
        }
        idle();
    }

    /** Taps the shown text (a button, or the clickable row around it) of the window on top. */
    public void tapText(String text) {
        View v = findText(root(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on " + current.getClass().getSimpleName() + ": " + texts());
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    /** The window on top: a showing popup, else a showing dialog, else the screen. */
    private View root() {
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    /** Taps the row of a list (on the window on top) that shows that text. */
    public void tapListItem(String text) {
        if (!clickRow(root(), text)) {
            throw new AssertionError("no list row '" + text + "' on " + current.getClass().getSimpleName() + ": " + texts());
        }
        idle();
    }

    /** Presses and holds the row of a list (on the window on top) that shows that text. */
    public void longPressListItem(String text) {
        if (!longClickRow(root(), text)) {
            throw new AssertionError("no list row '" + text + "' on " + current.getClass().getSimpleName() + ": " + texts());
        }
        idle();
    }

    private static boolean longClickRow(View v, String text) {
        if (!v.isShown() || !(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup g = (ViewGroup) v;
        if (g instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) g).getOnItemLongClickListener() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) g;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        for (int i = 0; i < g.getChildCount(); i++) {
            if (longClickRow(g.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean clickRow(View v, String text) {
        if (!v.isShown() || !(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup g = (ViewGroup) v;
        if (g instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) g;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        for (int i = 0; i < g.getChildCount(); i++) {
            if (clickRow(g.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Types into the first text field of the window on top. */
    public void typeInFirstField(String text) {
        EditText field = firstField(root());
        if (field == null) {
            throw new AssertionError("no text field on " + current.getClass().getSimpleName());
        }
        field.setText(text);
    }

    private static EditText firstField(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /** For waitFor: whether the screen on top is finishing. */
    public java.util.concurrent.Callable<Boolean> finishing() {
        return new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current.isFinishing();
            }
        };
    }

    /** For waitFor: whether the window on top shows all those texts. */
    public java.util.concurrent.Callable<Boolean> showing(final String... wanted) {
        return new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts().containsAll(java.util.Arrays.asList(wanted));
            }
        };
    }


    /** The texts the screen shows (its dialog's first when one is on top), hints of empty fields in brackets. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) {
                out.add(tv.getText().toString());
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                out.add("[" + tv.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The device's camera: the scanner's open camera hands it one preview frame (NV21) of the
     * picture, scaled into the middle of the frame on white.
     */
    public void cameraSees(android.graphics.Bitmap picture) throws Exception {
        java.lang.reflect.Field field = com.zxing.android.CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) field.get(current);
        if (camera == null) {
            throw new AssertionError("the scanner's camera is not open");
        }
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        int side = Math.min(w, h) * 3 / 4;
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int c = pixels[(y * picture.getHeight() / side) * picture.getWidth() + x * picture.getWidth() / side];
                int luma = (android.graphics.Color.red(c) * 299 + android.graphics.Color.green(c) * 587 + android.graphics.Color.blue(c) * 114) / 1000;
                frame[(top + y) * w + left + x] = (byte) luma;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /** Draws the current screen into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        int w = 480;
        int h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
