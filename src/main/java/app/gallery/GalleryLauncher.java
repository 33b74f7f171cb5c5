package app.gallery;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.lib.cgallery.activitys.CGalleryActivity;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;

/**
 * Opens the gallery from another screen (the camera): CGalleryActivity with the given action and,
 * as extras, the album ("args-album") and the id of its item to show ("args-current-id"), and the
 * editors the viewer offers ("intent-image-editor", "intent-video-editor").
 */
public class GalleryLauncher {
    private final Activity activity;
    private final Intent intent;

    private GalleryLauncher(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void start() {
        activity.startActivity(intent);
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity, String action) {
            this.activity = activity;
            intent = new Intent(activity, CGalleryActivity.class).setAction(action);
        }

        public Builder setAlbum(AlbumItem album) {
            intent.putExtra("args-album", album);
            return this;
        }

        public Builder setCurrentId(int id) {
            intent.putExtra("args-current-id", id);
            return this;
        }

        public Builder setPhotoEditIntent(Intent editor) {
            intent.putExtra("intent-image-editor", editor);
            return this;
        }

        public Builder setVideoEditIntent(Intent editor) {
            intent.putExtra("intent-video-editor", editor);
            return this;
        }

        public GalleryLauncher build() {
            return new GalleryLauncher(activity, intent);
        }
    }
}
