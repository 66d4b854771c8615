package com.welvitor;

import android.os.Environment;

import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.RequestManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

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
        byte[] content = "picture bytes".getBytes("UTF-8");
        String url = StubServer.upload("e1", content);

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
