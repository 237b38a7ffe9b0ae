package app.ui;

import ch.brimetra.connect.communication.CommunicationService;

/**
 * Implemented by host activities so fragments can reach the shared CommunicationService.
 */
public interface CommunicationServiceProvider {
    /**
     * Access to the communicationService
     *
     * @return The CommunicationService instance
     */
    CommunicationService getCommunicationService();
}
