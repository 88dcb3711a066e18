/*
 * Fetches a remote JSON status record for this app and hands its fields to a listener. startCheck
 * checks connectivity and launches FetchJob on an IO coroutine scope. FetchJob calls fetchData,
 * which builds the request URL by decrypting a token from a native library and enqueues an OkHttp
 * call, optionally through a local SOCKS proxy. handleResponse then picks the entry keyed by the
 * app's package name. Errors are posted to the main thread through mainHandler, while onSuccess is
 * called on the OkHttp callback thread. setListener must be called before startCheck, or results
 * are dropped.
 */
package app.pridevex.vpncore.mountainsshvpn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import unnamed.AppUtils;
import okhttp3.Callback;
import okhttp3.Request;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import unnamed.ResponseParser;
import unnamed.StringDecoder;
import okhttp3.Response;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import okhttp3.ResponseBody;
import kotlin.ResultKt;
import okhttp3.OkHttpClient;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Job;
import kotlin.io.CloseableKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import okhttp3.Call;

public final class CheckAppRemote {

    public static final String TAG = StringDecoder.decode("", "");

    /**
     * One shared reader; the marker constructor only delegates to the no-argument one.
     */
    public static final TokenReader tokenReader = new TokenReader(null);

    /**
     * Null until setListener; both the success and error paths check for null and silently drop
     * the result when it is unset.
     */
    public ResultListener listener;

    public final Context context;

    /**
     * Built once in the constructor, so the proxy choice is fixed for the life of this instance.
     */
    public final OkHttpClient httpClient;

    public final Handler mainHandler;

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so later startCheck
     * calls can still launch.
     */
    public final CoroutineScope scope;

    /**
     * Only the most recent launch; each startCheck overwrites it, so cancelJob reaches only that
     * one.
     */
    public Job job;

    static {
        // Runs when the class initializes, which is before any call to the native getRFixTokenUK,
        // since reaching that method goes through this class's statics.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public static final class TokenReader {

        public TokenReader(DefaultConstructorMarker marker) {
            this();
        }

        public final String getRawToken() {
            return CheckAppRemote.accessRawToken();
        }

        public TokenReader() {
        }

        /**
         * Any decryption failure is wrapped in a RuntimeException, which FetchJob catches and
         * reports as "Error: ...".
         */
        public final String getUrl() {
            try {
                String tokenFull = getRawToken();
                // Decrypt the token
                String decryptedKey = ResponseParser.decrypt(tokenFull, FileUtils.hexToString(ResponseParser.key));
                return decryptedKey;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }
    }

    public interface ResultListener {
        void onError(String message);

        /**
         * handleResponse passes the top-level value as message, and the per-app values as
         * versionName, log, applink and botlink.
         */
        void onSuccess(boolean active, String versionName, String log, String applink,
                         String message, boolean togleProxy,String botlink);
    }

    /**
     * The token is not stored; it only selects the proxy in buildClient.
     */
    public CheckAppRemote(Context context, String token, boolean shouldUseProxy) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(token, StringDecoder.decode("", ""));
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        this.httpClient = buildClient(token, shouldUseProxy);
    }

    /**
     * Static bridges that let TokenReader and FetchJob reach the private native and instance
     * members.
     */
    public static final void accessFetchData(CheckAppRemote remote) {
        remote.fetchData();
    }

    public static final String accessRawToken() {
        return getRFixTokenUK();
    }

    public static final void accessHandleResponse(CheckAppRemote remote, String responseData) {
        remote.handleResponse(responseData);
    }

    public static final void accessPostError(CheckAppRemote remote, String errorMsg) {
        remote.postError(errorMsg);
    }

    /**
     * Both timeouts are 60 seconds. A proxy is set only when shouldUseProxy is true and the token
     * equals one of two values, giving port 10808 or 1080. For example, shouldUseProxy true with a
     * token matching neither leaves proxy null, and the client connects directly.
     */
    public final OkHttpClient buildClient(String token, boolean shouldUseProxy) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS);
        Proxy proxy = null;
        if (shouldUseProxy) {
            if (Intrinsics.areEqual(token, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(token, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            httpBuilder.proxy(proxy);
        }
        return httpBuilder.build();
    }

    private static final native String getRFixTokenUK();


    /**
     * FetchJob finishes right after fetchData enqueues the call, and the call runs on OkHttp's own
     * dispatcher, so cancelling here does not stop a request already enqueued.
     */
    public final void cancelJob() {
        Job currentJob = this.job;
        if (currentJob != null) {
            currentJob.cancel(null);
        }
    }

    /**
     * Returns as soon as the call is enqueued; the outcome arrives later through the callback on
     * an OkHttp thread.
     */
    public final void fetchData() {
        String url = tokenReader.getUrl();

        Request request = new Request.Builder().url(url).build();

        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
                postError("Failed to fetch data: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                    Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
                    // The response and its body are closed once read, like Kotlin's use {}
                    Throwable failure = null;
                    try {
                        // Needs both a 2xx status and a body; otherwise the code is reported, e.g.
                        // a 404 becomes "HTTP error: 404".
                        if (response.isSuccessful() && null != response.body()) {
                            ResponseBody body = response.body();
                            String responseData = null;
                            if (body != null) {
                                Throwable bodyFailure = null;
                                try {
                                    // string() reads the whole body. closeFinally then closes it
                                    // and attaches any close error as suppressed to bodyFailure,
                                    // so the first error is not masked.
                                    responseData = body.string();
                                } catch (Throwable t) {
                                    bodyFailure = t;
                                    throw t;
                                } finally {
                                    CloseableKt.closeFinally(body, bodyFailure);
                                }
                            }
                            // Keeps handleResponse from receiving null on this path.
                            if (responseData == null) {
                                responseData = StringDecoder.decode("", "");
                            }

                            // Runs on the OkHttp callback thread, so a success reaches the
                            // listener off the main thread.
                            handleResponse(responseData);
                        } else {
                            postError("HTTP error: " + response.code());
                        }
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        CloseableKt.closeFinally(response, failure);
                    }
                } catch (Throwable thrown) {
                    // sneakyThrow always throws, so this rethrows the original throwable
                    // unchanged; the outer throw only satisfies the compiler.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows checked exceptions without declaring them
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so no ClassCastException occurs and checked
                // exceptions pass through undeclared.
                throw (T) thrown;
            }
        });
    }
    /**
     * plink comes from the top level of the JSON, and every other field comes from the object
     * named by the app's package name.
     */
    public final void handleResponse(String responseData) {
        String errorMsg;
        if (responseData != null) {
            String packageName = context.getPackageName();
            try {
                JSONObject mainObject = new JSONObject(responseData);
                String plink = mainObject.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // If the package name is not a key, e.g. the JSON holds only other apps, a fixed
                // error message is posted instead.
                if (mainObject.has(packageName)) {
                    JSONObject appData = mainObject.getJSONObject(packageName);
                    boolean active = appData.optBoolean(StringDecoder.decode("", ""), false);
                    boolean togleProxy = appData.optBoolean(StringDecoder.decode("", ""), false);
                    String newVersion = appData.optString(StringDecoder.decode("", ""), "");
                    if (newVersion == null) {
                        newVersion = "";
                    }
                    String changeLog = appData.optString(StringDecoder.decode("", ""), "");
                    if (changeLog == null) {
                        changeLog = "";
                    }
                    String url = appData.optString(StringDecoder.decode("", ""), "");
                    if (url == null) {
                        url = "";
                    }
                    String link = appData.optString(StringDecoder.decode("", ""), "");
                    if (link == null) {
                        link = "";
                    }
                    // Reads the field once, so the null check and the call use the same listener.
                    ResultListener currentListener = listener;
                    if (currentListener != null) {
                        // Throws if plink is null. Like any exception thrown inside onSuccess
                        // itself, that is caught below and reported as "Failed to parse data".
                        Intrinsics.checkNotNull(plink);
                        currentListener.onSuccess(active, newVersion, changeLog, url, plink, togleProxy, link);
                    }
                    return;
                }
                postError(StringDecoder.decode("", ""));
                return;
            } catch (Exception e) {
                StringDecoder.decode("", "");
                errorMsg = "Failed to parse data: " + e.getMessage();
            }
        } else {
            // Only reached on direct calls with null, since fetchData replaces a null body before
            // calling this method.
            errorMsg = StringDecoder.decode("", "");
        }
        postError(errorMsg);
    }

    /**
     * The listener is read when the runnable runs on the main thread, not when it is posted.
     */
    public final void postError(String errorMsg) {
        this.mainHandler.post(() -> notifyError(this, errorMsg));
    }

    public static final void notifyError(CheckAppRemote remote, String message) {
        Intrinsics.checkNotNullParameter(remote, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(message, StringDecoder.decode("", ""));
        ResultListener currentListener = remote.listener;
        if (null != currentListener) {
            currentListener.onError(message);
        }
    }


    // Coroutine body that runs fetchData on the scope
    final class FetchJob extends SuspendLambda implements Function2<Object, Object, Object> {
        public int label;

        public FetchJob(Continuation completion) {
            super(2, completion);
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new FetchJob(completion);
        }

        public final Object invoke(CoroutineScope scope, Continuation continuation) {
            return ((FetchJob) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public Object invoke(Object scope, Object continuation) {
            return invoke((CoroutineScope) scope, (Continuation) continuation);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            switch (this.label) {
                case 0:
                    ResultKt.throwOnFailure(result);

                    try {
                        // Catches synchronous failures such as a decryption error or an invalid
                        // URL rejected by Request.Builder; network failures arrive later in
                        // onFailure instead.
                        CheckAppRemote.accessFetchData(CheckAppRemote.this);
                    } catch (Exception e) {
                        CheckAppRemote.accessPostError(CheckAppRemote.this, "Error: " + e.getMessage());
                    }

                    return Unit.INSTANCE;
                default:
                    throw new IllegalStateException(StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * Call before startCheck; the listener can be replaced later, and each callback uses whichever
     * one is set at that moment.
     */
    public final void setListener(ResultListener listener) {
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    /**
     * When offline, no job is launched, this.job keeps its previous value, and the error goes
     * through the main-thread handler.
     */
    public final void startCheck() {
        if (AppUtils.isNetworkAvailable(this.context)) {

            // The null-completion instance acts as a template; launch calls create to produce the
            // instance that actually runs.
            this.job = BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FetchJob(null));
        } else {
            postError(StringDecoder.decode("", ""));
        }

    }

}
