/*
 * Reports the device's image and video tables to a SyncListener from one background HandlerThread.
 * startSync posts a SyncTask, which queries both tables in parallel and interleaves the two result
 * sets by compareTo into one stream of items. The task blocks the handler thread until its
 * subscriber finishes, so queued messages run strictly one after another. queueImageQuery and
 * queueVideoQuery post smaller tasks that report the first row of a given uri as an added item.
 * pauseSync and resumeSync share a lock with the handler, so while paused the handler holds each
 * next message until it is resumed.
 */
package media.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.work.ListenableWorker;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class MediaStoreSynchro implements SyncControl.Pausable {

    public interface SyncCallback {
        void onSyncFinished();
    }

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MediaStoreSynchro instance;

    private HandlerThread thread;
    private SyncHandler handler;

    private SyncListener listener;
    /**
     * True means paused: pauseSync sets it, and handleMessage then waits on lock until resumeSync
     * clears it.
     */
    private volatile boolean syncing = false;
    /**
     * Guards only the pause wait; each SyncTask has its own lock for its completion wait.
     */
    private final Object lock = new Object();

    private MediaStoreSynchro() {
        thread = new HandlerThread("MediaStoreSynchro");
        thread.start();
        handler = new SyncHandler(thread.getLooper());
    }

    static MediaStoreSynchro getInstance() {
        if (instance == null) {
            synchronized (MediaStoreSynchro.class) {
                if (instance == null) {
                    instance = new MediaStoreSynchro();
                }
            }
        }
        return instance;
    }

    /**
     * A call with a callback always replaces whatever is queued with a what=1 task. A call without
     * one is dropped while a what=1 task is still queued, so it cannot cancel a pending sync whose
     * caller awaits a callback; otherwise it replaces the queue with a what=2 task. Clearing the
     * queue also drops pending image and video queries. A task already running on the thread is
     * not stopped.
     */
    public void startSync(ContentResolver resolver, SyncCallback callback) {
        if (callback != null) {
            handler.removeCallbacksAndMessages(null);
            // The task copies the current listener now, so a later setListener does not reach it.
            handler.obtainMessage(1, new SyncTask(resolver, callback, listener)).sendToTarget();
        } else if (!handler.hasMessages(1)) {
            handler.removeCallbacksAndMessages(null);
            handler.obtainMessage(2, new SyncTask(resolver, callback, listener)).sendToTarget();
        } else {
            return;
        }
        // what=0 carries no task and the handler's switch has no case for it, so it only passes
        // through the pause check.
        handler.sendEmptyMessage(0);
    }

    void setListener(SyncListener listener) {
        this.listener = listener;
    }

    void notifyItemAdded(MediaItem item) {
        if (listener != null) listener.onItemAdded(item);
    }

    /**
     * Queued behind any running sync, so its result reaches the listener only after that sync
     * completes.
     */
    void queueImageQuery(ContentResolver resolver, Uri uri) {
        handler.obtainMessage(3, new ImageQueryTask(resolver, uri, listener)).sendToTarget();
    }

    void queueVideoQuery(ContentResolver resolver, Uri uri) {
        handler.obtainMessage(4, new VideoQueryTask(resolver, uri, listener)).sendToTarget();
    }

    /**
     * Takes effect when the next message starts; a task already running keeps going.
     */
    @Override
    public void pauseSync() {
        syncing = true;
    }

    @Override
    public void resumeSync() {
        // Clears the flag under lock and wakes the handler if it is waiting.
        synchronized (lock) {
            syncing = false;
            lock.notifyAll();
        }
    }

    /**
     * Queries the given uri for video columns, ordered by date taken and then by id, both
     * descending. Only the first row, the latest date taken, is reported through onItemAdded.
     * Failures are logged and the row is dropped.
     */
    private static class VideoQueryTask implements Runnable {
        final ContentResolver resolver;
        final Uri uri;
        final SyncListener listener;

        VideoQueryTask(ContentResolver resolver, Uri uri, SyncListener listener) {
            this.resolver = resolver;
            this.uri = uri;
            this.listener = listener;
        }

        @Override
        public void run() {
            Cursor itemCursor = null;
            try {
                itemCursor = resolver.query(uri, VideoItem.PROJECTION, null, null,
                        MediaStore.MediaColumns.DATE_TAKEN + " DESC" + ", " + MediaStore.MediaColumns._ID + " DESC");
                if (itemCursor != null) {
                    if (itemCursor.moveToFirst()) {
                        VideoItem item = VideoItem.fromCursor(itemCursor);
                        if (listener != null) {
                            listener.onItemAdded(item);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MediaStoreSynchro", e.getMessage());
            } finally {
                if (itemCursor != null) {
                    try {
                        itemCursor.close();
                    } catch (Exception e) {
                        Log.e("MediaStoreSynchro", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Works like VideoQueryTask but reads image columns and builds an ImageItem.
     */
    private static class ImageQueryTask implements Runnable {
        final ContentResolver resolver;
        final Uri uri;
        final SyncListener listener;

        ImageQueryTask(ContentResolver resolver, Uri uri, SyncListener listener) {
            this.resolver = resolver;
            this.uri = uri;
            this.listener = listener;
        }

        @Override
        public void run() {
            Cursor itemCursor = null;
            try {
                itemCursor = resolver.query(uri, ImageItem.PROJECTION, null, null,
                        MediaStore.MediaColumns.DATE_TAKEN + " DESC" + ", " + MediaStore.MediaColumns._ID + " DESC");
                if (itemCursor != null) {
                    if (itemCursor.moveToFirst()) {
                        ImageItem item = ImageItem.fromCursor(itemCursor);
                        if (listener != null) {
                            listener.onItemAdded(item);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MediaStoreSynchro", e.getMessage());
            } finally {
                if (itemCursor != null) {
                    try {
                        itemCursor.close();
                    } catch (Exception e) {
                        Log.e("MediaStoreSynchro", e.getMessage());
                    }
                }
            }
        }
    }

    private static class SyncTask implements Runnable {
        final ContentResolver resolver;
        /**
         * Held weakly, so a caller that is collected before the sync ends gets no onSyncFinished;
         * the SyncListener is held strongly.
         */
        final WeakReference<SyncCallback> listenerRef;
        final SyncListener listener;
        final Object lock;
        /**
         * Written and read only while holding lock; it lets run() wait for the subscriber below.
         */
        private boolean done;

        SyncTask(ContentResolver resolver, SyncCallback listener, SyncListener dataListener) {
            lock = new Object();
            this.resolver = resolver;
            this.listenerRef = new WeakReference<>(listener);
            this.listener = dataListener;
        }

        @Override
        public void run() {
            // Each query emits exactly one holder and then completes, so zip pairs the two results
            // once.
            Observable<ValueHolder<Cursor>> imageTask = Observable.create(new ObservableOnSubscribe<ValueHolder<Cursor>>() {
                @Override
                public void subscribe(ObservableEmitter<ValueHolder<Cursor>> emitter) {
                    try {
                        // A query that throws is swallowed and a null cursor is wrapped in its
                        // place. A returned cursor, possibly null, is wrapped.
                        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.PROJECTION, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC" + ", " + MediaStore.MediaColumns._ID + " DESC");
                        emitter.onNext(new ValueHolder<>(imageCursor));
                    } catch (Exception ignored) {
                        emitter.onNext(new ValueHolder<Cursor>(null));
                    }
                    emitter.onComplete();
                }
            });
            Observable<ValueHolder<Cursor>> videoTask = Observable.create(new ObservableOnSubscribe<ValueHolder<Cursor>>() {
                @Override
                public void subscribe(ObservableEmitter<ValueHolder<Cursor>> emitter) {
                    try {
                        Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoItem.PROJECTION, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC" + ", " + MediaStore.MediaColumns._ID + " DESC");
                        emitter.onNext(new ValueHolder<>(videoCursor));
                    } catch (Exception ignored) {
                        emitter.onNext(new ValueHolder<Cursor>(null));
                    }
                    emitter.onComplete();
                }
            });
            // Both queries run on io threads in parallel; zip calls this function once, after both
            // holders have arrived.
            Observable.zip(imageTask.subscribeOn(Schedulers.io()), videoTask.subscribeOn(Schedulers.io()), new BiFunction<ValueHolder<Cursor>, ValueHolder<Cursor>, ListenableWorker.Result>() {
                @Override
                public ListenableWorker.Result apply(ValueHolder<Cursor> imageValue, ValueHolder<Cursor> videoValue) {
                    if (listener != null)
                        listener.onSyncStart();
                    Cursor imageCursor = imageValue.getValue();
                    Cursor videoCursor = videoValue.getValue();
                    boolean imageError = false;
                    boolean videoError = false;
                    MediaItem imageItem = null;
                    VideoItem videoItem = null;

                    // moveToFirst puts each cursor on its first row. A null or empty cursor only
                    // logs a warning, and the loop below skips it.
                    if (imageCursor == null || !imageCursor.moveToFirst()) {
                        Log.w("MediaStoreSynchro", "Query ImageTable failed!");
                    }
                    if (videoCursor == null || !videoCursor.moveToFirst()) {
                        Log.w("MediaStoreSynchro", "Query VideoTable failed!");
                    }
                    // Each pass fills at most one pending item from each cursor that still has
                    // rows. It then sends the pending item that compareTo ranks first, or both on
                    // a tie, image first. A lone pending item is sent when the other side has
                    // none. Example: images dated 5 and 3 and one video dated 4. Pass one holds
                    // image 5 and video 4 and sends image 5. Pass two reads image 3 and sends
                    // video 4. Both cursors are now after last, so the loop ends with image 3
                    // still pending.
                    do {
                        if (imageCursor != null && !imageCursor.isAfterLast() && !imageCursor.isBeforeFirst()) {
                            //如果有数据则继续读
                            if (imageItem == null && !imageError) {
                                try {
                                    imageItem = ImageItem.fromCursor(imageCursor);
                                    imageCursor.moveToNext();
                                } catch (IllegalStateException e) {
                                    Log.e("MediaStoreSynchro", e.getMessage());
                                    imageError = true;
                                    // Jumping to getCount() places the cursor after last, so the
                                    // image table drops out of the loop condition while the video
                                    // table can still finish.
                                    imageCursor.moveToPosition(imageCursor.getCount());
                                }
                            }
                        }
                        if (videoCursor != null && !videoCursor.isAfterLast() && !videoCursor.isBeforeFirst()) {
                            //如果有数据则继续读
                            if (videoItem == null && !videoError) {
                                try {
                                    videoItem = VideoItem.fromCursor(videoCursor);
                                    videoCursor.moveToNext();
                                } catch (IllegalStateException e) {
                                    Log.e("MediaStoreSynchro", e.getMessage());
                                    videoError = true;
                                    // As with images, a failed read ends only the video side.
                                    videoCursor.moveToPosition(videoCursor.getCount());
                                }
                            }
                        }
                        if (imageItem != null && videoItem != null) {
                            int result = imageItem.compareTo(videoItem);
                            if (result > 0) {
                                //照片比较新，先发送照片数据
                                if (listener != null)
                                    listener.onSyncItem(imageItem);
                                imageItem = null;
                            } else if (result == 0) {
                                //日期相同的情况，优先级依次发送照片、视频
                                if (listener != null) {
                                    listener.onSyncItem(imageItem);
                                    listener.onSyncItem(videoItem);
                                }
                                imageItem = null;
                                videoItem = null;
                            } else {
                                //视频比较新，先发送视频数据
                                if (listener != null)
                                    listener.onSyncItem(videoItem);
                                videoItem = null;
                            }
                        } else if (imageItem != null) {
                            if (listener != null)
                                listener.onSyncItem(imageItem);
                            imageItem = null;
                        } else if (videoItem != null) {
                            if (listener != null)
                                listener.onSyncItem(videoItem);
                            videoItem = null;
                        }
                    } while ((imageCursor != null && !imageCursor.isAfterLast()) || (videoCursor != null && !videoCursor.isAfterLast()));
                    //最终发送结果或不为空的数据
                    if (listener != null) {
                        // At most one item can still be pending here, because each pass clears at
                        // least one side; it is sent last.
                        if (imageItem != null)
                            listener.onSyncItem(imageItem);
                        else if (videoItem != null)
                            listener.onSyncItem(videoItem);
                    }
                    if (imageCursor != null)
                        imageCursor.close();
                    if (videoCursor != null) {
                        videoCursor.close();
                    }
                    // The value only triggers the subscriber below, which does not read it.
                    return ListenableWorker.Result.success();
                }
            }).subscribeOn(Schedulers.single()).observeOn(Schedulers.computation()).subscribe(new Consumer<ListenableWorker.Result>() {
                @Override
                public void accept(ListenableWorker.Result result) {
                    if (listener != null) {
                        listener.onSyncEnd();
                    }
                    SyncCallback callback = listenerRef.get();
                    if (callback != null) {
                        callback.onSyncFinished();
                    }
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            });
            //等待MediaStore数据同步完成
            synchronized (lock) {
                // The handler thread blocks here until done is set, so the next queued message
                // waits for this sync. The loop also covers a subscriber that finished before this
                // wait began. An interrupt ends the wait early and lets the thread move on.
                try {
                    while (!done) lock.wait();
                } catch (InterruptedException e) {
                    Log.e("MediaStoreSynchro", e.getMessage());
                }
            }
        }
    }

    private class SyncHandler extends Handler {
        SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag is read again under lock, so a resume that lands between the two checks is
            // not missed. A single wait returns on the first notify.
            if (syncing) {
                //挂起队列，等待恢复后继续
                synchronized (lock) {
                    try {
                        if (syncing) lock.wait();
                    } catch (InterruptedException e) {
                        Log.e("MediaStoreSynchro", e.getMessage());
                    }
                }
            }
            // what 1 to 4 each carry a Runnable task that runs here on the handler thread; what 0
            // and any other value fall through.
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (msg.obj instanceof Runnable) {
                        ((Runnable) msg.obj).run();
                    }
            }
        }
    }
}
