package services.restNetwork;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import services.ApolloLogger;

/**
 * Sends the REST calls of the app: a service object (createService) builds the calls, and
 * sendRequest runs one over OkHttp, reads its JSON body with Gson into the call's type and hands
 * the result to the callback on the main thread.
 */
public class ApiController {

    private static final String TAG = "ApiController";
    private static ApiController instance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One prepared call: the HTTP request and the type its JSON answer is read into.
     */
    public static class ApiRequest<T> {
        final Request request;
        final Type responseType;

        ApiRequest(Request request, Type responseType) {
            this.request = request;
            this.responseType = responseType;
        }
    }

    private ApiController() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized ApiController getInstance() {
        if (instance == null) {
            instance = new ApiController();
        }
        return instance;
    }

    /**
     * Makes the service object whose methods build the calls.
     */
    public <S> S createService(Class<S> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create service " + serviceClass.getName(), e);
        }
    }

    public <T> void sendRequest(final ApiRequest<T> call, final ApiCallback<T> callback) {
        client.newCall(call.request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call httpCall, @NonNull IOException e) {
                ApolloLogger.getInstance().e(TAG, "REST " + call.request.url() + " failed", e);
                mainHandler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(@NonNull Call httpCall, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    String json = body != null ? body.string() : "";
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + json);
                    }
                    final T result = json.isEmpty() ? null : gson.fromJson(json, call.responseType);
                    ApolloLogger.getInstance().d(TAG, "REST " + call.request.url() + " response: " + json);
                    mainHandler.post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    ApolloLogger.getInstance().e(TAG, "REST " + call.request.url() + " failed", e);
                    mainHandler.post(() -> callback.onError(e));
                }
            }
        });
    }
}
