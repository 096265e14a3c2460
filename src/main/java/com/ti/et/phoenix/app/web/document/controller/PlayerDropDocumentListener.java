/*
 * Accepts files dragged onto the player while enabled, and opens the first one as a local document
 * through PlayerOpenDocumentAction, which clears the document's web address and card.
 */
package com.ti.et.phoenix.app.web.document.controller;

import com.ti.et.phoenix.app.web.actions.PlayerOpenDocumentAction;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a document file dropped on the player, as Open does.
 */
public class PlayerDropDocumentListener extends DropTargetAdapter {

    private static final Logger LOG = Logger.getLogger(PlayerDropDocumentListener.class.getSimpleName());

    /**
     * Checked on both drag enter and drop, so turning it off during a drag still rejects the drop.
     */
    private boolean dragnDropEnabled = true;

    public void setDragnDropEnabled(boolean enabled) {
        dragnDropEnabled = enabled;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        if (!dragnDropEnabled || !dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        if (!dragnDropEnabled || !dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.rejectDrop();
            return;
        }
        // The drop must be accepted before its transfer data may be read.
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List<?> files = (List<?>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // Only the first file is opened and the rest are ignored; its type is not checked
            // here.
            PlayerOpenDocumentAction.openLocalDocument((File) files.get(0));
            dtde.dropComplete(true);
        } catch (UnsupportedFlavorException | IOException e) {
            LOG.log(Level.WARNING, "Cannot open the dropped document", e);
            dtde.dropComplete(false);
        }
    }
}
