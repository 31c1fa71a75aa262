/*
 * Single-method callback through which the detector reports each whistle it recognises.
 */
package callback;

/**
 * Told when a whistle is heard. Called on the detection thread.
 */
public interface WhistleListener {

    void onWhistleDetected();
}
