package com.telbera.meshequ;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The start command (not a test: surefire's default includes skip it). It starts the stand-in
 * server, launches the manifest's launcher activity, grants what it asks for, follows the screens
 * the app opens, taps the views named in -Dstart.taps (id names, comma separated) and prints the
 * class and the texts of the screen it reaches, with a PNG of it under target/screens.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.data=file.json] [-Dstart.taps=btn_enter]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Shared by the single test and stopped in the class teardown, so it lives for the whole run.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // When -Dstart.data is absent, getProperty yields null and that null is passed on
        // unchanged.
        server = AppDriver.startServer(System.getProperty("start.data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        app.answerPermissions(true);
        // follow is called on both sides of a three-second idle, so the run reaches a screen that
        // opens at once and also one that opens itself after a delay, such as a timed splash.
        app.follow();
        app.idleFor(3000);
        app.follow();
        // With the default empty property, split yields one empty piece, which the emptiness check
        // skips, so no tap is made. A value of "a,,b" taps a and then b.
        String taps = System.getProperty("start.taps", "");
        for (String id : taps.split(",")) {
            if (!id.trim().isEmpty()) {
                // The screen is printed before each tap, so the output shows where every tap was
                // made from.
                print(app);
                System.out.println("tap " + id.trim());
                app.tap(id.trim());
                // This is the same follow, wait, follow settling used after launch, so each tap's
                // effect reaches its final screen before the next tap.
                app.follow();
                app.idleFor(3000);
                app.follow();
            }
        }
        print(app);
        Activity screen = app.current();
        // The file is named after the final screen's simple class name, so runs that end on the
        // same screen write to the same PNG.
        File png = app.screenshot(new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(AppDriver app) {
        System.out.println("screen: " + app.current().getClass().getName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
    }
}
