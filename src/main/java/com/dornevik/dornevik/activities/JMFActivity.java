/*
 * Base activity for every client screen that also acts as a static bridge. Static entry points
 * store their arguments in static fields and post work to the main looper, where it runs on
 * currentMFActivity. Screen switches, sync and status-bar updates, waiting-dialog toggles and
 * device captures all use this path. Capture results come back through onActivityResult into
 * static byte buffers that the get methods read. showPrompt, getGPSInfo and GetCurrentScreenImage
 * block their caller until a task on the main thread has the answer. It also sends raw POST
 * requests over HTTP or HTTPS and keeps the latest location fix in static fields.
 */
package com.dornevik.dornevik.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.dornevik.dornevik.controls.GenericCache;
import com.dornevik.dornevik.controls.JMFMenuBarButton;
import com.dornevik.dornevik.controls.JMFMenuScreenButton;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.fileattachment.FileexplorerActivity;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.IODeviceTypes;
import com.dornevik.dornevik.devicemanager.JMFDriverInputSemaphore;
import com.dornevik.dornevik.util.ExSSLSocketFactory;
import com.dornevik.dornevik.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * The activity is its own key, touch and location listener, so getLastKnownLocation registers the
 * current screen itself for updates, and onDestroy unregisters it.
 */
public class JMFActivity extends Activity implements View.OnKeyListener, View.OnTouchListener, LocationListener {

    /**
     * The screens the client switches between; getId gives the number that switchScreen and
     * refreshScreen use.
     */
    public enum ClientScreenType {
        /**
         * These ids are the case values setNewScreen switches on and the values refreshScreen
         * compares against, so a new screen needs a constant here and a matching case there.
         */
        LoginScreen(0),
        ServerManager(1),
        Menu(2),
        Projects(10),
        CurrentApp(11),
        RunningApps(12),
        Messenger(13),
        About(14),
        ClientLogs(15);

        private final int screenTypeId;
        private ClientScreenType(int id) {
            screenTypeId = id;
        }

        public int getId() {
            return screenTypeId;
        }
    }

    /**
     * Static, so the array from the last loadToolbar call is shared by every screen, not kept per
     * instance.
     */
    static JMFMenuBarButton[] menuBarButtons;
    protected JMFMenuScreenButton[] arrMenus;
    protected boolean supportStatusBar;
    protected JMFStatusBar statusBar;
    protected JMFNewToolbar toolbar;
    protected JMFTopBar topBar;
    /**
     * Static root view that makeApplicationBusy and makeApplicationFree act on; onCreate clears it
     * for each new activity.
     */
    protected static MFViewGroup mainRoot;
    protected static final int RESPONSE_OK = 1;         /* OK button pressed */
    protected static final int RESPONSE_CANCEL = 2;     /* Cancel button pressed */
    protected static final int RESPONSE_YES = 6;        /* Yes button pressed */
    protected static final int RESPONSE_NO = 7;         /* No button pressed */
    protected static final int RESPONSE_RETRY = 4;        /* Retry button pressed */
    protected static final int RESPONSE_ABORT = 3;        /* Abort button pressed */
    protected static final int RESPONSE_IGNORE = 5;       /* Ignore button pressed */
    protected static int height;
    protected static int width;
    /**
     * The answer handed from SetResultAndDismiss to showPrompt under lock. 0 means no answer yet,
     * which works because every RESPONSE_ code lies between 1 and 7.
     */
    private static int result;

    /**
     * Every static entry point below dereferences this without a null check, so setCurrentActivity
     * must run before any of them is called.
     */
    public static JMFActivity currentMFActivity;
    protected static ClientScreenType currScreenType;
    protected boolean startup = false;
    /**
     * Handoff fields read by the posted tasks at run time, not at post time. If two calls come
     * before the first task runs, both tasks see the later value.
     */
    public static int driverType = -1;
    public static int newScreenType = -1;
    /**
     * Raw extras taken from the capture activities; the matching blob fields below hold the copies
     * that the getters return.
     */
    public static byte[] sketchpad, audio, signature, uploadFile;
    static Handler newscreenhandler;
    static Handler driverhandler;
    static Handler handler;
    static DisplayMetrics displaymetrics;
    /**
     * Guards ignoreUserInteractionEvents and the posting of waiting-dialog tasks. It is a separate
     * object from lock, so prompts and busy toggles never contend.
     */
    private static final Object mutex = new Object();
    /**
     * Monitor shared by showPrompt's wait loop and SetResultAndDismiss's notify.
     */
    private static final Object lock = new Object();
    /**
     * The buffers start empty, so each getter returns a zero-length array until the matching
     * capture has succeeded once.
     */
    static ByteArrayOutputStream soundBlob = new ByteArrayOutputStream(), sketchBlob = new ByteArrayOutputStream(), signatureBlob = new ByteArrayOutputStream(), uploadFileBlob = new ByteArrayOutputStream();
    /**
     * Read under mutex by isIgnoringUserInteractionEvents, onKey and onTouch.
     */
    static boolean ignoreUserInteractionEvents;
    static Handler synchandler, statusbarhandler;
    static String syncMessage;
    /**
     * -1 for progress and button state marks that no sync update has arrived yet.
     */
    static double syncProgress = -1;
    static int syncBtnState = -1;
    /**
     * Created lazily by the first GetBitmap call.
     */
    static GenericCache<Bitmap> imgCache;
    /**
     * Set by switchScreen on every screen change.
     */
    public static boolean loggedIn = false;

    /**
     * Temp file that playMp3 overwrites; it is created in onResume and again after each recorded
     * audio result.
     */
    static File tempMp3;
    /**
     * Camera output target chosen in launchDriver and read, then deleted, by getPicture.
     */
    static Uri outputFileUri;

    /**
     * Set by refreshScreen before it posts, and read inside the posted task.
     */
    static int refreshScreenType = -1;

    /**
     * Subclasses call this first. It resets the shared root and the main-thread handler before
     * building their own views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainRoot = null;

        handler = new Handler(Looper.getMainLooper());

        // The splash screen keeps whatever Util.toolbarHeight already holds; every other screen
        // recomputes it from the native visibility flag.
        if (!(this instanceof JMFSplashActivity)) {
            handleToolbarSize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The helper gets this activity here, while the location code later calls
        // getInstance(null) and reads its context.
        DeviceDriverHelper.getInstance(this);
        // Display metrics are refreshed on every resume, so they follow rotation and screen
        // changes.
        displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        try {
            // On failure tempMp3 keeps its previous value, which is null if no earlier creation
            // succeeded.
            tempMp3 = File.createTempFile("Sound", "mp3", getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The height is 0.375 inch in pixels from the horizontal DPI; for example, an xDPI of 320
     * gives round(120.0) = 120 px. It is 0 when the native flag hides the toolbar.
     */
    public void handleToolbarSize() {
        if (GetVisibleToolbar()) {
            Util.toolbarHeight = Math.round(0.375f * JMFApplication.xDPI);
        } else {
            Util.toolbarHeight = 0;
        }
    }

    /**
     * Hides the toolbar when the first visible button reports itself invisible, then forces a
     * relayout. Any failure, including a null button array, is printed and ignored.
     */
    public void loadToolbar() {
        try {
            menuBarButtons = JMFApplication.GetVisibleMenuBarButtons();
            if (menuBarButtons.length > 0) {
                if (toolbar != null) {
                    if (!menuBarButtons[0].IsButtonVisible()) {
                        toolbar.setVisibility(View.INVISIBLE);
                    }

                    toolbar.forceLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the
     * identifier is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //Returns the visible toolbar buttons
    public static JMFMenuBarButton[] GetMenuButtonArray() {
        return JMFApplication.GetVisibleMenuBarButtons();
    }

    /**
     * finishAffinity closes the current activity and the activities below it in the same task that
     * share its affinity.
     */
    public static void Exit() {
        currentMFActivity.finishAffinity();
    }

    /**
     * Posts to the UI thread so that the toolbar reload runs before the subclass refresh, in that
     * order, on the current screen.
     */
    public static void ClientPreferencesChanged() {
        currentMFActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentMFActivity.loadToolbar();
                currentMFActivity.refreshControls();
            }
        });
    }

    /**
     * On a cache miss the bitmap comes from the native lookup on the current activity and is added
     * under imgSource, whatever it returned. Later calls with the same key are served from the
     * cache, which is created with 15.
     */
    public static Bitmap GetBitmap(String imgSource) {
        Bitmap result;

        if ((imgCache != null) && (imgCache.ContainsKey(imgSource))) {
            result = imgCache.GetItem(imgSource);
        }
        else {
            if (imgCache == null) {
                imgCache = new GenericCache<Bitmap>(15);
            }
            
            result = currentMFActivity.GetJBitmapFromCache(imgSource);
            imgCache.AddItem(imgSource, result);
        }

        return result;
    }

    /**
     * Stores the state first, then posts, so the UI task reads the latest values that are current
     * when it runs.
     */
    public static void syncStateChanged(int _button, double _progress, String _message) {
        syncBtnState = _button;
        syncProgress = _progress;
        syncMessage = _message;

        synchandler = new Handler(Looper.getMainLooper());
        synchandler.post(new Runnable() {
            public void run() {
                currentMFActivity.setNewSyncStatus();
            }
        });
    }

    /**
     * Only the progress and message are stored; the posted refresh happens only when the current
     * screen has enabled status-bar support.
     */
    public static void statusBarChanged(double _progress, String _message) {
        syncProgress = _progress;
        syncMessage = _message;

        if (currentMFActivity.supportStatusBar) {
            statusbarhandler = new Handler(Looper.getMainLooper());
            statusbarhandler.post(new Runnable() {
                public void run() {
                    currentMFActivity.updateStatusBar();
                }
            });
        }
    }

    /**
     * Subclasses turn this on to receive statusBarChanged updates.
     */
    protected void SetSupportStatusBar(boolean _supportStatusBar) {
        supportStatusBar = _supportStatusBar;
    }

    /**
     * Shared by both sync paths, and it does nothing on screens without a status bar.
     */
    public void updateStatusBar() {
        if (statusBar != null) {
            statusBar.SetContent(syncProgress, syncMessage);
        }
    }

    /**
     * Runs on the main thread from syncStateChanged's task. It updates the toolbar icon, then the
     * status bar.
     */
    private void setNewSyncStatus() {
        if (toolbar != null) {
            toolbar.UpdateSyncIcon(syncBtnState);
        }

        updateStatusBar();
    }

    public static void setCurrentActivity(JMFActivity activity) {
        currentMFActivity = activity;
    }
    
    /**
     * The screen change is deferred to the main thread, where setNewScreen starts the matching
     * activity and finishes the current one.
     */
    public static void switchScreen(int _screenType, boolean isLoggedIn) {
        newScreenType = _screenType;
        loggedIn = isLoggedIn;
        
        newscreenhandler = new Handler(Looper.getMainLooper());
        newscreenhandler.post(new Runnable() {
            public void run() {
                currentMFActivity.setNewScreen();
            }
        });
    }

    /**
     * launchDriver runs later on the main thread and uses driverType both to pick the activity and
     * as its request code.
     */
    public static void driverLaunch(int _driverType) {
        driverType = _driverType;

        driverhandler = new Handler(Looper.getMainLooper());
        driverhandler.post(new Runnable() {
            public void run() {
                currentMFActivity.launchDriver();
            }
        });
    }

    /**
     * Registers an https scheme on port 443 in the given client's connection manager and returns a
     * new client over that manager with the old parameters. Any exception yields null instead of a
     * client.
     */
    public static HttpClient getHttpsClient(HttpClient client) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            SSLSocketFactory sslSocketFactory = new ExSSLSocketFactory(sslContext);
            // Hostname checking uses Apache's browser-compatible verifier.
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = client.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", sslSocketFactory, 443));
            return new DefaultHttpClient(ccm, client.getParams());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Picks HttpsURLConnection when the URL starts with "https" in any case; otherwise it returns
     * a plain connection.
     */
    private static HttpURLConnection getConnection(String requestUrl) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        // The URL needs at least 5 characters, or substring throws before any connection is made.
        boolean https = requestUrl.substring(0, 5).equalsIgnoreCase("https");
        URL url = new URL(requestUrl);
        if (https) { //make https connection
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform's installed defaults.
            sc.init(null, null, new SecureRandom());

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sc.getSocketFactory());

            return connection;
        }

        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Posts data as an octet stream and returns {status code as string, Content-Type or null, body
     * bytes or null}. Connection and I/O errors propagate to the caller.
     */
    public static Object[] SendSecuredRawServerRequest(String url, byte[] data,
                                                       int timeoutSeconds) throws NullPointerException, Exception {

        int length = 0;
        int responseCode = 0;
        OutputStream outStream = null;
        BufferedInputStream dis = null;
        byte[] response = null;
        Map<String, List<String>> headerFields;
        List<String> headerValue;
        String contentType = null;
        int buffersize = 512;

        // A null data array throws here, before any connection is opened.
        length = data.length;

        HttpURLConnection conn = getConnection(url);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Length", length+"");
        conn.setRequestProperty("Content-Language", "en-US");

        conn.setUseCaches(false);
        conn.setDoInput(true);
        // Only the connect timeout is set; reads use the connection's default timeout.
        conn.setConnectTimeout(timeoutSeconds * 1000);

        //Send data
        conn.setDoOutput(true);
        // Fixed-length mode streams the body without buffering it and needs the exact byte count
        // given in Content-Length.
        conn.setFixedLengthStreamingMode(length);
        outStream = conn.getOutputStream();
        if(outStream != null)
            outStream.write(data);

        //Get response header
        headerFields = conn.getHeaderFields();
        // The header map is looked up by the exact key "Content-Type", and only its first value is
        // kept.
        if(headerFields.containsKey("Content-Type")) {
            headerValue = headerFields.get("Content-Type");
            if( headerValue != null ) contentType = headerValue.get(0);
        }

        responseCode = conn.getResponseCode();

        if(outStream != null)
            outStream.close();

        // The body is read only for status 200. For example, a 404 returns {"404", contentType,
        // null}.
        if(responseCode == HttpURLConnection.HTTP_OK) {
            dis = new BufferedInputStream(conn.getInputStream());
            try {
                // The buffer starts at 50 bytes and grows as 512-byte chunks are appended.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current;
                byte[] b = new byte[buffersize];
                while ((current = dis.read(b)) != -1) {
                    baf.append(b, 0, current);
                }

                response = baf.toByteArray();
                dis.close();
            } catch (IOException e) {
                dis.close();
                throw e;
            }
        }

        conn.disconnect();
        return new Object[]{ Integer.toString(responseCode), contentType, response };
    }

    /**
     * Each device type launches its own activity with the type id as request code, so
     * onActivityResult can tell the results apart. Unknown types start nothing.
     */
    void launchDriver() {
        if (driverType == IODeviceTypes.BarcodeScanner.getId()) {
            Intent i = new Intent(this, CaptureActivity.class);
            startActivityForResult(i, driverType);
        } else if (driverType == IODeviceTypes.AudioRecorder.getId()) {
            Intent i = new Intent(this, Transparent.class);
            startActivityForResult(i, driverType);
        } else if (driverType == IODeviceTypes.Camera.getId()) {
            // The camera writes into Pictures/picFolder; mkdirs returning false also happens when
            // the folder already exists, so that case only logs a warning.
            String mediapath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
            File newdir = new File(mediapath);
            if (!newdir.mkdirs()) Log.w("Error making directory", mediapath);

            String str = mediapath + (new Date()).toString() + ".png";
            File newfile = new File(str);
            try {
                if (!newfile.createNewFile()) Log.w("Error creating file", str);
            } catch (IOException IOE) {
                IOE.printStackTrace();
            }

            // Kept in a static field so getPicture can find the file after the camera returns.
            outputFileUri = Uri.fromFile(newfile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, driverType);
        } else if (driverType == IODeviceTypes.OutputFileViewer.getId()) {
            Intent i = new Intent(this, ViewImage.class);
            startActivityForResult(i, driverType);
        } else if (driverType == IODeviceTypes.SketchPad.getId()) {
            Intent i = new Intent(this, Drawing.class);
            startActivityForResult(i, driverType);
        } else if (driverType == IODeviceTypes.SignatureCapture.getId()) {
            Intent i = new Intent(this, CaptureSignature.class);
            startActivityForResult(i, driverType);
        } else if (driverType == IODeviceTypes.FileAttachment.getId()){
            Intent i = new Intent(this, FileexplorerActivity.class);
            startActivityForResult(i, driverType);
        }
    }

    static String barcode = "";

    /**
     * Each branch copies the returned bytes into a static buffer for the getters and calls
     * releasePrompt. Capture failures are caught and still release, but a result code other than
     * OK or CANCELED releases nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == IODeviceTypes.BarcodeScanner.getId()) {
            // A cancelled scan has no intent: the exception is caught and barcode stays null.
            barcode = null;
            try {
                barcode = intent.getStringExtra("result");
            } catch (Exception e) {
                e.printStackTrace();
            }

            releasePrompt();
        } else if (requestCode == IODeviceTypes.AudioRecorder.getId()) {
            // The recorder's bytes arrive in the "audio" extra, and a new temp file is made for
            // later playback.
            if (resultCode == RESULT_OK) {
                try {
                    audio = intent.getByteArrayExtra("audio");
                    soundBlob = new ByteArrayOutputStream();
                    for (byte b : audio) {
                        soundBlob.write(b);
                        try {
                            soundBlob.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        tempMp3 = File.createTempFile("Sound", "mp3", getCacheDir());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    releasePrompt();
                } catch (Exception e) {
                    releasePrompt();
                }
            } else if (resultCode == RESULT_CANCELED) {
                releasePrompt();
            }
        } else if (requestCode == IODeviceTypes.Camera.getId()) {
            // The camera writes straight to outputFileUri, so nothing is copied here whatever the
            // result code.
            releasePrompt();
        } else if (requestCode == IODeviceTypes.SketchPad.getId()) {
            if (resultCode == RESULT_OK) {
                try {
                    sketchpad = intent.getByteArrayExtra("sketchpad");
                    sketchBlob = new ByteArrayOutputStream();
                    for (byte b : sketchpad) {
                        sketchBlob.write(b);
                        try {
                            sketchBlob.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    releasePrompt();
                } catch (Exception e) {
                    releasePrompt();
                }
            } else if (resultCode == RESULT_CANCELED) {
                releasePrompt();
            }
        } else if (requestCode == IODeviceTypes.SignatureCapture.getId()) {
            if (resultCode == RESULT_OK) {
                try {
                    signature = intent.getByteArrayExtra("signature");
                    signatureBlob = new ByteArrayOutputStream();
                    for (byte b : signature) {
                        signatureBlob.write(b);

                        try {
                            signatureBlob.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    releasePrompt();
                } catch (Exception e) {
                    releasePrompt();
                }
            } else if (resultCode == RESULT_CANCELED) {
                releasePrompt();
            }
        } else if (requestCode == IODeviceTypes.FileAttachment.getId()) {
            // This branch does not read the intent; uploadFile must already hold the chosen file's
            // bytes, or the loop throws and the catch only releases.
            if (resultCode == RESULT_OK) {
                try {
                    uploadFileBlob = new ByteArrayOutputStream();
                    for (byte b : uploadFile) {
                        uploadFileBlob.write(b);

                        try {
                            uploadFileBlob.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    releasePrompt();
                } catch (Exception e) {
                    releasePrompt();
                }
            } else if (resultCode == RESULT_CANCELED) {
                releasePrompt();
            }
        }
    }

    /**
     * Overwrites the temp file with the bytes and plays it asynchronously. The call returns once
     * playback has started, and I/O errors are only printed.
     */
    public static void playMp3(byte[] mp3SoundByteArray) {
        try {
            // write the byte array to the temp file
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();

            MediaPlayer mediaPlayer = new MediaPlayer();

            // play from the file descriptor of the temp file
            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());

            mediaPlayer.prepare();
            // The player keeps its own copy of the descriptor, and lets its resources go when done.
            fis.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            // start returns at once, and the completion listener frees the player when playback
            // ends.
            mediaPlayer.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each getter returns a copy of its buffer, the bytes of the last successful capture, or an
     * empty array if there was none.
     */
    public static byte[] getUploadFile() { return uploadFileBlob.toByteArray(); }

    public static byte[] getSignaturePic() {
        return signatureBlob.toByteArray();
    }

    public static byte[] getSketchPadPic() {
        return sketchBlob.toByteArray();
    }

    /**
     * Null after a scan that returned no intent, and "" before any scan.
     */
    public static String getBarcode() {
        return barcode;
    }

    public static byte[] getRecording() {
        return soundBlob.toByteArray();
    }

    /**
     * Decodes the camera file, re-encodes it as PNG and deletes the file in the finally block. A
     * second call for the same capture finds no file and returns an empty array.
     */
    public static byte[] getPicture() {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(outputFileUri.getPath());
            // PNG is lossless, so the quality argument 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, blob);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputFileUri.getPath() != null) {
                    File attachmentFile = new File(outputFileUri.getPath());

                    if((attachmentFile.exists()) && (!attachmentFile.delete())) {
                        Log.w("Error deleting file", attachmentFile.getAbsolutePath());
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return blob.toByteArray();
    }

    /**
     * The cases mirror ClientScreenType ids, for example 13 opens JMFMessengerActivity. The new
     * activity starts before the current one finishes.
     */
    private void setNewScreen() {
        Intent newIntent = null;
        switch (newScreenType) {
            case 0:
                newIntent = new Intent(this, JMFLoginActivity.class);
                break;
            case 1:
                newIntent = new Intent(this, JMFServerManagerActivity.class);
                break;
            case 2:
                newIntent = new Intent(this, JMFMenuActivity.class);
                break;
            case 10:
                newIntent = new Intent(this, JMFProjectsActivity.class);
                break;
            case 11:
                newIntent = new Intent(this, JMFCurrentAppActivity.class);
                break;
            case 12:
                newIntent = new Intent(this, JMFRunningAppsActivity.class);
                break;
            case 13:
                newIntent = new Intent(this, JMFMessengerActivity.class);
                break;
            case 14:
                newIntent = new Intent(this, JMFAboutActivity.class);
                break;
            case 15:
                newIntent = new Intent(this, JMFLogsActivity.class);
                break;
        }
        startActivity(newIntent);
        currentMFActivity.finish();
    }

    /**
     * On the add-server screen, a non-empty result closes that screen. On any other screen the
     * controls are refreshed on the UI thread.
     */
    public static void ServerChangeCompleted(String result) {
        if (currentMFActivity instanceof JMFAddServerActivity) {
            if (!result.equals("")) currentMFActivity.finish();
        }
        else {
            currentMFActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentMFActivity.refreshControls();
                }
            });
        }
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    protected void refreshControls() {
    }

    /**
     * The refresh runs only when the requested type equals the current screen's id. For example,
     * refreshScreen(13) does nothing unless currScreenType is Messenger.
     */
    public static void refreshScreen(int _refreshType) {
        refreshScreenType = _refreshType;
        currentMFActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshScreenType == currScreenType.getId()) {
                    currentMFActivity.refreshControls();
                }
            }
        });
    }

    /**
     * The mutex is held only while posting; the dialog change itself happens later on the UI
     * thread.
     */
    public static void makeApplicationBusy() {
        synchronized (mutex) {
            currentMFActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainRoot.SetWaitingDialogVisible(true);
                }
            });
        }
    }

    /**
     * Mirrors makeApplicationBusy and hides the waiting dialog through the same shared root.
     */
    public static void makeApplicationFree() {
        synchronized (mutex) {
            currentMFActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainRoot.SetWaitingDialogVisible(false);
                }
            });
        }
    }

    /**
     * Gives other threads the same flag the listeners below use, read under the same mutex.
     */
    public static boolean isIgnoringUserInteractionEvents() {
        synchronized (mutex) {
            return ignoreUserInteractionEvents;
        }
    }

    /**
     * Returning true marks the event as handled, so while the flag is set, key input to views
     * using this listener is swallowed.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        synchronized (mutex) {
            return ignoreUserInteractionEvents;
        }
    }

    /**
     * Same as onKey, for touch events.
     */
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (mutex) {
            return ignoreUserInteractionEvents;
        }
    }

    /**
     * A screen that asked for location updates in getGPSInfo stops them when it goes.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Keeps the previous fix when given null, then copies every field of the current fix into the
     * statics. Any value the fix lacks becomes -1.
     */
    public void onLocationChanged(Location pLocation) {
        try {
            if (pLocation != null) {
                location = pLocation;
            }
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();

                if (location.hasSpeed()) {
                    speed = location.getSpeed();
                }
                else {
                    speed = -1;
                }
                if (location.hasAltitude()) {
                    sealevel = location.getAltitude();
                }
                else {
                    sealevel = -1;
                }
                if (location.hasBearing()) {
                    heading = location.getBearing();
                }
                else {
                    heading = -1;
                }
                if (location.hasAccuracy()) {
                    h_precision = location.getAccuracy();
                }
                else {
                    h_precision = -1;
                }
                // Vertical accuracy exists only from API 26; on older versions the horizontal
                // accuracy is reused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (location.hasVerticalAccuracy()) {
                        v_precision = location.getVerticalAccuracyMeters();
                    }
                    else {
                        v_precision = -1;
                    }
                }
                else {
                    v_precision = h_precision;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStatusChanged(String pProvider, int pStatusCode, Bundle pBundle) {
    }

    public void onProviderEnabled(String pProvider) { }

    /**
     * Opens the system location settings whenever a provider this activity listens to is turned
     * off.
     */
    public void onProviderDisabled(String pProvider) {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Last fix and its parts, shared by the location callbacks and getGPSInfo.
     */
    static Location location = null;
    /**
     * 200 lies outside every real latitude and longitude, so it shows that no fix was ever read.
     */
    static double lat = 200;
    static double lng = 200;
    static double sealevel = -1;
    static float speed = 0;                 //m/s
    static float heading = -1;      //degrees
    static float h_precision = -1;  //radial meters
    static float v_precision = -1;  //meters

    /**
     * Set by the runnable in getGPSInfo and read by its caller after the runnable has finished.
     */
    private static boolean failure;
    /**
     * Reads the newest known fix on the main thread and returns the eight values joined by "/".
     * The last field is 1 on success and 3 on failure, and a failure still reports the values from
     * the last fix.
     */
    public static String getGPSInfo() {
        failure = false;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Without fine location permission it sets failure and skips the lookup; the
                    // catch below still lets the notify run.
                    if (ContextCompat.checkSelfPermission(DeviceDriverHelper.getInstance(null).getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        failure = true;
                        throw new Exception("Does not have permission");
                    }
                    // A null fix sets failure; for example, with no fix ever read the result is
                    // "200.0/200.0/0.0/-1.0/-1.0/-1.0/-1.0/3".
                    location = getLastKnownLocation();
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                        if (location.hasSpeed()) {
                            speed = location.getSpeed();
                        }
                        else {
                            speed = -1;
                        }
                        if (location.hasAltitude()) {
                            sealevel = location.getAltitude();
                        }
                        else {
                            sealevel = -1;
                        }
                        if (location.hasBearing()) {
                            heading = location.getBearing();
                        }
                        else {
                            heading = -1;
                        }
                        if (location.hasAccuracy()) {
                            h_precision = location.getAccuracy();
                        }
                        else {
                            h_precision = -1;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (location.hasVerticalAccuracy()) {
                                v_precision = location.getVerticalAccuracyMeters();
                            }
                            else {
                                v_precision = -1;
                            }
                        }
                        else {
                            v_precision = h_precision;
                        }
                    }
                    else {
                        failure = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The notify uses the runnable's own monitor, the same object the waiting caller
                // is blocked on.
                synchronized (this) {
                    this.notify();
                }
            }
        };

        // On the main thread it runs inline, because posting and then waiting there would block
        // the thread that has to run the task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // The caller holds r's monitor while posting, and the task cannot enter its notify
            // block until wait releases that monitor. So the notify cannot be missed.
            synchronized (r) {
                currentMFActivity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (failure)
            return lat + "/" + lng + "/" + speed + "/" + sealevel + "/" + heading + "/" + h_precision + "/" + v_precision + "/3";
        else
            return lat + "/" + lng + "/" + speed + "/" + sealevel + "/" + heading + "/" + h_precision + "/" + v_precision + "/1";
    }

    /**
     * Needs both fine and coarse permission and an enabled GPS provider; otherwise it returns null
     * without registering anything.
     */
    private static Location getLastKnownLocation() {
        Location result = null;
        Context context = DeviceDriverHelper.getInstance(null).getContext();
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager = (LocationManager) currentMFActivity.getSystemService(LOCATION_SERVICE);
            if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                // Registers the current activity with 0 ms and 0 m thresholds, so
                // onLocationChanged refreshes the static fields on every later fix, until the
                // activity is destroyed.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, currentMFActivity);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, currentMFActivity);
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, currentMFActivity);
                // Keeps the newest fix by time across enabled providers. For example, a GPS fix at
                // time 1000 and a network fix at time 2000 give the network fix.
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers ) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if( l == null ) continue;
                    if( result == null || l.getTime() > result.getTime() ) result = l;
                }
            }
        }

        return result;
    }
    /**
     * Stores the answer, closes the dialog and wakes showPrompt's waiting thread, all under lock
     * so the waiter sees the new result.
     */
    private static void SetResultAndDismiss(int _result, AlertDialog dialog) {
        synchronized (lock) {
            result = _result;
            dialog.dismiss();
            lock.notify();
        }
    }

    /**
     * Shows a modal dialog on the UI thread and blocks the caller until a button sets result.
     * _buttons picks the set: 0 OK, 1 OK/Cancel, 2 Ignore/Retry/Abort, 3 Cancel/Yes/No, 4 Yes/No,
     * 5 Retry/Cancel.
     */
    public static int showPrompt(final String _title, final String _message, final int _buttons, final int _style) {
        result = 0;
        // On the main thread, waiting would freeze the dialog's own thread. So result is preset to
        // a default answer and returned at once while the dialog still shows. For example,
        // _buttons 3 returns RESPONSE_YES, 6.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            JMFApplication.LogAndSaveMessage("Show prompt launched on main thread, returned answer automatically", (_buttons != 0) && (_buttons != 1), true);

            if ((_buttons == 0) || (_buttons == 1)) {
                result = RESPONSE_OK;
            } else if (_buttons == 2) {
                result = RESPONSE_ABORT;
            } else if ((_buttons == 3) || (_buttons == 4)) {
                result = RESPONSE_YES;
            } else if (_buttons == 5) {
                result = RESPONSE_CANCEL;
            }
        }

        currentMFActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog theDialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(currentMFActivity);

                TextView messageView = new TextView(currentMFActivity);
                messageView.setText(_message);
                messageView.setBackgroundColor(Color.WHITE);
                messageView.setGravity(Gravity.CENTER);
                messageView.setTextColor(Color.BLACK);
                messageView.setTextSize(20);

                TextView titleView = new TextView(currentMFActivity);
                titleView.setText(_title);
                titleView.setBackgroundColor(Color.DKGRAY);
                titleView.setTextColor(Color.WHITE);
                titleView.setPadding(10, 10, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(18);

                // Styles 0, 1 and 4 get the info icon; every other style gets the alert icon.
                if ((_style == 0) || (_style == 1) || (_style == 4)) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_info, 0, 0, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                }

                builder.setView(messageView);
                builder.setCustomTitle(titleView);

                theDialog = builder.create();
                // The dialog cannot be cancelled, so it closes only through a button that also
                // sets the result.
                theDialog.setCancelable(false);

                if (_buttons == 0) {
                    theDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_OK, theDialog);
                        }
                    });
                } else if (_buttons == 1) {
                    theDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_OK, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_CANCEL, theDialog);
                        }
                    });
                } else if (_buttons == 2) {
                    theDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ignore", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_IGNORE, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_RETRY, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Abort", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_ABORT, theDialog);
                        }
                    });
                }
                else if (_buttons == 3) {
                    theDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_CANCEL, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_YES, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_NO, theDialog);
                        }
                    });
                }
                else if (_buttons == 4) {
                    theDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_YES, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (lock) {
                                SetResultAndDismiss(RESPONSE_NO, theDialog);
                            }
                        }
                    });
                }
                else if (_buttons == 5) {
                    theDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_RETRY, theDialog);
                        }
                    });

                    theDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetResultAndDismiss(RESPONSE_CANCEL, theDialog);
                        }
                    });
                }

                theDialog.show();
            }
        });

        // The loop rechecks result under lock, so a click that lands before the wait starts still
        // ends the wait. On the main thread the preset answer skips the loop.
        try {
            synchronized (lock) {
                while (result == 0) {
                    lock.wait();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Captures the root view of the current screen as PNG bytes on the main thread, while the
     * caller waits on the semaphore. It returns an empty array when there is no root view.
     */
    public static byte[] GetCurrentScreenImage () {
        final ByteArrayOutputStream blob = new ByteArrayOutputStream();
        final JMFDriverInputSemaphore semaphore = new JMFDriverInputSemaphore();

        // The semaphore is acquired before posting, and the caller reads blob only after
        // waitForInputResult returns, which comes after the task's notifyInputResult.
        semaphore.acquireInputSemaphore();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                View v = currentMFActivity.findViewById(android.R.id.content).getRootView();
                if (v != null) {
                    v.setDrawingCacheEnabled(true);
                    // The drawing cache is copied into a new bitmap before the cache is turned
                    // off, so the bitmap stays valid afterward.
                    Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                    v.setDrawingCacheEnabled(false);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, blob);
                    try {
                        blob.flush();
                        blob.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                semaphore.notifyInputResult();
            }
        });
        semaphore.waitForInputResult();

        return blob.toByteArray();
    }

    /**
     * Declared native: the toolbar flag used by handleToolbarSize, the release called after each
     * device result, and the bitmap lookup behind GetBitmap.
     */
    public static native boolean GetVisibleToolbar();
    public static native void releasePrompt();
    private native Bitmap GetJBitmapFromCache(String imgSource);

    /**
     * Hooks for subclasses; the base versions do nothing.
     */
    public void RightButtonPressed() {
    }

    public void LeftButtonPressed() {
    }
}
