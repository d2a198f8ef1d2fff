/*
 * Runs one full detection against hosts chosen through system properties, printing each callback
 * instead of asserting. It initialises the detector, loads hosts and images into DetectionState,
 * and requests the config. Inside onGetConfigSuccess it optionally uploads an error image, then
 * starts the check with the same callback. onPassed or onError releases the latch.
 */
package com.netease.nis.alivedetected;

import com.netease.nis.alivedetected.entity.GetConfigResponse;
import com.netease.nis.alivedetected.utils.DetectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 示例，用法见README
 */
@RunWith(RobolectricTestRunner.class)
public class AliveDetectedExample {
    @Test
    public void run() throws Exception {
        AliveDetector.getInstance().init(RuntimeEnvironment.getApplication());
        // Comma-separated host list. The default names ports 1 and 2 on localhost.
        DetectionState.setHosts(System.getProperty("hosts", "localhost:1,localhost:2").split(","));
        // Each path in the comma-separated images property is read and added as Base64. An empty
        // property splits into one empty string, which is why the isEmpty check is needed.
        for (String image : System.getProperty("images", "").split(",")) {
            if (!image.isEmpty()) {
                DetectionState.getCheckImages().add(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(image).toPath())));
            }
        }
        String errorImage = System.getProperty("errorImage", "");
        // Business key comes from -DbusinessKey, and the session id is null.
        AliveDetectedHelper helper = new AliveDetectedHelper(System.getProperty("businessKey", "demo"), null);
        CountDownLatch done = new CountDownLatch(1);
        helper.requestConfig(new DetectCallback() {
            @Override
            public void onGetConfigSuccess(String token, String actions, boolean asyncUploadImage, boolean needCloudCheck,
                                           String hdActions, GetConfigResponse.NosConfig nosConfig,
                                           boolean openEnhance, boolean openUpDevice) {
                System.out.println("onGetConfigSuccess(" + token + ", " + actions + ", " + hdActions + ", " + nosConfig + ")");
                if (!errorImage.isEmpty() && nosConfig != null) {
                    // Index 0 is the slot that ErrorImageJobTest shows mapping to avatarErrorData.
                    helper.uploadErrorImage(errorImage, 0, "", RuntimeEnvironment.getApplication());
                }
                helper.requestCheck(this);
            }

            @Override
            public void onPassed(boolean isPassed, String token) {
                System.out.println("onPassed(" + isPassed + ", " + token + ")");
                done.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println("onError(" + code + ", " + msg + ")");
                done.countDown();
            }
        });
        // Waits at most 60 seconds. The boolean from await is not checked, so a timeout still lets
        // the method go on.
        done.await(60, TimeUnit.SECONDS);
        Thread.sleep(3000); // 等待上报和图片上传
    }
}
