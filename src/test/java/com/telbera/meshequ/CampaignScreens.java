/*
 * Shared steps for the campaign and order tests, which static-import everything here. openList and
 * openCampaign navigate to a campaign through its list. answer, pickDateAndTime, pickerAt and
 * choose work the pickers, dialogs and options AppDriver can't reach. The factories at the end
 * return Callables that AppDriver.waitFor polls. Two recursive walkers, all and wheelsIn, collect
 * views from the window or a popup for choose and pickerAt.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.CampaignMainListActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The ways the campaign and order tests go through the app's screens, and the few host facilities
 * AppDriver lacks (checking a radio button or box, turning the date wheels, answering a system picker).
 */
class CampaignScreens {

    /** Answers the screen the current one started for a result (a system picker, a map) with that data. */
    static void answer(AppDriver app, Intent data) {
        // The request intent is passed back so the result is delivered against it and matches the
        // request the screen made.
        Intent request = app.nextStarted();
        shadowOf(app.current()).receiveResult(request, Activity.RESULT_OK, data);
        // Lets the screen handle the result before the caller goes on.
        app.idle();
    }

    /** A picture in the device's storage, as the gallery would hand it over. */
    static java.io.File picture(AppDriver app) throws Exception {
        // A fixed name in the cache directory, so every call overwrites the same file.
        java.io.File file = new java.io.File(app.app.getCacheDir(), "cover.png");
        // A blank 64 by 48 bitmap is enough; only its being a valid image matters.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Sets the date dialog, then the time dialog that follows it, and confirms each. */
    static void pickDateAndTime(AppDriver app, int year, int month, int day, int hour, int minute) {
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's month is zero-based while this method takes a calendar month, so a month of
        // 12 becomes 11.
        date.updateDate(year, month - 1, day);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // The time dialog only appears after the date is confirmed and the looper idles, so the
        // latest dialog is read again.
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    /** Turns the wheels of the date popup on top to that time (yyyy-MM-dd HH:mm), as a finger would. */
    static void pickerAt(AppDriver app, String time) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app.app).getLatestPopupWindow();
        List<com.telbera.meshequ.view.wheel.WheelView> wheels = new java.util.ArrayList<com.telbera.meshequ.view.wheel.WheelView>();
        // Wheels are collected depth-first in view order, which must be year, month, day, hour and
        // minute for the indexes below to line up.
        wheelsIn(popup.getContentView(), wheels);
        // Splitting on dash, space and colon gives five parts for a full "yyyy-MM-dd HH:mm" value.
        String[] parts = time.split("[- :]");
        // The value of each wheel's first item. An item index is value minus first, so month 12
        // goes to item 11 and hour 10 to item 10.
        int[] first = {1900, 1, 1, 0, 0};
        for (int i = 0; i < parts.length; i++) {
            // With fewer parts than wheels the rest stay where they are; with more parts than
            // wheels get() throws.
            wheels.get(i).setCurrentItem(Integer.parseInt(parts[i]) - first[i]);
        }
    }

    /**
     * Depth-first; a WheelView is added and not searched further.
     */
    static void wheelsIn(android.view.View v, List<com.telbera.meshequ.view.wheel.WheelView> found) {
        if (v instanceof com.telbera.meshequ.view.wheel.WheelView) {
            found.add((com.telbera.meshequ.view.wheel.WheelView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                wheelsIn(((android.view.ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** Checks the radio button or box that shows the text (AppDriver.tapText taps only views with a click listener). */
    static void choose(AppDriver app, String text) {
        // Searches every view in the window, not only clickable ones.
        for (android.view.View v : all(app.current().getWindow().getDecorView())) {
            if (v instanceof android.widget.CompoundButton && text.equals(((android.widget.CompoundButton) v).getText().toString())) {
                v.performClick();
                app.idle();
                return;
            }
        }
        // The message lists the texts on screen so a failed match can be read off.
        throw new AssertionError("no option " + text + ": " + app.texts());
    }

    /**
     * Pre-order list including the root, built recursively.
     */
    static List<android.view.View> all(android.view.View v) {
        List<android.view.View> out = new java.util.ArrayList<android.view.View>();
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }


    /** The campaign list as the discover page opens it (FindFragment's campaign entry), at the device's position. */
    static void openList(AppDriver app, double latitude, double longitude) throws Exception {
        // launche takes longitude before latitude, the reverse of this method's parameters.
        CampaignMainListActivity.launche(app.current(), longitude, latitude, "");
        assertEquals(CampaignMainListActivity.class, app.follow().getClass());
        app.idleFor(1500);
        // Waiting for a known campaign means this only works where that campaign is in the list.
        app.waitFor("the campaigns", app.showing("珠江夜跑"));
    }

    static void openCampaign(AppDriver app, String name) throws Exception {
        // A fixed position; the list's distances and nearby order follow from it.
        openList(app, 23.12, 113.30);
        app.tapListItem(name);
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
        app.waitFor("the campaign page", app.showing(name));
    }

    static String text(AppDriver app, String id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((android.widget.TextView) app.view(id)).getText().toString();
    }

    static void assertInOrder(List<String> shown, String... names) {
        assertTrue(shown.toString(), isInOrder(shown, names));
    }

    /**
     * Each name is searched only after the previous match, so repeats must appear repeatedly. For
     * texts [A, B, A, C] and names (A, C): A is at 0 so last is 0, then C is at 2 within the tail
     * from 1, so last becomes 0 + 2 + 1 = 3. No names gives true.
     */
    static boolean isInOrder(List<String> shown, String... names) {
        int last = -1;
        for (String name : names) {
            int at = shown.subList(last + 1, shown.size()).indexOf(name);
            if (at < 0) {
                return false;
            }
            last += at + 1;
        }
        return true;
    }

    static Callable<Boolean> inOrder(final AppDriver app, final String... names) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The texts are read anew on every poll.
                return isInOrder(app.texts(), names);
            }
        };
    }

    /** The screen shows the one text and not the other. */
    static Callable<Boolean> shows(final AppDriver app, final String text, final String notText) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.texts().contains(text) && !app.texts().contains(notText);
            }
        };
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast is true for any toast shown since the last reset, not only the
                // latest.
                return ShadowToast.showedToast(text);
            }
        };
    }

    static Callable<Boolean> started(final AppDriver app, final Class<? extends Activity> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // follow() is called on every poll, so the condition holds once the started screen
                // is the given type.
                return screen.isInstance(app.follow());
            }
        };
    }
}
