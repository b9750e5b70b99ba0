package ru.xe.kon.me.ui;

import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import prayertimes.PrayerTimesServer;

/**
 * Runs KogdaNamaz in MicroEmulator without a window, its HTTP going through a
 * proxy on this machine: the prayer-times stand-in, started in-process.
 */
public final class Phone {

    /**
     * Started once per JVM, before any MIDlet runs, so the proxy properties are set in time.
     */
    public static final PrayerTimesServer SERVER = startServer();

    private Phone() {
    }

    private static PrayerTimesServer startServer() {
        try {
            // Port 0 lets the system pick a free port.
            PrayerTimesServer server = new PrayerTimesServer(0);
            // Every request through the JVM's HTTP proxy setting lands here, whatever host its URL
            // names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            return server;
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Runs the action with the phone's HTTP pointed at the port, then back at the stand-in. */
    public static void reaching(int port, Runnable action) {
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(SERVER.getPort()));
        }
    }

    /** Runs the action while nothing answers the phone's HTTP. */
    public static void offline(Runnable action) throws IOException {
        // The port is free once closed, so connections to it are refused while it stays unused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        reaching(port, action);
    }

    /** Starts KogdaNamaz as on a new phone, with empty record stores; returns it on its main form. */
    public static KogdaNamaz firstStart() {
        // "--rms memory" keeps record stores in memory, so each call starts with empty ones.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", KogdaNamaz.class.getName() });
        return onMainForm();
    }

    /** Starts KogdaNamaz again on the same phone, its record stores kept. */
    public static KogdaNamaz laterStart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return onMainForm();
    }

    private static KogdaNamaz onMainForm() {
        KogdaNamaz midlet = (KogdaNamaz) MIDletBridge.getCurrentMIDlet();
        // At most 300 × 50 ms, 15 seconds.
        for (int i = 0; i < 300; i++) {
            Displayable current = midlet.getDisplay().getCurrent();
            // Other screens come first while loading; only a Form with this title counts as the
            // main form.
            if (current instanceof Form && "Когда намаз?".equals(current.getTitle())) {
                return midlet;
            }
            sleep();
        }
        throw new AssertionError("the main form did not open");
    }

    /** Waits until the MIDlet shows the displayable. */
    public static void waitFor(KogdaNamaz midlet, Displayable displayable) {
        // Compared by reference, waiting at most the same 15 seconds.
        for (int i = 0; i < 300 && midlet.getDisplay().getCurrent() != displayable; i++) {
            sleep();
        }
        if (midlet.getDisplay().getCurrent() != displayable) {
            throw new AssertionError("not shown: " + displayable.getTitle());
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The stand-in's time as the phone shows it: "hh:mm". */
    public static String time(int[][] times, int prayer) {
        // Pads to two digits: 5 and 7 give "05:07".
        return String.format("%02d:%02d", times[0][prayer], times[1][prayer]);
    }
}
