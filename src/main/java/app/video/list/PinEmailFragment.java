/*
 * Lets the user either register a recovery email for a new PIN or have the stored PIN emailed back
 * to the stored address. The mode is fixed in onCreate: a non-empty "pin_code" argument means
 * setup, and none or an empty one means retrieve. In setup, two matching addresses are saved with
 * the PIN and the fragment hands over to the video list. In retrieve, the typed address must equal
 * the saved "pin_email" before an SMTP send starts, and a successful send records the time that
 * drives a two-minute resend countdown.
 */
package app.video.list;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.mail.EmailSender;
import app.common.mail.EmailSendListener;
import app.video.LayoutIds;
import app.video.StringIds;
import app.video.ViewIds;
import app.video.util.KeyboardUtil;
import app.video.util.SettingsStore;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

/**
 * Handles its own send button clicks through onClick and relies on onCreate running before
 * onViewCreated, so that isRetrieveMode is known before the views are set up.
 */
public class PinEmailFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = PinEmailFragment.class.getSimpleName();

    private TextInputLayout emailLayout;
    private TextInputLayout confirmEmailLayout;
    private TextInputEditText emailEditText;
    private TextInputEditText confirmEmailEditText;
    private AppCompatButton sendButton;
    private Pattern emailPattern;
    /**
     * True when no PIN argument arrived, meaning the user is recovering an existing PIN rather
     * than registering a new one.
     */
    private boolean isRetrieveMode;

    private String pinCode;

    /**
     * Only created in retrieve mode when the last successful send was under two minutes ago, so it
     * may stay null.
     */
    private CountDownTimer resendTimer;

    /**
     * Watches the main address field; the send button needs the pattern to match, and in setup
     * mode the confirm field must also be non-empty.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Matching runs after every edit, so the error shows while the address is still being
            // typed and clears on the next keystroke in onTextChanged.
            boolean emailMatch = emailPattern.matcher(s.toString()).matches();
            if (!emailMatch) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getResources().getString(StringIds.email_error));
            }
            if (isRetrieveMode) {
                sendButton.setEnabled(emailMatch
                        && emailEditText.getText() != null
                        && emailEditText.getText().length() != 0);
            } else {
                sendButton.setEnabled(emailMatch
                        && emailEditText.getText() != null
                        && emailEditText.getText().length() != 0
                        && confirmEmailEditText.getText() != null
                        && confirmEmailEditText.getText().length() != 0);
            }
        }
    };

    /**
     * Creates the fragment with no arguments, which leaves pinCode null and so selects retrieve
     * mode.
     */
    public static PinEmailFragment newInstance() {
        return new PinEmailFragment();
    }

    /**
     * Passing an empty PIN here still yields retrieve mode, because onCreate tests the value with
     * TextUtils.isEmpty.
     */
    public static PinEmailFragment newInstanceWithPin(String pinCode) {
        PinEmailFragment pinEmailFragment = new PinEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pin_code", pinCode);
        pinEmailFragment.setArguments(bundle);
        return pinEmailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        AppCompatTextView emailHintTv = view.findViewById(ViewIds.tv_email_hint);
        AppCompatTextView pinText = view.findViewById(ViewIds.tv_pin);
        emailLayout = view.findViewById(ViewIds.ti_email);
        confirmEmailLayout = view.findViewById(ViewIds.ti_confirm_email);
        emailEditText = view.findViewById(ViewIds.et_mail);
        confirmEmailEditText = view.findViewById(ViewIds.et_confirm_mail);
        sendButton = view.findViewById(ViewIds.btn_confirm);
        emailPattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

        emailEditText.requestFocus();
        if (isRetrieveMode) {
            // A new mail may only be sent two minutes after the last one
            long lastSendTime = SettingsStore.getInstance(requireActivity()).getLong("last_send_time", 0L);
            long delay = System.currentTimeMillis() - lastSendTime;
            if (delay < 120000) {
                // Only the remaining part of the two minutes is counted; if the last send was
                // 30000 ms ago, the timer runs 90000 ms and first shows about "90s", ticking once
                // a second.
                resendTimer = new CountDownTimer(120000 - delay, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendButton.setText(String.format(getString(StringIds.resend), (millisUntilFinished / 1000) + "s"));
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setText(StringIds.send);
                        if (emailEditText.getText() != null) {
                            boolean emailMatch = emailPattern.matcher(emailEditText.getText().toString()).matches();
                            sendButton.setEnabled(emailMatch && emailEditText.getText().length() != 0);
                        }
                        // The watcher is attached only after the countdown, so editing during it
                        // cannot re-enable the button through the watcher.
                        emailEditText.addTextChangedListener(emailWatcher);
                    }
                };

                resendTimer.start();
            } else {
                sendButton.setText(StringIds.send);
                emailEditText.addTextChangedListener(emailWatcher);
            }
        } else {
            sendButton.setText(StringIds.ok);
            emailEditText.addTextChangedListener(emailWatcher);
        }
        sendButton.setOnClickListener(this);
        // Attached in both modes, though the confirm field is hidden in retrieve mode; it enables
        // the button only when the text matches and both fields are non-empty.
        confirmEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmEmailLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean emailMatch = emailPattern.matcher(s.toString()).matches();
                if (!emailMatch) {
                    confirmEmailLayout.setErrorEnabled(true);
                    confirmEmailLayout.setError(getResources().getString(StringIds.email_error));
                }
                sendButton.setEnabled(emailMatch && emailEditText.getText() != null && emailEditText.getText().length() != 0
                        && confirmEmailEditText.getText() != null && confirmEmailEditText.getText().length() != 0);
            }
        });

        // Retrieve mode hides the PIN label and the confirm field, so only one address is asked
        // for.
        if (isRetrieveMode) {
            emailHintTv.setText(StringIds.retrieve_email);
            pinText.setVisibility(View.GONE);
            confirmEmailEditText.setVisibility(View.GONE);
        } else {
            emailHintTv.setText(StringIds.set_email);
            pinText.setText("PIN: " + pinCode);
        }

        KeyboardUtil.showKeyboard(requireActivity(), emailEditText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtil.hideKeyboard(requireActivity(), emailEditText);
            requireActivity().getSupportFragmentManager().popBackStack();
            // In setup mode the fragment is also removed in a separate transaction after the back
            // stack pop.
            if (!isRetrieveMode) {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            pinCode = bundle.getString("pin_code", "");
        }
        // Runs even without arguments, so a missing bundle and an empty "pin_code" both select
        // retrieve mode.
        isRetrieveMode = TextUtils.isEmpty(pinCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from updating the button after the
        // fragment is destroyed.
        if (null != resendTimer) {
            resendTimer.cancel();
        }
    }

    /**
     * Builds a fixed HTML message holding the PIN, configures the sender for authenticated SMTP on
     * port 587, and reports progress through the listener callbacks.
     */
    private void sendPasswordEmail(String mail, String pincode) {
        ProgressDialog progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage(getString(StringIds.sending));
        // The body uses <br> tags, so it is written as HTML rather than plain text.
        String text = "Your Video Player password is " + pincode + ". Please use it to access the private folder.<br>"
                + "If we send the wrong address, please ignore it, thank you.<br><br>The Video Player Team";
        EmailSender emailSender = new EmailSender();
        emailSender.setFromAddress("no-reply@mailer.example");
        emailSender.setFromName("Video Player");
        emailSender.setPassword("YOUR_SMTP_PASSWORD");
        emailSender.setHost("smtp.mailgun.org");
        emailSender.setPort(587);
        emailSender.setAuth(true);
        emailSender.setRecipient(mail);
        emailSender.setSubject("Retrieve password - Video Player");
        emailSender.setBody(text);
        emailSender.setListener(new EmailSendListener() {
            @Override
            public void onStart() {
                // Unlike the other callbacks this uses requireActivity, which throws if the
                // fragment is no longer attached.
                if (!requireActivity().isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(String error) {
                // Each callback checks that the activity still exists and is not finishing before
                // it touches the dialog or shows UI.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), StringIds.email_send_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    // The send time is saved even if the activity is finishing, so the next
                    // retrieve screen still enforces the two-minute wait.
                    SettingsStore.getInstance(getActivity()).putLong("last_send_time", System.currentTimeMillis());
                    if (!getActivity().isFinishing()) {
                        progressDialog.dismiss();
                        new AlertDialog.Builder(requireActivity())
                                .setMessage(StringIds.email_send_success)
                                .setPositiveButton(StringIds.ok, (dialog, which) -> {
                                    // Confirming the success dialog pops the back stack, leaving
                                    // this screen.
                                    requireActivity().getSupportFragmentManager().popBackStack();
                                    dialog.dismiss();
                                })
                                .show();
                    }
                }
            }
        });
        // Results arrive only through the listener; this method itself returns nothing about
        // success.
        emailSender.send();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_confirm) {
            if (isRetrieveMode) {
                emailLayout.setErrorEnabled(false);
                // A null Editable just ends the click with no error shown.
                if (emailEditText.getText() == null) {
                    return;
                }
                String emailStr = emailEditText.getText().toString().trim();
                // The trimmed input must exactly equal the saved "pin_email"; an empty saved value
                // means only an empty input matches, and the send button stays disabled for that.
                if (TextUtils.equals(emailStr, SettingsStore.getInstance(requireActivity()).getString("pin_email", ""))) {
                    // The PIN sent is the stored one, not pinCode, which is null or empty in this
                    // mode.
                    sendPasswordEmail(emailStr, SettingsStore.getInstance(requireActivity()).getString("pin_code", ""));
                } else {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getResources().getString(StringIds.email_not_match));
                }
                KeyboardUtil.hideKeyboard(requireActivity(), emailEditText);
            } else {
                if (emailEditText.getText() == null || confirmEmailEditText.getText() == null) {
                    return;
                }
                String emailStr = emailEditText.getText().toString().trim();
                String confirmEmailStr = confirmEmailEditText.getText().toString().trim();
                if (TextUtils.equals(emailStr, confirmEmailStr)) {
                    // Announces the completed PIN setup on the "pin_setup" channel before the PIN
                    // and email are saved.
                    LiveDataBus.get().with("pin_setup", Boolean.class).setValue(true);
                    SettingsStore.getInstance(requireActivity()).putString("pin_code", pinCode);
                    SettingsStore.getInstance(requireActivity()).putString("pin_email", emailStr);
                    // The list fragment replaces the container, and a second transaction then
                    // removes this fragment as well.
                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(ViewIds.fl_container, new VideoListFragment2(), VideoListFragment2.TAG);
                    transaction.commit();
                    transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                } else {
                    Toast.makeText(requireActivity(), StringIds.email_not_match, Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden for whichever field holds focus, whether or not the
                // addresses matched.
                if (emailEditText.isFocused()) {
                    KeyboardUtil.hideKeyboard(requireActivity(), emailEditText);
                }
                if (confirmEmailEditText.isFocused()) {
                    KeyboardUtil.hideKeyboard(requireActivity(), confirmEmailEditText);
                }
            }
        }
    }
}
