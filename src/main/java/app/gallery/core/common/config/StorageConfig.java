package app.gallery.core.common.config;

/**
 * Where the gallery keeps its hidden folders: the name of its folder on external storage.
 */
public interface StorageConfig {
    String getFolderName();
}
