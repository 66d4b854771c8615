package com.welvitor;

import android.os.Environment;

import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.Call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void sessionOutlivesTheGlobalFieldThroughPreferences() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getGlobalField().setUserCode("u100");
        app.getGlobalField().setPhone("13800000000");
        GlobalField later = new GlobalField(app, true);
        assertEquals("u100", later.getUserCode());
        // phone is kept in memory only
        assertEquals(null, later.getPhone());
    }

    @Test
    public void uploadedFileIsServedBackForDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        File file = File.createTempFile("photo", ".jpg");
        byte[] content = "picture bytes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final String[] reply = new String[1];
        JSONObject params = new JSONObject().put("eventId", "e1").put("cover", "N");
        RequestManager.getInstance(app).uploadFiles(app.getString(R.string.service_file_url),
                Collections.singletonList(file), Collections.singletonList("file1"), params,
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result, Call call) {
                        reply[0] = (String) result;
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorMsg) {
                        reply[0] = "failed";
                    }
                });
        StubServer.waitFor(() -> reply[0] != null);
        JSONArray datas = new JSONObject(reply[0]).getJSONArray("datas");
        String url = datas.getJSONObject(0).getString("fileOnlinePath");

        final boolean[] done = new boolean[2];
        RequestManager.getInstance(app).downloadFile(url, "Test/", "copy.jpg",
                new RequestManager.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed() {
                        done[1] = true;
                    }
                });
        StubServer.waitFor(() -> done[0] || done[1]);
        assertTrue(done[0]);
        assertArrayEquals(content, Files.readAllBytes(new File(Level1Bean.SD_ROOTPATH + "Test/copy.jpg").toPath()));
    }
}
