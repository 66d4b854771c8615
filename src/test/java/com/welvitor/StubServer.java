package com.welvitor;

import android.os.Looper;

import com.welvitor.level1.util.RequestManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import okhttp3.Call;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts stubs/server (fresh data) for a test class, on the port the app's servicePath names,
 * and stops it afterwards. Use as a @ClassRule.
 */
public class StubServer extends ExternalResource {

    public static final int PORT = 18765;

    private Process process;

    @Override
    protected void before() throws Throwable {
        process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "stub-server.log"))
                .start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("stub server did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Runs the main looper until condition holds (replies arrive from okhttp's threads), at most
     * 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Asks the stand-in for service with the JSON fields, as the app's POST requests do, to check
     * what it holds or to prepare it.
     */
    public static JSONObject post(String service, JSONObject fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + PORT + "/riverchief/" + service).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Uploads content for the event, as the app's photo uploads do, and gives its URL. */
    public static String upload(String eventId, byte[] content) throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final String[] reply = new String[1];
        RequestManager.getInstance(app).uploadFiles(app.getString(R.string.service_file_url),
                Collections.singletonList(file), Collections.singletonList("file1"),
                new JSONObject().put("eventId", eventId).put("cover", "N"),
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result, Call call) {
                        reply[0] = (String) result;
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorMsg) {
                        reply[0] = "{}";
                    }
                });
        waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]).getJSONArray("datas").getJSONObject(0).getString("fileOnlinePath");
    }
}
