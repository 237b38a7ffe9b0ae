/*
 * Callback set for the service's queued request batches, keyed by the origin tag of each batch.
 */
package app.device;

/**
 * Hears the request queue of the communication service: a batch starts, a register value is
 * read, a batch is complete. origin is the tag the requests were queued with.
 */
public interface ScanProgressListener {
    void onStart(String origin, int count);

    void onRegisterValue(String origin, String registerName, DataValue value);

    void onComplete(String origin);
}
