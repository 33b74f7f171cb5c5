/*
 * Runs in one of two modes, chosen by whether a PIN arrives in the arguments. With a PIN, the user
 * types an email twice. On confirm, the PIN is stored as the private password along with that
 * email, the fragment removes itself and the parent's PasswordResetListener is told. Without a
 * PIN, the user types the stored recovery email and the stored password is mailed to it through
 * EmailSender. A countdown on the button runs for two minutes from the last successful send. The
 * flags isSending and isCancelled and the shared progressDialog coordinate repeated taps with the
 * send callbacks.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.gallery.R;

import app.common.mail.EmailSendListener;
import app.common.mail.EmailSender;

public class RetrievePasswordFragment extends Fragment implements View.OnClickListener, BackPressHandler {
    private Pattern emailPattern;

    private TextInputEditText emailField;
    private TextInputEditText confirmEmailField;
    private AppCompatButton confirmButton;

    private PasswordResetListener listener;
    private String pinCode;
    /**
     * True when no PIN was passed, so the fragment mails the stored password instead of saving a
     * new one. Set in onCreate, before onViewCreated reads it.
     */
    private boolean isRetrieving;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    private CountDownTimer resendTimer;
    /**
     * isSending stays true from the tap that starts a send until its success or failure callback.
     * isCancelled records that the user dismissed the progress dialog while the send went on.
     */
    private boolean isSending = false;
    private boolean isCancelled = false;

    /**
     * Attached to emailField only. In retrieve mode the button needs a matching, non-empty email;
     * setup mode also needs a non-empty confirm field. The pattern is tested on the email text
     * here and on the confirm text by that field's own watcher, so whichever field changed last
     * sets the button state.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Matcher m = emailPattern.matcher(s.toString());
            boolean enableConfirmButton = isRetrieving ? m.matches() && emailField.getText() != null && emailField.getText().length() != 0
                    : m.matches() && emailField.getText() != null && emailField.getText().length() != 0
                    && confirmEmailField.getText() != null && confirmEmailField.getText().length() != 0;
            confirmButton.setEnabled(enableConfirmButton);
        }
    };

    public static RetrievePasswordFragment newInstance() {
        return new RetrievePasswordFragment();
    }

    /**
     * A non-empty pin selects setup mode; an empty string behaves like newInstance() and selects
     * retrieve mode.
     */
    public static RetrievePasswordFragment newInstance(String pwd) {
        RetrievePasswordFragment f = new RetrievePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pin_code", pwd);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cgallery_fragment_email, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a parent fragment can receive onPasswordSet. Without a listener, the setup path
        // still saves and closes.
        Fragment target = getParentFragment();
        if (target instanceof PasswordResetListener) {
            this.listener = (PasswordResetListener) target;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks)
            ((FragmentCallbacks) activity).addBackPressHandler(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        AppCompatTextView emailHint = view.findViewById(R.id.cgallery_email_hint);
        AppCompatTextView pin = view.findViewById(R.id.cgallery_pin);
        emailField = view.findViewById(R.id.cgallery_mail);
        confirmEmailField = view.findViewById(R.id.cgallery_confirm_mail);
        confirmButton = view.findViewById(R.id.btn_confirm);
        emailPattern = Pattern
                .compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

        emailField.requestFocus();

        if (isRetrieving) {
            // Stays 0 when no mail was ever sent, which makes the interval far above two minutes
            // and skips the countdown.
            long lastRetrieveTime = preferences.getLong("key_prefs_last_retrieve_time", 0);
            long currentTime = System.currentTimeMillis();
            long retrieveInterval = currentTime - lastRetrieveTime;
            // a new retrieval mail is allowed only two minutes after the last one
            if (retrieveInterval < 120000) {
                // Runs for what is left of the two minutes. A mail sent 45 s ago gives 120000 -
                // 45000 = 75000 ms, ticking once a second.
                resendTimer = new CountDownTimer(120000 - retrieveInterval, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division rounds down, so 74999 ms left is shown as 74.
                        String retrieveText = getString(R.string.cgallery_emailResend,
                                (millisUntilFinished / 1000));
                        confirmButton.setText(retrieveText);
                    }

                    // The email watcher is attached only when the wait ends, so typing during the
                    // countdown does not enable the button; the check below covers text typed in
                    // the meantime.
                    @Override
                    public void onFinish() {
                        confirmButton.setText(R.string.cgallery_emailSend);
                        if (emailField.getText() != null) {
                            Matcher m = emailPattern.matcher(emailField.getText().toString());
                            confirmButton.setEnabled(m.matches() && emailField.getText().length() != 0);
                        }
                        ((EditText) emailField).addTextChangedListener(emailWatcher);
                    }
                };
                resendTimer.start();
            } else {
                confirmButton.setText(R.string.cgallery_emailSend);
                ((EditText) emailField).addTextChangedListener(emailWatcher);
            }
        } else {
            confirmButton.setText(R.string.cgallery_confirm);
            ((EditText) emailField).addTextChangedListener(emailWatcher);
        }
        confirmButton.setOnClickListener(this);

        ((EditText) confirmEmailField).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Matcher m = emailPattern.matcher(s.toString());
                confirmButton.setEnabled(m.matches() && emailField.getText() != null && emailField.getText().length() != 0
                        && confirmEmailField.getText() != null && confirmEmailField.getText().length() != 0);
            }
        });

        // Retrieve mode needs only the address on record, so the PIN and the confirm field are
        // hidden.
        if (isRetrieving) {
            emailHint.setText(R.string.cgallery_retrievePassword);
            pin.setVisibility(View.GONE);
            ((EditText) confirmEmailField).setVisibility(View.GONE);
        } else {
            emailHint.setText(R.string.cgallery_emailHint);
            pin.setText("PIN: " + pinCode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up navigation pops the back stack, and in setup mode the fragment is also removed
        // explicitly; the event is then passed to super in both cases.
        if (item.getItemId() == android.R.id.home) {
            requireActivity().getSupportFragmentManager().popBackStack();
            if (!isRetrieving) {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            pinCode = bundle.getString("pin_code", "");
        // TextUtils.isEmpty treats null and "" alike, so both factory methods can end up in
        // retrieve mode.
        isRetrieving = TextUtils.isEmpty(pinCode);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public boolean handleBackPress() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the "private2Email" entry is
        // popped along with everything above it.
        getFragmentManager().popBackStack("private2Email", 1);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch the button after the fragment is
        // destroyed.
        if (resendTimer != null)
            resendTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (isRetrieving) {
                if (emailField.getText() == null)
                    return;
                String retrieveEmail = emailField.getText().toString().trim();
                String email = preferences.getString("key_prefs_retrieve_pwd_email", null);
                // TextUtils.equals handles null, so when no email is stored, any input ends in the
                // mismatch toast.
                if (TextUtils.equals(retrieveEmail, email)) {
                    // A tap during a running send starts no second send. If the progress dialog
                    // was cancelled, it is shown again; otherwise the tap does nothing.
                    if (!isCancelled && !isSending) {
                        // Set before sendPasswordEmail, so a quick second tap already sees a send
                        // in progress.
                        isSending = true;
                        String pwd = preferences.getString("key_prefs_private_password", "");
                        sendPasswordEmail(retrieveEmail, pwd);
                    } else {
                        if (isCancelled) {
                            progressDialog.show();
                            isCancelled = false;
                        }
                    }
                } else {
                    Toast.makeText(requireActivity(), R.string.cgallery_emailNotMatch, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (emailField.getText() == null || confirmEmailField.getText() == null)
                    return;
                String inputEmail = emailField.getText().toString().trim();
                String inputEmail2 = confirmEmailField.getText().toString().trim();
                // On a match, the PIN and the address are written with apply, which saves
                // asynchronously. The fragment then removes itself and notifies the listener.
                if (TextUtils.equals(inputEmail, inputEmail2)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("key_prefs_private_password", pinCode);
                    editor.putString("key_prefs_retrieve_pwd_email", inputEmail2);
                    editor.apply();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                    if (this.listener != null)
                        this.listener.onPasswordSet();
                } else {
                    Toast.makeText(requireActivity(), R.string.cgallery_emailError, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void sendPasswordEmail(final String email, String pwd) {
        progressDialog = new ProgressDialog(requireActivity());
        // Cancelling only hides the dialog and sets isCancelled; the send keeps running, and the
        // next confirm tap shows the dialog again.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelled = true;
            }
        });
        progressDialog.setMessage(getString(R.string.cgallery_emailInProgress));
        String text = "Your Gallery password is " + pwd
                + ". Please use it to access the private album.<br>If we send the wrong address, please ignore it, thank you.<br><br>The Gallery Team";
        EmailSender sender = new EmailSender();

        sender.setFromAddress("no-reply@mail.example");
        sender.setFromName("Gallery");

        sender.setPassword("YOUR_SMTP_PASSWORD");
        sender.setHost("smtp.mailgun.org");
        sender.setPort(587);
        sender.setAuth(true);
        sender.setRecipient(email);
        sender.setSubject("Retrieve password - Gallery");
        sender.setBody(text);
        sender.setListener(new EmailSendListener() {
            @Override
            public void onStart() {
                // requireActivity throws if the fragment is no longer attached; a finishing
                // activity gets no dialog.
                if (!requireActivity().isFinishing()) {
                    isSending = true;
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess() {
                isSending = false;
                isCancelled = false;
                if (!isCancelled) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // This timestamp drives the two-minute countdown the next time the view is
                    // created in retrieve mode.
                    editor.putLong("key_prefs_last_retrieve_time", System.currentTimeMillis());
                    editor.apply();
                    Activity activity = getActivity();
                    if (activity == null)
                        return;

                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.cgallery_emailSuccess)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The same inclusive pop as handleBackPress, which closes the
                                    // flow once the user acknowledges.
                                    getFragmentManager().popBackStack("private2Email", 1);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                isCancelled = false;
            }

            @Override
            public void onFailure(String errorMessage) {
                // Clearing both flags lets the next tap start a fresh send.
                isSending = false;
                isCancelled = false;
                if (getActivity() != null) {
                    if (!getActivity().isFinishing())
                        progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.cgallery_emailFailed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        sender.send();
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        // Undoes the registration made in onAttach.
        if (activity instanceof FragmentCallbacks)
            ((FragmentCallbacks) activity).removeBackPressHandler(this);
        super.onDetach();
    }

    /**
     * Called in setup mode after the PIN and email are saved and the fragment's removal is
     * committed.
     */
    public interface PasswordResetListener {
        void onPasswordSet();
    }
}
