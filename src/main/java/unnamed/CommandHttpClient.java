package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts a request body to a URL off the main thread and hands the answer to its callback on the main thread. */
public class CommandHttpClient {

    public interface Callback {
        // The request got no answer (bad URL, no connection).
        void onOutput(String message);

        // The server's answer and the URL that gave it.
        void onEntry(String answer, String url);

        // The server answered with an empty body.
        void onStart();

        // The server refused the request (no 2xx status).
        void onStop();
    }

    public final String url;
    public final String requestBody;
    public final Callback callback;
    public final OkHttpClient httpClient;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CommandHttpClient(String url, String requestBody, String type, boolean useProxy, Callback callback) {
        this.url = url;
        this.requestBody = requestBody;
        this.callback = callback;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // While a tunnel runs, the request goes out through the tunnel's local SOCKS port, as CheckAppRemote does
        if (useProxy) {
            if (type.equals(StringDecoder.decode("", ""))) {
                builder.proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808)));
            } else if (type.equals(StringDecoder.decode("", ""))) {
                builder.proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080)));
            }
        }
        httpClient = builder.build();
    }

    public void launchFetch() {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(requestBody, MediaType.parse(StringDecoder.decode("", "")))).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.onOutput(e.getMessage()));
            return;
        }
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onOutput(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answered = response) {
                    String answer = answered.body() != null ? answered.body().string() : "";
                    if (!answered.isSuccessful()) {
                        mainHandler.post(callback::onStop);
                    } else if (answer.isEmpty()) {
                        mainHandler.post(callback::onStart);
                    } else {
                        mainHandler.post(() -> callback.onEntry(answer, url));
                    }
                }
            }
        });
    }

    // Lets the client's threads and idle connections go; a request under way still answers.
    public void close() {
        httpClient.dispatcher().executorService().shutdown();
        httpClient.connectionPool().evictAll();
    }
}
