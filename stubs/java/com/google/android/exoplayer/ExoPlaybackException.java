/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

/** Reported to ExoPlayer.Listener.onPlayerError when the media cannot be loaded. */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
