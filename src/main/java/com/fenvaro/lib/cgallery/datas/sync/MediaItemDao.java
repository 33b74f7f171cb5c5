package com.fenvaro.lib.cgallery.datas.sync;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.util.List;

/**
 * Reads and writes the gallery's tables ImageItem and VideoItem. Lists come newest first.
 * "Public" items are neither private nor recycled.
 */
public interface MediaItemDao {

    List<ImageItem> getImages();

    List<VideoItem> getVideos();

    /**
     * Replaces every row of the table with the items, in one transaction.
     */
    void replaceImages(List<ImageItem> items);

    void replaceVideos(List<VideoItem> items);

    ImageItem findImageById(long id);

    VideoItem findVideoById(long id);

    ImageItem findImageByDisplayName(String fileNameLiteral);

    VideoItem findVideoByDisplayName(String fileNameLiteral);

    List<ImageItem> getPublicImages();

    List<VideoItem> getPublicVideos();

    List<ImageItem> getFavoriteImages();

    List<VideoItem> getFavoriteVideos();

    List<ImageItem> getPrivateImages();

    List<VideoItem> getPrivateVideos();

    /**
     * Recycled items whose recycle time is at or before the given time.
     */
    List<ImageItem> getRecycledImagesBefore(long scanRecycledTime);

    List<VideoItem> getRecycledVideosBefore(long scanRecycledTime);

    /**
     * Recycled items whose recycle time is after the given time.
     */
    List<ImageItem> getRecycledImagesAfter(long scanRecycledTime);

    List<VideoItem> getRecycledVideosAfter(long scanRecycledTime);

    void insertImage(ImageItem imageItem);

    void insertVideo(VideoItem videoItem);

    void insertImages(List<ImageItem> imageItems);

    void insertVideos(List<VideoItem> videoItem);

    void updateImage(ImageItem item);

    void updateVideo(VideoItem item);

    void updateImages(List<ImageItem> items);

    void updateVideos(List<VideoItem> items);

    void deleteImage(ImageItem item);

    void deleteVideo(VideoItem item);

    void deleteImages(List<ImageItem> items);

    void deleteVideos(List<VideoItem> items);
}
