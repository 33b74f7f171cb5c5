/*
 * Scans two app folders, a private album and a recycle bin, for image and video files on a
 * background thread, and reports each file as a MediaItem to a ScanListener. run() walks the
 * private folder first, then the recycle bin. For each top-level file, the listener may skip it,
 * FileTypes parses its name, and EXIF tags or MediaMetadataRetriever supply size, orientation and
 * duration. Every item gets scan-time dates, the Recovery bucket and a path under
 * Pictures/Recovery, and its real location is stored as its private or recycle path.
 */
package media.sync;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import app.util.CommonUtils;
import app.util.FileTypes;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;

public class NoMediaScanner implements Runnable{
    /**
     * Built once from the public Pictures directory plus Recovery; each item's path points here
     * rather than at the scanned file.
     */
    private static final String recoveryPath;
    private boolean running;
    private final NoMediaScanner.ScanListener listener;
    /**
     * Counts reported items across both folders and across every scan by this instance, since
     * nothing resets it. It is added to each id, so two items built in the same millisecond get
     * different ids.
     */
    private int foundCount;
    static {
        recoveryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString() + File.separator + "Recovery";
    }
    public NoMediaScanner(NoMediaScanner.ScanListener listener) {
        running = false;
        foundCount = 0;
        this.listener = listener;
    }
    /**
     * filedirType 1 reads CommonUtils.privateDirPath and 2 reads recyclerBinPath. Any other value,
     * a null path or a missing folder scans nothing. Only the folder's direct entries are visited,
     * with no recursion.
     */
    private void scanDirectory(int filedirType) {
        File dirFile = null;
        if (filedirType == 1) {
            //私密相册
            String privateDirPath = CommonUtils.privateDirPath;
            if ((privateDirPath != null)) {
                dirFile = new File(privateDirPath);
            }
        } else if (filedirType == 2) {
            //回收站
            String recyclerBinPath = CommonUtils.recyclerBinPath;
            if (recyclerBinPath != null) {
                dirFile = new File(recyclerBinPath);
            }
        }
        if (dirFile != null && dirFile.exists()) {
            File[] dirFiles = dirFile.listFiles();
            // listFiles returns null when the path is not a readable directory, which also ends
            // the scan.
            if (dirFiles != null) {
                for (File file : dirFiles) {
                    String filename;
                    int width = 0;
                    int height = 0;
                    int orientation = 0;
                    String latitude = null;
                    String longitude = null;
                    filename = file.getName();
                    //排除要跳过的文件
                    if (listener == null || listener.shouldSkip(filename)) continue;
                    FileTypes.ParsedName parsedInfo = FileTypes.parseFileName(filename);
                    // Names that FileTypes cannot parse, or that are neither image nor video, are
                    // ignored.
                    if (parsedInfo != null) {
                        if (FileTypes.isImage(parsedInfo.type)) {
                            try {
                                // An IOException while reading EXIF drops the whole image, so it
                                // is neither reported nor counted. Missing tags default to 0.
                                ExifInterface exifInterface = new ExifInterface(file.getPath());
                                width = exifInterface.getAttributeInt("ImageWidth", 0);
                                height = exifInterface.getAttributeInt("ImageLength", 0);
                                orientation = exifInterface.getAttributeInt("Orientation", 0);
                                latitude = exifInterface.getAttribute("GPSLatitude");
                                longitude = exifInterface.getAttribute("GPSLongitude");
                                long now = System.currentTimeMillis();
                                // The id is the count so far plus the current time modulo
                                // 1,000,000,000. Example: now = 1,700,000,123,456 and foundCount =
                                // 3 give 123,456 + 3 = 123,459.
                                int imageId = foundCount + (int) (now%1000000000L);
                                ImageItem imageInfo = new ImageItem(imageId);
                                imageInfo.setOriginalPath(parsedInfo.originalPath);
                                imageInfo.setWidth(width);
                                imageInfo.setHeight(height);
                                // All three dates are the scan time, not the file's own
                                // timestamps.
                                imageInfo.setDateTaken(now);
                                imageInfo.setDateAdded(now);
                                imageInfo.setDateModified(now);
                                imageInfo.setBucketName("Recovery");
                                // The mime type field receives the bare file extension, for
                                // example jpg for photo.jpg.
                                imageInfo.setMimeType(FilenameUtils.getExtension(filename));
                                imageInfo.setDisplayName(filename);
                                imageInfo.setPath(recoveryPath + File.separator + filename);
                                imageInfo.setOrientation(orientation);
                                imageInfo.setSize(file.length());
                                // Type 1 marks the item private and type 2 marks it recycled with
                                // a recycle time of now. Either way the item keeps the scanned
                                // file's actual path.
                                if (filedirType == 1) {
                                    imageInfo.setPrivate(true);
                                    imageInfo.setPrivatePath(file.getPath());
                                } else if (filedirType == 2) {
                                    imageInfo.setRecycled(true);
                                    imageInfo.setRecyclePath(file.getPath());
                                    imageInfo.setRecycleTime(now);
                                }
                                listener.onItemFound(imageInfo);
                                ++foundCount;
                            } catch (IOException e) {
                                Log.e("MyNoMediaScanner", e.getMessage());
                            }
                        } else if (FileTypes.isVideo(parsedInfo.type)) {
                            long duration = 0;
                            long now = System.currentTimeMillis();
                            // The video id keeps only the low 28 bits of the time, 0 to
                            // 268,435,455, before adding the count. Example: now = 0x10000005 with
                            // foundCount 2 gives 5 + 2 = 7.
                            int videoId = foundCount + (int) (now&0xFFFFFFF);
                            VideoItem videoInfo = new VideoItem(videoId);
                            videoInfo.setOriginalPath(parsedInfo.originalPath);
                            videoInfo.setDateTaken(now);
                            videoInfo.setDateAdded(now);
                            videoInfo.setDateModified(now);
                            videoInfo.setBucketName("Recovery");
                            videoInfo.setMimeType(FilenameUtils.getExtension(filename));
                            videoInfo.setDisplayName(filename);
                            videoInfo.setPath(recoveryPath + File.separator + filename);
                            videoInfo.setSize(file.length());
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            // Metadata is best effort. A bad file or a non-numeric value is
                            // logged, and the video is still reported with width, height or
                            // duration left unset.
                            try {
                                retriever.setDataSource(file.getPath());
                                String whStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                if (whStr != null) {
                                    width = Integer.valueOf(whStr);
                                    videoInfo.setWidth(width);
                                }
                                String hpStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                if (hpStr != null) {
                                    height = Integer.valueOf(hpStr);
                                    videoInfo.setHeight(height);
                                }
                                String dpStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                if (dpStr != null) {
                                    duration = Long.valueOf(dpStr);
                                    videoInfo.setDuration(duration);
                                }
                            } catch (RuntimeException ex) {
                                Log.e("MyNoMediaScanner", ex.getMessage());
                            } finally {
                                // release runs whether or not extraction failed.
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    Log.e("MyNoMediaScanner", e.getMessage());
                                }
                            }
                            if (filedirType == 1) {
                                videoInfo.setPrivate(true);
                                videoInfo.setPrivatePath(file.getPath());
                            } else if (filedirType == 2) {
                                videoInfo.setRecycled(true);
                                videoInfo.setRecyclePath(file.getPath());
                                videoInfo.setRecycleTime(now);
                            }
                            listener.onItemFound(videoInfo);
                            ++foundCount;
                        }
                    }
                }
            }
        }
    }

    public void start() {
        // Calls made while a scan started here is still running are ignored.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        scanDirectory(1);
        scanDirectory(2);
        // Cleared only after both folders are done.
        running = false;
    }

    /**
     * shouldSkip is asked before any parsing; onItemFound is called on the scan thread.
     */
    public interface ScanListener {
        boolean shouldSkip(String fileName);
        void onItemFound(MediaItem mediaInfo);
    }
}
