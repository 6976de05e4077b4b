package com.branodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginTest {
    Harness.Server server;

    @Before
    public void startServer() throws Exception {
        server = new Harness.Server();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Login.dat's record 1 as text: user, password, login date, and 1 when Remember Me was ticked,
     * as Harness.login does.
     */
    static String loginRecord() throws Exception {
        return new String(DbHelper.getRecord("Login.dat", 1));
    }

    /** Types the password and presses Login; returns the Popup that follows. */
    static Popup failedLogin(BranoDor midlet, Login login, String user, String password) throws Exception {
        // Unlike Harness.login, this leaves Remember Me as it is.
        login.fldUsername.setString(user);
        login.fldPassword.setString(password);
        login.commandAction(login.cmdLogin, login);
        return Harness.next(midlet, login, Popup.class);
    }

    @Test
    public void firstLoginListsWorkoutsAndStoresLogin() throws Exception {
        BranoDor midlet = Harness.start(server.url(), Harness.LONG_TIMEOUT);
        WorkoutList list = Harness.login(midlet, "ann", "secret", WorkoutList.class);
        assertEquals(3, list.size());
        assertEquals("ann,secret," + midlet.strNow + ",1", loginRecord());
    }

    @Test
    public void firstLoginFailuresShowPopupAndReturnToLogin() throws Exception {
        BranoDor midlet = Harness.start(server.url(), Harness.LONG_TIMEOUT);
        Login login = Harness.login(midlet);
        Popup popup = failedLogin(midlet, login, "ann", "wrong");
        assertEquals(" Wrong password", popup.text);
        assertSame(login, Harness.dismiss(midlet, popup, Login.class));

        popup = failedLogin(midlet, login, "", "secret");
        assertEquals("Empty Username", popup.text);
        assertSame(login, Harness.dismiss(midlet, popup, Login.class));
        // Neither failed first login leaves any record store behind.
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void sameDayLoginChecksStoredPasswordWithoutSync() throws Exception {
        BranoDor midlet = Harness.start(server.url(), Harness.LONG_TIMEOUT);
        Harness.login(midlet, "ann", "secret", WorkoutList.class);
        // Waits until exactly one sync has been printed for ann.
        server.printed("ann sync", 1);

        // Starting again leads through the flash screen to a Login form prefilled from Login.dat.
        midlet.startApp();
        Login login = Harness.login(midlet);
        assertEquals("secret", login.fldPassword.getString());
        Popup popup = failedLogin(midlet, login, "ann", "other");
        // Checked against the stored password, without the server.
        assertEquals("Wrong Password", popup.text);
        Harness.dismiss(midlet, popup, Login.class);

        login.fldPassword.setString("secret");
        login.commandAction(login.cmdLogin, login);
        assertEquals(3, Harness.next(midlet, login, WorkoutList.class).size());
        // Still one sync, so a same-day login does not sync.
        server.printed("ann sync", 1);
    }

    /** Logs in, then starts the MIDlet again as on a later day: Login.dat keeps an earlier date. */
    Login loginAgainOnALaterDay(BranoDor midlet) throws Exception {
        Harness.login(midlet, "ann", "secret", WorkoutList.class);
        // Moves the stored login date back, so the next login counts as one on a later day.
        byte[] earlier = "ann,secret,2000 1 1,1".getBytes();
        DbHelper.saveRecord("Login.dat", 1, earlier, 0, earlier.length);
        midlet.startApp();
        return Harness.login(midlet);
    }

    @Test
    public void laterDayLoginChecksStoredPasswordThenSyncs() throws Exception {
        BranoDor midlet = Harness.start(server.url(), Harness.LONG_TIMEOUT);
        Login login = loginAgainOnALaterDay(midlet);
        Popup popup = failedLogin(midlet, login, "ann", "other");
        assertEquals("Wrong Password", popup.text);
        Harness.dismiss(midlet, popup, Login.class);
        // A rejected password leaves the stored record, date included, unchanged.
        assertEquals("ann,secret,2000 1 1,1", loginRecord());

        login.fldPassword.setString("secret");
        login.commandAction(login.cmdLogin, login);
        Harness.next(midlet, login, WorkoutList.class);
        // The accepted later-day login syncs a second time and stamps today's date.
        server.printed("ann sync", 2);
        assertEquals("ann,secret," + midlet.strNow + ",1", loginRecord());
    }

    @Test
    public void laterDayLoginWithoutServerOpensStoredWorkouts() throws Exception {
        BranoDor midlet = Harness.start(server.url(), Harness.LONG_TIMEOUT);
        Login login = loginAgainOnALaterDay(midlet);
        // The password field is still prefilled from Login.dat, so pressing Login alone retries.
        // With the server gone, dismissing the error opens the three stored workouts.
        server.stop();
        login.commandAction(login.cmdLogin, login);
        Popup popup = Harness.next(midlet, login, Popup.class);
        assertEquals(" Communication Error", popup.text);
        assertEquals(3, Harness.dismiss(midlet, popup, WorkoutList.class).size());
    }

    @Test
    public void silentServerTimesOutWithOneCallback() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket accepts connections but never replies, and the timeout is 1000 ms.
            BranoDor midlet = Harness.start("http://localhost:" + silent.getLocalPort() + "/sync", 1000);
            Popup popup = failedLogin(midlet, Harness.login(midlet), "ann", "secret");
            assertEquals(" Communication Timeout", popup.text);
            Login login = Harness.dismiss(midlet, popup, Login.class);
            // Waits one more timeout span to show that no second callback replaces the Login form.
            Thread.sleep(1000);
            assertSame(login, Harness.current(midlet));
        }
    }

    @Test
    public void timeoutOfAnEndedSyncLeavesTheNextSyncAlone() throws Exception {
        // Each reply takes 2000 ms against a 3000 ms timeout. The first sync's timer therefore
        // runs out while the second sync is still waiting, and that second sync must still show
        // its own reply.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            // Reading the whole body first lets the client finish sending before the delay.
            exchange.getRequestBody().readAllBytes();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            byte[] reply = "ERROR, Slow".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        slow.start();
        try {
            BranoDor midlet = Harness.start("http://localhost:" + slow.getAddress().getPort() + "/sync", 3000);
            Login login = Harness.login(midlet);
            Popup popup = failedLogin(midlet, login, "ann", "secret");
            Harness.dismiss(midlet, popup, Login.class);
            // The first sync's timeout falls while this one waits for its reply.
            assertEquals(" Slow", failedLogin(midlet, login, "ann", "secret").text);
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void refusedConnectionGivesCommunicationError() throws Exception {
        server.stop();
        BranoDor midlet = Harness.start(server.url(), Harness.LONG_TIMEOUT);
        Popup popup = failedLogin(midlet, Harness.login(midlet), "ann", "secret");
        assertEquals(" Communication Error", popup.text);
        Harness.dismiss(midlet, popup, Login.class);
    }
}
