/*
 * Tests the licence agreement on first start. The first init shows the agreement's OK button and
 * no toolbar. Rejecting it removes that button and shows a label whose release shows the education
 * link, and the back button brings the agreement back. Accepting builds two toolbars and writes
 * lcnf=acp to user.properties under HOME.
 */
package com.ti.et.phoenix.app.web;

import static com.ti.et.phoenix.app.web.PlayerHost.*;
import static com.ti.et.phoenix.utils.MessageUtils.lookupMessage;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class PlayerLicenceTest {

    @Test
    void theAgreementShowsAtTheFirstStartOnly() throws Exception {
        PlayerApplet applet = init();
        assertTrue(find(applet, AbstractButton.class).contains(PlayerEULA.okButton));
        // While the agreement is pending, no toolbar has been built.
        assertTrue(find(applet, JToolBar.class).isEmpty());

        click(PlayerEULA.rejectButton);
        assertFalse(find(applet, AbstractButton.class).contains(PlayerEULA.okButton));
        release(label(applet, lookupMessage("player.edtech.url")));
        assertShown(lookupMessage("player.edtech.url"));

        click(button(applet, lookupMessage("player.eula.reject.back.button")));
        assertTrue(find(applet, AbstractButton.class).contains(PlayerEULA.okButton));

        click(PlayerEULA.okButton);
        assertEquals(2, find(applet, JToolBar.class).size());
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(new File(HOME, "Texas Instruments/TI-Nspire Player/user.properties"))) {
            saved.load(in);
        }
        // The stored acceptance is what lets the next init skip the agreement.
        assertEquals("acp", saved.getProperty("lcnf"));

        // A fresh init reads the saved acceptance and shows both toolbars straight away.
        assertEquals(2, find(init(), JToolBar.class).size());
    }
}
