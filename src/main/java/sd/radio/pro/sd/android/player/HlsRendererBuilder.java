package sd.radio.pro.sd.android.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * Builds the renderers for a .m3u or .m3u8 playlist. The playlist is read on a background thread;
 * its first entry (the first non-empty line not starting with '#'), resolved against the playlist
 * URL, is then played like {@link ExtractorRendererBuilder} plays a single URI. Nested playlists
 * and HLS segment lists are not followed: the first entry is opened as it is.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private static final String TAG = "== HlsRendererBuilder ->";

    private final Context context;
    private final String userAgent;
    private final String url;

    /** Identifies the build whose result is still wanted; main thread only. */
    private Object currentBuild;
    private ExtractorRendererBuilder streamBuilder;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final DemoPlayer player) {
        final Object build = new Object();
        currentBuild = build;
        final Handler mainHandler = player.getMainHandler();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri stream = null;
                Exception error = null;
                try {
                    stream = resolve(url, firstEntry(readPlaylist()));
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Uri streamUri = stream;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentBuild != build) {
                            return;
                        }
                        currentBuild = null;
                        if (failure != null) {
                            Log.w(TAG, "=== playlist " + url + " => " + failure);
                            player.onRenderersError(failure);
                            return;
                        }
                        Log.i(TAG, "=== playlist " + url + " => " + streamUri);
                        streamBuilder = new ExtractorRendererBuilder(context, userAgent, streamUri);
                        streamBuilder.buildRenderers(player);
                    }
                });
            }
        }, "HlsRendererBuilder:Playlist");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void cancel() {
        currentBuild = null;
        if (streamBuilder != null) {
            streamBuilder.cancel();
        }
    }

    @Override
    public int getCurrentAudioSessionId() {
        return streamBuilder == null ? 0 : streamBuilder.getCurrentAudioSessionId();
    }

    private String readPlaylist() throws IOException {
        DataSource dataSource = new DefaultUriDataSource(context, null, userAgent);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(Uri.parse(url)));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != DataSource.RESULT_END_OF_INPUT) {
                body.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return body.toString("UTF-8");
    }

    private String firstEntry(String playlist) throws IOException {
        for (String line : playlist.split("\n")) {
            String entry = line.trim();
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                return entry;
            }
        }
        throw new IOException("No entry in playlist " + url);
    }

    /** Resolves entry against the playlist URL; an absolute entry is kept as it is. */
    private static Uri resolve(String playlistUrl, String entry) {
        return Uri.parse(URI.create(playlistUrl).resolve(entry).toString());
    }
}
