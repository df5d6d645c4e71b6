/*
 * One POST request, put together with chained setters and sent by Run through a shared
 * OkHttpClient. Run builds the body fresh from the current params on each call, so the same object
 * can be sent again, as G.showFildBox does on retry. Every outcome, and RunAsOfline's text, goes
 * through deliver, which posts to the main looper unless onUI(false) was set and does nothing when
 * no handler is set.
 */
package ir.fenrinia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST request: the params go as form fields (application/x-www-form-urlencoded), or as
 * multipart/form-data parts when a file was added.
 */
public class msaOkHttp {
    /**
     * Shared by every request, so all of them use the same connection pool and settings.
     */
    public static OkHttpClient client = new OkHttpClient();

    private String url;
    /**
     * Keeps fields in insertion order; a repeated key replaces the earlier value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String fileName;
    private File file;
    private boolean onUI = true;
    private onResalt resalt;

    public interface onResalt {
        void onComplet(String result);

        void onFailure(Throwable throwable, msaOkHttp msaOkHttp);
    }

    // Callbacks go to the main looper, so the context is not kept.
    public msaOkHttp with(Context context) {
        return this;
    }

    public msaOkHttp url(String url) {
        this.url = url;
        return this;
    }

    public msaOkHttp addPostParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    // Each property of the object becomes one form field.
    public msaOkHttp addJsonPut(JsonObject jsonObject) {
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            // Primitives become their plain value ("5", "true"); arrays and objects become JSON
            // text, so {"b":[1,2]} sends b=[1,2], and a JSON null sends "null".
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return this;
    }

    /**
     * Only one file is kept; a later call replaces both name and file.
     */
    public msaOkHttp addFile(String name, File file) {
        this.fileName = name;
        this.file = file;
        return this;
    }

    public msaOkHttp onUI(boolean onUI) {
        this.onUI = onUI;
        return this;
    }

    public msaOkHttp setOnResalt(onResalt resalt) {
        this.resalt = resalt;
        return this;
    }

    public void Run() {
        RequestBody body;
        if (file == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            // The part is named fileName and carries the file's own name as its filename.
            multipart.addFormDataPart(fileName, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            body = multipart.build();
        }
        // enqueue returns at once; the callbacks run on OkHttp's worker thread.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        deliver(response.body().string(), null);
                    } else {
                        // A non-2xx reply becomes a failure, for example "HTTP 404", and its body
                        // is not read.
                        deliver(null, new IOException("HTTP " + response.code()));
                    }
                } finally {
                    // Closing in finally frees the connection even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    // Delivers the given text as the result, without the network.
    public void RunAsOfline(String result) {
        deliver(result, null);
    }

    /**
     * A null throwable selects success, so a failure always carries a Throwable.
     */
    private void deliver(final String result, final Throwable throwable) {
        if (resalt == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (throwable == null) {
                    resalt.onComplet(result);
                } else {
                    resalt.onFailure(throwable, msaOkHttp.this);
                }
            }
        };
        if (onUI) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            // Without the main-thread hop the handler runs on OkHttp's worker thread, or on the
            // caller's thread for RunAsOfline.
            runnable.run();
        }
    }
}
