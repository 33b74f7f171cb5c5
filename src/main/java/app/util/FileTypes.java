package app.util;

import org.apache.commons.io.FilenameUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells photos and videos apart by the extension of their file name.
 */
public class FileTypes {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi", "ts", "m4v");

    /**
     * A file name taken apart: its extension (lower case), the type that gives (IMAGE, VIDEO or 0)
     * and its own name, which is all a file in the private folder or the recycle bin keeps of the
     * path it came from.
     */
    public static class ParsedName {
        public final String extension;
        public final int type;
        public final String originalPath;

        ParsedName(String extension, int type, String originalPath) {
            this.extension = extension;
            this.type = type;
            this.originalPath = originalPath;
        }
    }

    /**
     * Null for a name without an extension.
     */
    public static ParsedName parseName(String path) {
        String extension = FilenameUtils.getExtension(path);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        extension = extension.toLowerCase(Locale.US);
        int type = isImageExtension(extension) ? IMAGE : isVideoExtension(extension) ? VIDEO : 0;
        return new ParsedName(extension, type, FilenameUtils.getName(path));
    }

    /**
     * Null unless the name is that of a photo or a video.
     */
    public static ParsedName parseFileName(String name) {
        ParsedName parsedName = parseName(name);
        return parsedName == null || parsedName.type == 0 ? null : parsedName;
    }

    public static boolean isImageExtension(String extension) {
        return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    public static boolean isVideoExtension(String extension) {
        return extension != null && VIDEO_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    public static boolean isImage(int type) {
        return type == IMAGE;
    }

    public static boolean isVideo(int type) {
        return type == VIDEO;
    }
}
