/*
 * Copies any URL to a local file and keeps one temp folder per instance for copies taken from the
 * codebase. A copy is written to a ".part" file beside its destination and moved over the
 * destination only after the whole stream has been read. The temp folder is made lazily, and
 * fileCopyCodebaseToTemp depends on it.
 */
package com.ti.et.phoenix.resource.web;

import com.ti.et.phoenix.resource.IResourceLoaderHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Brings documents and resources from the applet's codebase, or any URL, to
 * a folder of the player's own in the temp folder.
 */
public class WebResourceLoaderHelper implements IResourceLoaderHelper {

    private static final Logger LOG = Logger.getLogger(WebResourceLoaderHelper.class.getSimpleName());

    /**
     * This is joined to paths by plain concatenation, so the slash between the two must come from
     * one of them.
     */
    private final String codebase;
    /**
     * This is null until the first call to getTempResourcePath, and the same value is kept after
     * that.
     */
    private String tempResourcePath = null;

    /**
     * resourceBase is only logged; it is not kept.
     */
    public WebResourceLoaderHelper(String codebase, String resourceBase) {
        this.codebase = codebase;
        LOG.log(Level.FINEST, "Codebase: {0}, resources: {1}", new Object[] {codebase, resourceBase});
    }

    @Override
    public synchronized String getTempResourcePath() {
        if (tempResourcePath == null) {
            try {
                tempResourcePath = Files.createTempDirectory("nspireplayer").toString() + File.separatorChar;
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Cannot make a temp folder, using the temp folder itself", e);
                // The fallback is the shared temp folder, so copies from different players can
                // land in the same place.
                tempResourcePath = System.getProperty("java.io.tmpdir") + File.separatorChar;
            }
        }
        return tempResourcePath;
    }

    @Override
    public String fileCopy(String url, String destination) {
        // copied beside the destination first, so that a failed copy leaves an earlier one whole
        File part = new File(destination + ".part");
        // The URL can be a file: or http: address. A malformed string throws
        // MalformedURLException, which is an IOException, so it takes the same failure path.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot copy " + url + " to " + destination, e);
            // The partial copy is deleted, and any earlier destination file is left as it was.
            part.delete();
            return "";
        }
        return destination;
    }

    @Override
    public String fileCopyCodebaseToTemp(String path, String fileName) {
        // Example: codebase "file:/cb/", path "win/lib/winlibs.jar" and fileName "winlibs.jar"
        // copy to getTempResourcePath() + "winlibs.jar".
        return fileCopy(codebase + path, getTempResourcePath() + fileName);
    }
}
