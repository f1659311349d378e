/*
 * Sends backend calls on a shared cached thread pool with HttpURLConnection and posts each result
 * to the main looper. Callers either use the static send directly, managing their own dialog and
 * token, or build an instance and call execute, which can show a blocking dialog and attach the
 * stored access token. Every URL passes through url(), which can swap the host from a system
 * property, before request opens the connection.
 */
package com.welnelor.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One JSON request to the backend, sent on a background thread. The reply reaches the callback on
 * the main thread: the body as is, the text of R.string.unprocess_entity for a 422 (the session was
 * ended), or "" when no reply came.
 */
public class ServerRequest {
    /** The company's API root; the request classes add their paths to it. */
    public static final String COMPANY_URL = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID;
    /**
     * With a cached pool each concurrent request gets a thread, and idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String url;
    private final ServerType.ServerRequestType type;
    private final JSONObject body;
    private final IServerRequest callback;
    private final boolean showProgress;
    private final boolean sendToken;

    public ServerRequest(Context context, String url, ServerType.ServerRequestType type, JSONObject body,
                         IServerRequest callback, boolean showProgress, boolean sendToken) {
        this.context = context;
        this.url = url;
        this.type = type;
        this.body = body;
        this.callback = callback;
        this.showProgress = showProgress;
        this.sendToken = sendToken;
    }

    public void execute() {
        ProgressDialog progress = null;
        // A dialog needs an Activity window, so other contexts or a finishing Activity get none.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progress = new ProgressDialog(context);
            progress.setMessage(context.getString(R.string.please_wait));
            progress.setCancelable(false);
            progress.show();
        }
        // This is an effectively final copy for the lambda, which can't capture the reassigned
        // progress variable.
        ProgressDialog shown = progress;
        send(context, type, url, body, sendToken ? Utils.getAccessToken(context) : null, response -> {
            if (shown != null && shown.isShowing()) shown.dismiss();
            callback.onReceived(response);
        });
    }

    /**
     * Replaces scheme://host of an API URL with the system property "api.base" when it is set, so
     * the app can be pointed at another server; otherwise the URL stays as written.
     */
    public static String url(String url) {
        String base = System.getProperty("api.base");
        if (TextUtils.isEmpty(base)) return url;
        // Finds the first '/' after the scheme. For a URL with no path this is -1 and only the
        // base is returned; a URL without "://" is searched from index 2.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        // Trailing slashes are stripped from the base, so joining it with the path's leading '/'
        // gives a single slash.
        return base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /** Sends the request on a background thread; a null token sends no Authorization header. */
    public static void send(Context context, ServerType.ServerRequestType type, String url, JSONObject body, String token, IServerRequest callback) {
        String unprocessable = context.getString(R.string.unprocess_entity);
        EXECUTOR.execute(() -> {
            String response;
            try {
                response = request(type, url(url), body, token, unprocessable);
            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            }
            String result = response;
            // Posted rather than called directly, so callbacks always run on the main thread even
            // though the request ran on a worker.
            MAIN.post(() -> callback.onReceived(result));
        });
    }

    private static String request(ServerType.ServerRequestType type, String url, JSONObject body, String token, String unprocessable) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s to read; a timeout throws and send turns it into "".
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(type.name());
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // A GET never writes a body even if one is given.
        if (body != null && type != ServerType.ServerRequestType.GET) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // 422 is checked before any stream is read, so its body is dropped and callers get the
        // localized text instead.
        if (status == 422) {
            return unprocessable;
        }
        // For status 400 and above the body comes from the error stream, so error JSON reaches the
        // callback like a normal reply.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // getErrorStream can be null when the server sent no body.
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = stream.read(buffer)) != -1; ) text.write(buffer, 0, read);
            // The bytes are collected first and decoded once, so a UTF-8 character split across
            // reads is not broken.
            return text.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
