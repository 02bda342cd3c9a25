// Stand-in for the Fast Android Networking library's ANRequest and its builders: an HTTP POST sent as
// a form (application/x-www-form-urlencoded) or as multipart/form-data with java.net.HttpURLConnection
// on a background thread; every callback runs on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ANRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final boolean multipart;
    // Fields in the order they were added: {name, String value} or {name, File}. A name may repeat.
    private final List<Object[]> fields;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, boolean multipart, List<Object[]> fields) {
        this.url = url;
        this.multipart = multipart;
        this.fields = fields;
    }

    public static class PostRequestBuilder {
        private final String url;
        private final List<Object[]> fields = new ArrayList<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            fields.add(new Object[]{key, value});
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            for (Map.Entry<String, String> entry : params.entrySet())
                fields.add(new Object[]{entry.getKey(), entry.getValue()});
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, false, fields);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final List<Object[]> fields = new ArrayList<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            fields.add(new Object[]{key, value});
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            fields.add(new Object[]{key, file});
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, true, fields);
        }
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = send();
                    final JSONObject response;
                    try {
                        response = new JSONObject(body);
                    } catch (JSONException e) {
                        throw new ANError("parseError", body);
                    }
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final ANError error) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    public void getAsString(final StringRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = send();
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final ANError error) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts the fields and gives the answer's body; runs on the background thread. */
    private String send() throws ANError {
        HttpURLConnection connection = null;
        try {
            // The body as a list of pieces, byte[] or File, so files are streamed rather than held.
            List<Object> pieces = new ArrayList<>();
            String contentType;
            if (multipart) {
                String boundary = "ANRequest" + System.nanoTime();
                contentType = "multipart/form-data; boundary=" + boundary;
                for (Object[] field : fields) {
                    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"";
                    if (field[1] instanceof File) {
                        File file = (File) field[1];
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        pieces.add(bytes(head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                                + (type != null ? type : "application/octet-stream") + "\r\n\r\n"));
                        pieces.add(file);
                        pieces.add(bytes("\r\n"));
                    } else {
                        pieces.add(bytes(head + "\r\n\r\n" + field[1] + "\r\n"));
                    }
                }
                pieces.add(bytes("--" + boundary + "--\r\n"));
            } else {
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                StringBuilder form = new StringBuilder();
                for (Object[] field : fields) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode((String) field[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field[1]), "UTF-8"));
                }
                pieces.add(bytes(form.toString()));
            }
            long total = 0;
            for (Object piece : pieces)
                total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(total);
            OutputStream out = connection.getOutputStream();
            long written = 0;
            byte[] buffer = new byte[64 * 1024];
            for (Object piece : pieces) {
                if (piece instanceof File) {
                    InputStream in = new FileInputStream((File) piece);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            written += n;
                            reportProgress(written, total);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) piece);
                    written += ((byte[]) piece).length;
                }
            }
            out.close();
            // The closing boundary comes after every file, so this is the only call with all bytes sent.
            reportProgress(written, total);

            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any code outside 200 to 299 becomes "responseFromServerError" here. The library
            // raises that error only for codes of 400 and above, so it would hand a 1xx or 3xx
            // answer to onResponse instead.
            if (code < 200 || code >= 300)
                throw new ANError("responseFromServerError", body);
            return body;
        } catch (IOException e) {
            // A failed connection gives an ANError whose body is "" in this stub. The library
            // leaves the error body null when no answer came.
            throw new ANError("connectionError", "");
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private void reportProgress(final long written, final long total) {
        final UploadProgressListener listener = uploadProgressListener;
        if (listener == null)
            return;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(written, total);
            }
        });
    }

    private static byte[] bytes(String text) throws IOException {
        return text.getBytes("UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
