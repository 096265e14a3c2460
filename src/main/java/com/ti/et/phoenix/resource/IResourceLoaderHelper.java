package com.ti.et.phoenix.resource;

/**
 * Brings the player's documents and resources to local files.
 */
public interface IResourceLoaderHelper {

    /**
     * @return the folder, ending with a separator, where copies are kept
     */
    String getTempResourcePath();

    /**
     * Copies a URL to a file.
     *
     * @return the path of the destination, or an empty path when the copy failed
     */
    String fileCopy(String url, String destination);

    /**
     * Copies a path relative to the codebase into the temp resource folder.
     *
     * @return the path of the copy, or an empty path when the copy failed
     */
    String fileCopyCodebaseToTemp(String path, String fileName);
}
