package app.pridevex.vpncore.mountainsshvpn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.A6;
import unnamed.AppUtils;
import unnamed.C3;
import unnamed.Ij;
import unnamed.Io;
import unnamed.Ka;
import unnamed.M7;
import unnamed.N6;
import unnamed.O6;
import unnamed.ResponseParser;
import unnamed.StringDecoder;
import unnamed.Vj;
import unnamed.Wb;
import unnamed.Xb;
import unnamed.Xj;
import unnamed.bk;
import unnamed.gf;
import unnamed.l7;
import unnamed.o3;
import unnamed.rm;
import unnamed.sc;
import unnamed.u4;
import unnamed.xm;
import unnamed.z3;

public final class CheckAppRemote {

    public static final String TAG = StringDecoder.decode("", "");

    public static final TokenReader tokenReader = new TokenReader(null);

    public ResultListener listener;

    public final Context context;

    public final gf httpClient;

    public final Handler mainHandler;

    public final N6 scope;

    public sc job;

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public static final class TokenReader {

        public TokenReader(l7 marker) {
            this();
        }

        public final String getRawToken() {
            return CheckAppRemote.accessRawToken();
        }

        public TokenReader() {
        }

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

        void onSuccess(boolean active, String versionName, String log, String applink,
                         String message, boolean togleProxy,String botlink);
    }

    public CheckAppRemote(Context context, String token, boolean shouldUseProxy) {
        Wb.e(context, StringDecoder.decode("", ""));
        Wb.e(token, StringDecoder.decode("", ""));
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = O6.a(M7.b().o(rm.b(null, 1, null)));
        this.httpClient = buildClient(token, shouldUseProxy);
    }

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

    public final gf buildClient(String token, boolean shouldUseProxy) {
        gf.a httpBuilder = new gf.a().b(60L, TimeUnit.SECONDS).H(60L, TimeUnit.SECONDS);
        Proxy proxy = null;
        if (shouldUseProxy) {
            if (Wb.a(token, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Wb.a(token, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            httpBuilder.G(proxy);
        }
        gf clientHttp = httpBuilder.a();
        return clientHttp;
    }

    private static final native String getRFixTokenUK();


    public final void cancel() {
        sc currentJob = this.job;
        if (currentJob != null) {
            sc.a.a(currentJob, null, 1, null);
        }
    }

    public final void fetchData() {
        String url = tokenReader.getUrl();

        Ij request = new Ij.a().g(url).a();

        this.httpClient.v(request).d(new C3() {
            @Override
            public void b(z3 call, IOException e) {
                Wb.e(call, StringDecoder.decode("", ""));
                Wb.e(e, StringDecoder.decode("", ""));
                postError("Failed to fetch data: " + e.getMessage());
            }

            @Override
            public void a(z3 call, Vj response) {
                try {
                    Wb.e(call, StringDecoder.decode("", ""));
                    Wb.e(response, StringDecoder.decode("", ""));
                    // The response and its body are closed once read, like Kotlin's use {}
                    Throwable failure = null;
                    try {
                        if (response.s() && null != response.a()) {
                            Xj body = response.a();
                            String responseData = null;
                            if (body != null) {
                                Throwable bodyFailure = null;
                                try {
                                    responseData = body.j();
                                } catch (Throwable t) {
                                    bodyFailure = t;
                                    throw t;
                                } finally {
                                    u4.a(body, bodyFailure);
                                }
                            }
                            if (responseData == null) {
                                responseData = StringDecoder.decode("", "");
                            }

                            handleResponse(responseData);
                        } else {
                            postError("HTTP error: " + response.j());
                        }
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        u4.a(response, failure);
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows checked exceptions without declaring them
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }
    public final void handleResponse(String responseData) {
        String errorMsg;
        if (responseData != null) {
            String packageName = context.getPackageName();
            try {
                JSONObject mainObject = new JSONObject(responseData);
                String plink = mainObject.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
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
                    ResultListener currentListener = listener;
                    if (currentListener != null) {
                        Wb.b(plink);
                        currentListener.onSuccess(active, plink, newVersion, changeLog, url, togleProxy, link);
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
            errorMsg = StringDecoder.decode("", "");
        }
        postError(errorMsg);
    }

    public final void postError(String errorMsg) {
        this.mainHandler.post(() -> notifyError(this, errorMsg));
    }

    public static final void notifyError(CheckAppRemote remote, String message) {
        Wb.e(remote, StringDecoder.decode("", ""));
        Wb.e(message, StringDecoder.decode("", ""));
        ResultListener currentListener = remote.listener;
        if (null != currentListener) {
            currentListener.onError(message);
        }
    }


    // Coroutine body that runs fetchData on the scope
    final class FetchJob extends xm implements Ka {
        public int label;

        public FetchJob(A6 completion) {
            super(2, completion);
        }

        @Override
        public final A6 create(Object value, A6 completion) {
            return new FetchJob(completion);
        }

        public final Object invoke(N6 scope, A6 continuation) {
            return ((FetchJob) create(scope, continuation)).invokeSuspend(Io.a);
        }

        @Override
        public Object invoke(Object scope, Object continuation) {
            return invoke((N6) scope, (A6) continuation);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            Xb.c();
            switch (this.label) {
                case 0:
                    bk.b(result);

                    try {
                        CheckAppRemote.accessFetchData(CheckAppRemote.this);
                    } catch (Exception e) {
                        CheckAppRemote.accessPostError(CheckAppRemote.this, "Error: " + e.getMessage());
                    }

                    return Io.a;
                default:
                    throw new IllegalStateException(StringDecoder.decode("", ""));
            }
        }
    }

    public final void setListener(ResultListener listener) {
        Wb.e(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    public final void check() {
        if (AppUtils.isNetworkAvailable(this.context)) {

            this.job = o3.b(this.scope, null, null, new FetchJob(null), 3, null);
        } else {
            postError(StringDecoder.decode("", ""));
        }

    }

}
