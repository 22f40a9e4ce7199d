/*
 * Covers face handling at start-up and at login. On launch, an activated device downloads each
 * member's face and then moves on to the login camera screen. The login screen reports an empty
 * face library, raises a failure dialog once its timeout passes, and retries when that dialog is
 * dismissed. The face-library screen lists whatever images sit in the SDK's search-face folder.
 */
package com.garnetec.digitalscale;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.face.FaceAIConfig;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.activity.CameraActivity;
import com.garnetec.digitalscale.view.activity.EntryActivity;
import com.garnetec.digitalscale.view.activity.FaceImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    @Before
    public void setUp() throws Exception {
        prepare();
        connectNetwork();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void startUpSyncsEveryMembersFaceAndMovesOn() throws Exception {
        activateDevice();
        EntryActivity entry = (EntryActivity) launch();

        // Face syncing must finish within 20 s and hand over to CameraActivity. The entry screen
        // keeps its completion message.
        assertNotNull(awaitActivity(CameraActivity.class, 20000));
        assertEquals("人脸识别信息库更新完成", ((TextView) entry.findViewById(R.id.tv_init_msg)).getText().toString());
        // The synced member 1001 must leave a non-empty 1001.jpg in CACHE, and the stored face
        // list must hold that member number in its JSON.
        assertTrue(new File(ApplicationFolderEnum.CACHE.getFolderFile(), "1001.jpg").length() > 0);
        assertTrue(new SPUtils().getFaceList(app()).contains("\"member_no\":\"1001\""));
    }

    @Test
    public void loginScreensCameraFeedsTheFaceSearchAndRetriesAfterAFailure() throws Exception {
        activateDevice();
        // First run: the camera is asked for, and the user grants it in the system prompt.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        // Camera permission is denied at start so the activity has to ask. The grant is then
        // applied and the result delivered by hand, with request code 1.
        CameraActivity login = (CameraActivity) start(new Intent(app(), CameraActivity.class));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        TextView tip = login.findViewById(R.id.tv_face_tip);
        assertTrue(waitUntil(() -> "人脸库为空".equals(tip.getText().toString()), 15000));

        // Moving the main looper's clock forward 21 s lets the login screen's timer run out
        // without a real wait, which must bring up the failure dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(waitUntil(() -> latestDialogText().contains("人脸识别失败"), 5000));
        pass(1000);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work that the negative button posted, before the tip is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The retry first clears the tip, then the search runs again and reports the empty library
        // once more.
        assertEquals("", tip.getText().toString());
        assertTrue(waitUntil(() -> "人脸库为空".equals(tip.getText().toString()), 15000));
    }

    @Test
    public void faceLibraryScreenListsItsFolder() throws Exception {
        logIn();
        File dir = new File(FaceAIConfig.CACHE_SEARCH_FACE_DIR);
        dir.mkdirs();
        // A 64x64 JPEG written into the search-face folder before the screen opens gives the list
        // exactly one entry to show.
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1001.jpg"))) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Activity library = start(new Intent(app(), FaceImageActivity.class));

        RecyclerView list = library.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("人脸库容量：1", latestToast());
    }
}
