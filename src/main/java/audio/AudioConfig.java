package audio;

import com.musicg.wave.WaveHeader;

/**
 * The recorder's format (channels, bits per sample, sample rate), as musicg's wave header.
 */
public class AudioConfig extends WaveHeader {
}
