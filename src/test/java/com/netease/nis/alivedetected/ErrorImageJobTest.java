/*
 * Checks error image upload after a config with nosConfig. The file must reach the bucket and
 * object named in nosConfig with the matching token header, a type 8 report must name the object,
 * and the local file must be removed.
 */
package com.netease.nis.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.netease.cloud.nos.yidun.core.ChunkUploadClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ErrorImageJobTest extends ServerTestCase {
    @Test
    public void errorImageUpload() throws Exception {
        // Points uploads at the local server, so they arrive at /bucket/object paths.
        ChunkUploadClient.setUploadHost("https://" + host());
        requestConfig("{\"nosConfig\":{\"bucketName\":\"bkt\",\"avatarErrorData\":{\"xNosToken\":\"t0\",\"objectName\":\"avatar\"},"
                + "\"errorImageDatas\":[{\"xNosToken\":\"t1\",\"objectName\":\"a1\"},{\"xNosToken\":\"t2\",\"objectName\":\"a2\"}]}}", "config");
        File image = File.createTempFile("error", ".jpg");
        Files.write(image.toPath(), "face".getBytes("UTF-8"));
        helper.uploadErrorImage(image.getPath(), 0, "", RuntimeEnvironment.getApplication());
        Map<String, String> upload = take("/bkt/avatar");
        assertEquals("face", upload.get("body"));
        assertEquals("t0", upload.get("x-nos-token"));
        assertEquals("avatar", report("8").get("objectName"));
        assertFalse(image.exists());

        image = File.createTempFile("error", ".jpg");
        // Index 2 is expected to use the second errorImageDatas entry, a2 with t2. This temp file
        // is empty, yet an upload request is still expected.
        helper.uploadErrorImage(image.getPath(), 2, "", RuntimeEnvironment.getApplication());
        assertEquals("t2", take("/bkt/a2").get("x-nos-token"));
        assertEquals("a2", report("8").get("objectName"));
    }
}
