/*
 * Runs the filter editor end to end under Robolectric: a small JPEG carrying an EXIF rotation is
 * opened, the mono filter is applied, and the result is saved. The saved image is read back
 * through a fake media store backed by a temporary folder. The test checks that the activity
 * finishes, that exactly one row is inserted under DCIM/Camera, that the image was turned upright
 * and that its pixels came out grey.
 */
package net.fenvaro.kximagefilter.filtershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.fenvaro.lib.cameracompat.CameraStorage;
import com.fenvaro.lib.cameracompat.MediaSaveServiceTest.FakeMediaStore;
import com.filter.hdcamera.prok.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterShowActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void monoPhotoIsSavedUprightAsANewImageInTheSaveFolder() throws Exception {
        // Registers FakeMediaStore under the MediaStore authority; saved files go under its root,
        // and rows holds each inserted row.
        FakeMediaStore mediaStore = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        mediaStore.root = folder.getRoot();
        // A red 8x4 camera photo whose EXIF says it is to be turned by 90 degrees.
        BufferedImage red = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                red.setRGB(x, y, 0xFF0000);
            }
        }
        File photo = folder.newFile("IMG_1.jpg");
        ImageIO.write(red, "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // With the camera directory as the save path, the row's RELATIVE_PATH must be DCIM/Camera.
        FilterShowConfig.savePath = CameraStorage.cameraDir;

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), FilterShowActivity.class).setData(Uri.fromFile(photo));
        FilterShowActivity activity = Robolectric.buildActivity(FilterShowActivity.class, edit).setup().get();
        activity.findViewById(R.id.filtershow_mono).performClick();
        // No looper is run after these clicks, so the test needs the save and the finish to have
        // happened by the time they return.
        activity.findViewById(R.id.filtershow_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, mediaStore.rows.size());
        ContentValues row = mediaStore.rows.values().iterator().next();
        assertEquals("DCIM/Camera", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        BufferedImage saved = ImageIO.read(new File(folder.getRoot(), "DCIM/Camera/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        // Width 4 and height 8 are the 8x4 source turned by 90 degrees, so the save applied the
        // EXIF rotation.
        assertEquals(4, saved.getWidth());
        assertEquals(8, saved.getHeight());
        // (2,4) lies inside the 4x8 result; mono red must keep all channels within 8 of each
        // other, allowing for JPEG loss, and keep red above 20 so that black fails.
        Color pixel = new Color(saved.getRGB(2, 4));
        assertTrue(pixel.toString(), pixel.getRed() > 20 && Math.abs(pixel.getRed() - pixel.getGreen()) < 8
                && Math.abs(pixel.getGreen() - pixel.getBlue()) < 8);
    }
}
