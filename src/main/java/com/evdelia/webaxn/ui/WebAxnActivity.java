/*
 * Hosts the app's single root container and runs startup, from the splash screen to the first page
 * action. It also routes system callbacks (activity results, permission results, new intents,
 * lifecycle and key events) to the PageManager and to a set of singleton handlers. onCreate builds
 * the PageContainer and PageManager; if the manager initializes, initWindowAndLaunch measures the
 * window, shows the splash and then starts the first action, either at once or after a stored
 * delay, through handleIncomingIntent or the default start request. Notification, geofence and
 * deep-link intents become an action name kept in pendingAction, which runs on the current page
 * when one exists and otherwise goes through the first PageManager in pageHistory. Camera, gallery
 * and crop results come back by numeric request code, are decoded at a reduced sample size,
 * rotated by their EXIF orientation and written into WidgetModel targets held in MediaHolder, and
 * onDestroy unwinds all of this state.
 */
package com.evdelia.webaxn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.evdelia.webaxn.utils.ActionDataHolder;
import com.evdelia.webaxn.utils.AppUtils;
import com.evdelia.webaxn.utils.AttachmentHolder;
import com.evdelia.webaxn.utils.CompressionTask;
import com.evdelia.webaxn.utils.ContactPickerHandler;
import com.evdelia.webaxn.utils.DownloadReceiver;
import com.evdelia.webaxn.utils.FeatureBridge;
import com.evdelia.webaxn.utils.FeatureObserver;
import com.evdelia.webaxn.utils.FeatureRouter;
import com.evdelia.webaxn.utils.FileUploadHandler;
import com.evdelia.webaxn.utils.ImageCaptionDialog;
import com.evdelia.webaxn.utils.IntentResultHandler;
import com.evdelia.webaxn.utils.MediaHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.ActionEntry;
import unnamed.AnalyticsHelper;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.BitmapCache;
import unnamed.BitmapDecoder;
import unnamed.CompressionQueue;
import unnamed.ConfigEntry;
import unnamed.ContentHost;
import unnamed.DeepLinkHandler;
import unnamed.FeatureAdapter;
import unnamed.FeatureAgent;
import unnamed.FeatureBroker;
import unnamed.FeatureConnector;
import unnamed.FeatureCoordinator;
import unnamed.FeatureDispatcher;
import unnamed.FeatureGateway;
import unnamed.FeatureKeeper;
import unnamed.FeatureMonitor;
import unnamed.FeaturePool;
import unnamed.FeatureProvider;
import unnamed.FeatureRegistry;
import unnamed.FeatureRelay;
import unnamed.FeatureScheduler;
import unnamed.FeatureSupervisor;
import unnamed.FeatureTracker;
import unnamed.FeatureWatcher;
import unnamed.FormPickerHandler;
import unnamed.ImageCaptureWidget;
import unnamed.ImagePickWidget;
import unnamed.IntentResultParser;
import unnamed.LegacyDeviceSetup;
import unnamed.LocalDatabase;
import unnamed.OfflineStore;
import unnamed.PageContainer;
import unnamed.PageManager;
import unnamed.PermissionHelper;
import unnamed.PickerResultHandler;
import unnamed.QrScanHandler;
import unnamed.ReportHandler;
import unnamed.SchemeConfig;
import unnamed.ScreenInfo;
import unnamed.SessionMonitor;
import unnamed.SplashController;
import unnamed.UsageTracker;
import unnamed.WidgetModel;

/**
 * The Class WebAxnActivity displays application content using interface layer.
 */
public class WebAxnActivity extends AppCompatActivity {
    /**
     * Set in the instance initializer and passed to PageManager in onCreate; it only stores the
     * callback of the latest permission request, so that onRequestPermissionsResult can answer it
     * once.
     */
    private final AppUtils.PermissionListener permissionListener;
    /**
     * Registered in the instance initializer because registerForActivityResult must be called
     * before the activity reaches the started state; it is public so other code can start a scan
     * with its own ScanOptions.
     */
    public ActivityResultLauncher<ScanOptions> activityResultLauncher;
    private final String canonicalName = WebAxnActivity.class.getCanonicalName();
    private final boolean legacyFlag = false;
    /**
     * The Progressbar for splash.
     */
    public static ProgressBar splashProgressBar;
    /**
     * Static, like the other splash views, so code elsewhere can reach them without a reference to
     * this activity.
     */
    public static ProgressBar loadingProgressBar;
    /**
     * The Splash image view.
     */
    public static ImageView splashImageView, splashBackgroundView;
    /**
     * The Splash animation view.
     */
    public static LottieAnimationView splashAnimationView;
    /**
     * Progress shown on the splash bar; showSplashScreen resets it to 0, and the bar's maximum is
     * 100.
     */
    public static int splashProgressValue;
    /**
     * Set from getAssets in onCreate and shared statically.
     */
    public static AssetManager assetManager;

    /**
     * root layout
     */
    private PageContainer rootLayout;
    /**
     * Created in onCreate; almost every callback checks for a current page before acting, because
     * no page exists until the first action has loaded one.
     */
    private PageManager pageManager;
    /**
     * The ScreenInfo singleton; half of its width is the target size of the bitmap loaders, and it
     * is refreshed on configuration change.
     */
    private ScreenInfo displayInfo;
    /**
     * Holds the PageManager added in initWindowAndLaunch; dispatchAction always uses index 0, so
     * this list must be filled before any dispatch.
     */
    private ArrayList<PageManager> pageHistory;
    /**
     * contains pending handlers, walked on destroy
     */
    private Vector<Handler> pendingHandlers;
    /**
     * Captured in onPrepareOptionsMenu; null until the system first prepares the menu.
     */
    private Menu optionsMenu;
    /**
     * Written under "file_uri" in onSaveInstanceState and read back in onRestoreInstanceState, so
     * it survives the activity being recreated.
     */
    private Uri cameraUri;
    /**
     * True while a CropActivity started for request 100 or 101 is open; inside the package-gated
     * block of onResume it stops AppUtils.permissionRequestPending from being cleared.
     */
    private boolean cropPending;
    /**
     * One-shot callback stored by permissionListener; every case of onRequestPermissionsResult
     * that answers it sets it back to null, so one result cannot fire it twice.
     */
    private AppUtils.PermissionResultCallback permissionCallback;
    /**
     * Action name taken from the launching intent, or the default start request;
     * handleIncomingIntent clears it at the start of every call.
     */
    private String pendingAction;
    /**
     * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE in onCreate and unregistered in
     * onDestroy. The two calls must stay paired, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Non-null only between startUsageTracking with a non-zero configured id and
     * stopUsageTracking.
     */
    private UsageTracker usageTracker;
    private ContentHost contentHost;
    private SessionMonitor sessionHelper;

    {
        // These fields are filled before any lifecycle method runs, so onCreate and the result
        // callbacks never see a null list or launcher.
        pageHistory = new ArrayList<>();
        pendingHandlers = new Vector<>();
        cropPending = false;

        /* QR Scan Result listener */
        activityResultLauncher = registerForActivityResult(new ScanContract(), new ActivityResultCallback<ScanIntentResult>() {
            @Override
            public void onActivityResult(ScanIntentResult result) {
                // A null result or empty contents, as from a cancelled scan, is dropped. Trimmed
                // mode is checked first and strips surrounding whitespace; raw mode passes the
                // text unchanged; otherwise onResult receives it. If both modes report true,
                // trimmed wins.
                if (result != null) {
                    String qrCodeStr = result.getContents();
                    if (!TextUtils.isEmpty(qrCodeStr)) {
                        QrScanHandler scanHandler = QrScanHandler.getInstance(WebAxnActivity.this);
                        if (scanHandler.isTrimmedMode()) {
                            scanHandler.onTrimmedResult(qrCodeStr.trim());
                        } else if (scanHandler.isRawMode()) {
                            scanHandler.onRawResult(qrCodeStr);
                        } else {
                            scanHandler.onResult(qrCodeStr);
                        }
                    }
                }
            }
        });
        // PageManager calls this when it asks for a permission. Only the last stored callback is
        // answered, so a second request made before the first result arrives replaces the first
        // callback.
        permissionListener = new AppUtils.PermissionListener() {
            @Override
            public void onPermissionRequested(AppUtils.PermissionResultCallback cb) {
                permissionCallback = cb;
            }
        };
    }

    /**
     * Gets the menu.
     *
     * @return the menu
     */
    public Menu getOptionsMenu() {
        // Returns null until onPrepareOptionsMenu has run at least once.
        return optionsMenu;
    }

    /**
     * The single PageManager created in onCreate; null before onCreate has run.
     */
    public PageManager getPageManager() {
        return pageManager;
    }

    /* Checks whether Google Play Services is available or not */
    private boolean isPlayServicesAvailable() {
        // Only SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_DISABLED count as unavailable; every
        // other result code returns true, including SERVICE_MISSING. When the user can resolve the
        // error, the Play Services dialog is shown with request code 1506. startApplication
        // continues startup whatever this returns.
        boolean status = false;
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || resultCode == ConnectionResult.SERVICE_DISABLED) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                final Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, 1506);
                errorDialog.show();
            }
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Load rotated bitmap from file.
     *
     * @param imagePath the image path
     * @return the bitmap
     */
    private Bitmap loadRotatedBitmapFromFile(final String imagePath) {
        // Decodes a file image in two passes and turns it upright. The first pass reads only the
        // bounds. The sample size then doubles while both sides, divided by the sample and halved,
        // stay at or above half the screen width. Example: a 4000x3000 image on a 1080-wide screen
        // has target 540; size 1 gives 2000 and 1500, size 2 gives 1000 and 750, and size 4 gives
        // 500, which is below 540, so the decode uses 4 and yields 1000x750. Any failure shows a
        // toast and returns null.
        Bitmap output = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            final int requiredSize = displayInfo.getMetrics().getWidth() / 2;
            int width_sample = options.outWidth;
            int height_sample = options.outHeight;
            int sample_Size = 1;
            while (true) {
                if (width_sample / sample_Size / 2 < requiredSize) {
                    break;
                }
                if (height_sample / sample_Size / 2 < requiredSize) {
                    break;
                }
                sample_Size *= 2;
            }
            options.inSampleSize = sample_Size;
            // inScaled false stops the decoder from scaling by screen density, so the only size
            // change is the power-of-two sample.
            options.inScaled = false;
            options.inJustDecodeBounds = false;
            final Bitmap srcBitmap = BitmapFactory.decodeFile(imagePath, options);
            // Missing or unreadable EXIF data leaves the string null, which falls back to
            // ORIENTATION_NORMAL and no rotation. Flip and transpose values also give 0 degrees,
            // because only the three rotate constants are matched.
            String orientationStr = null;
            try {
                final ExifInterface exif = new ExifInterface(imagePath);
                orientationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (final IOException e) {

            }
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (orientationStr != null) {
                // A non-numeric tag makes parseInt throw NumberFormatException; the outer catch
                // shows the toast and returns null.
                orientation = Integer.parseInt(orientationStr);
            }
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
            if (srcBitmap != null) {
                final Matrix mat = new Matrix();
                // Rotates about the bitmap centre into a new, filtered bitmap. createBitmap maps
                // the bounds through the matrix, so a 90 or 270 degree turn swaps the sides, e.g.
                // 1000x750 becomes 750x1000. The source rectangle comes from options.outWidth and
                // outHeight as left by the second decode.
                mat.setRotate(rotationAngle, srcBitmap.getWidth() / 2.0f, srcBitmap.getHeight() / 2.0f);
                output = Bitmap.createBitmap(srcBitmap, 0, 0, options.outWidth, options.outHeight, mat, true);
            }
        } catch (final Exception e) {
            Toast.makeText(this, this.getResources().getString(2131820825),
                    Toast.LENGTH_SHORT).show();
        }
        return output;
    }

    /*set contact person name and number in respective views*/
    private void fillPhoneNumber(final int viewId, String number, final String name) {
        // Reduces the number to digits with at most one leading plus. "+1 (555) 123-4567" becomes
        // "+15551234567". "12+34" has no leading plus, so every plus is removed, giving "1234".
        // "++44 20" keeps a single leading plus, giving "+4420". A null number skips this step and
        // reaches the views as null.
        if (number != null) {
            number = number.replaceAll("[^0-9\\+]", "");
            if (number.startsWith("+")) {
                number = "+" + number.replaceAll("[\\+]", "");
            } else {
                number = number.replaceAll("[\\+]", "");
            }
        }
        // viewId is the request code from onActivityResult. A view with that id receives the
        // number through its tag. With no such view, codes 2001 and 2002 route the result to the
        // page manager or to ContactPickerHandler, and any other code drops it.
        final View mView = findViewById(viewId);
        if (mView != null) {
            // Both tag types receive the number. When it is null they are set to null and shown
            // the error text instead. The EditTextWidgetMenugroup path uses setText with false,
            // the ViewTagHolder path uses setValue.
            if (mView.getTag() instanceof EditTextWidgetMenugroup) {
                if (number != null) {
                    ((EditTextWidgetMenugroup) mView.getTag()).setText(number, false);
                } else {
                    ((EditTextWidgetMenugroup) mView.getTag()).setValue(number);
                    ((EditTextWidgetMenugroup) mView.getTag()).showError("Please enter the number");
                }
            } else if (mView.getTag() instanceof ViewTagHolder) {
                if (number != null) {
                    ((ViewTagHolder) mView.getTag()).setValue(number);
                } else {
                    ((ViewTagHolder) mView.getTag()).setValue(number);
                    ((ViewTagHolder) mView.getTag()).showError("Please enter the number");
                }
            }
        } else if (viewId == 2001) {
            pageManager.onContactPicked(number, name);
        } else if (viewId == 2002) {
            // Delivers only while ContactPickerHandler still holds requests, so a result that
            // arrives with none waiting is ignored.
            if (ContactPickerHandler.getInstance(this).getRequests().size() > 0) {
                ContactPickerHandler.getInstance(this).deliver(number, name);
            }
        }
    }

    /**
     * Load rotated bitmap from uri.
     *
     * @param selectedUri the selected uri
     * @return the bitmap
     */
    @SuppressLint("NewApi")
    private Bitmap loadRotatedBitmapFromUri(final Uri selectedUri) {
        Bitmap output = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = getContentResolver().openInputStream(selectedUri);
            // A throwaway Rect takes the padding; with inJustDecodeBounds set, only outWidth and
            // outHeight are filled and no bitmap is returned.
            BitmapFactory.decodeStream(inputStream, new Rect(), options);
            inputStream.close();
            // Example for this loop: a 3000x4000 image on a 720-wide screen has target 360. Sizes
            // 1, 2 and 4 all keep both halved sides at 360 or more; at 8, 3000/8/2 is 187, so the
            // loop stops at 8 and the decode yields 375x500.
            final int requiredSize = displayInfo.getMetrics().getWidth() / 2;
            int width_sample = options.outWidth;
            int height_sample = options.outHeight;
            int sample_Size = 1;
            while (true) {
                if (width_sample / sample_Size / 2 < requiredSize) {
                    break;
                }
                if (height_sample / sample_Size / 2 < requiredSize) {
                    break;
                }
                sample_Size *= 2;
            }
            options.inSampleSize = sample_Size;
            options.inScaled = false;
            options.inJustDecodeBounds = false;
            inputStream = getContentResolver().openInputStream(selectedUri);
            final Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
            inputStream.close();

            String orientationStr = null;
            try {
                // EXIF is read from a fresh stream. An IOException here only leaves the
                // orientation unknown; it does not fail the decode.
                inputStream = getContentResolver().openInputStream(selectedUri);
                orientationStr = new ExifInterface(inputStream).getAttribute(ExifInterface.TAG_ORIENTATION);
                inputStream.close();
            } catch (final IOException e) {

            }
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (orientationStr != null) {
                orientation = Integer.parseInt(orientationStr);
            }
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
            if (srcBitmap != null) {
                final Matrix mat = new Matrix();
                mat.setRotate(rotationAngle, srcBitmap.getWidth() / 2.0f, srcBitmap.getHeight() / 2.0f);
                output = Bitmap.createBitmap(srcBitmap, 0, 0, options.outWidth, options.outHeight, mat, true);
            }
            // Closes the EXIF stream again, which also covers the case where the EXIF step threw
            // before its own close.
            inputStream.close();

        } catch (final Exception e) {
            Toast.makeText(this, this.getResources().getString(2131820825),
                    Toast.LENGTH_SHORT).show();
        }
        return output;
    }

    /**
     * Action handler for the child activity.
     *
     * @param action for which page had to be loaded
     * @return the int
     */
    private int dispatchAction(final String action) {
        // Loads the action through the first PageManager in pageHistory, not through the
        // pageManager field; the two are the same object once initWindowAndLaunch has added it. If
        // called while the list is still empty, get(0) throws IndexOutOfBoundsException.
        return pageHistory.get(0).loadAction(action, false, false);
    }

    /**
     * Launch crop activity.
     */
    private void launchCropActivity() {
        // cropPending is set before CropActivity starts so the onResume check leaves the
        // pending-permission flag alone during the crop flow; request 100 in onActivityResult
        // resets it. The PageManager reaches CropActivity through the static
        // AppUtils.cropPageManager.
        cropPending = true;
        final Intent cropIntent = new Intent(this, CropActivity.class);
        AppUtils.cropPageManager = pageManager;
        cropIntent.putExtra("fromCamera", true);
        startActivityForResult(cropIntent, 100);
    }

    /*
     * Set image to backing store.
     */
    private void applyPickedImage(final WidgetModel target, final Bitmap bitmap, final boolean captured,
                                  final boolean needNotRefresh) {
        // Targets of type 28 keep only the encoded image from AppUtils.encodeImage. Other targets
        // keep the bitmap in captureBitmap or pickBitmap, set MediaHolder.imageUpdated, and show
        // it in the widget's image view for the four widget kinds checked. A null bitmap skips all
        // of this, but the action or attachment step below still runs.
        if (bitmap != null) {
            if (target.type == 28) {
                target.imageData = AppUtils.encodeImage(this, bitmap);
            } else {
                final ColorUtils widget = target.widget;
                if (widget != null) {
                    if (captured) {
                        target.captureBitmap = bitmap;
                        MediaHolder.imageUpdated = true;
                    } else {
                        target.pickBitmap = bitmap;
                        MediaHolder.imageUpdated = true;
                    }
                    if (widget instanceof ImageCaptureWidget) {
                        if (widget.getImageView() != null) {
                            widget.getImageView().setImageBitmap(bitmap);
                        }
                    } else if (widget instanceof ImagePickWidget) {
                        if (widget.getImageView() != null) {
                            widget.getImageView().setImageBitmap(bitmap);
                        }
                    } else if (((widget instanceof ImageViewHolder) || (widget instanceof ImageTargetHolder))
                            && widget.getImageView() != null) {
                        widget.getImageView().setImageBitmap(bitmap);
                    }
                }
            }
        }
        // After a capture, the "action" property held in ActionDataHolder is run. A local handler
        // gets the first try. Otherwise an ActionEntry is added to the action context, and
        // processAction sends the action with the trigger id of the widget, or of the item when
        // there is no widget. A request id above 0 means a request started, and the page refreshes
        // unless needNotRefresh is true.
        if (captured) {
            final ActionDataHolder actionData = ActionDataHolder.getInstance(this);
            if (actionData.getProperties() != null && !TextUtils.isEmpty(actionData.getProperties().get("action"))) {
                if (!pageManager.handleLocalAction(actionData.getProperties().get("action"), false,
                        actionData.getTriggerWidget(), actionData.getTriggerItem(), actionData.getActionContext(),
                        actionData.getPageData())) {
                    ActionEntry actionEntry = AppUtils.createActionEntry(actionData.getProperties().get("action"),
                            actionData.getActionContext().getActions());
                    if (actionEntry != null) {
                        actionData.getActionContext().addAction(actionEntry);
                    }
                    String fileActionTrigger = null;
                    if (actionData.getTriggerWidget() != null) {
                        fileActionTrigger = actionData.getTriggerWidget().triggerId;
                    } else if (actionData.getTriggerItem() != null) {
                        fileActionTrigger = actionData.getTriggerItem().triggerId;
                    }
                    final long requestId = pageManager.processAction(actionData.getProperties().get("action"), false,
                            false, null, false, false, fileActionTrigger, actionData.getPageData());
                    if (requestId > 0 && !needNotRefresh) {
                        pageManager.refresh();
                    }
                }
            }
        } else {
            // Picked images, as opposed to captured ones, only refresh the attachment holder, and
            // needNotRefresh is passed along.
            AttachmentHolder.getInstance(this).refresh(needNotRefresh);
        }
    }

    private void initWindowAndLaunch() {
        // Called only after PageManager.initialize has succeeded; the stored launch and sync flags
        // are reset before every launch.
        clearStoredFlags();

        contentHost = new ContentHost(this);
        pageManager.setContentHost(contentHost);

        // Must come before any dispatchAction, which reads index 0 of this list.
        if (pageHistory != null) {
            pageHistory.add(pageManager);
        }

        // Posted so it runs after the root container is laid out, when
        // getWindowVisibleDisplayFrame returns the real frame. The frame top and the theme's
        // action bar height are stored in ScreenInfo; if the theme has no actionBarSize attribute,
        // the height stays 0.
        rootLayout.post(new Runnable() {

            public void run() {
                final Window w = getWindow();
                final Rect r = new Rect();
                final View v = w.getDecorView();
                v.getWindowVisibleDisplayFrame(r);
                final int displayTop = r.top;
                int actionBarSize = 0;
                final TypedValue tv1 = new TypedValue();

                int sdkVersion = Build.VERSION.SDK_INT;

                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv1, true)) {
                    actionBarSize = TypedValue.complexToDimensionPixelSize(tv1.data,
                            getResources()
                                    .getDisplayMetrics());
                }
                ScreenInfo.getInstance(WebAxnActivity.this).getMetrics().setDisplayTop(displayTop);
                ScreenInfo.getInstance(WebAxnActivity.this).getMetrics().setActionBarHeight(actionBarSize);

                // The notification permission exists only from Android 13 (TIRAMISU), so older
                // versions skip the request.
                if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    requestNotificationPermission();
                }
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take
                // effect; a light configured colour also switches the status bar icons to the dark
                // style.
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(AppConfig.statusBarColor);
                if (AppUtils.isLightColor(AppConfig.statusBarColor)) {
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                /* show splash and startup */
                showSplashScreen();
                // With the delay turned off, the first action starts at once. Otherwise a stored
                // delay of -1 means none has been saved, so the configured default is stored and
                // used; with a default of 2000, the first launch waits 2000 ms and later launches
                // read 2000 back. The Handler is created on the main thread, so startApplication
                // also runs there.
                if (!AppConfig.splashDelayEnabled) {
                    startApplication();
                } else {
                    long splashTimeDelay = AppPreferences.getInstance(WebAxnActivity.this).getSplashDelay();
                    if (splashTimeDelay == -1) {
                        AppPreferences.getInstance(WebAxnActivity.this).setSplashDelay(AppConfig.defaultSplashDelay);
                        splashTimeDelay = AppConfig.defaultSplashDelay;
                    }

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            startApplication();
                        }
                    }, splashTimeDelay);
                }
            }
        });
    }

    private void startDefaultAction() {
        // handleIncomingIntent returns true when it has already run the action on a current page.
        // Otherwise any action it parsed is left in pendingAction and loaded here; when there is
        // none, "StartAppln_Req" is loaded as the default first request.
        boolean isPush = handleIncomingIntent();
        if (!isPush) {
            if (TextUtils.isEmpty(pendingAction)) {
                pendingAction = "StartAppln_Req";
            }
            dispatchAction(pendingAction);
        }
    }

    private void startApplication() {
        // Every path ends in startDefaultAction, so startup goes on even when Play Services is
        // unavailable or the check throws. Only the Firebase analytics setup depends on the check,
        // and on AppConfig.analyticsEnabled being 1.
        try {
            if (isPlayServicesAvailable()) {
                if (AppConfig.analyticsEnabled == 1) {
                    AnalyticsHelper.getInstance(this).init(FirebaseAnalytics.getInstance(WebAxnActivity.this));
                }
                startDefaultAction();
            } else {
                startDefaultAction();
            }
        } catch (Exception e) {
            startDefaultAction();
        }
    }

    public boolean handleIncomingIntent() {
        // Returns true only when the intent's action was handed to an existing page. A false
        // return leaves any parsed action in pendingAction for the caller to dispatch.
        // pendingAction is cleared first, so an intent that yields no action leaves it null.
        String query = null;
        pendingAction = null;
        Intent intent = getIntent();
        // The three notification actions differ only in which extra holds the action:
        // push_lskaction, push_rskaction or push_action. An "id" extra other than -1 cancels that
        // notification before the action is looked at.
        if (!TextUtils.isEmpty(intent.getAction()) && (intent.getAction().equals("com.notify.action")
                || intent.getAction().equals("com.notify.lskaction")
                || intent.getAction().equals("com.notify.rskaction"))) {

            if (intent.getExtras() != null) {
                if (intent.getExtras().getInt("id", -1) != -1) {
                    AppUtils.cancelNotification(this, intent.getExtras().getInt("id"), false);
                }
                if (intent.getAction().equals("com.notify.lskaction")) {
                    pendingAction = intent.getExtras().getString("push_lskaction");
                } else if (intent.getAction().equals("com.notify.rskaction")) {
                    pendingAction = intent.getExtras().getString("push_rskaction");
                } else {
                    pendingAction = intent.getExtras().getString("push_action");
                }

                // The action runs here only when an action context and a current page already
                // exist. Local handling is tried first, then processAction, with a refresh when a
                // request id above 0 comes back. When either is null, the method falls through to
                // return false and startDefaultAction dispatches pendingAction.
                if (!TextUtils.isEmpty(pendingAction) && pageManager.getActionContext() != null
                        && pageManager.getCurrentPage() != null) {
                    if (!pageManager.handleLocalAction(pendingAction, false, null, null,
                            pageManager.getActionContext(), pageManager.getCurrentPage().pageData)) {
                        long requestId = pageManager.processAction(pendingAction, false, false, null, false, false,
                                null, pageManager.getCurrentPage().pageData);
                        if (requestId > 0) {
                            pageManager.refresh();
                        }
                    }
                    return true;
                }
            }
        } else if (!TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals("com.geofence.action")) {
            // Geofence intents carry their action in the geofence_action extra and follow the same
            // rule as notifications: run now on a page, or stay pending.
            if (intent.getExtras() != null) {
                pendingAction = intent.getExtras().getString("geofence_action");

                if (!TextUtils.isEmpty(pendingAction) && pageManager.getActionContext() != null
                        && pageManager.getCurrentPage() != null) {
                    if (!pageManager.handleLocalAction(pendingAction, false, null, null,
                            pageManager.getActionContext(), pageManager.getCurrentPage().pageData)) {
                        long requestId = pageManager.processAction(pendingAction, false, false, null, false, false,
                                null, pageManager.getCurrentPage().pageData);
                        if (requestId > 0) {
                            pageManager.refresh();
                        }
                    }
                    return true;
                }
            }
        } else {
            // Deep links: a scheme string from resources selects this branch. The URI text loses
            // the scheme and its three-character "://" separator, then is trimmed and
            // percent-decoded. If DeepLinkHandler reports a pending link, the decoded text goes to
            // it and the method returns true.
            if (intent.getScheme() != null) {
                if (intent.getScheme().equals(getString(2131821032))) {
                    if (intent.getData() != null) {
                        String uri = intent.getData().toString().substring(getString(2131821032).length() + 3);
                        uri = Uri.decode(uri.trim());
                        if (!TextUtils.isEmpty(uri)) {
                            if (DeepLinkHandler.getInstance(this).isPending()) {
                                DeepLinkHandler.getInstance(this).handleLink(uri);
                                return true;
                            } else {
                                // With a running page, the page's SchemeConfig decodes the URI. A
                                // schemeName parameter is copied into AppUtils.schemeName: for
                                // "x?schemeName=abc&y=1" the tail "schemeName=abc&y=1&" gives
                                // "abc" between the first "=" and the first "&". The appended "&"
                                // lets this work when schemeName is the last parameter.
                                if (pageManager.getActionContext() != null && pageManager.getCurrentPage() != null) {
                                    SchemeConfig schemeConfig = pageManager.getCurrentPage().pageData.getSchemeConfig();
                                    if (schemeConfig != null) {
                                        uri = AppUtils.decodeSchemeUri(this, schemeConfig, uri, true, false,
                                                pageManager.getCurrentPage());
                                        if (uri.indexOf("schemeName") != -1) {
                                            String schemeNamePart = uri.substring(uri.indexOf("schemeName")) + "&";
                                            AppUtils.schemeName = schemeNamePart
                                                    .substring(schemeNamePart.indexOf("=") + 1, schemeNamePart.indexOf("&")).trim();
                                        }
                                        // When scheme actions are enabled, the query is split off
                                        // and kept encoded, with a leading "&", in
                                        // AppUtils.schemeQuery. For "action=Pay?amt=5" the uri
                                        // becomes "action=Pay" and schemeQuery "&amt%3D5". Because
                                        // the text contains "action=", its first 7 characters are
                                        // dropped, giving "Pay". A trailing "=" is also removed.
                                        if (AppUtils.schemeActionEnabled) {
                                            if (uri.indexOf("?") > -1) {
                                                query = uri.substring(uri.indexOf("?") + 1);
                                                uri = uri.substring(0, uri.indexOf("?"));
                                            }
                                            if (query != null) {
                                                String urlEncoded = Uri.encode(query);
                                                AppUtils.hasSchemeQuery = true;
                                                AppUtils.schemeQuery = "&" + urlEncoded;
                                            }
                                            if (!TextUtils.isEmpty(uri)) {
                                                if (uri.contains("action=")) {
                                                    uri = uri.substring(7, uri.length());
                                                }
                                                if (uri.endsWith("=")) {
                                                    uri = uri.substring(0, uri.length() - 1);
                                                }
                                                pendingAction = uri;
                                                if (!pageManager.handleLocalAction(pendingAction, false, null, null,
                                                        pageManager.getActionContext(),
                                                        pageManager.getCurrentPage().pageData)) {
                                                    // Before processAction, the action is registered in
                                                    // the action context whenever
                                                    // AppUtils.createActionEntry returns an entry.
                                                    ActionEntry nsAction = AppUtils.createActionEntry(pendingAction,
                                                            pageManager.getActionContext().getActions());
                                                    if (nsAction != null) {
                                                        pageManager.getActionContext().addAction(nsAction);
                                                    }
                                                    long requestId = pageManager.processAction(pendingAction, false,
                                                            false, null, false, false, null,
                                                            pageManager.getCurrentPage().pageData);
                                                    if (requestId > 0) {
                                                        pageManager.refresh();
                                                    }
                                                }
                                            }
                                        }
                                        // Scheme actions are switched back on after every link
                                        // decoded here, so a false value suppresses only the next
                                        // link.
                                        AppUtils.schemeActionEnabled = true;
                                    }
                                    // Returns true whenever a page existed, even when SchemeConfig
                                    // was null and no action ran.
                                    return true;
                                }
                                // Without a running page the link is only parsed. The query goes
                                // to AppUtils.schemeQuery, and the action name (minus its first 7
                                // characters when it contains "action=") stays in pendingAction
                                // for startDefaultAction or onNewIntent to dispatch. Unlike the
                                // branch above, a trailing "=" is kept here.
                                if (uri.indexOf("?") > -1) {
                                    query = uri.substring(uri.indexOf("?") + 1);
                                    uri = uri.substring(0, uri.indexOf("?"));
                                }
                                if (!TextUtils.isEmpty(query)) {
                                    String urlEncoded = Uri.encode(query);
                                    AppUtils.hasSchemeQuery = true;
                                    AppUtils.schemeQuery = "&" + urlEncoded;
                                }
                                if (!TextUtils.isEmpty(uri)) {
                                    pendingAction = uri.contains("action=") ? uri.substring(7, uri.length()) : uri;
                                }
                            }
                        }
                    }
                } else if (intent.getScheme().equals(getString(2131821034))) {
                    // Second scheme: the action is taken from the URI query. If the query mentions
                    // target_url and contains a "?", only the part after that "?" is kept; then
                    // everything from the first "&" is cut. Example: "target_url=home?Pay&z=1"
                    // becomes "Pay". It runs on the current page when there is one, else stays
                    // pending.
                    if (intent.getData() != null) {
                        pendingAction = intent.getData().getQuery();
                        if (!TextUtils.isEmpty(pendingAction)) {
                            if (pendingAction.indexOf("target_url") != -1) {
                                if (pendingAction.indexOf("?") != -1) {
                                    pendingAction = pendingAction.substring(pendingAction.indexOf("?") + 1, pendingAction.length());
                                }
                            }
                            if (pendingAction.indexOf("&") != -1) {
                                pendingAction = pendingAction.substring(0, pendingAction.indexOf("&"));
                            }
                            if (pageManager.getActionContext() != null && pageManager.getCurrentPage() != null) {
                                if (!pageManager.handleLocalAction(pendingAction, false, null, null,
                                        pageManager.getActionContext(), pageManager.getCurrentPage().pageData)) {
                                    long requestId = pageManager.processAction(pendingAction, false, false, null, false,
                                            false, null, pageManager.getCurrentPage().pageData);
                                    if (requestId > 0) {
                                        pageManager.refresh();
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Request notification permission.
     */
    public void requestNotificationPermission() {
        // Asks only while the permission is missing. A stored state of -1 means no earlier answer
        // was saved, so the system dialog is shown. Later it is shown again only while Android
        // still offers a rationale; otherwise the msg.rpNotif message is shown instead.
        // AppUtils.permissionRequestPending is set so the pause and resume caused by the dialog do
        // not trigger the onbackground restart in onResume. Request code 12 matches the case that
        // saves the outcome.
        if (!PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS})) {
            if (AppPreferences.getInstance(this).getPermissionState(Manifest.permission.POST_NOTIFICATIONS) == -1) {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 12);
                AppUtils.permissionRequestPending = true;
            } else if (PermissionHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 12);
                AppUtils.permissionRequestPending = true;
            } else {
                AppUtils.showPermissionMessage(this, "msg.rpNotif");
            }
        }
    }

    /**
     * Both flags are stored as the string "false", not as a boolean.
     */
    public void clearStoredFlags() {
        AppPreferences.getInstance(this).setLaunchFlag("false");
        AppPreferences.getInstance(this).setSyncFlag("false");
    }

    /**
     * Apply status bar color.
     *
     * @param colorString the status bar color
     */
    public void applyStatusBarColor(final String colorString) {
        // The string goes through Color.parseColor, e.g. "#FF6200" or "red"; an unparseable string
        // is ignored and only the draw flag stays set. Dark status bar icons are used for light
        // colours, and always on Android 15 (VANILLA_ICE_CREAM) and later.
        final Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        try {
            int color = Color.parseColor(colorString);
            w.setStatusBarColor(color);
            if (AppUtils.isLightColor(color) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                View decorView = w.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (final IllegalArgumentException e) {
        }
    }

    /**
     * Start usage tracking.
     */
    public void startUsageTracking() {
        // A configured id of 0 turns tracking off; otherwise a new UsageTracker starts a
        // transaction named "App Usage Transaction" with the configured tag.
        if (AppConfig.usageTrackingId != 0) {
            usageTracker = new UsageTracker();
            usageTracker.setup(AppConfig.usageTrackingId);
            usageTracker.start("App Usage Transaction", AppConfig.usageTrackingTag);
        }
    }

    /**
     * Stop usage tracking.
     */
    public void stopUsageTracking() {
        // Nulling the tracker makes a second stop do nothing.
        if (usageTracker != null) {
            usageTracker.stop();
            usageTracker = null;
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing rule: the local branches handle a code only when it is not 1510 and the current
        // page did not issue it (there is no page, or getRequestId returns -1). Codes issued by
        // the page, and 1510, go to the last branch. That branch acts only on cancellation: it
        // drops the request from the page and cancels the CompressionTask queued under the page's
        // request id.
        if (requestCode != 1510 && (pageManager.getCurrentPage() == null
                || pageManager.getCurrentPage().getRequestId(requestCode) == -1)) {
            // For 1511 the CompressionQueue is keyed by the request code itself, not by a page
            // request id.
            if (requestCode == 1511) {
                if (resultCode == RESULT_CANCELED) {
                    CompressionQueue queue = CompressionQueue.getInstance(getApplicationContext());
                    CompressionTask task = queue.get(requestCode);
                    if (task != null) {
                        task.cancel();
                        queue.remove(requestCode);
                    }
                }
            } else if (requestCode == 404) {
                if (resultCode == RESULT_CANCELED) {
                    final ReportHandler reportHandler = ReportHandler.getInstance(getApplicationContext());
                    reportHandler.cancel();
                }
            } else if (requestCode == 1505) {
                // Request 1505 deletes the temporary image on either OK or cancel; any other
                // result code leaves it in place.
                AppUtils.externalScreenOpen = false;
                if (resultCode == RESULT_OK) {
                    if (MediaHolder.tempImageFile != null && MediaHolder.tempImageFile.exists()) {
                        MediaHolder.tempImageFile.delete();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (MediaHolder.tempImageFile != null && MediaHolder.tempImageFile.exists()) {
                        MediaHolder.tempImageFile.delete();
                    }
                }
            } else if (requestCode == 1500) {
                // Clearing externalScreenOpen lets the next onResume call pageManager.onResume
                // again; both onPause and onResume skip the page manager while the flag is set.
                AppUtils.externalScreenOpen = false;
                if (resultCode == RESULT_OK) {
                    Bitmap bm = null;
                    ActionDataHolder actionData = ActionDataHolder.getInstance(this);
                    boolean removeTempImage = actionData.shouldRemoveTempImage();
                    // Source type 0 reads the photo from MediaHolder.captureUri, through the
                    // ContentResolver from Android N and as a file path before that. Decode errors
                    // leave bm null, and the null bitmap is still passed on.
                    if (actionData.getSourceType() == 0) {
                        if ((MediaHolder.captureTarget != null) && (MediaHolder.captureUri != null)) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    bm = this.loadRotatedBitmapFromUri(MediaHolder.captureUri);
                                } else {
                                    bm = this.loadRotatedBitmapFromFile(MediaHolder.captureUri.getPath());
                                }
                            } catch (final Exception exp) {
                            }
                        }

                        // Cropping is chosen when "crop" equals "true" in any letter case, or when
                        // "croptype" parses to 1; a non-numeric croptype stays -1. The bitmap then
                        // waits in ActionDataHolder while CropActivity runs, and comes back as
                        // request 100; otherwise it is applied at once.
                        if (actionData.getProperties() != null && (actionData.getProperties().size() > 0)) {
                            String cropProp = actionData.getProperties().get("crop");
                            int cropType = -1;
                            if (!TextUtils.isEmpty(actionData.getProperties().get("croptype"))) {
                                try {
                                    cropType = Integer.parseInt(actionData.getProperties().get("croptype"));
                                } catch (NumberFormatException nfe) {
                                }
                            }
                            if ((!TextUtils.isEmpty(cropProp) && cropProp.equalsIgnoreCase("true")) ||
                                    cropType == 1) {
                                actionData.setBitmap(bm);
                                this.launchCropActivity();
                            } else {
                                this.applyPickedImage(MediaHolder.captureTarget, bm, true, false);
                            }
                        } else {
                            this.applyPickedImage(MediaHolder.captureTarget, bm, true, false);
                        }
                        // Cleanup deletes the files directly inside a temp directory (one level
                        // only), then the entry itself; all errors are ignored.
                        if (removeTempImage) {
                            try {
                                if (MediaHolder.tempImageFile != null && MediaHolder.tempImageFile.exists()) {
                                    if (MediaHolder.tempImageFile.isDirectory()) {
                                        String[] children = MediaHolder.tempImageFile.list();
                                        for (int i = 0; i < children.length; i++) {
                                            new File(MediaHolder.tempImageFile, children[i]).delete();
                                        }
                                    }
                                    MediaHolder.tempImageFile.delete();
                                }
                            } catch (Exception exp) {}
                        }
                    } else {
                        // Other source types return the image as a file URI in data. The page is
                        // refreshed first and the image applied with needNotRefresh true, so the
                        // action path does not refresh a second time; the file is deleted
                        // afterwards.
                        if (data != null && data.getData() != null) {
                            bm = this.loadRotatedBitmapFromFile(data.getData().getPath());
                            pageManager.refresh();
                            this.applyPickedImage(MediaHolder.captureTarget, bm, true, true);
                            AppUtils.deleteFile(data.getData().getPath());
                        }
                    }
                }
            } else if (requestCode == 100) {
                AppUtils.externalScreenOpen = false;
                if (resultCode == RESULT_OK) {
                    // The cropped bitmap comes back through ActionDataHolder, not through the
                    // result intent; cropPending is cleared whatever the result.
                    final Bitmap photo = ActionDataHolder.getInstance(this).getBitmap();
                    this.applyPickedImage(MediaHolder.captureTarget, photo, true, false);
                }
                cropPending = false;
            } else if (requestCode == 1501) {
                // Gallery pick: the file path comes from the "_data" column of the picked URI; if
                // the provider lacks that column, picturePath stays null and no bitmap is decoded.
                // Cropping depends on the AttachmentHolder "crop" property, passes the path in the
                // "imagepath" extra, and comes back as request 101.
                if (resultCode == RESULT_OK && data != null) {
                    Bitmap photo = null;
                    final Uri selectedImage = data.getData();
                    final String[] filePathColumn = {"_data"};
                    final Cursor cursor = this.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex != -1) {
                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    if (!TextUtils.isEmpty(picturePath)) {
                        photo = this.loadRotatedBitmapFromFile(picturePath);
                    }
                    if (MediaHolder.pickTarget != null) {
                        final AttachmentHolder attachments = AttachmentHolder.getInstance(this);
                        if (attachments.getProperties() != null && (attachments.getProperties().size() > 0)) {
                            final String cropProp = attachments.getProperties().get("crop");
                            if (!TextUtils.isEmpty(cropProp)
                                    && cropProp.equalsIgnoreCase("true")) {
                                cropPending = true;
                                final Intent cropIntent = new Intent(this, CropActivity.class);
                                AppUtils.cropPageManager = pageManager;
                                cropIntent.putExtra("imagepath", picturePath);
                                this.startActivityForResult(cropIntent, 101);
                            } else {
                                this.applyPickedImage(MediaHolder.pickTarget, photo, false, false);
                            }
                        } else {
                            this.applyPickedImage(MediaHolder.pickTarget, photo, false, false);
                        }
                    }
                }
            } else if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    // AttachmentHolder returns the crop output for picks, as ActionDataHolder does
                    // for captures.
                    final Bitmap photo = AttachmentHolder.getInstance(this).getBitmap();
                    this.applyPickedImage(MediaHolder.pickTarget, photo, false, false);
                }
                cropPending = false;
            } else if (requestCode == 1504) {
                if (resultCode == RESULT_OK && data != null) {
                    String fileName = "";
                    if (data.getData().toString().startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = this.getContentResolver().query(data.getData(), null, null,
                                    null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                fileName = cursor
                                        .getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    final AttachmentHolder attachments = AttachmentHolder.getInstance(this);
                    if (attachments.getProperties() != null && (attachments.getProperties().size() > 0)) {
                        attachments.setAttachment(fileName, readUriBytes(data.getData()));
                    }
                }
            } else if (requestCode == 1502) {
                AppUtils.externalScreenOpen = false;
                if (resultCode == RESULT_OK && data != null) {
                    // The returned URI's path is handed to FileUploadHandler for the current
                    // capture target.
                    if (data.getData() != null) {
                        FileUploadHandler uploadHandler = FileUploadHandler.getInstance(this);
                        if (MediaHolder.captureTarget != null) {
                            uploadHandler.upload(MediaHolder.captureTarget, data.getData().getPath());
                        }
                    }
                }
            } else if (requestCode == 1503) {
                AppUtils.externalScreenOpen = false;
                if (resultCode == RESULT_OK && data != null) {
                    // Both a URI and a "caption" extra are needed before ImageCaptionDialog is
                    // shown for the selfie target.
                    if (data.getData() != null && data.getStringExtra("caption") != null) {
                        if (MediaHolder.selfieTarget != null) {
                            ImageCaptionDialog captionDialog = ImageCaptionDialog.getInstance(this);
                            captionDialog.show(MediaHolder.selfieTarget, data.getData().getPath(),
                                    data.getStringExtra("caption"));
                        }
                    }
                }
            } else if (requestCode == 2003) {
                if (resultCode == RESULT_OK && data != null) {
                    // The picked value is delivered to ContactPickerHandler with a null name.
                    String pickedNumber = data.getStringExtra("picker");
                    ContactPickerHandler.getInstance(this).deliver(pickedNumber, null);
                }
            } else if (requestCode == 2004) {
                if (resultCode == RESULT_OK && data != null) {
                    // IntentResultParser turns the whole intent into the value given to
                    // PickerResultHandler.
                    PickerResultHandler.getInstance(this).onResult(IntentResultParser.parse(this, data));
                }
            } else if (requestCode == 3001) {
                // Only OK and CANCELED are reported; any other result code is ignored.
                if (resultCode == RESULT_OK) {
                    IntentResultHandler.getInstance(this).onResultOk(false);
                } else if (resultCode == RESULT_CANCELED) {
                    IntentResultHandler.getInstance(this).onResultCanceled(false);
                }
            } else if (requestCode == 2005) {
                AppUtils.externalScreenOpen = false;
                if (MediaHolder.captureTarget != null) {
                    // The chooser callback gets exactly one value. On OK it is the returned URI,
                    // or MediaHolder.captureUri when the intent carries none; on any other result
                    // it is null. Nulling the field afterwards prevents a second delivery.
                    if (MediaHolder.captureTarget.widget instanceof FileChooserView) {
                        FileChooserView view = (FileChooserView) MediaHolder.captureTarget.widget;
                        // With no callback waiting, super.onActivityResult is called a second time
                        // and the method returns.
                        if (view.filePathCallback == null) {
                            super.onActivityResult(requestCode, resultCode, data);
                            return;
                        }
                        Uri[] results = null;
                        if (resultCode == RESULT_OK) {
                            if (data != null && data.getData() != null) {
                                results = new Uri[]{data.getData()};
                            } else {
                                results = new Uri[]{MediaHolder.captureUri};
                            }
                        }
                        view.filePathCallback.onReceiveValue(results);
                        view.filePathCallback = null;
                    }
                }
            } else if (requestCode == 10) {
                // Request 10 is forwarded to FormPickerHandler with the fixed arguments 2 and
                // true.
                FormPickerHandler.getInstance(this).handleResult(2, resultCode, data, null, true);
            } else {
                // Any other code is treated as a contact pick, and its request code doubles as the
                // target view id in fillPhoneNumber.
                String number;
                String name;
                final ArrayList<String> list = new ArrayList<>();
                Cursor c = null;
                // select the contact from contact manager
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri result = data.getData();
                        String id = result.getLastPathSegment();
                        // Selects the phone rows of the picked contact: the contact id is the last
                        // path segment of the returned URI, and the MIME type limits rows to phone
                        // numbers.
                        String where = ContactsContract.Data.CONTACT_ID + " = ?"
                                + " AND "
                                + ContactsContract.Data.MIMETYPE
                                + " = ?";
                        final String[] whereParameters = new String[]{
                                id,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
                        c = getContentResolver()
                                .query(ContactsContract.Data.CONTENT_URI, new String[]{
                                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                                        where, whereParameters, null);
                        if (c != null && c.getCount() > 0) {
                            if (c.moveToFirst()) {
                                name = c
                                        .getString(c
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                // A single row fills the view directly. Several rows become a
                                // chooser whose entries are a type label, a newline and the
                                // number. Types missing from the switch, such as TYPE_ASSISTANT,
                                // are left out, so a contact with only such numbers gives an empty
                                // list.
                                if (c.getCount() == 1) {
                                    number = c
                                            .getString(c
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    this.fillPhoneNumber(requestCode, number, name);
                                } else {
                                    do {
                                        int phoneType = c
                                                .getInt(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                        switch (phoneType) {
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                                list.add("CallBack \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                                list.add("Main \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                                list.add("Work Fax \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                                list.add("Home \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                                list.add("Mobile \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                                list.add("Custom \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                                list.add("Other \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                                list.add("Pager \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                                list.add("Work \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                                list.add("Work Mobile \n" + c.getString(c
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                break;
                                            default:
                                                break;
                                        }
                                    } while (c.moveToNext());
                                    final CharSequence[] choices = new CharSequence[list.size()];
                                    for (int i = 0; i < list.size(); i++) {
                                        choices[i] = list.get(i);
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle("Choose a number");
                                    final String finalName = name;
                                    builder.setItems(choices, new DialogInterface.OnClickListener() {

                                        public void onClick(final DialogInterface dialog, final int item) {
                                            String choice = choices[item].toString();
                                            // Everything after the first newline is the number:
                                            // "Mobile \n+15551234" gives "+15551234", which
                                            // fillPhoneNumber then normalises.
                                            String selectedNumber = choice
                                                    .substring(choice.indexOf("\n") + 1, choice.length());
                                            fillPhoneNumber(requestCode, selectedNumber, finalName);
                                        }
                                    });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // the c is closed below
                    } finally {
                        // The cursor is closed even while the dialog is showing; the dialog only
                        // uses the choices array already copied out of it.
                        if (c != null) {
                            c.close();
                        }
                    }
                }

            }

        } else if (resultCode == RESULT_CANCELED && pageManager.getCurrentPage() != null) {
            // The request code maps to a long request id and the mapping is removed. A
            // CompressionTask queued under that id is told it was cancelled and is then stopped.
            long requestId = pageManager.getCurrentPage().getRequestId(requestCode);
            pageManager.getCurrentPage().removeRequest(requestCode);
            CompressionQueue queue = CompressionQueue.getInstance(getApplicationContext());
            CompressionTask task = queue.get(requestId);
            if (task != null) {
                task.notifyCancelled();
                task.cancel();
                queue.remove(requestId);
            }
        }
    }

    /*Read Bytes From Uri*/
    public byte[] readUriBytes(Uri uri) {
        // Copies the stream into a byte array in 1 KB reads, so the whole file sits in memory. On
        // an IOException it prints the trace and returns null; a stream that was opened is closed
        // in every case.
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            inputStream = getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return outputStream.toByteArray();
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        // Passes the new orientation to the container and recomputes ScreenInfo, whose width sets
        // the target size of later image decodes.
        super.onConfigurationChanged(newConfig);
        rootLayout.setPageOrientation(newConfig.orientation);
        displayInfo.refresh();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int sdkVersion = Build.VERSION.SDK_INT;
        // On Android 11 (R) and later, the window content is kept inside the system bars; the
        // insets listener below then pads the container top.
        if (sdkVersion >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        }
        // AppUtils is initialised first, before usage tracking and the preference and database
        // work below.
        AppUtils.initialize(this);
        startUsageTracking();
        // Legacy setup runs only below Android N and only when enabled in configuration; its
        // failures are ignored.
        if ((sdkVersion < Build.VERSION_CODES.N) && (AppConfig.legacySetupEnabled == 1)) {
            try {
                LegacyDeviceSetup.apply(this);
            } catch (Exception e) {

            }
        }

        // The startup counter is set back to 0 on every creation.
        AppPreferences.getInstance(getApplicationContext()).setStartupCounter(0);

        // The "cached" table is emptied and the database compacted each time the activity is
        // created, before preferences are loaded.
        LocalDatabase.getInstance(this).clearTable("cached");
        LocalDatabase.getInstance(this).compact();

        AppPreferences.getInstance(this).load();

        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // From Android 13 (TIRAMISU) the overload with an export flag is used; RECEIVER_EXPORTED
        // lets the DownloadManager broadcast from outside the app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, intentFilter);
        }

        // Static reference read by code elsewhere; onDestroy sets it back to null.
        AppUtils.currentActivity = WebAxnActivity.this;
        pendingAction = null;

        assetManager = getAssets();
        // requestWindowFeature must be called before setContentView, which comes further down; it
        // is requested only on devices with a hardware menu key.
        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        rootLayout = new PageContainer(this);
        // Pads only the top, by the system bar inset: a 72 px status bar gives 72 px of top
        // padding. The insets are consumed so that children do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            public void onViewAttachedToWindow(View view) {

            }

            // When the container leaves the window, its animation, focus, background and children
            // are dropped.
            public void onViewDetachedFromWindow(View view) {
                view.clearAnimation();
                view.clearFocus();
                view.setBackgroundDrawable(null);
                ((ViewGroup) view).removeAllViews();
            }
        });

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(frameLayoutParams);
        setContentView(rootLayout);


        sessionHelper = new SessionMonitor(getApplicationContext());

        // PageManager gets permissionListener, which is how permission callbacks reach
        // permissionCallback.
        pageManager = new PageManager(this, getLayoutInflater(), rootLayout, permissionListener);

        displayInfo = ScreenInfo.getInstance(getApplicationContext());
        pageManager.setScreenInfo(displayInfo);

        // If initialize returns false, no window setup, splash or first action happens.
        if (pageManager.initialize()) {
            initWindowAndLaunch();
        }
    }

    /**
     * Is called when activity has to be destroyed.
     */
    protected void onDestroy() {
        // Tracking stops and the receiver registered in onCreate is unregistered first. The page's
        // lifecycle listener is notified and detached before PageManager is cleaned up.
        stopUsageTracking();
        unregisterReceiver(downloadReceiver);
        AppUtils.wasPaused = false;
        if (pageManager.getCurrentPage() != null) {
            if (pageManager.getCurrentPage().getLifecycleListener() != null) {
                pageManager.getCurrentPage().getLifecycleListener().onDestroy();
                pageManager.getCurrentPage().setLifecycleListener(null);
            }
        }
        try {
            // Errors from closing the database are printed and ignored so that teardown continues.
            LocalDatabase.getInstance(this).close();
        } catch (final Exception e) {
            e.printStackTrace();

        }
        for (int index = 0; (pendingHandlers != null)
                && (index < pendingHandlers.size()); index++) {
            final Handler handler = pendingHandlers.elementAt(index);
        }
        try {
            // cleanup runs inside a try, so a failure there still lets release and the singleton
            // releases below run.
            pageManager.cleanup();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        pendingAction = null;
        AppUtils.activityDestroyed = true;

        pageManager.release();
        MediaHolder.clear();
        //release memory from utilites
        AppUtils.releaseResources(this);
        AppUtils.currentReference = null;
        // Dialogs still showing are dismissed and their static references cleared, since a dialog
        // still attached when its activity is destroyed leaks its window.
        if (AppUtils.loadingDialog != null) {
            AppUtils.loadingDialog.dismiss();
            AppUtils.loadingDialog = null;
        }
        if (AppUtils.messageDialog != null) {
            AppUtils.messageDialog.dismiss();
            AppUtils.messageDialog = null;
        }
        SessionMonitor.detach(this);
        // Each handler singleton obtained with this activity is released here, before
        // AppUtils.currentActivity is cleared.
        FeatureRegistry.getInstance(this).release();
        ActionDataHolder.getInstance(this).release();
        AttachmentHolder.getInstance(this).release();
        FeatureDispatcher.getInstance(this).release();
        FeatureScheduler.getInstance(this).release();
        FeatureMonitor.getInstance(this).release();
        FeatureTracker.getInstance(this).release();
        FeatureBroker.getInstance(this).release();
        OfflineStore.getInstance(this).release();
        IntentResultHandler.getInstance(this).release();
        FeatureCoordinator.getInstance(this).release();
        FeatureObserver.getInstance(this).release();
        FeatureWatcher.getInstance(this).release();
        FeatureBridge.getInstance(this).release();
        FeatureConnector.getInstance(this).release();
        FeatureAdapter.getInstance(this).release();
        FeatureProvider.getInstance(this).release();
        FeatureRouter.getInstance(this).release();
        FeatureSupervisor.getInstance(this).release();
        FeatureKeeper.getInstance(this).release();
        FeaturePool.getInstance(this).release();
        FormPickerHandler.getInstance(this).release();
        PickerResultHandler.getInstance(this).release();
        QrScanHandler.getInstance(this).release();
        FeatureAgent.getInstance(this).release();
        FeatureRelay.getInstance(this).release();
        ImageCaptionDialog.getInstance(this).release();
        FileUploadHandler.getInstance(this).release();
        DeepLinkHandler.getInstance(this).release();

        AppUtils.currentActivity = null;

        // FeatureGateway is released only when SessionMonitor reports the feature as enabled.
        if (SessionMonitor.isEnabled(this)) {
            FeatureGateway.getInstance(this).release();
        }
        // super.onDestroy runs last, after all teardown.
        super.onDestroy();
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // An active overlay gets the back key first, then the current page; only when neither
        // consumes it does the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((pageManager != null) && (pageManager.getCurrentPage() != null)) {
                if (pageManager.getActiveOverlay() != null) {
                    if (pageManager.getActiveOverlay().onBack()) {
                        return true;
                    }
                }
                if (pageManager.getCurrentPage().handleBack()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Show splash screen.
     */
    private void showSplashScreen() {
        // Splash display mode 1 turns the SplashController off.
        int splashScreenDisplay = 1;
        if (AppPreferences.getInstance(getApplicationContext()).getSplashDisplayMode() == splashScreenDisplay) {
            SplashController.getInstance(getApplicationContext()).setEnabled(false);
        }

        // Image number 1 from the "startup_images" table; it is used only when no bundled "splash"
        // drawable exists.
        final byte[] splashImage = LocalDatabase.getInstance(this).getImage(null, 1, "startup_images");

        final LinearLayout contentView = new LinearLayout(this);
        // A negative stored colour means unset and gives white; otherwise ColorUtils.toColor
        // converts the stored value.
        if (AppPreferences.getInstance(this).getSplashBackgroundColor() >= 0) {
            contentView.setBackgroundColor(ColorUtils.toColor(AppPreferences.getInstance(this)
                    .getSplashBackgroundColor()));
        } else {
            contentView.setBackgroundColor(Color.WHITE);
        }

        final View splashView = this.getLayoutInflater().inflate(2131493084, null);
        final TextView splashStartupMessage = splashView.findViewById(2131296846);
        final ImageView splashBg = splashView.findViewById(2131296931);
        RelativeLayout rlAnimationView = splashView.findViewById(2131296932);

        final int width = ScreenInfo.getInstance(this).getMetrics().getWidth();
        final int height = ScreenInfo.getInstance(this).getMetrics().getHeight();
        final int statusBarHeight = ScreenInfo.getInstance(this).getMetrics().getStatusBarHeight();
        // Without Lottie, the splash shows a static background and a horizontal progress bar 3 px
        // tall with a maximum of 100.
        if (!AppConfig.lottieSplash) {
            splashBg.setVisibility(View.VISIBLE);
            splashProgressBar = splashView.findViewById(2131297041);
            splashProgressBar.setVisibility(View.VISIBLE);
            splashProgressBar.setMax(100);
            splashProgressBar.setIndeterminate(false);
            splashProgressBar.getLayoutParams().height = 3;
            int progressBarBackgroundColor = ColorUtils.toColor(
                    AppPreferences.getInstance(this).getProgressBackgroundColor());
            int progressColor = ColorUtils.toColor(
                    AppPreferences.getInstance(this).getProgressColor());
            // When background and progress colours are equal, the bar would look the same at every
            // level, so a fixed progress colour on black replaces them.
            if (progressBarBackgroundColor == progressColor) {
                progressColor = -16896;
                progressBarBackgroundColor = Color.BLACK;
            }
            splashProgressBar.setBackgroundColor(progressBarBackgroundColor);
            try {
                // Eight zero radii give square corners. The ClipDrawable reveals its shape from
                // the left in proportion to its level, and the bounds of the drawable it replaces
                // are copied onto it.
                float[] radius = new float[8];
                radius[0] = 0;
                radius[1] = 0;
                radius[2] = 0;
                radius[3] = 0;
                radius[4] = 0;
                radius[5] = 0;
                radius[6] = 0;
                radius[7] = 0;
                RoundRectShape shape = new RoundRectShape(radius, null, null);
                ShapeDrawable progressShape = new ShapeDrawable(shape);
                progressShape.getPaint().setColor(progressColor);
                ClipDrawable progress = new ClipDrawable(progressShape,
                        Gravity.LEFT, ClipDrawable.HORIZONTAL);
                Rect bounds = splashProgressBar.getProgressDrawable().getBounds();
                splashProgressBar.setProgressDrawable(progress);
                splashProgressBar.getProgressDrawable().setBounds(bounds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            splashProgressValue = 0;
            splashProgressBar.setProgress(splashProgressValue);
        } else {
            // Lottie mode loops forever. A non-empty "lottie_splash.json" in the media folder is
            // used when it exists; otherwise the bundled animation resource is used.
            splashAnimationView = rlAnimationView.findViewById(2131296346);
            splashAnimationView.setVisibility(View.VISIBLE);
            splashAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            String lottieSplashFilePath = AppUtils.getMediaPath(this, 2, "webaxn_media")
                    + "lottie_splash.json";
            if (!TextUtils.isEmpty(lottieSplashFilePath) && AppUtils.fileExists(lottieSplashFilePath)) {
                String lottieFileContent = AppUtils.readFileContent(lottieSplashFilePath);
                if (!TextUtils.isEmpty(lottieFileContent))
                    splashAnimationView.setAnimationFromJson(lottieFileContent, "lottie_splash.json");
                else splashAnimationView.setAnimation(2131755011);
            } else {
                splashAnimationView.setAnimation(2131755011);
            }
        }

        // This block runs only while splashBg is visible, which the non-Lottie branch guarantees.
        if (splashBg.getVisibility() == View.VISIBLE) {
            Bitmap bitmap = null;
            Drawable drawable = null;

            // A bundled "splash" drawable takes priority over the database image. Both are decoded
            // for the screen width and height and cached in BitmapCache under the same "splash"
            // key, so later calls reuse whichever image was cached first.
            int splashId = this.getResources().getIdentifier("splash", "drawable",
                    this.getPackageName());
            if (splashId > 0) {
                try {
                    bitmap = BitmapCache.getInstance(this).get("splash");
                    if (bitmap == null) {
                        bitmap = BitmapDecoder.decode(getResources(), width, height, true,
                                splashId, null);
                        if (bitmap != null) {
                            BitmapCache.getInstance(this).put("splash", bitmap);
                        }
                    }
                    // Nine-patch bitmaps keep their stretch chunk through NinePatchDrawable; plain
                    // ones become a BitmapDrawable. If decoding returned null, this call throws,
                    // the catch prints it, and splashBg keeps no background.
                    if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                        drawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(),
                                new Rect(), null);
                    } else {
                        drawable = new BitmapDrawable(getResources(), bitmap);
                    }
                    splashBg.setBackgroundDrawable(drawable);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (splashImage != null) {
                try {
                    bitmap = BitmapCache.getInstance(this).get("splash");
                    if (bitmap == null) {
                        bitmap = BitmapDecoder.decode(getResources(), width, height, false, -1,
                                splashImage);
                        if (bitmap != null) {
                            BitmapCache.getInstance(this).put("splash", bitmap);
                        }
                    }
                    if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                        drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    } else {
                        drawable = new BitmapDrawable(bitmap);
                    }
                    splashBg.setBackgroundDrawable(drawable);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A stored image replaces the startup text.
                splashStartupMessage.setVisibility(View.GONE);
            } else if (AppConfig.showStartupMessage) {
                // Text appears only when there is no image at all. A stored message is preferred,
                // using the GPRS variant when gprsMode is set; without one, one of four string
                // resources is chosen by gprsMode and by whether the language is "fa".
                splashStartupMessage.setVisibility(View.VISIBLE);
                splashStartupMessage.setTextColor(Color.BLACK);
                String startupMessage;
                if (AppConfig.gprsMode) {
                    startupMessage = AppPreferences.getInstance(this).getMessage("msg.startup_gprs");
                } else {
                    startupMessage = AppPreferences.getInstance(this).getMessage("msg.startup");
                }

                if (startupMessage == null) {
                    String language = AppPreferences.getInstance(this).getLanguage();
                    if (language != null && language.trim().equalsIgnoreCase("fa")) {
                        if (AppConfig.gprsMode) {
                            startupMessage = getString(2131821057);
                        } else {
                            startupMessage = getString(2131821055);
                        }
                    } else {
                        if (AppConfig.gprsMode) {
                            startupMessage = getString(2131821056);
                        } else {
                            startupMessage = getString(2131821054);
                        }
                    }
                }
                splashStartupMessage.setText(startupMessage);
            }
        }

        contentView.addView(rlAnimationView);

        // The version label is built from msg.version, or a resource string, plus a fixed build
        // string, and coloured; it is then set to GONE, so none of it shows.
        final TextView versionNumber = splashView.findViewById(2131297065);
        String versionMsg = AppPreferences.getInstance(this)
                .getMessage("msg.version");
        if (!TextUtils.isEmpty(versionMsg)) {
            versionNumber.setText(versionMsg + "1.4.0.11879");
        } else {
            versionNumber.setText(getString(2131820621) + "1.4.0.11879");
        }

        // A splash font colour of -1 means unset and falls back to the general font colour; if the
        // result is -1 or 0, black is used.
        int splFontColor = AppPreferences.getInstance(this).getSplashFontColor();
        if (splFontColor == -1) {
            splFontColor = AppPreferences.getInstance(this).getFontColor();
        }
        if (splFontColor != -1 && splFontColor != 0) {
            versionNumber
                    .setTextColor(ColorUtils.toColor(splFontColor));
        } else {
            versionNumber.setTextColor(Color.BLACK);
        }
        versionNumber.setVisibility(View.GONE);

        rootLayout.addView(contentView);

    }

    /* Process notification click*/
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because handleIncomingIntent reads getIntent(). Intents with
        // no action or with ACTION_MAIN are ignored; otherwise an action not run on a page is
        // dispatched, even when pendingAction is still null.
        super.onNewIntent(intent);
        setIntent(intent);
        if (!TextUtils.isEmpty(intent.getAction())) {
            if (!intent.getAction().equals(Intent.ACTION_MAIN)) {
                boolean isPush = handleIncomingIntent();
                if (!isPush) {
                    dispatchAction(pendingAction);
                }
            }
        }
    }

    /**
     * Forwards the selection to the current page and always returns true, so the item counts as
     * handled even when there is no page.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        if ((pageManager != null) && (pageManager.getCurrentPage() != null)) {
            pageManager.getCurrentPage().onMenuItemSelected(item);
        }
        return true;
    }

    /**
     * The page's lifecycle listener and active handler are paused before super.onPause;
     * WebPageHandler and BackPressHandler are the only handler types paused.
     */
    protected void onPause() {
        if (pageManager.getCurrentPage() != null) {
            if (pageManager.getCurrentPage().getLifecycleListener() != null) {
                pageManager.getCurrentPage().getLifecycleListener().onPause();
            }
            if (pageManager.getCurrentPage().getActiveHandler() != null) {
                if (pageManager.getCurrentPage().getActiveHandler() instanceof WebPageHandler) {
                    ((WebPageHandler) pageManager.getCurrentPage().getActiveHandler()).pause();
                } else if (pageManager.getCurrentPage().getActiveHandler() instanceof BackPressHandler) {
                    ((BackPressHandler) pageManager.getCurrentPage().getActiveHandler()).pause();
                }
            }
        }
        super.onPause();
        // The pause time is saved only when the page has a sessiontimeout setting; onResume
        // compares it with the clock.
        if (pageManager.getCurrentPage() != null && pageManager.getCurrentPage().getSettings() != null &&
                pageManager.getCurrentPage().getSettings().getEntry("sessiontimeout") != null) {
            AppPreferences.getInstance(this).setLastAccessTime(System.currentTimeMillis());
        }
        // onResume reads this flag for the background check and resets it to false.
        AppUtils.wasPaused = true;
        // While AppUtils.externalScreenOpen is set, the page manager is not paused, matching
        // onResume, which skips its resume in the same state; several onActivityResult branches
        // clear the flag.
        if (!AppUtils.externalScreenOpen) {
            if (pageManager.getCurrentPage() != null) {
                pageManager.onPause(pageManager.getActionContext(), pageManager.getCurrentPage().pageData);
            }
        }
        if (SessionMonitor.getCurrent() != null) {
            SessionMonitor.getCurrent().onPause();
        }
    }

    /**
     * Keeps the menu for getOptionsMenu and lets the page fill it; returning true keeps the menu
     * displayed.
     */
    public boolean onPrepareOptionsMenu(final Menu menu) {
        this.optionsMenu = menu;
        if ((pageManager != null) && (pageManager.getCurrentPage() != null)) {
            pageManager.getCurrentPage().onPrepareMenu(optionsMenu);
        }
        return true;
    }

    /**
     * An empty grantResults array, which Android delivers when a request is interrupted, goes
     * straight to super. Otherwise each code saves the outcome in AppPreferences with its own
     * number. Codes 2, 3, 4, 5, 8 and 9 also answer and clear permissionCallback; codes 1, 7 and
     * 12 only save, and 6 does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            boolean isGranted = false;
            switch (requestCode) {
                case 1:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 1);
                    break;
                case 2:
                    // For code 2, each recognised permission is saved with its own number, and
                    // isGranted ends holding the result of the last recognised one. The loop below
                    // then ANDs in every result. Example: CAMERA granted and RECORD_AUDIO denied
                    // give false; a request with no recognised permission also gives false.
                    for (int index = 0; index < permissions.length; index++) {
                        if (permissions[index]
                                .equals(Manifest.permission.CAMERA)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 2);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        } else if (permissions[index]
                                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 9);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        } else if (permissions[index]
                                .equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 9);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        } else if (permissions[index]
                                .equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 9);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        } else if (permissions[index]
                                .equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 9);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        } else if (permissions[index]
                                .equals(Manifest.permission.RECORD_AUDIO)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 5);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        }
                    }
                    // A request of several permissions is granted only when all of them are.
                    for (int grantResult : grantResults) {
                        isGranted = isGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                    }

                    if (permissionCallback != null) {
                        if (isGranted) {
                            permissionCallback.onResult(true);
                        } else {
                            permissionCallback.onResult(false);
                        }
                        permissionCallback = null;
                    }
                    break;
                case 3:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 3);
                    if (permissionCallback != null) {
                        // Single-permission codes look only at the first result.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onResult(true);
                        } else {
                            permissionCallback.onResult(false);
                        }
                        permissionCallback = null;
                    }
                    break;
                case 4:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 4);
                    if (permissionCallback != null) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onResult(true);
                        } else {
                            permissionCallback.onResult(false);
                        }
                        permissionCallback = null;
                    }
                    break;
                case 5:
                    // Code 5 treats audio and storage the same way code 2 does, including the AND
                    // across every result.
                    for (int index = 0; index < permissions.length; index++) {
                        if (permissions[index]
                                .equals(Manifest.permission.RECORD_AUDIO)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 5);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        } else if (permissions[index]
                                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppPreferences.getInstance(this).savePermissionState(permissions[index], 9);
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                isGranted = true;
                            } else {
                                isGranted = false;
                            }
                        }
                    }
                    // A request of several permissions is granted only when all of them are.
                    for (int grantResult : grantResults) {
                        isGranted = isGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                    }

                    if (permissionCallback != null) {
                        if (isGranted) {
                            permissionCallback.onResult(true);
                        } else {
                            permissionCallback.onResult(false);
                        }
                        permissionCallback = null;
                    }
                    break;
                case 6:
                    break;
                case 7:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 7);
                    break;
                case 8:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 8);
                    if (permissionCallback != null) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onResult(true);
                        } else {
                            permissionCallback.onResult(false);
                        }
                        permissionCallback = null;
                    }
                    break;
                case 9:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 9);
                    if (permissionCallback != null) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onResult(true);
                        } else {
                            permissionCallback.onResult(false);
                        }
                        permissionCallback = null;
                    }
                    break;
                case 12:
                    AppPreferences.getInstance(this).savePermissionState(permissions[0], 12);
                    break;
                default:
                    // Codes not listed here are passed to the base class.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restore image Uri after Activity is killed by OS.
     *
     * @param savedInstanceState
     */
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Brings back the camera URI that onSaveInstanceState stored.
        super.onRestoreInstanceState(savedInstanceState);
        cameraUri = savedInstanceState.getParcelable("file_uri");
    }

    protected void onResume() {
        super.onResume();
        if (pageManager.getCurrentPage() != null) {
            if (pageManager.getCurrentPage().getLifecycleListener() != null) {
                pageManager.getCurrentPage().getLifecycleListener().onResume();
            }
            if (pageManager.getCurrentPage().getSettings() != null) {
                /* Check For Session Timeout */
                ConfigEntry setting = pageManager.getCurrentPage().getSettings().getEntry("sessiontimeout");
                if (setting != null) {
                    // The configured value is compared directly with elapsed milliseconds.
                    // Example: a value of 300000 and a pause 400000 ms ago restarts with
                    // "StartAppln_Req", refreshes, shows the configured message, and returns
                    // early, skipping the rest of onResume. A missing, non-numeric or zero value
                    // never times out, and the stored time is reset to 0 whenever no restart
                    // happens.
                    int timeOuts = 0;
                    try {
                        timeOuts = Integer.parseInt(setting.getValue());
                    } catch (Exception e) {
                    }
                    /* Session Timeout Value Configured */
                    if (timeOuts > 0) {
                        long lastAccessTimeInMs = AppPreferences.getInstance(this).getLastAccessTime();
                        long currentTimeInMs = System.currentTimeMillis();
                        if (currentTimeInMs > lastAccessTimeInMs && timeOuts <= (currentTimeInMs - lastAccessTimeInMs)) {
                            dispatchAction("StartAppln_Req");
                            pageManager.refresh();
                            if (!TextUtils.isEmpty(setting.getMessage())) {
                                MediaHolder.showMessage(this, setting.getMessage(), pageManager.getCurrentPage(), null);
                            }
                            return;
                        }
                    }
                    AppPreferences.getInstance(this).setLastAccessTime(0);
                }
            }
        }
        if (SessionMonitor.getCurrent() != null) {
            // The session monitor is resumed with this activity and the fixed argument 3.
            SessionMonitor.getCurrent().onResume(this, 3);
        }
        // The background-return check applies only to a fixed list of package names.
        // skipResumeCheck or the external-launch flag each use up one resume. Otherwise, when the
        // activity really was paused and no permission dialog is pending, an "onbackground" value
        // of "1" resets offline data and the session and restarts with "StartAppln_Req".
        if (getPackageName().equals("com.example.mobilepay")
                || getPackageName().equals("com.example.mobilepaydev")
                || getPackageName().equals("com.example.mobilepayuat")
                || getPackageName().equals("com.example.mobilepayselfcare")
                || getPackageName().equals("com.example.pay")
                || getPackageName().equals("com.example.mobilepaycit")
                || getPackageName().equals("com.example.mobilepaycit1")
                || getPackageName().equals("com.example.paydev2")
                || getPackageName().equals("com.example.agpaydev")
                || getPackageName().equals("com.example.cloudpay")) {
            if (AppUtils.skipResumeCheck || AppPreferences.getInstance(this).isExternalLaunch()) {
                AppUtils.skipResumeCheck = false;
                AppPreferences.getInstance(this).setExternalLaunch(false);
            } else if (!AppUtils.permissionRequestPending && AppUtils.wasPaused) {
                String action = null;
                if (pageManager.getCurrentPage() != null) {
                    if (pageManager.getCurrentPage().getSettings() != null) {
                        ConfigEntry setting = pageManager
                                .getCurrentPage()
                                .getSettings()
                                .getEntry("onbackground");
                        if (setting != null) {
                            action = setting.getValue();
                            if (!TextUtils.isEmpty(action)) {
                                if (action.equals("1")) {
                                    OfflineStore offline = OfflineStore.getInstance(this);
                                    offline.reset();
                                    AppUtils.resetSession();
                                    AppUtils.restartedFromBackground = true;
                                    dispatchAction("StartAppln_Req");
                                    pageManager.refresh();
                                    if (!TextUtils.isEmpty(setting.getMessage())) {
                                        MediaHolder.showMessage(this, setting.getMessage(),
                                                pageManager.getCurrentPage(), null);
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (!cropPending) {
                // Outside the crop flow, a resume clears the pending-permission flag, so a
                // permission dialog shields only one resume.
                AppUtils.permissionRequestPending = false;
            }
        } else {
            // Other packages clear the flag on every resume.
            AppUtils.permissionRequestPending = false;
        }
        // pageManager.onResume is skipped after a background restart and while an external screen
        // is open.
        if (!AppUtils.restartedFromBackground && !AppUtils.externalScreenOpen) {
            if (pageManager.getCurrentPage() != null) {
                pageManager.onResume(pageManager.getActionContext(), pageManager.getCurrentPage().pageData, true);
            }
        }
        // Reset so that a later resume without a pause is not treated as a return from background.
        AppUtils.wasPaused = false;
    }

    /**
     * Stores cameraUri under "file_uri" for onRestoreInstanceState.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", cameraUri);
    }

    protected void onStart() {
        super.onStart();
    }
}
