/*
 * Signs team members in through WelcomeActivity and TeamLogin against StandIn. Before each test,
 * StandIn is seeded with one admin and two members of that admin, one of them blocked. signIn
 * fills the id and password and clicks login. Each test then waits for one of three things: the
 * MainActivity intent, a showing dialog with a given text, or the member's session row in
 * TeamLoginActivity, whose id is the admin address, a slash and the member id. After a successful
 * sign-in, a fresh Splash is expected to jump straight to home.
 */
package com.sylanex.oxmaint.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Supplier;

import standin.LoginEndpoints;
import standin.StandIn;

/** Team sign-in through Welcome and TeamLogin against the stand-in, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class TeamLoginTest {
    /**
     * Used as the admin row's id and email, as each member's master_email, and as the prefix of
     * session row ids.
     */
    private static final String ADMIN = "boss@acme.example";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void seedAccount() {
        // Subscription is cleared as well as the seeded tables, so no subscription row exists
        // during these tests.
        for (String table : new String[]{"AdminLogin", "HVI_AccessControl", "TeamLoginActivity", "Subscription"}) {
            StandIn.clearTable(table);
        }
        JsonObject admin = new JsonObject();
        admin.addProperty("id", ADMIN);
        admin.addProperty("email", ADMIN);
        admin.addProperty("blocked", "No");
        StandIn.putRow("AdminLogin", admin);
        // EMP7 has user_block "No" and EMP8 "Yes"; the rest of their data is the same apart from
        // the password.
        member("EMP7", "secret7", "No");
        member("EMP8", "secret8", "Yes");
    }

    /**
     * A member row under ADMIN. Its name and user_access come back as the inspector and
     * access_area preferences once the member signs in.
     */
    private static void member(String id, String password, String blocked) {
        JsonObject m = new JsonObject();
        m.addProperty("master_email", ADMIN);
        m.addProperty("emailid", id);
        m.addProperty("password", password);
        m.addProperty("name", "Tom Tech");
        m.addProperty("user_block", blocked);
        m.addProperty("user_access", "1,13");
        m.addProperty("assign_vehicle", "");
        StandIn.putRow("HVI_AccessControl", m);
    }

    /**
     * Polls until the supplier returns non-null, running main-looper tasks and sleeping 20 ms
     * between tries, and fails after 20 seconds.
     */
    private static <T> T waitFor(String what, Supplier<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = result.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }

    private static TeamLogin openTeamLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_team_login).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TeamLogin.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TeamLogin.class, next).setup().get();
    }

    private static void signIn(TeamLogin screen, String id, String password) {
        ((TextView) screen.findViewById(R.id.email)).setText(id);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Returns the session row's login_activity, or null when no row exists. After signing out
     * everywhere, the row is kept with an empty value.
     */
    private static String marker(String id) {
        List<JsonObject> rows = StandIn.find("TeamLoginActivity", "id", ADMIN + "/" + id);
        return rows.isEmpty() ? null : rows.get(0).get("login_activity").getAsString();
    }

    private static String message(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Waits for a dialog that is still showing and whose message contains the text. A match on
     * part of the message is enough, and the dialog is returned so its buttons can be clicked.
     */
    private static Dialog dialogSaying(String text) throws InterruptedException {
        return waitFor(text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may be missing, dismissed or lacking a standard message view; each
            // case yields null, so polling continues.
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && message(d).contains(text) ? d : null;
        });
    }

    @Test
    public void teamMemberSignsInAndRestartSkipsToHome() throws Exception {
        TeamLogin screen = openTeamLogin();
        signIn(screen, "EMP7", "secret7");

        Intent home = waitFor("MainActivity", () -> shadowOf(screen).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A fresh sign-in is tagged "login", unlike "App_start" on a restart.
        assertEquals("login", home.getStringExtra("login"));
        SharedValue sv = new SharedValue(screen);
        assertEquals(ADMIN, sv.getValue("userEmail", null));
        assertEquals("EMP7", sv.getValue("userID", null));
        assertEquals("Tom Tech", sv.getValue("inspector", null));
        assertEquals("1,13", sv.getValue("access_area", null));
        // The stored assign_vehicle is "1" even though the member row holds an empty string.
        assertEquals("1", sv.getValue("assign_vehicle", null));
        assertEquals("employee", sv.getValue("admin", null));
        // The session value kept locally must equal the one written to StandIn for this member.
        assertEquals(sv.getValue("login_activity", null), waitFor("session marker", () -> marker("EMP7")));

        // The preferences written by the sign-in persist within the test, so a new Splash forwards
        // at once to MainActivity without user input.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("App_start", restart.getStringExtra("login"));
    }

    @Test
    public void wrongPasswordFailsAuthentication() throws Exception {
        TeamLogin screen = openTeamLogin();
        // EMP8's password with EMP7's id is refused, and no account is stored.
        signIn(screen, "EMP7", "secret8");
        dialogSaying(screen.getString(R.string.please_check_email));
        assertEquals(null, new SharedValue(screen).getValue("userEmail", null));
    }

    @Test
    public void blockedMemberIsTurnedAway() throws Exception {
        TeamLogin screen = openTeamLogin();
        signIn(screen, "EMP8", "secret8");
        Dialog alert = dialogSaying(screen.getString(R.string.you_are_blocked));
        ((androidx.appcompat.app.AlertDialog) alert).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(null, new SharedValue(screen).getValue("userEmail", null));
    }

    @Test
    public void memberSignedInElsewhereCanSignOutEverywhere() throws Exception {
        // A session row that already holds a value means the member is signed in elsewhere, which
        // triggers the licence dialog.
        JsonObject session = new JsonObject();
        session.addProperty("id", ADMIN + "/EMP7");
        session.addProperty("login_activity", "1700000000");
        StandIn.putRow("TeamLoginActivity", session);

        TeamLogin screen = openTeamLogin();
        signIn(screen, "EMP7", "secret7");
        Dialog alert = dialogSaying("All user licenses are currently in use");
        ((AlertDialog) alert).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button clears the marker to "" rather than deleting the row, so the wait
        // compares with the empty string.
        waitFor("session cleared", () -> "".equals(marker("EMP7")) ? true : null);

        signIn(screen, "EMP7", "secret7");
        Intent home = waitFor("MainActivity", () -> shadowOf(screen).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void missingAdminRecordOrReplyFieldEndsTheSpinner() throws Exception {
        // Removing the admin row leaves EMP7 pointing at an admin with no record, which must end
        // in authentication_failed.
        StandIn.clearTable("AdminLogin"); // the member's admin has no record
        TeamLogin screen = openTeamLogin();
        signIn(screen, "EMP7", "secret7");
        // The dialog is dismissed so the later wait for the same text cannot match it, because
        // dialogSaying accepts only showing dialogs.
        dialogSaying(screen.getString(R.string.authentication_failed)).dismiss();
        assertFalse(screen.progress_dialog.isShowing());

        // a sign-in reply without the member's block, access and session fields
        StandIn.form("/V01/Login.asmx/getTeamLogin", f -> "[{\"id\":\"" + ADMIN + "\",\"emailid\":\"EMP7\"}]");
        try {
            TeamLogin again = openTeamLogin();
            signIn(again, "EMP7", "secret7");
            dialogSaying(again.getString(R.string.authentication_failed));
            assertFalse(again.progress_dialog.isShowing());
        } finally {
            // Registering the normal endpoints again in finally keeps the replaced reply from
            // leaking into later tests.
            new LoginEndpoints().register();
        }
    }

    @Test
    public void formRefusesEmptyFieldAndShortPassword() throws Exception {
        TeamLogin screen = openTeamLogin();
        // An empty id is caught on the form itself: the error shows on til2 and nothing is sent.
        signIn(screen, "", "secret7");
        assertEquals(screen.getString(R.string.required), ((TextInputLayout) screen.findViewById(R.id.til2)).getError());

        // A five-character password is refused with passwordval. No session row is written and no
        // screen is started.
        signIn(screen, "EMP7", "abc12");
        dialogSaying(screen.getString(R.string.passwordval));
        assertEquals(null, marker("EMP7"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
