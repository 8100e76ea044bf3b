package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONStringer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sends one request to the server in the background and hands the answer to the listener on the
 * main thread, with the url and the request code given to execute.
 * <p>
 * Modes: "GET"; "POST" (the JSON body); "TRINITY" (the JSON body, with the token that
 * SosApiClient.openConnection stored, as "Authorization: Bearer token"); "POST_WITH_FILE_ZIP"
 * (multipart/form-data: part "data" holds the JSON body, part "file" a zip holding the file).
 * A request that fails (no connection, timeout, an answer outside 2xx) hands a null body.
 */
public class HttpRequestTask extends AsyncTask<String, Void, String> {

    private static final int TIMEOUT = 30 * 1000;
    private static final String BOUNDARY = "----SosFormBoundary7MA4YWxkTrZu0gW";

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private ResponseListener listener;
    private String mode;
    private JSONStringer body;
    private String filePath;
    private String[] params;

    public interface ResponseListener {
        void onResponse(String inputStream, String... params);
    }

    public HttpRequestTask(Context context, ResponseListener listener, String mode, JSONStringer body) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.body = body;
    }

    /**
     * The flag marks a request the user did not start; this task shows nothing either way, so it
     * runs like the others.
     */
    public HttpRequestTask(Context context, ResponseListener listener, String mode, JSONStringer body, boolean flag) {
        this(context, listener, mode, body);
    }

    public HttpRequestTask(Context context, ResponseListener listener, String mode, JSONStringer body, String filePath) {
        this(context, listener, mode, body);
        this.filePath = filePath;
    }

    /**
     * @param params The url and the request code.
     */
    @Override
    protected String doInBackground(String... params) {
        this.params = params;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(AppConfig.resolveUrl(params[0]));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            if ("GET".equals(mode)) {
                connection.setRequestMethod("GET");
            } else if ("POST_WITH_FILE_ZIP".equals(mode)) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                writeMultipart(connection.getOutputStream());
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                if ("TRINITY".equals(mode)) {
                    String token = DataStore.getInstance(context).getTrinityToken();
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                Log.d("HttpRequestTask", "HTTP " + responseCode + " for request " + params[1]);
                return null;
            }
            return AppUtils.readStream(connection.getInputStream());
        } catch (Exception e) {
            Log.d("HttpRequestTask", "request " + params[1] + " failed: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResponse(result, params);
    }

    private void writeMultipart(OutputStream out) throws Exception {
        File file = new File(filePath);
        String zipName = file.getName() + ".zip";

        out.write(("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"data\"\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n"
                + body.toString() + "\r\n"
                + "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + zipName + "\"\r\n"
                + "Content-Type: application/zip\r\n\r\n").getBytes("UTF-8"));

        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(file.getName()));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                zip.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        zip.closeEntry();
        zip.finish();

        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
