/*
 * Tests player icon and resource lookup: icons are found by file name and can be scaled by a
 * factor, a missing icon gives an empty icon, and class-path resources either stream or come back
 * as null.
 */
package com.ti.et.phoenix.app.web.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class TINspireWebResourcesTest {

    @Test
    void iconsAreFoundByNameAndScaled() {
        assertEquals(24, TINspireWebResources.getPlayerIcon("save24.png").getIconWidth());
        // A factor of 0.5 halves the 24-pixel icon to 12.
        assertEquals(12, TINspireWebResources.getPlayerIcon("save24.png", 0.5).getIconHeight());
    }

    @Test
    void aMissingIconIsEmpty() {
        ImageIcon missing = TINspireWebResources.getPlayerIcon("missing.png");
        // An ImageIcon that holds no image reports a width of -1.
        assertEquals(-1, missing.getIconWidth());
        assertEquals("N/A", missing.getDescription());
    }

    @Test
    void resourcesAreStreamedFromTheClassPath() throws Exception {
        try (InputStream in = TINspireWebResources.getResourceAsStream("/strings.properties")) {
            assertNotNull(in);
        }
        assertNull(TINspireWebResources.getResourceAsStream("/missing.properties"));
    }
}
