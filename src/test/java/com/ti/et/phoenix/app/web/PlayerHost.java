package com.ti.et.phoenix.app.web;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Plays Java Web Start's part in the tests: a preferences folder and a codebase
 * folder of the test's own, the applet's parameters, a frame, the browser and the
 * single instance service. Each test class runs in a JVM of its own.
 */
final class PlayerHost implements ServiceManagerStub, BasicService, SingleInstanceService {

    /**
     * Used as user.home, so the player's preferences and extracted libraries go into a folder of
     * the test's own.
     */
    static final File HOME;
    static final File CODEBASE;
    /** The pages that the browser was asked to show. */
    static final List<URL> SHOWN = new CopyOnWriteArrayList<URL>();
    static final List<SingleInstanceListener> LISTENERS = new CopyOnWriteArrayList<SingleInstanceListener>();

    static {
        try {
            HOME = Files.createTempDirectory("home").toFile();
            CODEBASE = Files.createTempDirectory("codebase").toFile();
            File lib = new File(CODEBASE, "win/lib");
            lib.mkdirs();
            // the library jar to download, with an entry that the class path's jar does not hold
            try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(lib, "winlibs.jar")))) {
                jar.putNextEntry(new ZipEntry("phoenix.dll"));
                // Needs the native library already built into target/native before the tests run.
                Files.copy(Paths.get("target/native/phoenix.dll"), jar);
                // An empty entry, whose extraction shows that the downloaded jar was used.
                jar.putNextEntry(new ZipEntry("codebase.cat"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set before any player runs, so that every test class writes under HOME.
        System.setProperty("user.home", HOME.getPath());
        ServiceManager.setServiceManagerStub(new PlayerHost());
    }

    /** Writes a document into the codebase. */
    static File document(String name, String text) throws IOException {
        File file = new File(CODEBASE, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts a player with the parameters, given as name, value, ...; accepts the licence where it shows. */
    static PlayerApplet start(String... parameters) throws Exception {
        PlayerApplet applet = init(parameters);
        // The licence shows only until accepted once under HOME, so only the first start of a
        // class clicks OK.
        if (!PlayerEULA.isAlreadyAccepted()) {
            click(PlayerEULA.okButton);
        }
        return applet;
    }

    /** Makes the applet, puts it in a frame, then calls init and start as Web Start does. */
    static PlayerApplet init(String... parameters) throws Exception {
        final Map<String, String> values = new HashMap<String, String>();
        // Parameters come in pairs; an odd count throws on the missing value.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        final URL codebase = CODEBASE.toURI().toURL();
        final PlayerApplet applet = new PlayerApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codebase; }
            public URL getCodeBase() { return codebase; }
            public String getParameter(String name) { return values.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame();
        frame.add(applet);
        frame.setSize(900, 650);
        frame.setVisible(true);
        // IcedTea-Web calls init and start on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.init();
                applet.start();
            }
        });
        flush();
        return applet;
    }

    /** Lets the event thread run all that is queued, and what that queues. */
    static void flush() throws Exception {
        // Each round drains what is queued so far; six rounds cover work that queues more work up
        // to six levels deep.
        for (int i = 0; i < 6; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
        }
    }

    static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { button.doClick(); }
        });
        flush();
    }

    /** Clicks where a modal dialog will open, without waiting for it. */
    static void clickLater(final AbstractButton button) {
        // invokeLater, because waiting would block on the modal dialog that the click opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { button.doClick(); }
        });
    }

    /** Waits for a shown dialog holding a T, and gives back the T. */
    static <T extends Component> T dialogWith(Class<T> type) throws InterruptedException {
        // 100 tries of 100 ms, about 10 seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                // isShowing skips dialogs disposed by earlier steps.
                if (window instanceof JDialog && window.isShowing() && !find((JDialog) window, type).isEmpty()) {
                    return find((JDialog) window, type).get(0);
                }
            }
            Thread.sleep(100);
        }
        return fail("no dialog with a " + type.getSimpleName());
    }

    /** Waits for a message dialog, closes it and gives back its message. */
    static String dismissMessage() throws Exception {
        JOptionPane pane = dialogWith(JOptionPane.class);
        // Disposing, not pressing a button, closes the dialog with no option chosen.
        SwingUtilities.getWindowAncestor(pane).dispose();
        flush();
        // The message need not be a String, so it is turned into one.
        return String.valueOf(pane.getMessage());
    }

    /** The document engine's text area. */
    static JTextArea text() {
        // The first text area under the main frame is taken as the engine's.
        return find(PlayerApplet.getPlayer().getMainFrame().getContentPane(), JTextArea.class).get(0);
    }

    /** The document engine's title: the document's name and card. */
    static String title() {
        return find(PlayerApplet.getPlayer().getMainFrame().getContentPane(), JLabel.class).get(0).getText();
    }

    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            // Matching components are searched too, so nested matches are also found, parents
            // before children.
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /** The button whose tool tip, or text, is the name. */
    static AbstractButton button(Container container, String name) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (name.equals(button.getToolTipText()) || name.equals(button.getText())) {
                return button;
            }
        }
        return fail("no button " + name);
    }

    /** The label whose text holds the given text. */
    static JLabel label(Container container, String text) {
        for (JLabel label : find(container, JLabel.class)) {
            // A label with no text reads as "null" here rather than throwing.
            if (String.valueOf(label.getText()).contains(text)) {
                return label;
            }
        }
        return fail("no label " + text);
    }

    /** Releases the mouse over the component, as a click ends. */
    static void release(final Component component) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A single left-button release at the component's origin, with no popup trigger.
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            }
        });
    }

    static void assertShown(String url) {
        // Matched against the list's text, so a URL counts as shown when any shown page contains
        // it.
        assertTrue(SHOWN.toString().contains(url), SHOWN + " holds " + url);
    }

    @Override
    public Object lookup(String name) throws UnavailableServiceException {
        if ("javax.jnlp.BasicService".equals(name) || "javax.jnlp.SingleInstanceService".equals(name)) {
            return this;
        }
        // Only the two services above are offered; every other name is unavailable.
        throw new UnavailableServiceException(name);
    }

    @Override
    public String[] getServiceNames() {
        return new String[] {"javax.jnlp.BasicService", "javax.jnlp.SingleInstanceService"};
    }

    @Override
    public URL getCodeBase() {
        return null;
    }

    @Override
    public boolean isOffline() {
        return true;
    }

    @Override
    public boolean showDocument(URL url) {
        // Adding to the list always succeeds, so the browser always reports the page as shown.
        return SHOWN.add(url);
    }

    @Override
    public boolean isWebBrowserSupported() {
        return true;
    }

    @Override
    public void addSingleInstanceListener(SingleInstanceListener listener) {
        // Each started player adds one; none are removed between tests, so the last one is the
        // newest.
        LISTENERS.add(listener);
    }

    @Override
    public void removeSingleInstanceListener(SingleInstanceListener listener) {
        LISTENERS.remove(listener);
    }
}
