/*
 * Opens the web address it was built with in the browser through the JNLP BasicService.
 * actionPerformed logs any failure instead of passing it on, while execute throws to its caller.
 */
package com.ti.et.phoenix.app.web.actions;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.AbstractAction;

/**
 * Shows a web page in the browser, through the host's BasicService.
 */
public class PlayerOpenBrowserAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(PlayerOpenBrowserAction.class.getSimpleName());

    private final String url;

    public PlayerOpenBrowserAction(String url) {
        this.url = url;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            execute();
        } catch (Exception exc) {
            LOG.log(Level.WARNING, "Cannot open browser in: " + url, exc);
        }
    }

    /**
     * Throws UnavailableServiceException where the host has no BasicService and
     * MalformedURLException for a bad address; a false from showDocument is only logged.
     */
    public void execute() throws UnavailableServiceException, MalformedURLException {
        BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
        if (!basicService.showDocument(new URL(url))) {
            LOG.log(Level.WARNING, "The browser did not show {0}", url);
        }
    }
}
