/*
 * Stand-in for the TI-Nspire document engine. It reads a .tns file as plain
 * text, which it is not in TI's format: the document's name (and card) above
 * its text in an editable text area, which it can write to a file, undo and
 * redo, and print.
 */
package com.ti.et.phoenix.app;

import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.BorderLayout;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class Application {

    private static final Logger LOG = Logger.getLogger(Application.class.getSimpleName());

    /** Never shown: the player puts its content pane in its card panel. */
    private final JFrame mainFrame = new JFrame();
    private final DocumentApp documentApp = new DocumentApp();

    public Application() {
        mainFrame.getContentPane().add(documentApp.title, BorderLayout.NORTH);
        mainFrame.getContentPane().add(new JScrollPane(documentApp.text), BorderLayout.CENTER);
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public DocumentApp getDocumentApp() {
        return documentApp;
    }

    /** Closes the document and lets the frame go. */
    public void closeApp() {
        documentApp.title.setText("");
        documentApp.text.setText("");
        documentApp.edits.discardAllEdits();
        mainFrame.dispose();
    }

    /** Shows one document and keeps its edits. */
    public static class DocumentApp implements UndoableEditListener {

        private final JLabel title = new JLabel();
        private final JTextArea text = new JTextArea();
        private final UndoManager edits = new UndoManager();

        DocumentApp() {
            text.getDocument().addUndoableEditListener(this);
        }

        public void openDocument(File file) {
            try {
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Cannot read document " + file, e);
                return;
            }
            title.setText(PlayerApplet.isCardIdSet()
                    ? MessageUtils.formatMessage("player.document.card", new Object[] {file.getName(), PlayerApplet.getCardIdParameter()})
                    : file.getName());
            edits.discardAllEdits();
            updateEditState();
        }

        public void saveDocument(File file) throws IOException {
            Files.write(file.toPath(), text.getText().getBytes(StandardCharsets.UTF_8));
        }

        public void undo() {
            if (edits.canUndo()) {
                edits.undo();
            }
            updateEditState();
        }

        public void redo() {
            if (edits.canRedo()) {
                edits.redo();
            }
            updateEditState();
        }

        public boolean print() throws PrinterException {
            return text.print();
        }

        @Override
        public void undoableEditHappened(UndoableEditEvent e) {
            edits.addEdit(e.getEdit());
            updateEditState();
        }

        private void updateEditState() {
            PlayerApplet.setUndoState(edits.canUndo());
            PlayerApplet.setRedoState(edits.canRedo());
        }
    }
}
