package com.fenvaro.video.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.filter.hdcamera.prok.R;

import app.video.list.PinEmailFragment;
import app.video.list.VideoListFragment2;
import app.video.util.SettingsStore;
import app.video.viewmodel.VideoViewModel;

/**
 * The private videos behind the PIN stored as "pin_code". Without a PIN the user sets one and
 * registers the address that it is mailed to if forgotten (PinEmailFragment); with one, it must be
 * entered, and "forgot" mails it to that address. Then VideoListFragment2 lists the private
 * videos. A video passed as "video" is made private once the PIN is set or entered.
 */
public class PrivateVideosActivity extends AppCompatActivity {
    private View pinLayout;
    private EditText pinEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_videos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pinLayout = findViewById(R.id.ll_pin);
        pinEdit = findViewById(R.id.et_pin);
        TextView hint = findViewById(R.id.tv_pin_hint);
        View forgot = findViewById(R.id.tv_forgot_pin);
        String pin = SettingsStore.getInstance(this).getString("pin_code", "");
        hint.setText(pin.isEmpty() ? R.string.set_pin : R.string.enter_pin);
        forgot.setVisibility(pin.isEmpty() ? View.GONE : View.VISIBLE);
        forgot.setOnClickListener(v -> show(PinEmailFragment.newInstance(), true));
        findViewById(R.id.btn_pin).setOnClickListener(v -> checkPin(pin));
        // PinEmailFragment posts this once the new PIN and its address are stored, and shows the list.
        LiveDataBus.get().with("pin_setup", Boolean.class).observe(this, done -> unlocked());
    }

    private void checkPin(String pin) {
        String entered = pinEdit.getText().toString();
        if (pin.isEmpty() && entered.length() == 4) {
            show(PinEmailFragment.newInstanceWithPin(entered), false);
        } else if (!pin.isEmpty() && pin.equals(entered)) {
            show(new VideoListFragment2(), false);
            unlocked();
        } else {
            pinEdit.setText("");
            Toast.makeText(this, pin.isEmpty() ? R.string.set_pin : R.string.wrong_pin, Toast.LENGTH_SHORT).show();
        }
    }

    private void show(Fragment fragment, boolean back) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment);
        if (back) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void unlocked() {
        pinLayout.setVisibility(View.GONE);
        VideoEntity video = getIntent().getParcelableExtra("video");
        if (video != null) {
            ViewModelProviders.of(this, new VideoViewModel.Factory(getApplication())).get(VideoViewModel.class)
                    .setVideoFlag(video, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the PIN screen; over a fragment, the fragment answers it.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
