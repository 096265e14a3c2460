/*
 * End-to-end tests that run the player applet inside PlayerHost. Each test starts a player in a
 * frame with name/value applet parameters. It then acts as a user would on the event thread, by
 * clicking, choosing files, dropping files and typing. Finally it checks the engine's title and
 * text, the toolbar, dialog messages and the pages handed to the browser stub. Helpers either wait
 * on the event thread with invokeAndWait plus flush, or, where a modal dialog would block, queue
 * the action and poll for the dialog.
 */
package com.ti.et.phoenix.app.web;

import static com.ti.et.phoenix.app.web.PlayerHost.*;
import static com.ti.et.phoenix.utils.MessageUtils.lookupMessage;
import static org.junit.jupiter.api.Assertions.*;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ti.et.phoenix.app.web.utils.TINspireWebResources;
import com.ti.et.phoenix.utils.MetricsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PlayerAppletTest {

    /**
     * The text is appended through invokeAndWait, so the edit is done before the next assertion
     * reads the text or the buttons.
     */
    private static void type(final String added) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { text().append(added); }
        });
    }

    /** Chooses the file in the chooser that the button opens. */
    private static void choose(AbstractButton button, final File file) throws Exception {
        // clickLater is used here because the chooser is modal: invokeAndWait on the click would
        // not return until the dialog closed.
        clickLater(button);
        final JFileChooser chooser = dialogWith(JFileChooser.class);
        // approveSelection closes the chooser as an approval, just as the user's Open or Save
        // would. flush then lets the action that follows it run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        flush();
    }

    /** Closes the message dialog that the button opens, and gives back its message. */
    private static String message(AbstractButton button) throws Exception {
        // The click is queued for the same reason as in choose: the message dialog is modal.
        clickLater(button);
        return dismissMessage();
    }

    /** Drops the file on the player as a user's drag does; true when the player took it. */
    private static boolean drop(final PlayerApplet applet, final File file) throws Exception {
        // This stays false unless the player calls rejectDrop. A handler that neither accepts nor
        // rejects the drop still counts as taking it.
        final AtomicBoolean rejected = new AtomicBoolean(false);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A hand-made copy drop at (5, 5) that offers only javaFileListFlavor.
                applet.getDropTarget().drop(new DropTargetDropEvent(applet.getDropTarget().getDropTargetContext(),
                        new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.javaFileListFlavor.equals(flavor);
                    }

                    @Override
                    public Transferable getTransferable() {
                        return new Transferable() {
                            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
                            public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
                            // This gives the one file whatever flavor is asked for.
                            public Object getTransferData(DataFlavor flavor) { return Collections.singletonList(file); }
                        };
                    }

                    @Override
                    public void rejectDrop() {
                        rejected.set(true);
                    }
                });
            }
        });
        flush();
        return !rejected.get();
    }

    @Test
    void startShowsTheBarsAndTheDocumentAtItsCardWithTheNativeLibraryLoaded() throws Exception {
        // The document is named relative to the codebase. cardId "2" shows as " - card 2" in the
        // title.
        document("lesson.tns", "Lesson one");
        PlayerApplet applet = start("nspirefile", "lesson.tns", "cardId", "2");

        assertEquals("lesson.tns - card 2", title());
        assertEquals("Lesson one", text().getText());
        assertTrue(find(applet, JProgressBar.class).isEmpty(), "the loading panel is gone");
        // Exactly two toolbars must be present.
        assertEquals(2, find(applet, JToolBar.class).size());
        assertTrue(button(applet, lookupMessage("player.toolbar.print.tooltip")).isEnabled());
        assertTrue(button(applet, lookupMessage("player.toolbar.help.tooltip")).isEnabled());
        assertTrue(MetricsUtil.getInstance().getTimeFromMetric("applet.start") > 0);

        // This is the folder that downloadNativeLibrary builds, with user.home pointing at HOME
        // through PlayerHost.
        File lib = new File(HOME, "Texas Instruments/TI-Nspire Player/" + PlayerApplet.getVersion() + "/lib");
        // codebase.cat exists only in the jar that PlayerHost writes, so finding it proves the
        // downloaded jar was extracted.
        assertTrue(new File(lib, "codebase.cat").isFile(), "extracted from the downloaded jar");
        assertEquals(new File(lib, "phoenix.dll").getAbsolutePath(),
                TINspireWebResources.getInstance().getNativeLibraries().get("phoenix"));
    }

    @Test
    void theBarBeneathFoldsAndUnfoldsTheToolbar() throws Exception {
        PlayerApplet applet = start();
        Component toolbar = button(applet, lookupMessage("player.toolbar.open.tooltip")).getParent();
        // This reaches the fold bar by position: the second child of the toolbar's parent, then
        // that child's first child. A change to the layout order breaks this line.
        Component bar = ((Container) ((Container) toolbar.getParent()).getComponent(1)).getComponent(0);

        // The bar reacts to a mouse release, so each release toggles it once.
        release(bar);
        assertFalse(toolbar.isVisible());
        release(bar);
        assertTrue(toolbar.isVisible());
    }

    @Test
    void openChoosesADocumentAndTheToolbarFollows() throws Exception {
        PlayerApplet applet = start();
        AbstractButton save = button(applet, lookupMessage("player.toolbar.save.tooltip"));
        // Save stays disabled until a document is open.
        assertFalse(save.isEnabled());

        choose(button(applet, lookupMessage("player.toolbar.open.tooltip")), document("chosen.tns", "Chosen"));

        assertEquals("chosen.tns", title());
        assertTrue(save.isEnabled());
        assertTrue(button(applet, lookupMessage("player.toolbar.share.tooltip")).isEnabled());
        assertTrue(button(applet, lookupMessage("player.toolbar.print.tooltip")).isEnabled());
    }

    @Test
    void aDroppedDocumentOpensUnlessOpenIsHidden() throws Exception {
        PlayerApplet applet = start();
        assertTrue(drop(applet, document("dropped.tns", "Dropped")));
        assertEquals("Dropped", text().getText());

        document("lesson.tns", "Lesson one");
        // openDoc "no" hides Open, and a drop is then refused while the started document stays
        // shown.
        applet = start("nspirefile", "lesson.tns", "openDoc", "no");
        assertFalse(button(applet, lookupMessage("player.toolbar.open.tooltip")).isVisible());
        assertFalse(drop(applet, document("refused.tns", "Refused")));
        assertEquals("Lesson one", text().getText());
    }

    @Test
    void saveWritesTheDocumentAsEdited() throws Exception {
        document("lesson.tns", "Lesson one");
        PlayerApplet applet = start("nspirefile", "lesson.tns");
        type(", edited");
        // The file is saved into the test's own codebase folder, so the test can read it back.
        File saved = new File(CODEBASE, "saved.tns");

        choose(button(applet, lookupMessage("player.toolbar.save.tooltip")), saved);

        assertEquals("Lesson one, edited", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void shareCopiesTheDocumentsWebAddress() throws Exception {
        // A full file: URL is passed rather than a relative name, so both the share message and
        // the clipboard must carry it verbatim.
        String url = document("shared.tns", "Shared").toURI().toString();
        PlayerApplet applet = start("nspirefile", url);
        AbstractButton share = button(applet, lookupMessage("player.toolbar.share.tooltip"));

        String copied = message(share);
        assertTrue(copied.contains(url), copied);
        assertEquals(url, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // A dropped document is a local one with no web address, so Share then shows the nourl
        // message instead.
        drop(applet, document("local.tns", "Local"));
        assertEquals(lookupMessage("player.share.nourl"), message(share));
    }

    @Test
    void printHandsTheDocumentToJavasPrinting() throws Exception {
        document("lesson.tns", "Lesson one");
        PlayerApplet applet = start("nspirefile", "lesson.tns");

        // this machine has no printer: Java's printing says so, where it would ask for one
        assertNotNull(message(button(applet, lookupMessage("player.toolbar.print.tooltip"))));
    }

    @Test
    void undoAndRedoFollowTheEdits() throws Exception {
        document("lesson.tns", "Lesson one");
        PlayerApplet applet = start("nspirefile", "lesson.tns");
        AbstractButton undo = button(applet, lookupMessage("player.toolbar.undo.tooltip"));
        AbstractButton redo = button(applet, lookupMessage("player.toolbar.redo.tooltip"));
        // Undo starts disabled because nothing has been edited.
        assertFalse(undo.isEnabled());

        type(", edited");
        assertTrue(undo.isEnabled());
        click(undo);
        assertEquals("Lesson one", text().getText());
        // After one undo there is nothing left to undo, and redo becomes enabled.
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(redo);
        assertEquals("Lesson one, edited", text().getText());
        assertFalse(redo.isEnabled());
    }

    @Test
    void resetShowsTheDocumentAsItIsInItsFile() throws Exception {
        document("lesson.tns", "Lesson one");
        PlayerApplet applet = start("nspirefile", "lesson.tns");
        type(", edited");

        // Reset reopens the file from disk, which drops the typed edit.
        click(button(applet, lookupMessage("player.toolbar.reset.tooltip")));

        assertEquals("Lesson one", text().getText());
    }

    @Test
    void aboutShowsTheVersion() throws Exception {
        // full_version_number is the applet parameter that About must repeat.
        PlayerApplet applet = start("full_version_number", "4.5.0.1234");
        String about = message(button(applet, lookupMessage("player.toolbar.info.tooltip")));
        assertTrue(about.contains("4.5.0.1234"), about);
    }

    @Test
    void linksOpenTheirPagesInTheBrowser() throws Exception {
        PlayerApplet applet = start();
        click(button(applet, lookupMessage("player.toolbar.help.tooltip")));
        assertShown(lookupMessage("player.online.help.url"));

        // SHOWN is cleared between clicks, so each assertion checks only the last click's pages.
        SHOWN.clear();
        click(button(applet, lookupMessage("player.toolbar.learn.tooltip")));
        assertShown(lookupMessage("player.edtech.url"));

        SHOWN.clear();
        // The release goes to the parent of the "Powered by" label.
        release(label(applet, "Powered by").getParent());
        assertShown(lookupMessage("player.edtech.url"));
    }

    @Test
    void openDocumentDownloadsOnceAndOpensAtTheCard() throws Exception {
        final PlayerApplet applet = start();
        File source = document("page.tns", "From the page");
        // Card 3 appears in the title. Card 0 is opened below and gives a title with no card
        // suffix.
        applet.openDocument(source.toURI().toString(), 3);
        flush();
        assertEquals("page.tns - card 3", title());

        // The source is deleted before the second call, yet the text is still shown. So the second
        // call uses the copy from the first call instead of downloading again.
        source.delete();
        applet.openDocument(source.toURI().toString(), 0);
        flush();
        assertEquals("page.tns", title());
        assertEquals("From the page", text().getText());

        // a missing document of the same name as the one copied before
        openLater(applet, new File(CODEBASE, "gone/page.tns").toURI().toString());
        // This is a different URL with the same file name as the earlier copy. It still fails with
        // the open error rather than showing that copy.
        assertEquals(lookupMessage("player.open.error.originalFile"), dismissMessage());

        // Port 0 lets the system pick a free port. The handler answers every path with 200 and a
        // body.
        HttpServer elsewhere = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        elsewhere.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("From another site".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            }
        });
        elsewhere.start();
        openLater(applet, "http://localhost:" + elsewhere.getAddress().getPort() + "/other.tns");
        // A document from another host is refused with the same message, even though the server
        // answers.
        assertEquals(lookupMessage("player.open.error.originalFile"), dismissMessage());
        elsewhere.stop(0);
        // Both failed opens leave page.tns showing.
        assertEquals("page.tns", title());
    }

    /** Calls openDocument as the page's script does, off the event thread, for a dialog it may show. */
    private static void openLater(final PlayerApplet applet, final String url) {
        // The call runs on a thread of its own, so the test thread can go on to poll for the modal
        // error dialog.
        new Thread(new Runnable() {
            public void run() { applet.openDocument(url, 0); }
        }).start();
    }

    @Test
    void stopClosesTheEngineAndDestroyTheNativeInterface() throws Exception {
        document("lesson.tns", "Lesson one");
        final PlayerApplet applet = start("nspirefile", "lesson.tns");
        // The native interface is opened so that destroy has something to close.
        NativeInterface.open();

        // IcedTea-Web calls stop and destroy on the event thread, as the window closes
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { applet.stop(); }
        });
        // stop empties the engine's text.
        assertEquals("", text().getText());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { applet.destroy(); }
        });
        // destroy closes the native interface.
        assertFalse(NativeInterface.isOpen());
    }

    @Test
    void aLaterLaunchOpensItsDocumentInTheRunningPlayer() throws Exception {
        start();
        document("second.tns", "Second launch");

        // The last listener registered, added by the latest start, receives the launch arguments
        // as name/value pairs, as a later Web Start launch would pass them.
        LISTENERS.get(LISTENERS.size() - 1).newActivation(new String[] {"nspirefile", "second.tns", "cardId", "4"});
        flush();

        assertEquals("second.tns - card 4", title());
        assertEquals("Second launch", text().getText());
    }
}
