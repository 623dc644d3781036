/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.text;

import java.util.List;

/** Receives the cues to show. */
public interface TextRenderer {

    void onCues(List<Cue> cues);
}
