package com.ti.et.phoenix.app.web.utils;

import com.ti.et.phoenix.app.ProductConfig;
import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.utils.MessageUtils;
import com.ti.et.phoenix.utils.PlatformManagement;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * The TINspireWebResources class provides helper methods to TINspireWeb.
 */
public class TINspireWebResources {

	/** The LOG. */
	private static final Logger LOG = Logger
			.getLogger(TINspireWebResources.class.getSimpleName());

	private static final TINspireWebResources INSTANCE = new TINspireWebResources();

	private static final String osKey = (System.getProperty("os.name")
			.startsWith("Windows")) ? "windows" : "mac";

	/** Absolute path to playerSettings folder. */
	private static String resourceDirPath;

	/** Absolute path to native libraries dir. */
	private File nativeLibPath;

	/**
	 * The lists are loaded in the order given, so on Windows GoIO_DLL and btio load before
	 * phoenix. Every os.name not starting with "Windows" uses the "mac" list.
	 */
	private static Map<String, List<String>> libraries = new HashMap<String, List<String>>();
	static {
		List<String> list = new LinkedList<String>();
		list.add("GoIO_DLL");
		list.add("btio");
		list.add("phoenix");
		libraries.put("windows", list);

		list = new LinkedList<String>();
		list.add("phoenix");
		libraries.put("mac", list);
	}

	private Map<String, String> nativeLibraries = new HashMap<String, String>();

	/**
	 * Private constructor.
	 */
	private TINspireWebResources() {
	}

	/**
	 * Sets up the resource and native library folders, extracts the native
	 * libraries and loads them.
	 */
	public void init() {

		LOG.log(Level.FINEST, "OS Family: {0}", TINspireWebResources.osKey);

		String productDir = (ProductConfig.isWebplayer()) ? ProductConfig
				.getAppPrefsFolder()
				: "TI-Web Nspire";
		// Each player version extracts into its own folder, for example <prefs>/Texas
		// Instruments/TI-Web Nspire/<version>/lib/. Because existing files are never overwritten,
		// files from an older version are not reused.
		productDir += File.separatorChar + PlayerApplet.getVersion();

		String resDir = PlatformManagement.getPreferencesFolder()
				+ File.separatorChar + "Texas Instruments"
				+ File.separatorChar + productDir + File.separatorChar;
		// Only the first init sets these paths. A value set through setResourceDirPath or
		// setNativeLibPath before init is kept.
		if (TINspireWebResources.resourceDirPath == null) { // already set.
			TINspireWebResources.resourceDirPath = resDir;
		}
		if (nativeLibPath == null) {
			nativeLibPath = new File(resDir + "lib" + File.separatorChar);
		}

		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Code Source (Protection Domain): {0}",
					TINspireWebResources.class.getProtectionDomain().getCodeSource().getLocation());
			LOG.log(Level.FINEST, "System.env: {0}", System.getenv());
			LOG.log(Level.FINEST, "System Properties: {0}",
					System.getProperties());
		}

		if (PlayerApplet.isBackwardCompatibility()) {
			nativeLibraries.putAll(downloadNativeLibraries());
		}
		
		// putAll replaces paths for names that are already present.
		nativeLibraries.putAll(downloadNativeLibraries());
		this.loadNative(libraries.get(osKey),
				PlayerApplet.isLoadNativeCodeFile());
	}

	/**
	 * Tries to load the given libraries as native code.<br>
	 * <b>NOTE</b> &mdash; order is important here. The same order libraries are
	 * passed in to this method is the order they are "loaded".
	 * 
	 * @param libs
	 *            names of the libraries to load.
	 * @param codeFile
	 *            unused.
	 * @return the result of the last attempted load, false if none was attempted.
	 */
	private boolean loadNative(List<String> libs, boolean codeFile) {
		LOG.log(Level.FINEST, "{0} native libraries.", osKey);
		boolean passed = false;
		for (String lib : libs) {
			// A library with no extracted file is skipped, and the rest still load.
			String libPath = nativeLibraries.get(lib);
			if (libPath == null) {
				LOG.log(Level.WARNING, "Failed to load library: {0}.", lib);
				continue;
			}
			passed = load(libPath);
		}
		return passed;
	}

	/**
	 * Loads native code.
	 * 
	 * @param libFile
	 *            Full path to file.
	 * @return true if System.load() succeeded, false otherwise.
	 */
	protected boolean load(String libFile) {

		// Failures return false instead of throwing, so one bad library doesn't stop the rest.
		LOG.log(Level.INFO, "Loading native lib (System.load({0})).", libFile);

		try {
			System.load(libFile);
			return true;
		} catch (SecurityException se) {
			LOG.log(Level.WARNING, "Security Exception {0}\n{1}", new Object[] {
					libFile, MessageUtils.throwableToString(se) });
			return false;
		} catch (UnsatisfiedLinkError ule) {
			LOG.log(Level.WARNING,
					"Failed loading native library {0}.\n{1}",
					new Object[] {libFile, MessageUtils.throwableToString(ule)});
			return false;
		}
	}

	/**
	 * Resolves the name through java.library.path rather than a full path. Only
	 * UnsatisfiedLinkError is caught, so a SecurityException propagates to the caller.
	 */
	protected boolean loadLibrary(String libName) {

		LOG.log(Level.INFO, "Loading native lib (System.loadLibrary({0})).",
				libName);

		try {
			System.loadLibrary(libName);
			return true;

		} catch (UnsatisfiedLinkError ule) {
			LOG.log(Level.SEVERE,
					"Failed loading native library {0}.\n{1}",
					new Object[] {libName, MessageUtils.throwableToString(ule)});
			return false;
		}
	}

	/**
	 * Extracts the native libraries from the platform's library jar into the
	 * native library folder, falling back to the jar on the class path.
	 * 
	 * @return library names mapped to the absolute paths of the extracted files.
	 */
	private Map<String, String> downloadNativeLibraries() {

		LOG.finest("Init for mac, downloading and storing native libraries");

		Map<String, String> nativeCodeFiles = new HashMap<String, String>();

		// Get the target library
		URL url = null;
		String libName = PlatformManagement.isMac() ? "libphoenix.jnilib"
				: "phoenix.dll";
		String jarfileName = PlatformManagement.isMac() ? "maclibs" : "winlibs";

		try {
			// Builds a jar root URL, for example "jar:file:/.../lib/winlibs.jar!/".
			url = new URL("jar:" + new File(nativeLibPath, jarfileName + ".jar").toURI() + "!/");
		} catch (MalformedURLException mue) {
			LOG.log(Level.SEVERE,
					"Failed loading native library jar, URL is malformed", mue);
		}

		String urlStr = "";
		JarURLConnection conn = null;
		if (url != null) {
			urlStr = url.toString().replace(libName, "");
			JarFile jarfile = null;

			try {
				URL src = new URL(urlStr);
				conn = (JarURLConnection) src.openConnection();
				jarfile = conn.getJarFile();
			} catch (IOException e) {
				LOG.log(Level.WARNING,
						"Error trying to unzip native libraries. "
								+ "Retrying to unzip getting the jar from sandbox");

				url = PlayerApplet.class.getProtectionDomain().getClassLoader()
						.getResource(libName);
				// a library that isn't there gives "null", which new URL refuses below
				urlStr = String.valueOf(url).replace(libName, "");
				try {
					URL src = new URL(urlStr);
					conn = (JarURLConnection) src.openConnection();
					jarfile = conn.getJarFile();
				} catch (MalformedURLException e1) {
					LOG.log(Level.WARNING,
							"Error when retrying to unzip libraries ", e1);
				} catch (IOException e2) {
					LOG.log(Level.WARNING,
							"Error when retrying to unzip libraries ", e2);
				}
			}

			try {
				// If neither jar could be opened, jarfile is null here. The IOException is logged
				// and an empty map is returned.
				nativeCodeFiles.putAll(extractNativeLibraries(jarfile,
						nativeLibPath));
			} catch (IOException e) {
				LOG.log(Level.WARNING,
						"Error extracting the libraries from the zip ", e);
			}
		}

		return nativeCodeFiles;
	}

	/**
	 * Copies only .dylib, .jnilib, .dll and .cat entries into dstDir and maps each library name to
	 * its absolute path. An error inside the loop is logged, and the entries found so far are
	 * returned. The jar is always closed.
	 */
	private Map<String, String> extractNativeLibraries(JarFile zip, File dstDir)
			throws IOException {

		LOG.log(Level.FINEST, "Storing native libraries at: {0}",
				dstDir.getAbsolutePath());
		Map<String, String> filelist = new HashMap<String, String>();

		if (!dstDir.exists()) {
			dstDir.mkdirs();
		}

		if (zip != null) {
			Enumeration<JarEntry> e = zip.entries();
			try {
				while (e.hasMoreElements()) {

					JarEntry entry = e.nextElement();
					String eName = entry.getName();

					if (entry.isDirectory()) {
						continue;
					}

					if (eName.endsWith(".dylib") || eName.endsWith(".jnilib")
							|| eName.endsWith(".dll") || eName.endsWith(".cat")) {

						File dstFile = new File(dstDir, eName);

						// Existing files are not overwritten
						 if (!dstFile.exists()) {
							 InputStream is = zip.getInputStream(entry);
							 OutputStream os = new FileOutputStream(dstFile);
							 copy(is, os);
						 }

						if (PlatformManagement.isMac()) {
							// A Mac entry such as "libphoenix.jnilib" becomes the key "phoenix".
							// The unescaped dot matches any character. Names that don't fit the
							// pattern, such as ".cat" files, keep their full entry name.
							filelist.put(eName.replaceAll(
									"(lib(.*).(jnilib|dylib|dll))", "$2"),
									dstFile.getAbsolutePath());
						} else {
							// A Windows entry such as "phoenix.dll" becomes the key "phoenix".
							// These keys must match the names in the libraries lists, or
							// loadNative skips the library.
							filelist.put(eName.replaceAll("\\.dll", ""),dstFile.getAbsolutePath());
						}

					}
				}
			} catch (Exception exc) {
				LOG.log(Level.SEVERE,
						"Error occurred extracting files from jar"
								+ exc.getMessage());
			} finally {
				zip.close();
			}
		} else {
			throw new IOException("Error, jar is null...");
		}
		return filelist;
	}
	
	/**
	 * The output stream is closed even when a read or write fails.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		int read = 0;
		byte[] buffer = new byte[size];
		try {
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			os.flush();
		} finally {
			os.close();
		}
	}
	

	/**
	 * Sets the resource dir path.
	 * 
	 * @param resourceDirPath
	 *            the new resource dir path
	 */
	public void setResourceDirPath(String resourceDirPath) {
		TINspireWebResources.resourceDirPath = resourceDirPath;
	}

	/**
	 * Gets the resource dir path.
	 * 
	 * @return the resource dir path
	 */
	public String getResourceDirPath() {
		return TINspireWebResources.resourceDirPath;
	}

	/**
	 * Gets the single instance.
	 * 
	 * @return the instance
	 */
	public static TINspireWebResources getInstance() {
		return INSTANCE;
	}

	/**
	 * Buffer size in bytes used by copy.
	 */
	private static final int size = 1024;

	public int getSize() {
		return size;
	}

	/**
	 * Player control icons.
	 * 
	 * @param iconName
	 *            the icon name
	 * @return the player icon
	 */
	public static ImageIcon getPlayerIcon(String iconName) {
		return createImageIcon(iconName, "");
	}

	public static Image getIcon(String iconName) {

		return Toolkit.getDefaultToolkit().getImage(
				PlayerApplet.class.getResource("/playericons/" + iconName));
	}

	/**
	 * The scaled size is truncated, for example 25 px at scale 0.5 gives 12 px. A size of 0 makes
	 * BufferedImage throw. The icon must exist, because the fallback icon carries no image.
	 */
	public static ImageIcon getPlayerIcon(String iconName, double scale) {
		ImageIcon originalIcon = getPlayerIcon(iconName);

		Image srcImg = originalIcon.getImage();

		// Determine the scaled width and height
		int width = (int) (scale * srcImg.getWidth(null));
		int height = (int) (scale * srcImg.getHeight(null));

		// Create a buffered image with the scaled width and height
		BufferedImage dst = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		// Get a graphics context for the buffered image
		Graphics2D g2 = (Graphics2D) dst.getGraphics();

		// Scale the source into the buffered image
		g2.drawImage(srcImg, 0, 0, width, height, null);

		// Release our graphics resources
		g2.dispose();
		return new ImageIcon(dst);
	}

	/**
	 * Finds the resource requested, passes it to Class.getResourceAsStream().
	 * 
	 * @param name
	 *            Full path and name of the resource intended.
	 * @return a stream of the resource or null if not found.
	 */
	public static InputStream getResourceAsStream(String name) {

		LOG.log(Level.FINEST, "Getting resource as Stream ({0}).", name);

		return PlayerApplet.class.getResourceAsStream(name);
	}

	/**
	 * Returns an ImageIcon, or an empty one if the path was invalid.
	 * 
	 * @param iconName
	 *            the icon name
	 * @param description
	 *            the description
	 * @return the image icon
	 */
	private static ImageIcon createImageIcon(String iconName,
			String description) {

		URL imgURL = PlayerApplet.class
				.getResource("/playericons/" + iconName);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			LOG.warning("Couldn't find file: " + "/playericons/" + iconName);
			// A missing icon gives an empty icon marked "N/A" rather than null.
			ImageIcon icon = new ImageIcon();
			icon.setDescription("N/A");
			return icon;
		}
	}

	/**
	 * Checks if it is Mac OS.
	 * 
	 * @return true, if the OS is Mac
	 */
	public static boolean isMacOS() {

		// The "unknown" default means a missing property gives false.
		return System.getProperty("os.name", "unknown").toLowerCase()
				.startsWith("mac");
	}

	public static boolean isWinOS() {

		return System.getProperty("os.name", "unknown").toLowerCase()
				.startsWith("win");
	}

	public void setNativeLibPath(File nativeLibPath) {
		if (nativeLibPath == null) {
			return;
		}
		this.nativeLibPath = nativeLibPath;
	}

	public File getNativeLibPath() {
		return nativeLibPath;
	}

	/**
	 * A null argument is ignored. The given map is used as is, so the caller's later changes show
	 * through.
	 */
	public void setNativeLibraries(Map<String, String> nativeLibraries) {
		if (nativeLibraries == null) {
			return;
		}
		this.nativeLibraries = nativeLibraries;
	}

	public Map<String, String> getNativeLibraries() {
		// A read-only view, but it still reflects later changes made by this class.
		return Collections.unmodifiableMap(nativeLibraries);
	}
}
