/*
 * Feeds results back into the running activity the way other screens would, and checks where they
 * land. Camera and gallery pictures are turned by their EXIF orientation, cropped by CropActivity
 * and shown. Files and contacts go into widgets or the next request, while scans, web file choices
 * and other apps' answers reach their widgets or actions. answer() replays the start the activity
 * recorded last, with the app's own request code, so most tests assert that code to pin the
 * handler; call() delivers a result with no recorded start. One ContentProvider answering every
 * query with prepared rows serves both the media and the contacts authorities.
 */
package com.evdelia.webaxn.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.evdelia.webaxn.utils.ActionDataHolder;
import com.evdelia.webaxn.utils.AppUtils;
import com.evdelia.webaxn.utils.CompressionTask;
import com.evdelia.webaxn.utils.MediaHolder;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.CompressionQueue;
import unnamed.Page;
import unnamed.PageManager;
import unnamed.WidgetModel;

/** Results from the camera, gallery, contacts and other screens, local actions and permission answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest extends AppTestBase {
    /** Answers every query with the rows set last. */
    public static class Rows extends ContentProvider {
        /**
         * Shared by every registered authority; rows() replaces it, and it must be set before the
         * answer that makes the app query.
         */
        static MatrixCursor rows;

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds a cursor with the given columns and one row per array; for example, one column
     * "_data" and one array give a single-row cursor.
     */
    private static void rows(String[] columns, Object[]... rows) {
        Rows.rows = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Rows.rows.addRow(row);
        }
    }

    /**
     * Starts the app and loads the "next" page directly, since most widgets under test live on it.
     */
    private Page next() {
        launch(launcherIntent());
        waitForPage("home");
        pm().loadAction("Next_Req", false, false);
        return waitForPage("next");
    }

    private PageManager pm() {
        return activity.getPageManager();
    }

    /** Answers the screen started last; returns its request code. */
    private int answer(int resultCode, Intent data) {
        // Consumes the recorded start, so the next call sees the one after it; receiveResult hands
        // the result to onActivityResult with the request code the app chose.
        var started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.requestCode;
    }

    /** Runs the CropActivity started last and hands its result back. */
    private int crop() {
        // Peeks without consuming, so answer() can still consume the same start. Creating the
        // activity runs the crop, and the shadow then reports its result code.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).create().get();
        return answer(shadowOf(crop).getResultCode(), null);
    }

    /** Opens the web view's file chooser, as the page's file input does. */
    private static void chooseFile(WebView web, List<Uri[]> got) {
        // Calls the chrome client's onShowFileChooser as the page's file input would; each Uri[]
        // the app returns, or null on cancel, is added to got.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
    }

    private File doc() throws Exception {
        // getUriForFile throws for a file outside the provider's configured paths, so the file
        // sits under the cache's images directory.
        File file = new File(activity.getCacheDir(), "images/doc.txt");
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), "hi".getBytes()).toFile();
    }

    /** A 40x20 JPEG, red over blue, with the EXIF orientation 6 (turn right). */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // 800 is 40 x 20 pixels in rows of 40, so the first 400 fill the top 10 rows with red and
        // the rest fill the bottom 10 rows with blue.
        int[] pixels = new int[800];
        Arrays.fill(pixels, 0, 400, Color.RED);
        Arrays.fill(pixels, 400, 800, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Once the app honours this, the picture is 20x40, with the red half on the right and the
        // blue half on the left. JPEG is lossy, so tests compare colour channels rather than exact
        // colours.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return file;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String text(WidgetModel model) {
        return ((TextView) model.widget.getView()).getText().toString();
    }

    /**
     * Delivers a result straight to onActivityResult with any request code, without a recorded
     * start to match.
     */
    private void call(int requestCode, int resultCode, Intent data) {
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
    }

    @Test
    public void cameraPictureIsTurnedCroppedShownAndRunsTheAction() throws Exception {
        Page next = next();
        WidgetModel photo = next.findWidget("photo");
        photo.widget.getView().performClick();
        // Taking a photo first asks for the camera permission with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // 0 is PERMISSION_GRANTED; granting through the shadow as well makes later permission
        // checks pass.
        activity.onRequestPermissionsResult(2, new String[]{CAMERA}, new int[]{0});
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The camera is told to write to captureUri; the test then writes the picture to
        // tempImageFile, which the app reads on result 1500.
        assertEquals(MediaHolder.captureUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        jpeg(MediaHolder.tempImageFile);
        assertEquals(1500, answer(RESULT_OK, null));
        // A 40x20 picture turned right by orientation 6 is 20x40 before cropping.
        assertEquals("20x40", size(ActionDataHolder.getInstance(activity).getBitmap()));
        assertEquals(100, crop());
        assertEquals("20x20", size(bitmap(photo.widget.getImageView())));
        // Once the picture is shown, the photo widget's action loads a new "next" page, so the
        // test waits for a different page object.
        waitFor(() -> page() != next);
        assertEquals("next", page().pageData.id);
    }

    @Test
    public void galleryPictureIsCroppedAndShownInItsWidget() throws Exception {
        View picked = next().findWidget("picked").widget.getView();
        Intent image = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        Robolectric.setupContentProvider(Rows.class, "media");
        picked.performClick();
        // The first answer's row has only a display name and the second has a file path in _data,
        // so both ways of finding the picked image run. The content URI's "media" authority is
        // served by Rows.
        rows(new String[]{"_display_name"}, new Object[]{"pick.jpg"});
        answer(RESULT_OK, image);
        assertEquals(101, crop());
        picked.performClick();
        rows(new String[]{"_data"}, new Object[]{jpeg(new File(activity.getCacheDir(), "pick.jpg")).getPath()});
        assertEquals(1501, answer(RESULT_OK, image));
        assertEquals(101, crop());
        Bitmap shown = bitmap(page().findWidget("picked").widget.getImageView());
        assertEquals("20x20", size(shown));
        // Pixel (2,2) lies in the blue left half after the right turn, so blue must outweigh red
        // there.
        assertTrue(Color.blue(shown.getPixel(2, 2)) > Color.red(shown.getPixel(2, 2)));
    }

    @Test
    public void attachedFileGoesWithTheNextRequest() throws Exception {
        WidgetModel attach = next().findWidget("attach");
        // runAction with the widget starts the file picker; its query names the action that later
        // carries the file.
        pm().runAction("attach?action=Echo_Req", attach);
        Uri uri = FileProvider.getUriForFile(activity, "com.example.mobilepay.fileprovider", doc());
        assertEquals(1504, answer(RESULT_OK, new Intent().setData(uri)));
        // The echo page shows the attached file's name with the value that went with the request.
        assertTrue(texts(waitForPage("echo").view).contains("doc.txt aGk="));
    }

    @Test
    public void contactNumberFillsTheFieldOrGoesWithTheNextRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS);
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
        launch(launcherIntent());
        EditText phone = (EditText) waitForPage("home").findWidget("phone").widget.getView();
        // Columns as the phone-data query reads them: data2 is the number type (2 mobile, 1 home),
        // data1 is the number and display_name is the contact's name.
        String[] columns = {"data2", "data1", "display_name"};
        Intent contact = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7"));
        phone.performLongClick();
        rows(columns, new Object[]{2, "+1 (555) 12-34", "Ann"});
        // The request code is the field's view id, which ties the answer to that field.
        assertEquals(phone.getId(), answer(RESULT_OK, contact));
        // Only digits and a leading plus survive, so "+1 (555) 12-34" becomes "+15551234".
        assertEquals("+15551234", phone.getText().toString());
        phone.performLongClick();
        rows(columns, new Object[]{2, "0912 345", "Ann"}, new Object[]{1, "021-555", "Ann"});
        answer(RESULT_OK, contact);
        // Two numbers open a choice dialog; item 1 is "021-555", which gives "021555".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("021555", phone.getText().toString());
        phone.performLongClick();
        rows(columns, new Object[]{2, null, "Ann"});
        answer(RESULT_OK, contact);
        // A null number leaves an error on the field instead of text.
        assertEquals("Please enter the number", phone.getError().toString());
        pm().runAction("contact", null);
        rows(columns, new Object[]{2, "+98 912", "Bob"});
        // With no widget, the contact goes through request code 2001, and its number and name
        // travel with the next request: the echo shows "+98912" and the title becomes "Bob".
        assertEquals(2001, answer(RESULT_OK, contact));
        pm().loadAction("Echo_Req", false, false);
        assertTrue(texts(waitForPage("echo").view).contains("+98912"));
        assertEquals("Bob", activity.getTitle().toString());
    }

    @Test
    public void uploadAnswerAndCaptionedImageReachTheirWidgets() throws Exception {
        Page next = next();
        WidgetModel upload = next.findWidget("upload");
        upload.widget.getView().performClick();
        assertEquals(1502, answer(RESULT_OK, new Intent().setData(Uri.fromFile(doc()))));
        // The upload answer comes back from the page server, so the test waits until the widget's
        // text shows it.
        waitFor(() -> text(upload).equals("Uploaded doc.txt"));
        WidgetModel target = next.findWidget("target");
        pm().runAction("caption", target);
        File picture = jpeg(new File(activity.getCacheDir(), "selfie.jpg"));
        assertEquals(1503, answer(RESULT_OK, new Intent().setData(Uri.fromFile(picture)).putExtra("caption", "Me")));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The caption from the result's extra shows in a confirmation dialog.
        assertTrue(texts(shadowOf(dialog).getView()).contains("Me"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Width 40 shows that this path keeps the picture as stored, without the EXIF turn of the
        // camera path; the caption becomes the widget's value.
        assertEquals(40, bitmap(target.widget.getImageView()).getWidth());
        assertEquals("Me", target.value);
    }

    @Test
    public void scannedTextReachesTheWidgetAndTheWaitingAction() {
        WidgetModel scan = next().findWidget("scan");
        scan.widget.getView().performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        answer(RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, " a1 "));
        // By default the scanned text is trimmed.
        assertEquals("a1", text(scan));
        pm().runAction("scan?mode=raw&action=Echo_Req", scan);
        answer(RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, " b2 "));
        // With mode=raw the text stays as read, spaces included, and it also goes to the waiting
        // Echo_Req action.
        assertEquals(" b2 ", text(scan));
        assertTrue(texts(waitForPage("echo").view).contains(" b2 "));
    }

    @Test
    public void otherAppRunsItsCancelOrOkActionAndWebChooserGetsTheFile() throws Exception {
        next().findWidget("app").widget.getView().performClick();
        // Clicking the app widget ends on the "cancel" page without any answer from the test.
        waitForPage("cancel");
        pm().runAction("app?uri=other:x&ok=Ok_Req", null);
        // With an ok action given, the other app is started for a result with request code 3001,
        // and RESULT_OK runs Ok_Req.
        assertEquals(3001, answer(RESULT_OK, null));
        waitForPage("ok");
        pm().loadAction("Search_Req", false, false);
        WebView web = (WebView) waitForPage("search").findWidget("web").widget.getView();
        List<Uri[]> got = new ArrayList<>();
        Uri file = Uri.parse("file:///sdcard/a.txt");
        chooseFile(web, got);
        // The first choice answers request 2005 with a file; the second is cancelled, and the
        // callback then gets null rather than an empty array.
        assertEquals(2005, answer(RESULT_OK, new Intent().setData(file)));
        chooseFile(web, got);
        answer(RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{file}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void scanCropAndWebFileComeBackToAPageThatRestartsFromTheBackground() throws Exception {
        // Each result arrives while the activity is stopped behind the screen it started. The
        // stayed check asserts that coming back then keeps the same page and shows no background
        // message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS, CAMERA);
        launch(launcherIntent());
        waitForPage("home");
        pm().loadAction("Return_Req", false, false);
        Page page = waitForPage("return");
        Runnable stayed = () -> assertTrue(page() == page && !texts(activity.getWindow().getDecorView())
                .contains("Back from background"));
        WidgetModel scan = page.findWidget("scan");
        scan.widget.getView().performClick();
        controller.pause().stop();
        answer(RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, " a1 "));
        controller.restart().start().resume();
        stayed.run();
        assertEquals("a1", text(scan));
        page.findWidget("photo").widget.getView().performClick();
        jpeg(MediaHolder.tempImageFile);
        controller.pause().stop();
        assertEquals(1500, answer(RESULT_OK, null));
        // The crop result arrives while the activity is paused again, and the resume follows it.
        controller.restart().start().resume().pause();
        assertEquals(100, crop());
        controller.resume();
        stayed.run();
        assertEquals("20x20", size(bitmap(page.findWidget("photo").widget.getImageView())));
        WebView web = (WebView) page.findWidget("web").widget.getView();
        List<Uri[]> got = new ArrayList<>();
        chooseFile(web, got);
        controller.pause().stop();
        answer(RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
        controller.restart().start().resume();
        stayed.run();
        assertEquals("a.txt", got.get(0)[0].getLastPathSegment());
        // Once every screen has answered, externalScreenOpen is false, so the plain stop and
        // restart below counts as a background return and shows the message.
        assertFalse(AppUtils.externalScreenOpen);
        controller.pause().stop().restart().start().resume();
        waitFor(() -> page() != page);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Back from background"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickerFormCompressionAndTempImageResultsReachTheirHandlers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS);
        launch(launcherIntent());
        Page home = waitForPage("home");
        home.findWidget("phone").widget.getView().performLongClick();
        // call() needs no recorded start: result 2003 fills the long-clicked phone field from the
        // "picker" extra.
        call(2003, RESULT_OK, new Intent().putExtra("picker", "+98 21"));
        assertEquals("+98 21", text(home.findWidget("phone")));
        call(2004, RESULT_OK, new Intent().putExtra("member", "Ann"));
        // Result 2004 stores the member, and request 10 then loads its action, Member_Req, whose
        // page shows both the member and the "pick" value.
        call(10, RESULT_OK, new Intent().putExtra("pick", "P").putExtra("action", "Member_Req"));
        assertTrue(texts(waitForPage("member").view).containsAll(Arrays.asList("Selected Ann", "P")));
        // The queue's private map of tasks, keyed by Long, is reached by reflection; the same task
        // is filed under 1511 and under 5.
        Field field = CompressionQueue.class.getDeclaredField("tasks");
        field.setAccessible(true);
        Map<Long, CompressionTask> tasks = (Map<Long, CompressionTask>) field.get(CompressionQueue.getInstance(activity));
        CompressionTask task = new CompressionTask();
        tasks.put(1511L, task);
        tasks.put(5L, task);
        // Ties the page's request code 7 to task id 5.
        page().addRequest(7, 5);
        call(1511, RESULT_CANCELED, null);
        // Cancelling 1511 removes only that key.
        assertEquals("[5]", tasks.keySet().toString());
        call(7, RESULT_CANCELED, null);
        // Cancelling 7 follows the page's link to id 5: the task is interrupted and removed, and
        // the link is dropped, so getRequestId(7) returns -1.
        assertTrue(task.isInterrupted() && tasks.isEmpty() && page().getRequestId(7) == -1);
        MediaHolder.tempImageFile = new File(activity.getCacheDir(), "temp.jpg");
        assertTrue(MediaHolder.tempImageFile.createNewFile());
        call(1505, RESULT_OK, null);
        // An OK result for 1505 deletes the temp image file.
        assertFalse(MediaHolder.tempImageFile.exists());
    }

    @Test
    public void permissionAnswersReachTheCallbackAndDownloadsAreAnnounced() {
        launch(launcherIntent());
        waitForPage("home");
        List<Boolean> got = new ArrayList<>();
        for (int code : new int[]{1, 2, 3, 4, 5, 7, 8, 9, 12}) {
            // Codes 2 and 5 use real permissions; the rest use made-up names such as "p1" and
            // "p3".
            String permission = code == 2 ? CAMERA : code == 5 ? "android.permission.RECORD_AUDIO" : "p" + code;
            pm().getPermissionListener().onPermissionRequested(got::add);
            // -(code % 2) denies odd codes with -1 and grants even ones with 0; for example, code
            // 3 is denied and code 4 granted. Each answer is stored under its permission, with the
            // code as its state.
            activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{-(code % 2)});
            assertEquals(code, AppPreferences.getInstance(activity).getPermissionState(permission));
        }
        pm().getPermissionListener().onPermissionRequested(got::add);
        activity.onRequestPermissionsResult(2, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, new int[]{-1, 0});
        // Seven answers from ten requests reach the listener; the list pins which results come
        // back and in what order.
        assertEquals(Arrays.asList(true, false, true, false, true, false, false), got);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.pdf")).setTitle("a.pdf");
        long id = downloads.enqueue(request);
        // Marks the download successful in the shadow manager before the completion broadcast, so
        // the app's check finds it finished and toasts its title.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.pdf downloaded", ShadowToast.getTextOfLatestToast());
    }
}
