/*
 * Shows a sign-in / sign-up form in a retained DialogFragment, checks its fields, and sends them
 * to LoginTask or RegisterTask; on success it passes the returned account to ConnectXmpp and waits
 * for a ConnectionEvent on EventBus before it finishes. The static context and restartOnSuccess
 * must be set through newInstance before the fragment is shown, because onCreateDialog, the tasks
 * and the toasts all read them. isSignInMode is set by the two tab buttons and decides both which
 * fields validateInputs checks and which task runs. While a request runs, the form is hidden
 * behind a SweetAlertDialog spinner. A task failure or an error event shows the form again with a
 * toast. A login-success event shows a success dialog and, 2.5 s later, either recreates the
 * current activity or opens HomeActivity.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.services.ConnectXmpp;

import com.google.gson.Gson;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.net.tasks.LoginTask;
import app.net.tasks.RegisterTask;
import app.chat.store.PrefManager;
import app.chat.store.AppVersion;

import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AuthenticationDialog extends DialogFragment {

    public EditText emailInput;
    public EditText passwordInput;
    public EditText nameInput;
    public TextInputLayout nameLayout;
    public TextInputLayout genderInputLayout;
    public LinearLayout genderLayout;
    public Button signinButton;
    public Button signupButton;
    public Button actionButton;
    public TextView resetPasswordTextView;
    /**
     * Static, so every instance shares it, and only newInstance sets it. Toasts, both tasks and
     * the hand-off to RestorePasswordDialog use this value rather than getActivity().
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * True while the sign-in tab is active. The tab buttons flip it, and validateInputs and the
     * action button read it to choose between login and registration.
     */
    public Boolean isSignInMode = true;
    /**
     * Set only when the email passes validation. It is the first argument sent to both tasks.
     */
    public String normalizedEmail;
    public String email;
    public String password;
    public String displayName;
    /**
     * "m" or "f". Set only in sign-up mode, and only once a radio button is checked.
     */
    public String gender;
    /**
     * Parsed from a successful task response. Apart from the calls made right after parsing, it is
     * only read for logging in onMessageEvent.
     */
    public MyInfoModel myInfo;
    public SweetAlertDialog progressDialog;
    public RadioGroup genderGroup;
    /**
     * Static so the value given to newInstance is still there when onCreateDialog runs. When true,
     * the header shows, the dialog can be cancelled, and success recreates the current activity
     * instead of opening HomeActivity. The one-argument newInstance leaves it unchanged, so an
     * earlier true value carries over.
     */
    public static boolean restartOnSuccess = false;
    /**
     * Written later by fetchInstanceToken's listener. It is null until that listener succeeds and
     * is sent as it stands with each request.
     */
    public String instanceToken;
    /**
     * elapsedRealtime of the last action-button tap that got past the 1 s debounce.
     */
    public long lastClickTime = 0;
    public Toast toast;

    /**
     * Creates the toast on first use with the static context. Later calls only replace its text,
     * so the duration given on the first call is kept for every later call.
     */
    public void showToast(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Retaining the instance keeps these fields, and the fragment captured by pending task
        // callbacks, the same object across configuration changes. onDestroyView works together
        // with this setting.
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.dialog_authentication, null);
        signinButton = (Button) view.findViewById(R.id.signin_button);
        signupButton = (Button) view.findViewById(R.id.signup_button);
        actionButton = (Button) view.findViewById(R.id.btn_action);
        emailInput = (EditText) view.findViewById(R.id.input_email);
        passwordInput = (EditText) view.findViewById(R.id.input_password);
        nameInput = (EditText) view.findViewById(R.id.input_name);
        nameLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutName);
        genderInputLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutGender);
        genderLayout = (LinearLayout) view.findViewById(R.id.gender_layout);
        resetPasswordTextView = (TextView) view.findViewById(R.id.reset_password_textview);
        genderGroup = (RadioGroup) view.findViewById(R.id.genderGroup);

        // The header text appears only in restart mode; otherwise it is removed from the layout.
        if (!restartOnSuccess) {
            view.findViewById(R.id.header_textview).setVisibility(View.GONE);
        }

        // Started at dialog creation so the token can arrive while the user fills in the form.
        // Both failure paths below fetch it again if it is still empty.
        fetchInstanceToken();

        // Sign-in tab: clears every field error, highlights this tab, relabels the action button,
        // hides name and gender, and shows the reset-password link.
        signinButton.setOnClickListener(view1 -> {
            emailInput.setError(null);
            nameInput.setError(null);
            passwordInput.setError(null);
            genderInputLayout.setError(null);

            isSignInMode = true;

            signinButton.setBackgroundColor(getResources().getColor(R.color.auth_color));
            signinButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
            signinButton.setTextSize(16);
            signupButton.setBackgroundColor(getResources().getColor(R.color.Primary_text_white));
            signupButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
            signupButton.setTextSize(12);
            actionButton.setText(getResources().getString(R.string.button_login));

            nameLayout.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            resetPasswordTextView.setVisibility(View.VISIBLE);
        });

        // Registration tab, the mirror of the sign-in tab: the name and gender fields appear and
        // the reset link hides.
        signupButton.setOnClickListener(view1 -> {
            emailInput.setError(null);
            nameInput.setError(null);
            passwordInput.setError(null);
            genderInputLayout.setError(null);

            isSignInMode = false;

            signupButton.setBackgroundColor(getResources().getColor(R.color.auth_color));
            signupButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
            signupButton.setTextSize(16);
            signinButton.setBackgroundColor(getResources().getColor(R.color.Primary_text_white));
            signinButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
            signinButton.setTextSize(12);
            actionButton.setText(getResources().getString(R.string.button_register));

            nameLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
            resetPasswordTextView.setVisibility(View.GONE);
        });

        actionButton.setOnClickListener(view1 -> {
            // Debounce. A tap less than 1000 ms after the last accepted one is ignored; for
            // example, taps at 5000 ms and 5600 ms send only one request. The timestamp is stored
            // before validation, so a tap that fails validation still starts the window.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Besides returning the result, validateInputs copies the field values into email,
            // password, displayName, gender and normalizedEmail, which the tasks below read.
            if (validateInputs()) {

                if (CommonUtils.isOnline(getActivity())) {

                    // The form is hidden, not dismissed, so the same dialog, with its input kept,
                    // can be shown again after a failure.
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.hide();
                    }

                    progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                    progressDialog.getProgressHelper().setRimColor(R.color.black);
                    progressDialog.setTitleText(getResources().getString(R.string.message_Verifying));
                    progressDialog.setCancelable(false);


                    // If show throws, the exception is only logged, and the request below is still
                    // sent.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        try {
                            progressDialog.show();
                        } catch (Throwable e) {
                            AppLogger.logger.log("dev_test: AuthenticationDialog: error = %s", e.getMessage());
                        }
                    }

                    if (isSignInMode) {
                        // On success the JSON data becomes myInfo, the chat login starts with the
                        // returned id and password, and the user info is stored. The spinner stays
                        // up until onMessageEvent receives a ConnectionEvent.
                        LoginTask task = new LoginTask(context, (result, message, data) -> {
                            if (result.equals("success")) {
                                Gson jsonMapper = new Gson();
                                myInfo = jsonMapper.fromJson(data, MyInfoModel.class);
                                ConnectXmpp.xmppLoginCancelable(context, myInfo.getId(), myInfo.getPassword(), restartOnSuccess);
                                PrefManager.setUserInfo(getActivity(), myInfo);
                            } else {
                                // On failure, a missing token is fetched again for the next
                                // attempt. The spinner is then hidden, the form comes back and the
                                // server's message is shown.
                                if (CommonUtils.isEmpty(instanceToken)) {
                                    fetchInstanceToken();
                                }
                                Dialog dialog1 = getDialog();

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                if (dialog1 != null) {
                                    dialog1.show();
                                }

                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });

                        // Positional arguments whose order must match LoginTask: user id,
                        // password, device id, token, app version, store.
                        task.execute(
                                normalizedEmail,
                                password,
                                PrefManager.getDeviceId(context),
                                instanceToken,
                                AppVersion.getAppVersion(context),
                                CommonUtils.getStore(context)
                        );
                    } else {
                        // Registration success parses the same MyInfoModel but starts chat
                        // registration with id, name and password instead of a login.
                        RegisterTask task = new RegisterTask(context, (result, message, data) -> {
                            if (result.equals("success")) {
                                Gson jsonMapper = new Gson();
                                myInfo = jsonMapper.fromJson(data, MyInfoModel.class);
                                ConnectXmpp.xmppRegistration(context, myInfo.getId(), myInfo.getName(), myInfo.getPassword());
                                PrefManager.setUserInfo(getActivity(), myInfo);
                            } else {
                                if (CommonUtils.isEmpty(instanceToken)) {
                                    fetchInstanceToken();
                                }
                                Dialog dialog1 = getDialog();

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                if (dialog1 != null) {
                                    dialog1.show();
                                }

                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });

                        // Nine positional arguments: the normalized id and the raw email, then
                        // name, password, gender, device id, token, app version and store.
                        task.execute(
                                normalizedEmail,
                                email,
                                displayName,
                                password,
                                gender,
                                PrefManager.getDeviceId(context),
                                instanceToken,
                                AppVersion.getAppVersion(context),
                                CommonUtils.getStore(context)
                        );
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Hides this form and opens RestorePasswordDialog. That dialog reads its own static
        // context, so the value is copied across first. Nothing happens if context was never set.
        resetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (context != null) {

                    emailInput.setError(null);
                    nameInput.setError(null);
                    passwordInput.setError(null);
                    genderInputLayout.setError(null);

                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.hide();
                    }

                    RestorePasswordDialog.context = context;
                    RestorePasswordDialog alertFragment = new RestorePasswordDialog();
                    alertFragment.show(getFragmentManager(), getClass().getSimpleName());

                }
            }
        });


        // Both the builder and the fragment follow restartOnSuccess, so outside restart mode back
        // presses and outside taps cannot close the form.
        builder.setCancelable(restartOnSuccess);
        setCancelable(restartOnSuccess);
        // Attach the custom layout through the builder's params.
        builder.setView(view);

        return builder.create();
    }


    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the framework from treating the view teardown of a
        // retained fragment as a dismissal, so the dialog survives configuration changes.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Delivered only between onStart and onStop. The work is moved to the UI thread because posts
     * may arrive on another thread. Every non-empty event first hides the spinner; an event name
     * not listed does nothing more.
     */
    @Subscribe
    public void onMessageEvent(final ConnectionEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (!CommonUtils.isEmpty(event.getEvent())) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    switch (event.getEvent()) {
                        // Login success marks the user as logged in, requests the friend list and
                        // shows a success dialog that cannot be cancelled. 2500 ms later it closes
                        // that dialog and leaves the screen.
                        case "BROADCAST_LOGIN_SUCCESS":
                            PrefManager.setLoggedIn(getActivity(), true);
                            AppLogger.logger.log("xmpp: AuthenticationDialog: myInfoModel: %s", myInfo != null ? myInfo.getId() : null);
                            ConnectXmpp.getFriends(context);
                            // Created inside runOnUiThread, so the delayed runnable also runs on
                            // the UI thread.
                            Handler handler = new Handler();
                            SweetAlertDialog successDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                            successDialog.setTitleText(getString(R.string.success_dialog_title));
                            successDialog.setContentText(getString(R.string.sign_up_dialog_message));
                            successDialog.show();
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            handler.postDelayed(() -> {
                                successDialog.dismissWithAnimation();
                                // Checked again because the activity may be gone by the time the
                                // 2.5 s delay ends.
                                if (getActivity() != null) {
                                    if (restartOnSuccess) {
                                        // Restart mode finishes and then relaunches the same
                                        // intent; otherwise HomeActivity is started and this
                                        // activity finishes.
                                        getActivity().finish();
                                        getActivity().startActivity(getActivity().getIntent());
                                    } else {
                                        startActivity(new Intent(getActivity(), HomeActivity.class));
                                        getActivity().finish();
                                    }
                                }
                            }, 2500);
                            break;
                        case "BROADCAST_LOGIN_ERROR":
                            // The error cases bring the hidden form back and show a message, but
                            // only while the dialog still exists.
                            if (getDialog() != null) {
                                getDialog().show();
                                Toast.makeText(context, getResources().getString(R.string.message_verifing_Error), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "BROADCAST_REGISTER_ERROR":
                            if (getDialog() != null) {
                                getDialog().show();
                                Toast.makeText(context, getResources().getString(R.string.message_Registering_Error), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "BROADCAST_CONNECTION_ERROR":
                            if (getDialog() != null) {
                                getDialog().show();
                                // Tells an offline device apart from a failed attempt while
                                // online. It goes through showToast, so repeated errors reuse a
                                // single toast.
                                if(CommonUtils.isOnline(getActivity())){
                                    showToast(getResources().getString(R.string.message_try_again), Toast.LENGTH_LONG);
                                }else{
                                    showToast(getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sets only the shared context; restartOnSuccess keeps whatever value it last had.
     */
    public static AuthenticationDialog newInstance(Context actContext) {
        context = actContext;
        return new AuthenticationDialog();
    }

    /**
     * Sets both statics before the fragment exists; they must be in place before show, because
     * onCreateDialog reads restartOnSuccess.
     */
    public static AuthenticationDialog newInstance(Context actContext, boolean doRestart) {
        context = actContext;
        restartOnSuccess = doRestart;
        return new AuthenticationDialog();
    }

    /**
     * Every check runs even after one fails, so all errors appear at once. Each invalid field gets
     * an error and each valid one has its error cleared, and the result is false if any check
     * failed. Name and gender are checked only in sign-up mode.
     */
    public boolean validateInputs() {
        email = emailInput.getText().toString();
        displayName = nameInput.getText().toString();
        password = passwordInput.getText().toString();

        boolean isValid = true;

        if (!CommonUtils.isValidEmail(email)) {
            emailInput.setError(getString(R.string.valid_email));
            isValid = false;
        } else {
            // normalizedEmail changes only for a valid email. If the email is invalid it keeps its
            // earlier value, but the false result stops any request.
            normalizedEmail = CommonUtils.toUserId(email);
            emailInput.setError(null);
        }

        // Passwords must be 3 to 32 characters inclusive: "ab" (2) fails, "abc" passes, and 33
        // characters fail.
        if (password.isEmpty() || password.length() < 3 || password.length() > 32) {
            passwordInput.setError(getString(R.string.valid_password));
            isValid = false;
        } else {
            passwordInput.setError(null);
        }

        if (!isSignInMode) {
            // Display names must be 3 to 64 characters inclusive.
            if (displayName.isEmpty() || displayName.length() < 3 || displayName.length() > 64) {
                nameInput.setError(getString(R.string.valid_username));
                isValid = false;
            } else {
                nameInput.setError(null);
            }
            // -1 means no radio button is checked. Any checked id other than radioM becomes "f".
            if (genderGroup.getCheckedRadioButtonId() == -1) {
                genderInputLayout.setError(getString(R.string.valid_gender));
                isValid = false;
            } else {
                genderInputLayout.setError(null);
                if (genderGroup.getCheckedRadioButtonId() == R.id.radioM) {
                    gender = "m";
                } else {
                    gender = "f";
                }
            }
        }

        return isValid;
    }

    /**
     * Asynchronous: the listener writes instanceToken later, so the field is not ready straight
     * after the call. On failure the error is logged and the field is left as it was.
     */
    public final void fetchInstanceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            String fcmInstanceId;
            if (!task.isSuccessful()) {
                AppLogger.logger.log(task.getException(), "xmpp: getInstanceId failed");
                return;
            }

            // 获取新的实例 ID 令牌
            fcmInstanceId = task.getResult().getToken();

            AppLogger.logger.log("xmpp: getInstanceId: token = %s", fcmInstanceId);
            instanceToken = fcmInstanceId;
        });
    }

}
