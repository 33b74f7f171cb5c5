/*
 * Resolves a single media item from a Uri, or an album from a folder path, off the main thread and
 * posts the result to a fresh LiveData on the main thread. A MediaStore image or video Uri is
 * looked up in the app's media database by its numeric id. Any other Uri is looked up by file
 * name, once its extension is classed as image or video. The album lookup queries MediaStore for
 * the newest image and the newest video under the folder. It picks one of them by MediaItem order
 * and builds an AlbumItem from its bucket fields. Results travel wrapped in ValueHolder, and a
 * missing item or any error reaches the LiveData as null.
 */
package app.gallery.viewmodel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.gallery.data.MediaDatabase;
import media.sync.ValueHolder;
import app.util.FileTypes;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.FilenameUtils;

public class SingleMediaViewModel extends ViewModel {

    /**
     * Codes returned by uriMatcher for the two MediaStore Uri shapes.
     */
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;

    private UriMatcher uriMatcher;

    public SingleMediaViewModel() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("media", "/external/images/media/#", IMAGE);
        uriMatcher.addURI("media", "/external/video/media/#", VIDEO);
    }

    /**
     * Each call makes its own LiveData and subscription, and the subscription is not stored. The
     * value is set once, with the item or with null.
     */
    public LiveData<MediaItem> loadMediaByUri(final ContentResolver resolver, final Uri uri) {
        final MutableLiveData<MediaItem> result = new MutableLiveData<>();
        // ValueHolder wraps the possibly null item, because RxJava 2 does not allow null to be
        // emitted.
        Observable.create(new ObservableOnSubscribe<ValueHolder<MediaItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ValueHolder<MediaItem>> emitter) {
                MediaDatabase database = MediaDatabase.getInstance();
                MediaItemDao mediaItemDao = null;
                if (database != null) {
                    mediaItemDao = database.getMediaItemDao();
                }
                // A null Uri, or a database that gives no DAO, ends the lookup with a null item
                // before any matching.
                if (uri == null || mediaItemDao == null) {
                    emitter.onNext(new ValueHolder<MediaItem>(null));
                    emitter.onComplete();
                    return;
                }
                switch (uriMatcher.match(uri)) {
                    case IMAGE:
                        ImageItem imageItem = null;
                        try {
                            // parseId reads the last path segment as a long. For the example Uri
                            // above it gives 42. A parse failure leaves imageItem null, so a null
                            // item is emitted.
                            long id = ContentUris.parseId(uri);
                            imageItem = mediaItemDao.findImageById(id);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (imageItem != null) {
                            emitter.onNext(new ValueHolder<MediaItem>(imageItem));
                        } else {
                            emitter.onNext(new ValueHolder<MediaItem>(null));
                        }
                        emitter.onComplete();
                        break;
                    case VIDEO:
                        VideoItem videoItem = null;
                        try {
                            // Same id parsing as the image case; a parse failure is swallowed here
                            // and the item stays null.
                            long id = ContentUris.parseId(uri);
                            videoItem = mediaItemDao.findVideoById(id);
                        } catch (NumberFormatException e) {
                        }

                        if (videoItem != null) {
                            emitter.onNext(new ValueHolder<MediaItem>(videoItem));
                        } else {
                            emitter.onNext(new ValueHolder<MediaItem>(null));
                        }
                        emitter.onComplete();
                        break;
                    case UriMatcher.NO_MATCH:
                        // not a MediaStore uri: look the item up by its file path
                        String path = FilenameUtils.getName(uri.getPath());
                        FileTypes.ParsedName parsedName = FileTypes.parseName(path);
                        if (parsedName != null) {
                            // The image check comes first. An extension that neither check
                            // accepts, or a name parseName cannot split, goes on to the default
                            // case.
                            if (FileTypes.isImageExtension(parsedName.extension)) {
                                ImageItem item = mediaItemDao.findImageByDisplayName(path);
                                if (item != null) {
                                    emitter.onNext(new ValueHolder<MediaItem>(item));
                                } else {
                                    emitter.onNext(new ValueHolder<MediaItem>(null));
                                }
                                emitter.onComplete();
                                return;
                            }

                            if (FileTypes.isVideoExtension(parsedName.extension)) {
                                VideoItem item = mediaItemDao.findVideoByDisplayName(path);
                                if (item != null) {
                                    emitter.onNext(new ValueHolder<MediaItem>(item));
                                } else {
                                    emitter.onNext(new ValueHolder<MediaItem>(null));
                                }
                                emitter.onComplete();
                                return;
                            }
                        }
                        // falls through when the path is not a known media file

                    default:
                        // Reached by unmatched Uris and by the NO_MATCH fall-through. It emits a
                        // null item so the LiveData still receives a value.
                        emitter.onNext(new ValueHolder<MediaItem>(null));
                        emitter.onComplete();
                        break;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ArchTaskExecutor.getMainThreadExecutor()))
                .subscribe(new Consumer<ValueHolder<MediaItem>>() {
                    @Override
                    public void accept(ValueHolder<MediaItem> itemValueHolder) {
                        // The value is unwrapped here, so observers see a MediaItem or null, never
                        // the holder.
                        MediaItem item = itemValueHolder.getValue();
                        result.setValue(item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any exception thrown in the lookup ends here, and observers get null
                        // just as they would for a missing item.
                        result.setValue(null);
                    }
                });
        return result;
    }

    /**
     * Ignores the media database and reads MediaStore directly through the given resolver. It
     * takes at most one row each from the images and the videos table.
     */
    public LiveData<AlbumItem> loadAlbumByPath(final ContentResolver resolver, final String path) {
        final MutableLiveData<AlbumItem> result = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<ValueHolder<AlbumItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ValueHolder<AlbumItem>> emitter) {
                ImageItem imageItem = null;
                VideoItem videoItem = null;

                if (path != null) {
                    // LIKE matches every DATA value under the folder path, with a separator
                    // appended and LIKE wildcards in the path escaped. Rows are sorted by
                    // DATE_TAKEN, then _ID, both descending, so
                    // the first row is the most recently taken and ties go to the higher id.
                    String dir = path.endsWith("/") ? path : path + "/";
                    // "!" is escaped first; done later, it would double the "!" added for "%" and
                    // "_". Example: /sdcard/my_pics becomes the pattern /sdcard/my!_pics/%. The
                    // trailing separator stops it from matching /sdcard/my_pics2, while subfolders
                    // still match because % also matches "/".
                    String pattern = dir.replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%";
                    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            ImageItem.PROJECTION, MediaStore.Images.Media.DATA + " LIKE ? ESCAPE '!'", new String[]{pattern}, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
                    // On a failure the cursor is closed before the error is rethrown to the error
                    // consumer. On success it is closed just after this block.
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            imageItem = ImageItem.fromCursor(cursor);
                        }
                    } catch (Throwable e) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable th) {
                                // ignored, the original error is rethrown
                            }
                        }
                        throw e;
                    }
                    // A null cursor from the resolver leaves imageItem null, so only videos can
                    // supply the album.
                    if (cursor != null) {
                        cursor.close();
                    }


                    Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            VideoItem.PROJECTION, MediaStore.Video.Media.DATA + " LIKE ? ESCAPE '!'", new String[]{pattern}, MediaStore.Video.Media.DATE_TAKEN + " DESC, " + MediaStore.Video.Media._ID + " DESC");
                    try {
                        if (videoCursor != null && videoCursor.moveToFirst()) {
                            videoItem = VideoItem.fromCursor(videoCursor);
                        }
                    } catch (Throwable e) {
                        if (videoCursor != null) {
                            try {
                                videoCursor.close();
                            } catch (Throwable th) {
                                // ignored, the original error is rethrown
                            }
                        }
                        throw e;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                    }


                    MediaItem mediaItem = null;
                    if (imageItem != null && videoItem != null) {
                        // A result of 0 keeps the image, so a tie between the two newest items
                        // goes to the image.
                        if (imageItem.compareTo(videoItem) >= 0) {
                            mediaItem = imageItem;
                        } else {
                            mediaItem = videoItem;
                        }
                    } else if (imageItem != null) {
                        mediaItem = imageItem;
                    } else if (videoItem != null) {
                        mediaItem = videoItem;
                    }

                    if (mediaItem != null) {
                        // The album is built from the chosen item, then takes its bucket id, name
                        // and bucket path as its own id, name and path.
                        AlbumItem album = new AlbumItem(mediaItem);
                        album.setBucketId(mediaItem.getBucketId());
                        album.setBucketName(mediaItem.getBucketName());
                        album.setPath(mediaItem.getBucketPath());
                        emitter.onNext(new ValueHolder<AlbumItem>(album));
                        // Returns at once so the null emission below does not follow the album.
                        return;
                    }
                }
                // Reached for a null path or when neither table had a row under the folder.
                emitter.onNext(new ValueHolder<AlbumItem>(null));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ArchTaskExecutor.getMainThreadExecutor()))
                .subscribe(new Consumer<ValueHolder<AlbumItem>>() {
                    @Override
                    public void accept(ValueHolder<AlbumItem> itemValueHolder) {
                        AlbumItem item = itemValueHolder.getValue();
                        result.setValue(item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        result.setValue(null);
                    }
                });
        return result;
    }

}
