/*
 * Checks that the flash screen gives way to Login without a key press, and checks the Login form's
 * labels; the test never logs in, so the URL is never contacted.
 */
package com.branodor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void flashScreenGivesWayToLoginByItself() throws Exception {
        BranoDor midlet = Harness.start("http://localhost:1/sync", Harness.LONG_TIMEOUT);
        BranoDor.Flash flash = Harness.next(midlet, null, BranoDor.Flash.class);
        Login login = Harness.next(midlet, flash, Login.class);
        assertEquals("Username", login.fldUsername.getLabel());
        assertEquals("Password", login.fldPassword.getLabel());
        assertEquals("Remember Me", login.fldRememberMe.getString(0));
    }
}
