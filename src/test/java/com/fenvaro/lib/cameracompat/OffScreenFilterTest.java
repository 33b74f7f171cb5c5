package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import com.fenvaro.cfilters.OffScreenRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffScreenFilterTest {

    @Test
    public void filteredPhotoComesBackFromTheRenderThread() {
        // With the stand-in renderer (stubs/native) the filter passes the JPEG through.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        final byte[][] filtered = new byte[1][];
        OffScreenRender render = OffScreenRender.create(RuntimeEnvironment.getApplication().getAssets(), null);
        render.init(4000, 3000);
        render.waitForIdle();
        render.drawJpeg(jpeg, 65537, new OffScreenRender.ResultCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
            }

            @Override
            public void onJpegReady(byte[] data) {
                filtered[0] = data;
            }
        });
        render.waitForIdle();
        assertArrayEquals(jpeg, filtered[0]);
    }
}
