package com.ti.et.phoenix.app.web;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

/**
 * This player, registered with Web Start as the one player that runs.
 */
final class PlayerRegisteredInstance {

    private static final Logger LOG = Logger.getLogger(PlayerRegisteredInstance.class.getSimpleName());

    private static SingleInstanceService service = null;

    PlayerRegisteredInstance() {
        try {
            service = (SingleInstanceService) ServiceManager.lookup("javax.jnlp.SingleInstanceService");
        } catch (UnavailableServiceException e) {
            LOG.log(Level.WARNING, "No single instance service: each launch starts a player of its own.");
        }
    }

    /**
     * @return the host's single instance service, null where it has none
     */
    static SingleInstanceService getService() {
        return service;
    }
}
