/*
 * Saves captured images and videos to the media store on a single background thread and reports
 * each resulting Uri on the main thread. Callers queue work with addImage, addVideo or
 * finishPendingVideo; each call wraps its arguments in a task, appends it to a concurrent queue
 * and wakes the worker through a shared lock. The worker, started by start and halted by stop,
 * waits on that lock while the queue is empty and runs tasks one at a time in arrival order. Image
 * tasks count their JPEG size into a byte total that acts as a back-pressure limit. Every task
 * ends by posting a message that calls the caller's SaveCompleteListener with the Uri.
 */
package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvaro.lib.cameracompat.exif.ImageWriter;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaSaveService implements Runnable {
    /**
     * The only message type. It carries the listener in obj and the Uri in its data bundle under
     * "key_media_uri".
     */
    private static final int MSG_MEDIA_SAVED = 0x001;

    /**
     * Guards queuedBytes and is the monitor the worker waits on and producers notify.
     */
    private final Object lock = new Object();
    /**
     * Total JPEG bytes of queued or in-progress image saves. addImage adds to it and ImageSaveTask
     * subtracts from it after saving. Videos are not counted.
     */
    private long queuedBytes;
    private SaveQueueListener listener;
    private boolean running;
    /**
     * The current worker thread. run exits when it no longer matches, so after stop and start a
     * thread left over from before ends once it wakes.
     */
    private volatile Thread worker;

    private final Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();
    private Handler handler;

    /**
     * The limit is 50 × 1024 × 1024 = 52,428,800 bytes of pending image data. Past it the queue
     * counts as full.
     */
    private static final long MIN_SPACE = 1024 * 1024 * 50;

    public interface SaveCompleteListener {
        void onSaved(Uri uri);
    }

    public interface SaveQueueListener {
        void onQueueFull(boolean queue);
    }

    /**
     * The handler is bound to the main looper, so onSaved callbacks always run on the UI thread
     * whatever thread queued the work.
     */
    public MediaSaveService(SaveQueueListener listener) {
        this.handler = new ResultHandler();
        this.listener = listener;
    }

    private void notifyQueueFull() {
        if (this.listener != null) {
            this.listener.onQueueFull(true);
        }
    }

    /**
     * Not subject to the queue-full check. The task rewrites an existing entry's metadata through
     * CameraStorage and reports the same Uri back.
     */
    public void finishPendingVideo(final Uri uri, final ContentResolver contentResolver,
                            final SaveCompleteListener listener) {
        Log.d("MediaSaveService", "updateVideo");
        Runnable task = new VideoUpdateTask(uri, contentResolver, listener);
        taskQueue.add(task);
        synchronized (lock){
            lock.notifyAll();
        }
    }

    /**
     * The ContentValues are copied when the task is built, so later edits by the caller do not
     * affect the queued save.
     */
    public void addVideo(String path, final long duration,
                          ContentValues values, final SaveCompleteListener listener,
                          final ContentResolver contentResolver) {

        Runnable task = new VideoSaveTask(
                path, duration, values, listener, contentResolver);
        taskQueue.add(task);
        synchronized (lock){
            lock.notifyAll();
        }
    }

    /**
     * Rejects the image if the limit is already reached or the data is null, and reports nothing
     * to the listener in either case. The Location is copied, so the caller may reuse its object.
     */
    public void addImage(byte[] jpeg, String title, String displayName, long date, Location loc,
                          int width, int height, int orientation, ImageWriter metadata,
                          final SaveCompleteListener listener,
                          final ContentResolver contentResolver, String webpConf) {
        if (isQueueFull()) {
            Log.e("MediaSaveService", "Cannot add image when the queue is full");
            return;
        }

        if (jpeg == null) {
            Log.e("MediaSaveService", "Cannot add an empty image.");
            return;
        }

        Runnable task = new ImageSaveTask(jpeg, title, displayName, date,
                (loc == null) ? null : new Location(loc), width, height, orientation,
                metadata, contentResolver, listener, webpConf);

        // The size is counted before the task is queued. With 49 MiB pending, a 2 MiB image brings
        // the total to 51 MiB, which fires onQueueFull(true). The image is still queued, but the
        // next addImage is refused.
        synchronized (lock) {
            queuedBytes += jpeg.length;
        }
        if(isQueueFull()) {
            notifyQueueFull();
        }

        taskQueue.add(task);
        synchronized (lock){
            lock.notifyAll();
        }
    }

    /**
     * Reads queuedBytes without taking the lock, so the answer can lag behind a concurrent add or
     * finished save.
     */
    public boolean isQueueFull() {
        return (queuedBytes >= MIN_SPACE);
    }

    /**
     * Does nothing while running is already true. After stop, a new call creates a fresh worker
     * thread.
     */
    public void start() {
        if (!running) {
            running = true;
            worker = new Thread(this, "MediaSaveService");
            worker.start();
        }
    }

    /**
     * Wakes the worker so it can see running is false. A task that is already running finishes
     * first, and tasks still in the queue stay there.
     */
    public void stop() {
        running = false;
        synchronized (lock){
            lock.notifyAll();
        }
    }

    @Override
    public void run() {

        // Waits only when the queue is empty. After any wake-up it polls once, so a spurious
        // wake-up just gives a null task and another pass of the loop.
        while (running && worker == Thread.currentThread()) {
            // Check for pending work while holding the lock so a notify is not missed.
            synchronized (lock) {
                if (taskQueue.isEmpty()) {
                    try {
                        lock.wait();
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Runnable task;
            synchronized (taskQueue) {
                task = taskQueue.poll();
            }
            if (task != null)
                task.run();

        }

    }

    /**
     * Holds everything needed for one image save. width and height may be filled in from the JPEG
     * header before saving.
     */
    private class ImageSaveTask implements Runnable {
        private byte[] data;
        private String title;
        private String displayName;
        private long timestamp;
        private Location location;
        private int width, height;
        private int orientation;
        private ImageWriter metadata;
        private ContentResolver resolver;
        private SaveCompleteListener listener;
        private String extra;

        public ImageSaveTask(byte[] data, String title, String displayName, long timestamp,
                             Location loc, int width, int height, int orientation,
                             ImageWriter metadata, ContentResolver resolver,
                             SaveCompleteListener listener, String extra) {
            this.data = data;
            this.title = title;
            this.displayName = displayName;
            this.timestamp = timestamp;
            this.location = loc;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.metadata = metadata;
            this.resolver = resolver;
            this.listener = listener;
            this.extra = extra;
        }

        @Override
        public void run() {
            // A zero dimension means the caller did not know the size. Decoding with
            // inJustDecodeBounds reads only the header, so the pixels are never allocated.
            if (width == 0 || height == 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                width = opt.outWidth;
                height = opt.outHeight;
            }
            Uri uri = CameraStorage.saveImage(resolver, title, displayName,
                    timestamp, location, orientation, metadata, data, width, height, extra);
            // The byte count is released only after the save call returns, so isQueueFull keeps
            // counting an image until it has been written.
            synchronized (lock) {
                queuedBytes -= data.length;
            }

            Message msg = handler.obtainMessage(MSG_MEDIA_SAVED, listener);
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_media_uri", uri);
            msg.setData(bundle);
            msg.obj = listener;
            msg.sendToTarget();
        }
    }


    /**
     * Registers a finished recording. It inserts a row into the external video table, moves the
     * file to the path given by the DATA value, then updates the row.
     */
    private class VideoSaveTask implements Runnable {
        private String path;
        private long duration;
        private ContentValues values;
        private SaveCompleteListener listener;
        private ContentResolver resolver;

        public VideoSaveTask(String path, long duration,
                             ContentValues values,
                             final SaveCompleteListener listener,
                             final ContentResolver resolver) {
            this.path = path;
            this.duration = duration;
            this.values = new ContentValues(values);
            this.listener = listener;
            this.resolver = resolver;
        }

        @Override
        public void run() {
            Uri uri = null;
            // SIZE comes from the file on disk at the original path, before the file is moved.
            this.values.put(MediaStore.Video.Media.SIZE, new File(this.path).length());
            this.values.put(MediaStore.Video.Media.DURATION, this.duration);
            try {
                Uri videoTable = Uri.parse("content://media/external/video/media");
                uri = this.resolver.insert(videoTable, this.values);
                String finalPath = this.values.getAsString(MediaStore.Video.Media.DATA);
                File finalFile = new File(this.path);
                // If the rename fails, the file stays at its first path but the row is still
                // updated with the DATA path from the values.
                if(finalFile.renameTo(new File(finalPath))) {
                    this.path = finalPath;
                }
                this.resolver.update(uri, this.values, null, null);
            } catch (Exception ex) {
                Log.e("MediaSaveService",
                        "failed to add video to media store", ex);
                uri = null;
            } finally {
                Log.v("MediaSaveService", "Current video URI: " + uri);
            }
            Message msg = handler.obtainMessage(MSG_MEDIA_SAVED,
                    this.listener);
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_media_uri", uri);
            msg.setData(bundle);
            msg.obj = this.listener;
            msg.sendToTarget();
        }
    }

    /**
     * Only passes the given Uri to CameraStorage.updateVideoMetadata and reports that same Uri
     * back, whatever the update did.
     */
    private class VideoUpdateTask implements Runnable {
        private Uri uri;
        private SaveCompleteListener listener;
        private ContentResolver resolver;

        public VideoUpdateTask(Uri uri, final ContentResolver resolver,
                               final SaveCompleteListener listener) {
            this.uri = uri;
            this.resolver = resolver;
            this.listener = listener;
        }

        @Override
        public void run() {
            CameraStorage.updateVideoMetadata(this.uri, this.resolver);
            Message msg = handler.obtainMessage(MSG_MEDIA_SAVED,
                    this.listener);
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_media_uri", this.uri);
            msg.setData(bundle);
            msg.obj = this.listener;
            msg.sendToTarget();
        }
    }

    /**
     * Static, so it keeps no reference to the service. All the state it needs travels in the
     * message.
     */
    private static class ResultHandler extends Handler {
        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_MEDIA_SAVED:
                    // A task queued with a null listener produces a message whose obj fails this
                    // check, so that save is dropped silently.
                    if (msg.obj instanceof SaveCompleteListener) {
                        Uri uri = (Uri) msg.getData().getParcelable("key_media_uri");
                        ((SaveCompleteListener) msg.obj).onSaved(uri);
                    }
                    break;
            }
        }
    }
}
