package sd.radio.pro.sd.android.model;

/**
 * States a media player moves through, from initialization to error.
 */
public enum MediaPlayerState {

    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    ERROR

}
