package com.branodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts BranoDor in MicroEmulator in-process, and the sync server stand-in from stubs/. */
class Harness {
    /** Longer than any sync of the suite may take on a slow machine: only the timeout tests time out. */
    static final int LONG_TIMEOUT = 3600000;

    /** Starts the MIDlet with a copy of BranoDor.jad that points at the given URL. */
    static BranoDor start(String url, int timeout) throws Exception {
        // The emulator would destroy the MIDlet it ran before, whose destroyApp syncs and whose
        // callback would then end this one: the earlier MIDlet is left alone once its syncs ended.
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        if (previous instanceof BranoDor) awaitIdle((BranoDor) previous);
        MIDletBridge.clear();
        Path jad = Files.createTempFile("BranoDor", ".jad");
        Files.writeString(jad, Files.readString(Path.of("BranoDor.jad"))
                .replaceAll("BranoDor-URL: .*", "BranoDor-URL: " + url)
                .replaceAll("BranoDor-Timeout: .*", "BranoDor-Timeout: " + timeout));
        Headless.main(new String[] {"--appclassloader", "system", "com.branodor.BranoDor", "--propertiesjad", jad.toString()});
        return (BranoDor) MIDletBridge.getCurrentMIDlet();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    static Displayable current(BranoDor midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Waits until a screen of the type other than the given one is shown, and the sync that showed
     * it has ended: CommHelper clears its listener after the callback returns.
     */
    static <T> T next(BranoDor midlet, Displayable from, Class<T> type) throws InterruptedException {
        try {
            await(type.getSimpleName(), () -> current(midlet) != from && type.isInstance(current(midlet)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", showing " + current(midlet));
        }
        awaitIdle(midlet);
        return type.cast(current(midlet));
    }

    /** Skips the painted flash screen with a key, as a user may. */
    static Login login(BranoDor midlet) throws InterruptedException {
        BranoDor.Flash flash = next(midlet, null, BranoDor.Flash.class);
        await("the flash screen painted", () -> midlet.screenWidth > 0);
        flash.keyPressed(0);
        return next(midlet, flash, Login.class);
    }

    /** Logs in through the Login form and returns the screen that follows. */
    static <T> T login(BranoDor midlet, String user, String password, Class<T> type) throws InterruptedException {
        Login login = login(midlet);
        login.fldUsername.setString(user);
        login.fldPassword.setString(password);
        login.fldRememberMe.setSelectedIndex(0, true);
        login.commandAction(login.cmdLogin, login);
        return next(midlet, login, type);
    }

    /** Presses a key on the Popup and returns the screen it leads to. */
    static <T> T dismiss(BranoDor midlet, Popup popup, Class<T> type) throws InterruptedException {
        popup.keyPressed(0);
        return next(midlet, popup, type);
    }

    static int row(WorkoutList list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(name)) return i;
        }
        throw new AssertionError(name + " is not listed");
    }

    static <T> T select(BranoDor midlet, WorkoutList list, String name, Class<T> type) throws InterruptedException {
        list.setSelectedIndex(row(list, name), true);
        list.commandAction(list.cmdSelect, list);
        return next(midlet, list, type);
    }

    /** Presses the device's back key, which fires the screen's command of type Command.BACK. */
    static void back(Displayable screen) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getCommandType() == Command.BACK) {
                ((CommandListener) screen).commandAction((Command) command, screen);
                return;
            }
        }
        fail(screen + " has no back command");
    }

    /** Selects an exercise in the ExerciseList and returns the screen it opens. */
    static <T> T open(BranoDor midlet, ExerciseList list, int exercise, Class<T> type) throws InterruptedException {
        list.setSelectedIndex(exercise, true);
        list.commandAction(list.cmdSelect, list);
        return next(midlet, list, type);
    }

    /** The workout as the program stored it in its only Data.dat record. */
    static Workout saved(BranoDor midlet) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Data.dat", false);
        try {
            assertEquals(1, store.getNumRecords());
            int id = store.enumerateRecords(null, null, false).nextRecordId();
            return new Workout(midlet, id, store.getRecord(id));
        } finally {
            store.closeRecordStore();
        }
    }

    /** Waits until the host has ended the MIDlet (notifyDestroyed). */
    static void awaitDestroyed(BranoDor midlet) throws InterruptedException {
        await("the MIDlet ended", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    /** Waits until no sync of the MIDlet is in flight or about to call back. */
    static void awaitIdle(BranoDor midlet) throws InterruptedException {
        CommHelper comm = midlet.commHelper;
        await("the sync ended", () -> comm.thread == null && comm.listener == null);
    }

    /** A test that starts with ann logged in, against a stand-in of its own. */
    abstract static class LoggedIn {
        Server server;
        BranoDor midlet;
        WorkoutList list;

        @Before
        public void logIn() throws Exception {
            server = new Server();
            midlet = start(server.url(), LONG_TIMEOUT);
            list = login(midlet, "ann", "secret", WorkoutList.class);
        }

        @After
        public void stopServer() throws Exception {
            server.stop();
        }

        /** Today's "Full Body": Bench Press (weights, two sets), then Treadmill (cardio, with a description). */
        ExerciseList openFullBody() throws InterruptedException {
            return select(midlet, list, "Full Body", ExerciseList.class);
        }

        Cardio openTreadmill(ExerciseList exercises) throws InterruptedException {
            Note note = open(midlet, exercises, 1, Note.class);
            note.commandAction(note.cmdNext, note);
            return next(midlet, note, Cardio.class);
        }
    }

    /** The sync server stand-in, run as `java stubs/SyncServer.java port file` with a copy of the test data. */
    static class Server {
        final int port;
        final Path data;
        final Process process;
        final List<String> printed = Collections.synchronizedList(new ArrayList<>());

        Server() throws Exception {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            data = Files.createTempFile("sync-data", ".txt");
            Files.copy(Harness.class.getResourceAsStream("/sync-data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/SyncServer.java", String.valueOf(port), data.toString()).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) printed.add(line);
                } catch (Exception e) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            await("the stand-in on port " + port, () -> {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
        }

        String url() {
            return "http://localhost:" + port + "/sync";
        }

        /** Rewrites a line of the stand-in's data file; it reads the file again for every sync. */
        void replace(String line, String by) throws Exception {
            Files.writeString(data, Files.readString(data).replace(line + "\n", by));
        }

        /** Waits until the stand-in has printed the text on the given number of lines. */
        void printed(String text, long lines) throws InterruptedException {
            await(lines + " lines with " + text + " in " + printed, () -> {
                synchronized (printed) {
                    return printed.stream().filter(line -> line.contains(text)).count() == lines;
                }
            });
        }

        void stop() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }
}
