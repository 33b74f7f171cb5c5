/*
 * Loads the photo once in onCreate and keeps the unfiltered bitmap in photo. The mono toggle only
 * sets a color filter on the ImageView. Save redraws photo through that same filter into a new
 * bitmap, so the loaded pixels are never altered. An IOException or an image that fails to decode
 * closes the screen with a toast before any button is wired.
 */
package net.fenvaro.kximagefilter.filtershow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.fenvaro.lib.cameracompat.CameraStorage;
import com.fenvaro.lib.cameracompat.util.CameraUtil;
import com.filter.hdcamera.prok.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo editor that the gallery opens for the photo in the intent's data (a file or content
 * Uri). The photo is shown upright (its EXIF orientation applied); the mono button switches a
 * black-and-white filter on and off, and save writes the result as a new JPEG under
 * {@link FilterShowConfig#savePath} and in MediaStore, the way the camera saves its pictures, and
 * hands its Uri back as the result.
 */
public class FilterShowActivity extends AppCompatActivity {

    /**
     * The upright, unfiltered photo; it stays null only when loading failed, and then the activity
     * finishes at once.
     */
    private Bitmap photo;
    private ImageView image;
    /**
     * The black-and-white filter when mono is on, or null for colour; both the view and save read
     * it.
     */
    private ColorMatrixColorFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtershow_activity);
        image = findViewById(R.id.filtershow_image);
        try {
            photo = load(getIntent().getData());
        } catch (IOException e) {
            photo = null;
        }
        if (photo == null) {
            Toast.makeText(this, R.string.editor_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        image.setImageBitmap(photo);
        findViewById(R.id.filtershow_mono).setOnClickListener(v -> {
            // Saturation 0 maps every colour to its grey; each click flips the filter between this
            // matrix and null.
            ColorMatrix mono = new ColorMatrix();
            mono.setSaturation(0);
            filter = filter == null ? new ColorMatrixColorFilter(mono) : null;
            image.setColorFilter(filter);
        });
        findViewById(R.id.filtershow_save).setOnClickListener(v -> save());
    }

    private Bitmap load(Uri uri) throws IOException {
        int degrees;
        // Reading EXIF consumes this stream, so decoding opens a fresh one from the start.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        }
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in);
        }
        // Nothing to rotate, or decoding failed; a null goes back to onCreate, which closes the
        // screen.
        if (decoded == null || degrees == 0) {
            return decoded;
        }
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees);
        // Rotating by 90 or 270 swaps the sides, e.g. a 4000x3000 decode becomes 3000x4000; true
        // smooths the resampled pixels.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
    }

    private void save() {
        // Drawing into a fresh bitmap bakes the view-only filter into the pixels; with filter null
        // the Paint copies the photo unchanged.
        Bitmap edited = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(edited).drawBitmap(photo, 0, 0, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        edited.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // The same instant both names the file and is passed to saveImage with the image.
        long now = System.currentTimeMillis();
        Uri saved = CameraStorage.saveImage(getContentResolver(), FilterShowConfig.savePath, CameraUtil.createJpegName(now),
                now, null, 0, null, jpeg.toByteArray(), edited.getWidth(), edited.getHeight(), "jpeg");
        // A null Uri means nothing was stored; the screen stays open so the user can save again.
        if (saved == null) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(saved));
        finish();
    }
}
