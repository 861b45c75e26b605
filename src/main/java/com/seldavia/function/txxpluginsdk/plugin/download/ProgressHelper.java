/*
 * A network interceptor swaps each response body for a ProgressBody whose source counts bytes as
 * the caller reads them and reports each read to the handler kept in a static field. That handler
 * is shared by every client made here, so setting a new one redirects the progress of downloads
 * already running.
 */
package com.seldavia.function.txxpluginsdk.plugin.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Download progress: a client made by addProgressListener counts the bytes of each response body
 * as they are read and reports them to the handler last set with setProgressHandler.
 */
public class ProgressHelper {

    private static volatile DownloadProgressHandler handler;

    public static void setProgressHandler(DownloadProgressHandler progressHandler) {
        handler = progressHandler;
    }

    public static OkHttpClient.Builder addProgressListener() {
        // Wraps the response of each network request before the caller reads its body.
        return new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressBody(response.body())).build();
        });
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so the running byte count stays with this body across calls
            // to source().
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // At end of stream read returns -1, which adds nothing, and that call is
                        // reported with done true; a 1000-byte body read as 600 and then 400 bytes
                        // reports 600, 1000, and finally 1000 with done.
                        read += n == -1 ? 0 : n;
                        // Copied to a local once, so a handler changed concurrently cannot turn
                        // null between the check and the call.
                        DownloadProgressHandler h = handler;
                        if (h != null) {
                            // contentLength is -1 when the response gives no length, so the
                            // handler then gets an unknown total.
                            h.report(read, contentLength(), n == -1);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
