/*
 * Drives the sign-in dialog and the password reset dialog it opens inside a Robolectric activity,
 * with a local backend started for each test, and checks both the field errors shown and the
 * account records the backend ends up holding. Each test starts from the dialog that setUp shows.
 * Taps go through tap, which first advances the main looper clock so the dialogs' tap throttle
 * lets them through. Server effects are polled with await, which keeps idling the looper until a
 * condition holds or 15 seconds pass. Server account ids are the email in lower case with the at
 * sign replaced by an underscore, as every lookup here shows.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.talroren.liveshai.R;
import com.talroren.liveshai.services.MyFcmListenerService;

import app.chat.store.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;
import testsupport.TestBackend;

/** The sign-in / sign-up dialog and the password reset dialog: their field checks and what reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationDialogTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own controller and a fresh
     * activity.
     */
    private final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    private AppCompatActivity activity;
    private BackendServer server;
    private AuthenticationDialog dialog;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so the activity's fragment manager can show
        // dialogs.
        activity = controller.setup().get();
        // The backend starts before the dialog exists, so any request the dialog makes has a
        // server to reach.
        server = TestBackend.start(activity);
        dialog = AuthenticationDialog.newInstance(activity, false);
        dialog.show(activity.getFragmentManager(), "auth");
        // Makes show take effect now, so the dialog's views exist before the test touches its
        // fields.
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @After
    public void tearDown() {
        // Walking the lifecycle through to destroy releases the dialog and the activity before the
        // next test.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs only the tasks already due and does not move the looper clock, unlike idleFor in
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up through the dialog's sign-up form, as a man. */
    private void signUp(String email, String password, String name) {
        // The mode switch is clicked without the delay; the delay inside tap keeps the register
        // tap from being dropped as too close to this one.
        dialog.signupButton.performClick();
        dialog.emailInput.setText(email);
        dialog.passwordInput.setText(password);
        dialog.nameInput.setText(name);
        dialog.genderGroup.check(R.id.radioM);
        tap(dialog.actionButton);
    }

    /** A tap, a second after the last one (the dialogs drop taps that come faster). */
    private static void tap(View view) {
        // 1100 ms is just past the one-second window in which the dialogs ignore a repeat tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        idle();
    }

    private static void await(BooleanSupplier done) {
        // The deadline uses wall-clock time because idle never advances the looper clock while the
        // background requests run in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private String error(EditText field) {
        // getError returns a CharSequence or null, so it is turned into a String for comparison
        // with string resources.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void signUpChecksEveryFieldThenRegistersOnTheServer() {
        // Switching to sign-up shows the name and gender fields, hides the reset link and relabels
        // the action button.
        tap(dialog.signupButton);
        assertEquals(View.VISIBLE, dialog.nameLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.genderLayout.getVisibility());
        assertEquals(View.GONE, dialog.resetPasswordTextView.getVisibility());
        assertEquals("Register", dialog.actionButton.getText().toString());

        // all the errors show at once
        tap(dialog.actionButton);
        assertEquals(activity.getString(R.string.valid_email), error(dialog.emailInput));
        assertEquals(activity.getString(R.string.valid_password), error(dialog.passwordInput));
        assertEquals(activity.getString(R.string.valid_username), error(dialog.nameInput));
        // The gender error sits on the input layout rather than an EditText, so String.valueOf
        // reads it.
        assertEquals(activity.getString(R.string.valid_gender), String.valueOf(dialog.genderInputLayout.getError()));

        // too short: password 2 of 3..32, name 2 of 3..64; too long: password 33
        dialog.emailInput.setText("Sam.Up@Mail.example");
        dialog.passwordInput.setText("ab");
        dialog.nameInput.setText("Sa");
        dialog.genderGroup.check(R.id.radioF);
        tap(dialog.actionButton);
        // The errors are recomputed on every tap: the email and gender were fixed, so their errors
        // clear.
        assertNull(error(dialog.emailInput));
        assertNull(dialog.genderInputLayout.getError());
        assertEquals(activity.getString(R.string.valid_password), error(dialog.passwordInput));
        assertEquals(activity.getString(R.string.valid_username), error(dialog.nameInput));
        // Thirty-three characters, one over the 32 maximum; the name Sam is exactly the minimum of
        // 3, so its error clears.
        dialog.passwordInput.setText("abcdefghijabcdefghijabcdefghijabc");
        dialog.nameInput.setText("Sam");
        tap(dialog.actionButton);
        assertEquals(activity.getString(R.string.valid_password), error(dialog.passwordInput));
        assertNull(error(dialog.nameInput));
        // While any field fails, the dialog sends no request and no account exists.
        assertNull(server.account("sam.up_mail.example"));

        // A password of 3 characters is the shortest accepted, so every check passes and the
        // registration goes out.
        dialog.passwordInput.setText("abc");
        tap(dialog.actionButton);
        await(() -> server.account("sam.up_mail.example") != null);
        Map<String, Object> account = server.account("sam.up_mail.example");
        assertEquals("Sam", account.get("name"));
        assertEquals("f", account.get("gender"));
        // The email is stored with its case as typed, while the account id is lower-cased.
        assertEquals("Sam.Up@Mail.example", account.get("email"));
        assertEquals("abc", account.get("password"));
    }

    @Test
    public void aRefreshedPushTokenReachesTheAccountAfterASignUp() {
        signUp("token.me@mail.example", "typed-pass", "Token");
        await(() -> PrefManager.getUserInfo(activity) != null);
        PrefManager.setLoggedIn(activity, true); // as the chat login that follows the sign-up does
        // Calls onNewToken directly on a service instance that Robolectric creates, the way the
        // platform calls it when the token changes.
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-refreshed-42");
        // The token reaches the server asynchronously, so the account's fcm_id field is polled.
        await(() -> "token-refreshed-42".equals(server.account("token.me_mail.example").get("fcm_id")));
    }

    @Test
    public void signInRefusedShowsTheServersTextAndTheDialogAgain() {
        // A hidden name field confirms that the dialog opens in sign-in mode.
        assertEquals(View.GONE, dialog.nameLayout.getVisibility());
        dialog.emailInput.setText("nobody@mail.example");
        dialog.passwordInput.setText("secret");
        tap(dialog.actionButton);
        // The toast carries the server's own refusal text, compared word for word.
        await(() -> "No account with these details".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a refusal the dialog stays open and its progress dialog is gone, so the user can
        // try again.
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(!dialog.progressDialog.isShowing());
    }

    @Test
    public void passwordResetTakesTheCodeTheServerSent() {
        String id = "reset.me_mail.example";
        signUp("reset.me@mail.example", "old-pass", "Reset");
        await(() -> server.account(id) != null);

        // The reset link is hidden in sign-up mode, so the test returns to sign-in before tapping
        // it.
        tap(dialog.signinButton);
        tap(dialog.resetPasswordTextView);
        // The reset dialog is shown through a fragment transaction; running it now makes it
        // findable.
        activity.getFragmentManager().executePendingTransactions();
        // The reset dialog is found by type among the activity's fragments, since nothing hands
        // back a reference to it.
        RestorePasswordDialog reset = (RestorePasswordDialog) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RestorePasswordDialog).findFirst().orElse(null);
        assertNotNull(reset);
        // The sign-in dialog hides while the reset dialog is up.
        assertTrue(!dialog.getDialog().isShowing());
        // Step one asks only for the email; the code field stays hidden.
        assertEquals(View.GONE, reset.tokenLayout.getVisibility());

        reset.emailInput.setText("reset.me@mail.example");
        // The action button is found by id on the dialog's window, since the reset dialog exposes
        // no field for it.
        tap(reset.getDialog().findViewById(R.id.btn_action));
        // Once the server accepts the email, the dialog switches to step two: code and new
        // password shown, email hidden.
        await(() -> reset.tokenLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reset.emailLayout.getVisibility());
        assertEquals(View.VISIBLE, reset.passwordLayout.getVisibility());

        // step two checks the code (3..64) and the new password (3..32) before sending
        reset.tokenInput.setText("12");
        reset.passwordInput.setText("new-pass");
        tap(reset.getDialog().findViewById(R.id.btn_action));
        // The code check reuses the username message; "12" has 2 characters, under the minimum of
        // 3.
        assertEquals(activity.getString(R.string.valid_username), String.valueOf(reset.tokenInput.getError()));

        // Picks a code sure to differ from the server's: 111111 if the real code is 000000,
        // otherwise 000000.
        reset.tokenInput.setText("000000".equals(server.resetCode(id)) ? "111111" : "000000");
        tap(reset.getDialog().findViewById(R.id.btn_action));
        await(() -> "Wrong reset code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A rejected code leaves the stored password unchanged.
        assertEquals("old-pass", server.account(id).get("password"));

        // The code the server actually issued for this account.
        reset.tokenInput.setText(server.resetCode(id));
        tap(reset.getDialog().findViewById(R.id.btn_action));
        await(() -> activity.getString(R.string.message_update_password_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("new-pass", server.account(id).get("password"));
    }
}
