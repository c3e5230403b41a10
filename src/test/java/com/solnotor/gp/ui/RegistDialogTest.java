/*
 * Drives RegistDialog under Robolectric the way a user would: it fills the fields, clicks buttons
 * and resizes the window. It then checks toasts, dialogs, shared preferences and gallery inserts.
 * The test class itself is the registration listener and records every callback in calls. A
 * MockWebServer answers the registration URL with scripted bodies. Because TPHttpUtil posts
 * results to the main looper, the tests idle that looper to let them run.
 */
package com.solnotor.gp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnotor.gp.utils.ButtonUtil;
import com.solnotor.gp.utils.MResource;
import com.solnotor.gp.utils.TPGameUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistDialogTest implements RegistDialog.OnRegistListener {
    /**
     * Each test gets a fresh server, and setUp writes its URL into TPGameUtil as REGURL.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds entries of the form user/password/uid, or login, in call order, so tests can assert
     * both what was reported and that nothing else was.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private Dialog dialog;

    @Override
    public void onRegistSuccessful(String username, String password, String uid) {
        calls.add(username + "/" + password + "/" + uid);
    }

    @Override
    public void notifyLoginDialogShow() {
        calls.add("login");
    }

    @Before
    public void setUp() throws Exception {
        // the last click outlives the test; Robolectric's clock does not
        Field lastButtonId = ButtonUtil.class.getDeclaredField("lastButtonId");
        lastButtonId.setAccessible(true);
        // NO_ID (-1) is ButtonUtil's starting value, so the first click in each test is never
        // taken as a double click of a button from an earlier test.
        lastButtonId.setInt(null, View.NO_ID);
        // The settings are set before the dialog is built; the register test checks that they
        // reach the request as Client_id and Client_secret.
        TPGameUtil.getInstance().GAME_ID = "game1";
        TPGameUtil.getInstance().CLIENT_SECRET = "secret1";
        TPGameUtil.getInstance().REGURL = server.url("/register").toString();
        activity = Robolectric.setupActivity(Activity.class);
        // The constructor shows the dialog by itself; idling lets it appear, so getLatestDialog
        // returns it.
        new RegistDialog(activity, this);
        shadowOf(getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private View view(String id) {
        // Ids are looked up by name through MResource, so these tests depend on the layout's
        // resource names.
        return dialog.findViewById(MResource.getIdByName(activity, "id", id));
    }

    private String text(String id) {
        return ((EditText) view(id)).getText().toString();
    }

    private void assertToast(String name) {
        // Compares the newest toast with the text of the named string resource.
        assertEquals(activity.getString(MResource.getIdByName(activity, "string", name)), ShadowToast.getTextOfLatestToast());
    }

    private void fill(String username, String password, String ensure) {
        ((EditText) view("edt_reg_username")).setText(username);
        ((EditText) view("edt_reg_psw")).setText(password);
        ((EditText) view("edt_reg_ensurepsw")).setText(ensure);
    }

    private void clickRegist() {
        // ButtonUtil drops a repeat click only when less than 1000 ms have passed. Advancing
        // exactly one second makes the gap 1000, so the click goes through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view("btn_regist").performClick();
    }

    /** Waits for the answer, then checks that the loading dialog closed. */
    private void register() throws InterruptedException {
        clickRegist();
        // Read right after the click, this should be the loading dialog, not the registration
        // dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Polls at most 250 times at 20 ms, about five seconds. Each round idles the main looper,
        // so the answer posted from OkHttp's thread can run and close the loading dialog.
        for (int i = 0; i < 250 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }

    private void resize(int height) {
        // A shorter window imitates the soft keyboard appearing, and MATCH_PARENT imitates it
        // hiding; idling runs the layout pass that reports the size change.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shadowOf(getMainLooper()).idle();
    }

    private int orientation() {
        // The parent of layout_res is the container that turns horizontal in landscape, so its
        // orientation shows which arrangement was applied.
        return ((LinearLayout) view("layout_res").getParent()).getOrientation();
    }

    @Test
    public void opensPortraitLayoutThatTheBackKeyDoesNotClose() {
        assertTrue(dialog.isShowing());
        // Building a second dialog with a null listener leaves the first one as the latest dialog.
        new RegistDialog(activity, null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(LinearLayout.VERTICAL, orientation());
        // The dialog stays open after a back press.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void keyboardHidesTheBackButtonInPortrait() {
        resize(200);
        assertEquals(View.GONE, view("btn_back").getVisibility());
        resize(ViewGroup.LayoutParams.MATCH_PARENT);
        assertEquals(View.VISIBLE, view("btn_back").getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLayoutKeepsTheBackButtonWithTheKeyboard() {
        // The land qualifier sets the configuration to landscape, and ScreenUtil reports that as
        // true.
        assertEquals(LinearLayout.HORIZONTAL, orientation());
        resize(200);
        assertEquals(View.VISIBLE, view("btn_back").getVisibility());
    }

    @Test
    public void backClosesAndAsksForTheLoginDialog() {
        view("btn_back").performClick();
        assertFalse(dialog.isShowing());
        // Back reports only the login request; no registration callback follows.
        assertEquals(List.of("login"), calls);
    }

    @Test
    public void fastRegistrationFillsAnAccountAndSavesItsPicture() {
        view("btn_registfast").performClick();
        // Fast registration fills a 10-digit user name, a 6-digit password, and the same password
        // in the confirm field.
        assertTrue(text("edt_reg_username").matches("\\d{10}"));
        assertTrue(text("edt_reg_psw").matches("\\d{6}"));
        assertEquals(text("edt_reg_psw"), text("edt_reg_ensurepsw"));

        // The newest dialog is the save-picture confirmation. Confirming it closes it and leaves
        // exactly one image insert in the gallery, with no delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        assertFalse(confirm.isShowing());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertEquals(1, resolver.getInsertStatements().size());
        var insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString("mime_type"));
        assertTrue(resolver.getDeleteStatements().isEmpty());
    }

    @Test
    public void registersTheTrimmedAccountAndHandsItToTheListener() throws Exception {
        // Status 1 with Code 100 is success; the Uid 42 is what the listener receives.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"1\",\"Code\":\"100\",\"Access_token\":\"t1\",\"Uid\":\"42\"}"));
        // Each value is trimmed before comparing and sending, so " pass1" and "pass1 " count as a
        // match and "user1" is sent.
        fill(" user1 ", "pass1 ", " pass1");
        register();
        // The fields are compared as a set, so their order in the body does not matter.
        assertEquals(Set.of("Username=user1", "Password=pass1", "Os=1", "Client_id=game1", "Client_secret=secret1"),
                Set.of(server.takeRequest().getBody().readUtf8().split("&")));
        assertEquals(List.of("user1/pass1/42"), calls);
        assertFalse(dialog.isShowing());
        assertToast("successful_registration");
        // Success also records flag1 true and flag2 false in the MyCount preferences.
        var prefs = activity.getSharedPreferences("MyCount", Activity.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("flag1", false));
        assertFalse(prefs.getBoolean("flag2", true));

        // a double tap: no loading dialog, no request
        view("btn_regist").performClick();
        // The clock was not advanced, so this click falls inside ButtonUtil's one second. The
        // latest dialog is therefore still the closed loading dialog; a new one would be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFieldOrPasswordMismatchSendsNothing() {
        // A password of only spaces counts as empty once trimmed.
        fill("user1", "  ", "pass1");
        clickRegist();
        assertToast("content_can_not_be_empty");
        fill("user1", "pass1", "pass2");
        clickRegist();
        assertToast("two_password_does_not_match");
        // Neither invalid input opened a loading dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalEmptyAnswerAndFailedCallEachToast() throws Exception {
        fill("user1", "pass1", "pass1");
        // Status 0 with Code 401 is a refusal and shows username_verification_failure.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"0\",\"Code\":\"401\"}"));
        register();
        assertToast("username_verification_failure");
        server.enqueue(new MockResponse().setBody(""));
        register();
        // An empty body shows a toast with the bare text 203, not a string resource.
        assertEquals("203", ShadowToast.getTextOfLatestToast());
        server.enqueue(new MockResponse().setBody("{\"Status\":\"1\",\"Code\":\"100\"}"));
        register();
        // A success status without Access_token and Uid ends in program_error.
        assertToast("program_error");
        // With the server shut down the call fails, which reaches onError and the network_error
        // toast.
        server.shutdown();
        register();
        assertToast("network_error");
        // After all four failures the dialog is still open and the listener was never called.
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
    }
}
