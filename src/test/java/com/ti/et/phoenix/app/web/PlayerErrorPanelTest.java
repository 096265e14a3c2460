/*
 * Checks that the error panel shows the title, the message and the button it is given.
 */
package com.ti.et.phoenix.app.web;

import static com.ti.et.phoenix.app.web.PlayerHost.find;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.et.phoenix.app.web.view.PlayerErrorPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class PlayerErrorPanelTest {

    @Test
    void showsTheTitleTheMessageAndTheButtonsGiven() {
        JButton retry = new JButton("Retry");
        // The fourth argument is null, so only the one button is checked.
        PlayerErrorPanel panel = new PlayerErrorPanel("Cannot run", "<html>Too old</html>", retry, null);
        List<String> texts = new ArrayList<String>();
        for (JLabel label : find(panel, JLabel.class)) {
            texts.add(label.getText());
        }
        // The panel wraps the title in HTML at font size 4, and the message is shown as given.
        assertTrue(texts.contains("<html><font size='4'>Cannot run</font></html>"));
        assertTrue(texts.contains("<html>Too old</html>"));
        assertTrue(find(panel, JButton.class).contains(retry));
    }
}
