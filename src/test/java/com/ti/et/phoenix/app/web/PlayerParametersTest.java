/*
 * Tests how the applet's parameters, given to start as name and value pairs, change what it shows.
 * A nspirefile URL opens a copy of the document, or shows the original-file error when the file
 * does not exist. The toolbar flags fold, lock or hide its buttons. The locale parameter sets the
 * JVM, Swing and stored user locales. Locale state carries from one start to the next within a
 * test, and the last check relies on that.
 */
package com.ti.et.phoenix.app.web;

import static com.ti.et.phoenix.app.web.PlayerHost.*;
import static com.ti.et.phoenix.utils.MessageUtils.lookupMessage;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.et.phoenix.utils.UserPropertyManagement;

import java.awt.Container;
import java.io.File;
import java.util.Locale;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class PlayerParametersTest {

    @Test
    void theDocumentIsCopiedFromAURLOrShowsTheOriginalFileError() throws Exception {
        start("nspirefile", document("address.tns", "By URL").toURI().toString(), "cardId", "two");
        // "two" is not a number, yet the title names card 0, so any cardId value marks the card as
        // set.
        assertEquals("address.tns - card 0", title(), "a bad cardId counts as set, at card 0");

        // The URL points at a file under CODEBASE that does not exist, so the dialog that
        // dismissMessage closes must carry the original-file error.
        start("nspirefile", new File(CODEBASE, "missing.tns").toURI().toString());
        assertEquals(lookupMessage("player.open.error.originalFile"), dismissMessage());
    }

    @Test
    void toolbarParametersFoldLockAndHideItsButtons() throws Exception {
        document("lesson.tns", "Lesson one");
        PlayerApplet applet = start("toolbar", "no", "save_local", "no", "save_online", "no", "openDoc", "no",
                "nspirefile", "lesson.tns");
        // The open button's parent is taken to be the toolbar itself.
        Container toolbar = button(applet, lookupMessage("player.toolbar.open.tooltip")).getParent();
        assertFalse(toolbar.isVisible());
        // With toolbar=no, the container's second child is shown in place of the folded toolbar.
        assertTrue(((Container) toolbar.getParent()).getComponent(1).isVisible());
        assertFalse(button(applet, lookupMessage("player.toolbar.save.tooltip")).isVisible());
        assertFalse(button(applet, lookupMessage("player.toolbar.share.tooltip")).isVisible());
        assertFalse(button(applet, lookupMessage("player.toolbar.open.tooltip")).isVisible());

        // lock_toolbar=yes with no other flags keeps the toolbar and its save and share buttons
        // visible but hides the container's second child.
        applet = start("lock_toolbar", "yes");
        toolbar = button(applet, lookupMessage("player.toolbar.open.tooltip")).getParent();
        assertTrue(toolbar.isVisible());
        assertFalse(((Container) toolbar.getParent()).getComponent(1).isVisible());
        assertTrue(button(applet, lookupMessage("player.toolbar.save.tooltip")).isVisible());
        assertTrue(button(applet, lookupMessage("player.toolbar.share.tooltip")).isVisible());
    }

    @Test
    void theLocaleParameterSetsJavasSwingsAndTheNspireAppsLocale() throws Exception {
        start("locale", "en-GB");
        assertEquals(new Locale("en", "GB"), Locale.getDefault());
        assertEquals(new Locale("en", "GB"), JComponent.getDefaultLocale());
        assertEquals("en_GB", UserPropertyManagement.getUserProperty("locale"));

        // An underscore is accepted as the separator as well as a hyphen.
        start("locale", "zh_TW");
        assertEquals(new Locale("zh", "TW"), Locale.getDefault());
        assertEquals("zh_TW", UserPropertyManagement.getUserProperty("locale"));

        start("locale", "de-AT");
        // The country AT is dropped, so both the JVM default and the stored property become plain
        // de.
        assertEquals(new Locale("de"), Locale.getDefault(), "only some countries are kept");
        assertEquals("de", UserPropertyManagement.getUserProperty("locale"));

        start("locale", "french");
        // The locale is still de from the previous start, which shows that the malformed value was
        // ignored.
        assertEquals(new Locale("de"), Locale.getDefault(), "a malformed locale changes nothing");
    }
}
