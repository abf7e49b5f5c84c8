/*
 * Sends the app's HTTP requests and turns the answers into HttpResponse objects or
 * ResponseException errors. Each background send or download registers a Call in mCalls under its
 * request, runs execute on the pool, removes its Call and then reports. Reports go through deliver
 * or post. cancel sets the Call's flag, drops its connection and interrupts its task, and each
 * report checks that flag before it runs. execute counts retries and maps failures to error codes;
 * attempt makes one connection and streams the body into memory or a file.
 */
package com.autonavi.core.network.inter;

import android.os.Handler;
import android.os.Looper;

import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.filedownload.DownloadRequest;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseCallbackOnUi;
import com.autonavi.core.network.inter.response.ResponseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * Runs HTTP requests over HttpURLConnection. Asynchronous requests run on a small thread pool;
 * a {@link ResponseCallbackOnUi} is called on the main thread, any other callback on the network
 * thread. A cancelled request reports nothing.
 */
public final class HttpService {

    private static final HttpService INSTANCE = new HttpService();

    /**
     * At most four requests run at once; further ones wait in the pool's queue. The threads are
     * daemons, so they do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int mCount;

        @Override
        public synchronized Thread newThread(Runnable r) {
            // Threads are named HttpService-1, HttpService-2 and so on, counted under the
            // factory's lock.
            Thread thread = new Thread(r, "HttpService-" + (++mCount));
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Created lazily in post, under the instance lock, the first time something must run on the
     * main thread.
     */
    private Handler mMainHandler;
    /** Running requests, so that cancel can find them (a DownloadRequest by its file). */
    private final Map<HttpRequest, Call> mCalls = new ConcurrentHashMap<>();

    /**
     * Shared between the worker thread and cancel, which runs on another thread, so the flag and
     * the connection are volatile. future is set only after submit returns.
     */
    private static final class Call {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
        Future<?> future;
    }

    /**
     * body stays null when the answer went into a file.
     */
    private static final class Result {
        int status;
        Map<String, List<String>> headers;
        byte[] body;
    }

    private HttpService() {
    }

    public static HttpService getInstance() {
        return INSTANCE;
    }

    /** Sends on the calling thread; null when no answer came, else the answer with any status. */
    public <T extends HttpResponse> T send(HttpRequest request, Class<T> responseType) {
        // Uses a Call that is not in mCalls, so cancel cannot reach a synchronous send. A non-2xx
        // status still returns a response; only a ResponseException becomes null.
        try {
            Result result = execute(request, new Call(), null, null);
            return result != null ? newResponse(responseType, request, result) : null;
        } catch (ResponseException e) {
            return null;
        }
    }

    /** Sends in the background; the callback's type argument names the response class. */
    public <T extends HttpResponse> void send(final HttpRequest request, final ResponseCallback<T> callback) {
        // start first cancels any running request equal to this one.
        final Call call = start(request);
        call.future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                ResponseException error = null;
                try {
                    Result result = execute(request, call, null, null);
                    // Null means the request was cancelled, so nothing is reported.
                    if (result == null) {
                        return;
                    }
                    // Any status outside 200..299, for example 404, becomes ResponseException(404,
                    // null) instead of a response.
                    if (result.status >= 200 && result.status < 300) {
                        response = newResponse(responseTypeOf(callback), request, result);
                    } else {
                        error = new ResponseException(result.status, null);
                    }
                } catch (ResponseException e) {
                    error = e;
                } finally {
                    // Removes the entry only while it still maps to this Call, so a newer Call for
                    // an equal request keeps its entry.
                    mCalls.remove(request, call);
                }
                deliver(call, request, callback, response, error);
            }
        });
    }

    /** Downloads the request's URL into its file; the callback is called on the main thread. */
    public void download(final DownloadRequest request, final DownloadCallback callback) {
        final Call call = start(request);
        call.future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int errorCode = 0;
                try {
                    // The file's directories are created before connecting.
                    File file = new File(request.getSavePath());
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    Result result = execute(request, call, file, callback);
                    if (result == null) {
                        return;
                    }
                    // For a non-2xx answer, attempt wrote nothing to the file. Whatever is at the
                    // path is deleted, and the status, for example 404, becomes the error code.
                    if (result.status < 200 || result.status >= 300) {
                        file.delete();
                        errorCode = result.status;
                    }
                } catch (ResponseException e) {
                    // A failed transfer deletes the partly written file.
                    new File(request.getSavePath()).delete();
                    errorCode = e.errorCode;
                } finally {
                    mCalls.remove(request, call);
                }
                // Zero means success. onError receives the recorded status, which is 0 when no
                // answer came, and the error code.
                final int error = errorCode;
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        if (error != 0) {
                            callback.onError(request.requestStatistics.statusCode, error);
                        } else {
                            // The body is already in the file, so onFinish gets a response with
                            // only the status.
                            HttpResponse response = new HttpResponse();
                            response.init(request, request.requestStatistics.statusCode, null, null);
                            callback.onFinish(response);
                        }
                    }
                });
            }
        });
    }

    /** Stops the request, or a running one equal to it; its callback is not called. */
    public void cancel(HttpRequest request) {
        if (request == null) {
            return;
        }
        // Looked up by equality, so for a DownloadRequest any running download into the same file
        // is stopped.
        Call call = mCalls.remove(request);
        if (call != null) {
            call.cancelled = true;
            HttpURLConnection connection = call.connection;
            if (connection != null) {
                // Disconnecting makes a blocked connect or read fail. execute then sees the flag
                // and returns null, so no error is reported.
                connection.disconnect();
            }
            if (call.future != null) {
                // cancel(true) interrupts the worker thread, or stops a task that has not started
                // yet.
                call.future.cancel(true);
            }
        }
    }

    /**
     * Replaces any running equal request, so only one Call per request key is live.
     */
    private Call start(HttpRequest request) {
        cancel(request);
        Call call = new Call();
        mCalls.put(request, call);
        return call;
    }

    private <T extends HttpResponse> void deliver(final Call call, final HttpRequest request,
            final ResponseCallback<T> callback, final HttpResponse response, final ResponseException error) {
        // A null callback or a cancelled Call gets nothing.
        if (callback == null || call.cancelled) {
            return;
        }
        Runnable task = new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(request, error);
                } else {
                    callback.onSuccess((T) response);
                }
            }
        };
        // A ResponseCallbackOnUi runs on the main thread; any other callback runs on the network
        // thread.
        if (callback instanceof ResponseCallbackOnUi) {
            post(call, task);
        } else {
            task.run();
        }
    }

    private void post(final Call call, final Runnable task) {
        synchronized (this) {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because cancel may come after the task was
                // posted but before it runs.
                if (!call.cancelled) {
                    task.run();
                }
            }
        });
    }

    /**
     * Runs the request, retrying failed connections getRetryTimes() more times. With a file the
     * body is written there and progress reported; else it is kept in the result. Null when the
     * request was cancelled.
     */
    private Result execute(HttpRequest request, Call call, File file, DownloadCallback progress)
            throws ResponseException {
        // statusCode is reset because a non-zero value later stops retries.
        request.requestStatistics.statusCode = 0;
        request.requestStatistics.startTime = System.currentTimeMillis();
        try {
            // Attempt 0 is the first try, so getRetryTimes() of 2 allows three tries. A cancelled
            // request ends with null instead of an error.
            for (int attempt = 0; ; attempt++) {
                try {
                    return attempt(request, call, file, progress);
                } catch (IOException e) {
                    if (call.cancelled) {
                        return null;
                    }
                    // Once any status has arrived the attempt is not repeated, since the server
                    // already answered. A socket timeout maps to ERROR_TIMEOUT and any other
                    // IOException to ERROR_NETWORK.
                    if (attempt >= request.getRetryTimes() || request.requestStatistics.statusCode != 0) {
                        throw new ResponseException(e instanceof SocketTimeoutException
                                ? ResponseException.ERROR_TIMEOUT : ResponseException.ERROR_NETWORK, e);
                    }
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException raised while building or sending the request is reported as
            // ERROR_BAD_REQUEST.
            throw new ResponseException(ResponseException.ERROR_BAD_REQUEST, e);
        } finally {
            // endTime is set on success, failure and cancellation alike.
            request.requestStatistics.endTime = System.currentTimeMillis();
        }
    }

    private Result attempt(HttpRequest request, Call call, File file, final DownloadCallback progress)
            throws IOException {
        String url = request.getFullUrl();
        // Thrown as an IOException, so a missing URL goes through the retry path and ends as
        // ERROR_NETWORK.
        if (url == null) {
            throw new MalformedURLException("no url");
        }
        // Only POST sends a body.
        byte[] body = request.getMethod() == HttpRequest.METHOD_POST ? request.getBody() : null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Published before connecting, so cancel can disconnect this attempt.
        call.connection = connection;
        try {
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            connection.setRequestMethod(request.getMethod() == HttpRequest.METHOD_POST ? "POST" : "GET");
            boolean hasType = false;
            // A Content-Type among the request's headers, matched in any case, takes precedence
            // over getContentType().
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
                hasType |= "Content-Type".equalsIgnoreCase(header.getKey());
            }
            if (!hasType && request.getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // With a fixed length the body is streamed with a known Content-Length instead of
                // being buffered by the connection.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            final Result result = new Result();
            result.status = connection.getResponseCode();
            result.headers = connection.getHeaderFields();
            // Once this is recorded, execute no longer retries a later failure of this request.
            request.requestStatistics.statusCode = result.status;
            // Error statuses are read from the error stream, which may be null; the body is then
            // empty.
            InputStream in = result.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // A gzip-encoded body is unpacked while it is read.
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            // Only a 2xx answer is written to the file; any other body is kept in memory.
            boolean toFile = file != null && result.status >= 200 && result.status < 300;
            // -1 when the server gave no length.
            final long length = connection.getContentLengthLong();
            if (toFile) {
                // onStart is posted before any progress update, so the main thread receives them
                // in order.
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        progress.onStart(length, result.headers, result.status);
                    }
                });
            }
            OutputStream out = toFile ? new FileOutputStream(file) : new ByteArrayOutputStream();
            try {
                if (in != null) {
                    byte[] buffer = new byte[16384];
                    long written = 0;
                    int n;
                    // Up to 16384 bytes per read. Each read posts the running total, so the
                    // progress values rise until they reach the bytes received.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (toFile) {
                            final long done = written;
                            post(call, new Runnable() {
                                @Override
                                public void run() {
                                    progress.onProgressUpdate(done, length);
                                }
                            });
                        }
                    }
                    in.close();
                }
            } finally {
                // Closed even when the read fails, so the file handle is released.
                out.close();
            }
            if (!toFile) {
                result.body = ((ByteArrayOutputStream) out).toByteArray();
            }
            // A cancel that arrives during the transfer still yields null, even if the whole body
            // was read.
            return call.cancelled ? null : result;
        } finally {
            // Runs on every outcome, and clears the field so cancel does not disconnect a finished
            // attempt.
            connection.disconnect();
            call.connection = null;
        }
    }

    private static <T extends HttpResponse> T newResponse(Class<T> type, HttpRequest request, Result result)
            throws ResponseException {
        try {
            // The response class must have an accessible no-argument constructor; otherwise the
            // failure is reported as ERROR_BAD_REQUEST.
            T response = type.newInstance();
            response.init(request, result.status, result.headers, result.body);
            return response;
        } catch (ReflectiveOperationException e) {
            throw new ResponseException(ResponseException.ERROR_BAD_REQUEST, e);
        }
    }

    /** The response class named by the callback's ResponseCallback type argument. */
    @SuppressWarnings("unchecked")
    private static Class<? extends HttpResponse> responseTypeOf(Object callback) {
        // Walks the callback's class and its superclasses, checking each one's generic interfaces
        // and generic superclass. A class declared as implementing ResponseCallback<MyResponse>
        // yields MyResponse.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] interfaces = c.getGenericInterfaces();
            Type[] types = new Type[interfaces.length + 1];
            System.arraycopy(interfaces, 0, types, 0, interfaces.length);
            types[interfaces.length] = c.getGenericSuperclass();
            for (Type type : types) {
                if (type instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) type;
                    // Only the first type argument is read. A type variable is not a Class, so it
                    // is skipped.
                    Type arg = pt.getActualTypeArguments()[0];
                    if (ResponseCallback.class.isAssignableFrom((Class<?>) pt.getRawType())
                            && arg instanceof Class && HttpResponse.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<? extends HttpResponse>) arg;
                    }
                }
            }
        }
        // Used when no concrete response type can be found, for example with a raw callback.
        return HttpResponse.class;
    }
}
