package whistle;

import audio.AudioConfig;

import com.musicg.api.WhistleApi;

/**
 * Tells whether one block of recorded audio is a whistle: musicg's whistle detection.
 */
public class WhistleDetector extends WhistleApi {

    public WhistleDetector(AudioConfig audioConfig) {
        super(audioConfig);
    }
}
