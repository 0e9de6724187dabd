/*
 * Runs a two-step password reset in a retained DialogFragment that cannot be cancelled, with
 * tokenVerified marking which step is active. In step one only the email is checked, and
 * PasswordResetRequestTask is sent. When that succeeds, the email field hides and the token field,
 * password field and info text appear. In step two the token and the new password are checked as
 * well, and PasswordResetResponseTask is sent. When that succeeds, a new AuthenticationDialog is
 * shown using the same static context. Each request hides the form behind a spinner, and a failure
 * shows the form again with the server's message.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.talroren.liveshai.R;

import com.talroren.liveshai.app.utils.CommonUtils;
import app.net.tasks.PasswordResetRequestTask;
import app.net.tasks.PasswordResetResponseTask;

public class RestorePasswordDialog extends DialogFragment {

    public EditText emailInput;
    public EditText tokenInput;
    public EditText passwordInput;
    public TextInputLayout emailLayout;
    public TextInputLayout tokenLayout;
    public TextInputLayout passwordLayout;
    public TextView infoTextView;
    /**
     * False during the request step. It becomes true once the server accepts the request and is
     * never set back to false in this instance.
     */
    public Boolean tokenVerified = false;
    /**
     * Must be set by the caller before show; AuthenticationDialog assigns it directly. Used for
     * toasts, both tasks and the AuthenticationDialog opened afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Set only when the email passes validation. Sent as the first argument of both tasks.
     */
    public String normalizedEmail;
    public String email;
    public String password;
    public String token;
    public SweetAlertDialog progressDialog;
    public long lastClickTime = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Retained like AuthenticationDialog, so tokenVerified and the typed values survive
        // configuration changes together with onDestroyView below.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_restore_password, null);
        Button actionButton = (Button) view.findViewById(R.id.btn_action);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        emailInput = (EditText) view.findViewById(R.id.input_email);
        tokenInput = (EditText) view.findViewById(R.id.input_token);
        passwordInput = (EditText) view.findViewById(R.id.input_password);
        emailLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutEmail);
        tokenLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutToken);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutPassword);
        infoTextView = (TextView) view.findViewById(R.id.info_textView);

        actionButton.setOnClickListener(view1 -> {
            // A tap less than 1000 ms after the last accepted one is ignored. The network check
            // comes before validation, so an offline tap shows only the no-internet toast and no
            // field errors.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (CommonUtils.isOnline(getActivity())) {

                boolean isValid = true;

                email = this.emailInput.getText().toString();
                token = tokenInput.getText().toString();
                password = passwordInput.getText().toString();

                // The email is checked in both steps. In step two its field is hidden, so the
                // address typed in step one is what gets validated and sent again.
                if (!CommonUtils.isValidEmail(email)) {
                    this.emailInput.setError(getString(R.string.valid_email));
                    isValid = false;
                } else {
                    normalizedEmail = CommonUtils.toUserId(email);
                    this.emailInput.setError(null);
                }

                if (tokenVerified) {
                    // Only in step two: the password must be 3 to 32 characters and the token 3 to
                    // 64, both inclusive.
                    if (password.isEmpty() || password.length() < 3 || password.length() > 32) {
                        passwordInput.setError(getString(R.string.valid_password));
                        isValid = false;
                    } else {
                        passwordInput.setError(null);
                    }
                    if (token.isEmpty() || token.length() < 3 || token.length() > 64) {
                        tokenInput.setError(getString(R.string.valid_username));
                        isValid = false;
                    } else {
                        tokenInput.setError(null);
                    }
                }

                if (isValid) {

                    // Hidden rather than dismissed, so the form and its input can come back on
                    // failure or for step two.
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.hide();
                    }

                    progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                    progressDialog.getProgressHelper().setRimColor(R.color.black);
                    progressDialog.setTitleText(getResources().getString(R.string.message_Verifying));
                    progressDialog.setCancelable(false);

                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    if (tokenVerified) {
                        // Step-two success hides the spinner and the form, then opens a new
                        // AuthenticationDialog through the one-argument newInstance, which keeps
                        // the current restartOnSuccess.
                        PasswordResetResponseTask task = new PasswordResetResponseTask(context, (result, message) -> {
                            if (result.equals("success")) {
                                Toast.makeText(context, getResources().getString(R.string.message_update_password_success), Toast.LENGTH_LONG).show();
                                emailInput.setError(null);
                                tokenInput.setError(null);
                                passwordInput.setError(null);

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                Dialog dialog1 = getDialog();
                                if (dialog1 != null) {
                                    dialog1.hide();
                                }

                                AuthenticationDialog alertFragment = AuthenticationDialog.newInstance(context);
                                alertFragment.show(getFragmentManager(), RestorePasswordDialog.class.getSimpleName());
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                Dialog dialog1 = getDialog();
                                if (dialog1 != null) {
                                    dialog1.show();
                                }
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });

                        // Positional arguments: normalized id, raw email, token, new password.
                        task.execute(normalizedEmail, email, token, password);
                    } else {
                        // Step-one success shows the same form again in its second-step layout;
                        // setting tokenVerified sends the next tap down the response branch.
                        PasswordResetRequestTask task = new PasswordResetRequestTask(context, (result, message) -> {
                            if (result.equals("success")) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                Dialog dialog1 = getDialog();
                                if (dialog1 != null) {
                                    dialog1.show();
                                }
                                tokenVerified = true;
                                infoTextView.setVisibility(View.VISIBLE);
                                emailLayout.setVisibility(View.GONE);
                                tokenLayout.setVisibility(View.VISIBLE);
                                passwordLayout.setVisibility(View.VISIBLE);

                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                Dialog dialog1 = getDialog();
                                if (dialog1 != null) {
                                    dialog1.show();
                                }
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });

                        // Step one sends only the normalized id and the raw email.
                        task.execute(normalizedEmail, email);
                    }

                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
            }

        });


        // Returns to the sign-in form without any request. Does nothing if context was never set.
        cancelButton.setOnClickListener(view1 -> {
            if (context != null) {
                emailInput.setError(null);
                tokenInput.setError(null);
                passwordInput.setError(null);

                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.hide();
                }

                AuthenticationDialog alertFragment = AuthenticationDialog.newInstance(context);
                alertFragment.show(getFragmentManager(), RestorePasswordDialog.class.getSimpleName());
            }
        });

        // Back presses and outside taps cannot close this dialog; it is left only through the
        // cancel button or a completed reset.
        builder.setCancelable(false);
        setCancelable(false);
        // Attach the custom layout through the builder's params.
        builder.setView(view);

        return builder.create();
    }


    @Override
    public void onDestroyView() {
        // Keeps the retained dialog from being dismissed when the view is torn down on a
        // configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
