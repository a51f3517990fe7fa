/*
 * Tests ImageEditActivity's picture flows: a camera photo or a gallery pick, each followed by a
 * crop, then an upload to the stub server and a new post on the board. The test plays the outside
 * camera and crop apps. It writes a drawable file wherever each started intent's output Uri
 * points, then returns a result to the activity. ShadowFileImageDecoder is installed so the
 * preview can decode from a file Uri. Posts are checked in server.state, and uploads are made to
 * fail by replacing the server's raw handler.
 */
package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LearnZoneOps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ImageEditActivityTest extends LearnZoneTestBase {

    /** Does what the camera or crop app does: writes a picture where the intent asks for it. */
    private static File write(Intent intent, String strPng) throws Exception {
        // The path comes from the output Uri the activity put in the intent, so the file lands
        // where the activity will read it.
        File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The target folder may not exist yet, and Files.write needs it.
        file.getParentFile().mkdirs();
        // The picture is read from the module's drawable sources, relative to the working
        // directory.
        Files.write(file.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/" + strPng)));
        return file;
    }

    private static void type(Activity e, String strTitle, String strNote) {
        ((EditText) e.findViewById(R.id.myshow_title)).setText(strTitle);
        ((EditText) e.findViewById(R.id.myshow_note)).setText(strNote);
    }

    /** Takes a photo with the camera and crops it, as the user does; the photo's file. */
    private static File takePhoto(ImageEditActivity e) throws Exception {
        e.findViewById(R.id.myshow_pz).performClick();
        Intent camera = shadowOf(e).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = write(camera, "icon_flowers.png");
        // The result is RESULT_OK with no data, so the activity must find the photo through the
        // output Uri it chose. It then asks for a crop of that file.
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(e).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop is a different picture, so its output does not hold the same bytes as the
        // photo.
        write(crop, "icon_eggs.png");
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /**
     * Returns the newest post on the stub server. The list must not be empty.
     */
    private LearnZoneOps.Post lastPost() {
        return server.state.learnzone.Posts.get(server.state.learnzone.Posts.size() - 1);
    }

    @Test
    public void aCameraPhotoIsCroppedUploadedAndPostedToTheBoard() throws Exception {
        signIn("1001", "test");
        LearnZoneActivity a = Robolectric.buildActivity(LearnZoneActivity.class, new Intent()).setup().get();
        AbPullListView lv = LearnZoneActivityTest.open(a);
        withText(a.getTitleBar(), "发帖").performClick();
        // peek leaves the intent queued for follow, and keeps it so a result can be returned to
        // the board later.
        Intent edit = shadowOf(a).peekNextStartedActivity();
        ImageEditActivity e = follow(a, ImageEditActivity.class);
        type(e, "我的单词本", "每天十个");

        File photo = takePhoto(e);
        // The preview becomes visible once the crop result is in.
        assertEquals(View.VISIBLE, e.findViewById(R.id.myshow_img).getVisibility());

        e.findViewById(R.id.myshow_start_btn).performClick();
        waitFor(e::isFinishing);
        assertEquals("栏目发表成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("我的单词本", lastPost().Title);
        // The upload stores the photo under /Upload with the photo's own file name.
        assertEquals("/Upload/" + photo.getName(), lastPost().ImageName);

        // Returning RESULT_OK to the board reloads it: three seeded posts plus the new one, newest
        // first.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> rows(lv) == 4);
        assertTrue(texts(row(lv, 0)).startsWith("我的单词本\n每天十个\n"));
        // The board caches the image under the photo's name with an a appended.
        File cached = new File(ContextData.CatchFolder + photo.getName() + "a");
        waitFor(cached::exists);
    }

    @Test
    public void aGalleryPictureIsCroppedIntoTheCacheAndPreviewed() throws Exception {
        // No sign-in is done, because picking and cropping need none.
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        e.findViewById(R.id.myshow_bd).performClick();
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.fromFile(new File("src/main/res/drawable/icon_flowers.png").getAbsoluteFile());
        // The gallery's answer carries the chosen picture as the intent's data.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(e).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        File out = write(crop, "icon_eggs.png");
        // The crop output goes into the cache folder, not next to the picked file.
        assertEquals(new File(ContextData.CatchFolder).getAbsolutePath(), out.getParentFile().getAbsolutePath());
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, e.findViewById(R.id.myshow_img).getVisibility());
        // The preview's tag holds the cropped file's Uri.
        assertEquals(Uri.fromFile(out), e.findViewById(R.id.myshow_img).getTag());
    }

    /** Title and note are required; a post without a picture is added once (the upload answers a plain "success"). */
    @Test
    public void titleAndNoteAreRequiredAndAPostWithoutAPictureIsAddedOnce() {
        signIn("1001", "test");
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        // Both fields are empty here, and only the missing title is reported.
        e.findViewById(R.id.myshow_start_btn).performClick();
        assertEquals("栏目标题不能为空！", ShadowToast.getTextOfLatestToast());
        type(e, "没有图片", "");
        e.findViewById(R.id.myshow_start_btn).performClick();
        assertEquals("栏目内容不能为空！", ShadowToast.getTextOfLatestToast());

        type(e, "没有图片", "只有文字");
        e.findViewById(R.id.myshow_start_btn).performClick();
        waitFor(e::isFinishing);
        // The activity finishes before the upload's answer arrives, so the test waits a further
        // second of wall time.
        long lEnd = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > lEnd); // the upload's answer has come too
        // Three seeded posts plus one shows the post was added exactly once.
        assertEquals(4, server.state.learnzone.Posts.size());
        // A post without a picture has an empty ImageName.
        assertEquals("", lastPost().ImageName);
    }

    /** A second picture whose crop is cancelled leaves the cropped one to be posted. */
    @Test
    public void aCancelledSecondPictureKeepsTheCroppedOne() throws Exception {
        signIn("1001", "test");
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        type(e, "第二张没裁", "用第一张");
        File photo = takePhoto(e);
        e.findViewById(R.id.myshow_bd).performClick();
        Uri picked = Uri.fromFile(new File("src/main/res/drawable/icon_flowers.png").getAbsoluteFile());
        // The pick's result triggers a crop request, and the next line answers that crop as
        // cancelled.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        e.findViewById(R.id.myshow_start_btn).performClick();
        waitFor(e::isFinishing);
        // The cancelled crop leaves the first photo's name in place.
        assertEquals("/Upload/" + photo.getName(), lastPost().ImageName);
    }

    /** An upload that fails, or whose "success" brings no path, takes the progress dialog down and adds no post. */
    @Test
    public void aFailedOrPathlessUploadTakesTheProgressDialogDown() throws Exception {
        signIn("1001", "test");
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        type(e, "传不上去", "没有网");
        takePhoto(e);
        // The handler throws, and the activity's toast then shows the IOException for HTTP 500.
        server.onRaw("/UploadHandler.ashx", (strType, body) -> {
            throw new Exception("磁盘已满");
        });
        e.findViewById(R.id.myshow_start_btn).performClick();
        // Right after the click, the progress dialog is the latest dialog.
        Dialog dlg = ShadowDialog.getLatestDialog();
        waitFor(() -> !dlg.isShowing());
        assertEquals("java.io.IOException: HTTP 500", ShadowToast.getTextOfLatestToast());

        server.onRaw("/UploadHandler.ashx", (strType, body) -> "success".getBytes());
        e.findViewById(R.id.myshow_start_btn).performClick();
        // The same dialog object is shown again for the second upload.
        assertTrue(dlg.isShowing());
        waitFor(() -> !dlg.isShowing());
        // A success with no path adds no post and leaves the screen open.
        assertEquals(3, server.state.learnzone.Posts.size());
        assertFalse(e.isFinishing());
    }
}
