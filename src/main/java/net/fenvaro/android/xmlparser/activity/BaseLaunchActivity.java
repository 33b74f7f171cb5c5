package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.ads.AdClosedListener;
import net.fenvaro.android.xmlparser.ads.AdManager;

/**
 * The launcher: shows the splash and asks for the launch permissions. Once they are answered it
 * waits delayTime, then checks every intervalTime, at most maxCount times, whether the start
 * interstitial is ready. It shows the ad if so and then opens the main activity.
 */
public abstract class BaseLaunchActivity extends AppCompatActivity {
    private static final int REQUEST_LAUNCH_PERMISSIONS = 1;

    protected long delayTime;
    protected long intervalTime;
    protected int maxCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pollCount;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollCount++;
            if (AdManager.getInstance().isInterstitialReady() || pollCount >= maxCount) {
                launch();
            } else {
                handler.postDelayed(this, intervalTime);
            }
        }
    };

    protected abstract Class getMainActivityClass();

    protected abstract boolean isSplashEnabled();

    protected abstract String[] getLaunchPermissions();

    /**
     * Sets delayTime, intervalTime and maxCount.
     */
    protected abstract void initTimings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTimings();
        if (isSplashEnabled()) {
            setContentView(R.layout.activity_launch);
            // Shown once, at the first chance, and not reloaded.
            AdManager.getInstance().loadInterstitial(this, 1, false);
        }
        if (hasAllPermissions()) {
            start();
        } else {
            ActivityCompat.requestPermissions(this, getLaunchPermissions(), REQUEST_LAUNCH_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denied permissions are asked again by the screens that need them.
        if (requestCode == REQUEST_LAUNCH_PERMISSIONS) {
            start();
        }
    }

    protected boolean hasAllPermissions() {
        for (String permission : getLaunchPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void start() {
        if (isSplashEnabled()) {
            handler.postDelayed(poll, delayTime);
        } else {
            openMainActivity();
        }
    }

    private void launch() {
        boolean shown = AdManager.getInstance().showInterstitial(new AdClosedListener() {
            @Override
            public void onAdClosed() {
                openMainActivity();
            }
        });
        if (!shown) {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, getMainActivityClass()));
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }
}
