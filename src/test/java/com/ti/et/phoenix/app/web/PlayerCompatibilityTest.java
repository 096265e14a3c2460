/*
 * Tests that a player started on what looks like 64-bit Java on Windows shows the error panel
 * instead of the player. The test fakes the platform by swapping two system properties around init
 * only, then checks the panel's link.
 */
package com.ti.et.phoenix.app.web;

import static com.ti.et.phoenix.app.web.PlayerHost.*;
import static com.ti.et.phoenix.utils.MessageUtils.lookupMessage;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.et.phoenix.app.web.view.PlayerErrorPanel;


import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class PlayerCompatibilityTest {

    @Test
    void a64BitJavaOnWindowsShowsTheErrorPageAndNoPlayer() throws Exception {
        // Java's fonts are made before it is Windows; the player asks after
        new PlayerErrorPanel().getPreferredSize();
        // Both properties are saved and then restored in finally, so the rest of the JVM sees the
        // real platform even if init throws.
        String os = System.getProperty("os.name");
        String model = System.getProperty("sun.arch.data.model");
        System.setProperty("os.name", "Windows 10");
        // "Windows" together with "64" makes isRunningOn32bit false.
        System.setProperty("sun.arch.data.model", "64");
        final PlayerApplet applet;
        try {
            applet = init();
        } finally {
            System.setProperty("os.name", os);
            System.setProperty("sun.arch.data.model", model);
        }

        assertTrue(applet.getContentPane() instanceof PlayerErrorPanel);
        // No toolbars appear, so no player was built.
        assertTrue(find(applet, JToolBar.class).isEmpty());
        release(label(applet, lookupMessage("player.error.javaplugin.site1.message")));
        assertShown(lookupMessage("player.error.javaplugin.site1.url"));
    }
}
