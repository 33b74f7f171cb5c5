/*
 * A VideoEntity is saved by Room and passed between screens as a Parcelable, and the private and
 * recycle-bin tables reuse all of its columns through subclasses. Both the copy constructor and
 * the Parcel constructor first run the nine-argument constructor, then set the other eleven
 * fields. writeToParcel writes the fields in exactly that order, so a new field must be added in
 * all three places at the same position. Equality and hashing look only at videoId, so copies made
 * for another table still match the original.
 */
package com.fenvaro.video.mediadiscoverer.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One video of the library, a row of the `video` table. The lists and the player call several of
 * its fields by more than one name; each such name reads or writes the one field. Sizes are in
 * bytes, durations and positions in milliseconds, dates in seconds, progress in percent.
 */
@Entity(tableName = "video")
public class VideoEntity implements Parcelable {
    /**
     * The id is zero until the row is inserted, because autoGenerate makes Room assign a new id to
     * a row inserted with 0. Since equals compares only this field, two videos that have never
     * been saved compare equal.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "video_id")
    private long videoId;
    /**
     * This is the key FolderWithVideoEntity uses to gather a folder's videos.
     */
    @ColumnInfo(name = "folder_id")
    private long folderId;
    @ColumnInfo(name = "video_size")
    private long size;
    @ColumnInfo(name = "date_modified")
    private long dateModified;
    @ColumnInfo(name = "video_duration")
    private long duration;
    /**
     * This value is read under four getter names and written under three setter names below.
     */
    @ColumnInfo(name = "video_last_watch_time")
    private long lastWatchTime;
    @ColumnInfo(name = "video_last_watch_progress")
    private int lastWatchProgress;
    @ColumnInfo(name = "video_width")
    private int width;
    @ColumnInfo(name = "video_height")
    private int height;
    @ColumnInfo(name = "audio_track")
    private int audioTrack;
    @ColumnInfo(name = "video_audio_track_index")
    private int audioTrackIndex;
    @ColumnInfo(name = "thumbnail_error_count")
    private int thumbnailErrorCount;
    @ColumnInfo(name = "video_play_count")
    private int playCount;
    @ColumnInfo(name = "video_title")
    private String title;
    @ColumnInfo(name = "video_thumbnail")
    private String thumbnail;
    @ColumnInfo(name = "video_path")
    private String path;
    @ColumnInfo(name = "folder_path")
    private String folderPath;
    /**
     * This path is also read as getFilePath and getAlternatePath, and written through setFilePath.
     */
    @ColumnInfo(name = "video_private_path")
    private String privatePath;
    /**
     * This flag is also read as useAlternatePath.
     */
    @ColumnInfo(name = "video_is_private")
    private boolean isPrivate;
    @ColumnInfo(name = "recycle_bin_path")
    private String recycleBinPath;

    /**
     * The subclasses' no-argument constructors call this one, leaving every field at 0, false or
     * null.
     */
    public VideoEntity() {
    }

    /**
     * Only the scanned file facts are set here. The id, folder id, watch state, play count and the
     * private and recycle-bin fields stay at 0, false or null until they are set later.
     */
    public VideoEntity(long size, long dateModified, long duration, int width, int height, String title,
                       String thumbnail, String path, String folderPath) {
        this.size = size;
        this.dateModified = dateModified;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.title = title;
        this.thumbnail = thumbnail;
        this.path = path;
        this.folderPath = folderPath;
    }

    /** Copies every field, the id included. */
    public VideoEntity(VideoEntity other) {
        // The nine constructor fields go through the constructor above, and the remaining eleven
        // are copied one by one below. A field missing from either part would reset to its default
        // in the copy.
        this(other.size, other.dateModified, other.duration, other.width, other.height, other.title,
                other.thumbnail, other.path, other.folderPath);
        videoId = other.videoId;
        folderId = other.folderId;
        lastWatchTime = other.lastWatchTime;
        lastWatchProgress = other.lastWatchProgress;
        audioTrack = other.audioTrack;
        audioTrackIndex = other.audioTrackIndex;
        thumbnailErrorCount = other.thumbnailErrorCount;
        playCount = other.playCount;
        privatePath = other.privatePath;
        isPrivate = other.isPrivate;
        recycleBinPath = other.recycleBinPath;
    }

    /**
     * Java evaluates the arguments of this(...) left to right. The reads therefore consume size,
     * dateModified and duration as longs, then width and height as ints, then title, thumbnail,
     * path and folderPath, matching the first nine writes in writeToParcel.
     */
    protected VideoEntity(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readInt(), in.readInt(), in.readString(),
                in.readString(), in.readString(), in.readString());
        videoId = in.readLong();
        folderId = in.readLong();
        lastWatchTime = in.readLong();
        lastWatchProgress = in.readInt();
        audioTrack = in.readInt();
        audioTrackIndex = in.readInt();
        thumbnailErrorCount = in.readInt();
        playCount = in.readInt();
        privatePath = in.readString();
        // The flag crosses the Parcel as an int, written as 1 for true and 0 for false, so any
        // non-zero value reads back as true.
        isPrivate = in.readInt() != 0;
        recycleBinPath = in.readString();
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. A swapped pair
     * of same-typed fields would read back silently exchanged rather than fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(path);
        dest.writeString(folderPath);
        // After the constructor's nine fields come the remaining eleven, in the order the Parcel
        // constructor assigns them.
        dest.writeLong(videoId);
        dest.writeLong(folderId);
        dest.writeLong(lastWatchTime);
        dest.writeInt(lastWatchProgress);
        dest.writeInt(audioTrack);
        dest.writeInt(audioTrackIndex);
        dest.writeInt(thumbnailErrorCount);
        dest.writeInt(playCount);
        dest.writeString(privatePath);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeString(recycleBinPath);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This always creates a plain VideoEntity. A PrivateVideoEntity or RecycleBinEntity sent
     * through a Parcel therefore comes back as the base type, with all twenty fields intact.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    /** The same video, whichever table it was read from: the play queue finds its items by id. */
    @Override
    public boolean equals(Object o) {
        // Because the check uses instanceof, a RecycleBinEntity and a VideoEntity with the same id
        // are equal. A null argument gives false.
        return o instanceof VideoEntity && ((VideoEntity) o).videoId == videoId;
    }

    @Override
    public int hashCode() {
        // This folds the high 32 bits onto the low ones, as Long.hashCode does. For example, id 5
        // gives 5, and id 4294967296 gives 4294967296 XOR 1, which becomes 1 when cast to int.
        // Equal ids always give equal hashes, which keeps the hash consistent with equals.
        return (int) (videoId ^ (videoId >>> 32));
    }

    public long getVideoId() {
        return videoId;
    }

    /**
     * This is the same id as getVideoId. setId below writes the same field as setVideoId.
     */
    public long getId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setId(long videoId) {
        this.videoId = videoId;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getVideoSize() {
        return size;
    }

    /**
     * This returns the same size as getVideoSize.
     */
    public long getSize() {
        return size;
    }

    public void setVideoSize(long size) {
        this.size = size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * This returns the same duration as getDuration.
     */
    public long getVideoDuration() {
        return duration;
    }

    public void setVideoDuration(long duration) {
        this.duration = duration;
    }

    /** The position where playback last stopped. */
    public long getLastWatchTime() {
        return lastWatchTime;
    }

    /**
     * This getter and the next two return the same field as getLastWatchTime. setLastPosition and
     * setPlayPosition write it just as setLastWatchTime does.
     */
    public long getPlayPosition() {
        return lastWatchTime;
    }

    public long getLastPlayTime() {
        return lastWatchTime;
    }

    public long getPlayedTime() {
        return lastWatchTime;
    }

    public void setLastWatchTime(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }

    public void setLastPosition(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }

    public void setPlayPosition(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }

    /** How much of the video was watched, in percent. */
    public int getLastWatchProgress() {
        return lastWatchProgress;
    }

    /**
     * This returns the same field as getLastWatchProgress. setProgress and setPlayProgress below
     * both write it as well.
     */
    public int getProgress() {
        return lastWatchProgress;
    }

    public void setLastWatchProgress(int lastWatchProgress) {
        this.lastWatchProgress = lastWatchProgress;
    }

    public void setProgress(int lastWatchProgress) {
        this.lastWatchProgress = lastWatchProgress;
    }

    public void setPlayProgress(int lastWatchProgress) {
        this.lastWatchProgress = lastWatchProgress;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The width and height each have a second getter with the Video prefix, returning the same
     * field.
     */
    public int getVideoWidth() {
        return width;
    }

    public void setVideoWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoHeight() {
        return height;
    }

    public void setVideoHeight(int height) {
        this.height = height;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    public void setAudioTrackIndex(int audioTrackIndex) {
        this.audioTrackIndex = audioTrackIndex;
    }

    public int getThumbnailErrorCount() {
        return thumbnailErrorCount;
    }

    public void setThumbnailErrorCount(int thumbnailErrorCount) {
        this.thumbnailErrorCount = thumbnailErrorCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * This returns playCount under a second name.
     */
    public int getPlayState() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** Where the video is, or was before it became private or went to the recycle bin. */
    public String getPath() {
        return path;
    }

    /**
     * This getter and getSourcePath return the same path field as getPath. setVideoPath is the
     * only setter for it.
     */
    public String getVideoPath() {
        return path;
    }

    public String getSourcePath() {
        return path;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /** Where a private video's file is kept, inside the app's own folder. */
    public String getPrivatePath() {
        return privatePath;
    }

    public String getFilePath() {
        return privatePath;
    }

    public String getAlternatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public void setFilePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * This returns the same flag as isPrivate, alongside getAlternatePath, which returns
     * privatePath.
     */
    public boolean useAlternatePath() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * The column exists in the video, private and recycle_bin tables alike, since the subclasses
     * inherit every column.
     */
    public String getRecycleBinPath() {
        return recycleBinPath;
    }

    public void setRecycleBinPath(String recycleBinPath) {
        this.recycleBinPath = recycleBinPath;
    }
}
