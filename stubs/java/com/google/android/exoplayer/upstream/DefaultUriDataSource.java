/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens http and https URIs with HttpURLConnection, and file URIs or plain paths with
 * FileInputStream. listener may be null.
 */
public final class DefaultUriDataSource implements DataSource {

    private static final int TIMEOUT_MS = 8000;

    private final TransferListener listener;
    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream stream;

    /** context is unused. */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        long length;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                // ExoPlayer's HTTP source throws an InvalidResponseCodeException here. This stub
                // throws a plain IOException that carries the code.
                throw new IOException("Response code " + responseCode + " for " + uri);
            }
            stream = connection.getInputStream();
            length = connection.getContentLength();
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File file = new File(uri.getPath());
            stream = new FileInputStream(file);
            length = file.length();
        } else {
            // ExoPlayer's DefaultUriDataSource also opens asset and content URIs. This stub
            // rejects them with an IOException.
            throw new IOException("Unsupported URI: " + uri);
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return length < 0 ? LENGTH_UNBOUNDED : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (stream == null) {
            throw new IOException("Data source is not open");
        }
        int read = readLength == 0 ? 0 : stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read < 0 ? RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        boolean opened = stream != null;
        try {
            if (connection != null) {
                connection.disconnect();
            }
            if (stream != null) {
                stream.close();
            }
        } finally {
            connection = null;
            stream = null;
            if (opened && listener != null) {
                listener.onTransferEnd();
            }
        }
    }
}
