/*
 * Static helpers and process-wide state for the app, set up when the Application starts: display
 * metrics, memory, battery and disk figures, network addresses, number and date formatting and
 * parsing, HTTP requests, and launching other installed apps. onCreate has to run before most
 * helpers, because it creates the readiness semaphore, the memory-info objects, the date-format
 * fallback table, the cached IP address and the typefaces. SetDisplayMetrics must be called before
 * the DPI getters and the Util sizes hold real values. Helpers that need a Context or resources
 * reach them through JMFActivity.currentMFActivity, so a current activity has to be set. Most
 * failures come back as values, such as "Invalid Format", empty arrays or message bytes, rather
 * than as exceptions.
 */
package com.dornevik.dornevik.activities;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.controls.JMFControl;
import com.dornevik.dornevik.controls.JMFMenuBarButton;
import com.dornevik.dornevik.externalapps.AppResponseHandler;
import com.dornevik.dornevik.externalapps.ExternalApplicationManager;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.SubPlatform;
import com.dornevik.dornevik.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.util.ByteArrayBuffer;

/**
 * The Application subclass, whose onCreate runs once per process before any activity. Nearly all
 * members are static, so the rest of the app uses them without holding an instance.
 */
public class JMFApplication extends Application {

    // Released once the native side is ready.
    public static Semaphore JNIReady;

    /**
     * Adds one permit to the semaphore so that a thread blocked in acquire can go on. If onCreate
     * has not yet created the semaphore, the call throws a NullPointerException, which is caught
     * and only printed, so that signal is lost.
     */
    public static void JNIReady() {
        try {
            JNIReady.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts with zero permits, so any acquire blocks until JNIReady() releases one.
        JNIReady = new Semaphore(0);

        // The handler forwards the exception to the native log and saves it, then hands it on to
        // the platform's handler, which ends the process.
        final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {


            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Both flags are passed as true to the native logger. The handler is installed
                // before the font loading and other setup below, so exceptions thrown there also
                // reach it.
                LogAndSaveMessage(ex.toString(), true, true);
                // Without a previous default handler, only the native log receives the exception.
                if (platformHandler != null)
                    platformHandler.uncaughtException(thread, ex);
            }
        });



        // Each key is a standard single-letter date format, and its array is the order in which
        // ParseDateTime tries formats for it: the requested letter first, then related ones. For
        // example, "t" tries short time, then full date with medium time, then medium time. The
        // empty key tries the default pattern and then every letter.
        defaultDateFormats.put("d", new String[]{"d", "f", "D"});
        defaultDateFormats.put("D", new String[]{"D", "g", "d"});
        defaultDateFormats.put("t", new String[]{"t", "f", "T"});
        defaultDateFormats.put("T", new String[]{"T", "g", "t"});
        defaultDateFormats.put("g", new String[]{"g", "f", "D", "d", "T", "t"});
        defaultDateFormats.put("f", new String[]{"f", "g", "D", "d", "T", "t"});
        defaultDateFormats.put("", new String[]{"", "f", "g", "D", "T", "t", "d"});


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // soon after registering and then each change after that. batteryPercentage stays 0 until
        // that first delivery.
        registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // Both MemoryInfo objects are created here and filled later by getMemoryInfo, so the
        // memory getters need onCreate to have run first. mi serves GetVirtualFreeMemory and
        // GetVirtualTotalMemory; memoryInfo serves getAvailableMemory.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mi = new ActivityManager.MemoryInfo();
        memoryInfo = new ActivityManager.MemoryInfo();
        Calendar cal = Calendar.getInstance();
        // Computed once at startup with a shifted-instant test, and not refreshed afterwards.
        isdst = cal.getTimeZone().inDaylightTime(new Date(cal.getTimeInMillis() + cal.getTimeZone().getRawOffset()));

        // Each Typeface is read once from the APK's fonts/ assets and kept in a static field for
        // the rest of the process. The asset names, including those with spaces, must match the
        // files exactly.
        font_arial_bold = Typeface.createFromAsset(getAssets(), "fonts/arial_bold.ttf");
        font_arial_italic = Typeface.createFromAsset(getAssets(), "fonts/arial_italic.ttf");
        font_arial = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        font_arial_BoldItalic = Typeface.createFromAsset(getAssets(), "fonts/Arial Bold Italic.ttf");

        font_OpenSans_Bold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
        font_OpenSans_BoldItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-BoldItalic.ttf");
        font_OpenSans_ExtraBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
        font_OpenSans_ExtraBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBoldItalic.ttf");
        font_OpenSans_Italic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Italic.ttf");
        font_OpenSans_Light = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        font_OpenSans_LightItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-LightItalic.ttf");
        font_OpenSans_Regular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        font_OpenSans_SemiBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBold.ttf");
        font_OpenSans_SemiBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBoldItalic.ttf");


        font_Roboto_Black = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
        font_Roboto_BlackItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BlackItalic.ttf");
        font_Roboto_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        font_Roboto_BoldItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldItalic.ttf");
        font_Roboto_Italic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        font_Roboto_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        font_Roboto_LightItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-LightItalic.ttf");
        font_Roboto_Medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        font_Roboto_MediumItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-MediumItalic.ttf");
        font_Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        font_Roboto_Thin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        font_Roboto_ThinItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-ThinItalic.ttf");

        font_TimesNewRoman = Typeface.createFromAsset(getAssets(), "fonts/Times New Roman.ttf");
        font_TimesNewRoman_Bold = Typeface.createFromAsset(getAssets(), "fonts/Times New Roman Bold.ttf");
        font_TimesNewRoman_BoldItalic = Typeface.createFromAsset(getAssets(), "fonts/Times New Roman Bold Italic.ttf");
        font_TimesNewRoman_Italic = Typeface.createFromAsset(getAssets(), "fonts/Times New Roman Italic.ttf");

        font_CourierNew = Typeface.createFromAsset(getAssets(), "fonts/Courier New.ttf");
        font_CourierNew_Bold = Typeface.createFromAsset(getAssets(), "fonts/Courier New Bold.ttf");
        font_CourierNew_Italic = Typeface.createFromAsset(getAssets(), "fonts/Courier New Italic.ttf");
        font_CourierNew_BoldItalic = Typeface.createFromAsset(getAssets(), "fonts/Courier New Bold Italic.ttf");


        // These four come from a system family looked up by name with a style, not from the
        // bundled arial files loaded above.
        font_BoldItalic = Typeface.create("arial", Typeface.BOLD_ITALIC);
        font_Italic = Typeface.create("arial", Typeface.ITALIC);
        font_Bold = Typeface.create("arial", Typeface.BOLD);
        font_Normal = Typeface.create("arial", Typeface.NORMAL);


        // Caches the first non-loopback IPv4 address found, or "" if there is none. GetIPAddresses
        // may later replace it with the Wi-Fi address.
        ipAddress = getDeviceIPAddress(true);
    }

    /**
     * Must be called with the display's metrics before the sizes below or the DPI getters are
     * used; until then xDPI and yDPI are -1. Every Util size is a fraction of an inch measured on
     * the horizontal density only, so yDPI affects just the Y getters.
     */
    public static void SetDisplayMetrics(DisplayMetrics metrics)
    {
        xDPI = metrics.xdpi;
        yDPI = metrics.ydpi;

        // Each value is xDPI times a fraction of an inch, in pixels. At 320 dpi, oneHalf is 160,
        // oneThirtySecond is 10 and oneNinetySixth is about 3.33.
        Util.oneHalf = xDPI * 0.5f;
        Util.oneThird = xDPI * (1.0f / 3.0f);
        Util.oneFifth = xDPI * 0.2f;
        Util.oneSixteenth = xDPI * 0.0625f;
        Util.oneThirtySecond = xDPI * (1.0f / 32.0f);
        // Rounded to whole pixels: 10 at 320 dpi, 5 at 160 dpi.
        Util.marginPadding = Math.round(Util.oneThirtySecond);
        Util.oneSixtyFourth = xDPI * (1.0f / 64.0f);
        Util.oneNinetySixth = xDPI * (1.0f / 96.0f);
        // Kept to at least one pixel so that the border does not vanish on a low-density screen:
        // 160 dpi gives 1.25, while 96 dpi would give 0.75 and is raised to 1.
        Util.textBoxBorderWidth = Math.max(1f, xDPI * (1.0f / 128.0f));
        // Three-eighths and three-tenths of an inch, rounded: 120 and 96 pixels at 320 dpi.
        Util.toolbarHeight = Math.round(xDPI * 0.375f);
        Util.topBarHeight = Math.round(xDPI * 0.3f);

        // The colors are parsed from hex strings on each call; they do not depend on the metrics
        // but are set here together with the sizes.
        Util.aliceBlue = Color.parseColor("#f0f8ff");
        Util.navy = Color.parseColor("#000080");

        Util.whiteSmoke = Color.parseColor("#F5F5F5");
        Util.gainsboro = Color.parseColor("#DCDCDC");

        Util.dimGray = Color.parseColor("#696969");
        Util.projectBlue = Color.parseColor("#194B71");
        Util.silver = Color.parseColor("#C0C0C0");

    }



    static ActivityManager activityManager;
    static ActivityManager.MemoryInfo memoryInfo = null;

    /**
     * Fills the one shared memoryInfo object and returns it, so every caller gets the same
     * instance, and its values change at the next call from any thread.
     */
    public static ActivityManager.MemoryInfo getAvailableMemory() {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }


    public static HashMap<String, JMFControl> controls = new HashMap<String, JMFControl>();



    /**
     * Returns a folder under external storage when public_files is 1, otherwise the current
     * activity's private files folder. mkdir creates only the last path level, and the path is
     * returned either way.
     */
    public static String GetDocumentsPath() {
        String filePath = "";
        if (public_files == 1) {
            File sdPath = Environment.getExternalStorageDirectory();
            sdPath = new File(sdPath.getAbsolutePath() + File.separator + "Android/data/com.dornevik.dornevik/");
            sdPath.mkdir();
            filePath = sdPath.getAbsolutePath();

        } else {
            filePath = JMFActivity.currentMFActivity.getFilesDir().getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Refreshes mi and returns availMem, the bytes the system reports as available.
     * GetVirtualTotalMemory reads totalMem from the same kind of refresh.
     */
    public static long GetVirtualFreeMemory() {
        activityManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    public static long GetVirtualTotalMemory() {
        activityManager.getMemoryInfo(mi);

        return mi.totalMem;
    }

    /**
     * The raw "level" extra from the latest battery broadcast. The receiver writes it and
     * GetCurrentBatteryPercentage reads it, with no locking.
     */
    private static int batteryPercentage = 0;

    public static int GetCurrentBatteryPercentage() {


        return batteryPercentage;
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            // Stores the level as sent, not divided by the "scale" extra; 0 is used when the extra
            // is absent.
            batteryPercentage = intent.getIntExtra("level", 0);
        }

    };

    /**
     * Size in bytes of the partition holding path. File.getTotalSpace returns 0 when the path does
     * not name an existing file or folder.
     */
    public static long GetTotalDiskSpace(String path) {

        File stat = new File(path);

        return stat.getTotalSpace();
    }

    /**
     * Unallocated bytes on that partition, from File.getFreeSpace, which also returns 0 for a path
     * that does not exist. This figure can exceed the space a non-root app may use.
     */
    public static long GetFreeDiskSpace(String path) {
        File stat = new File(path);

        return stat.getFreeSpace();
    }

    /**
     * Gives the same folder as GetDocumentsPath, by the same steps.
     */
    public static String GetApplicationPath() {
        String filePath = "";
        if (public_files == 1) {
            File sdPath = Environment.getExternalStorageDirectory();
            sdPath = new File(sdPath.getAbsolutePath() + File.separator + "Android/data/com.dornevik.dornevik/");
            sdPath.mkdir();
            filePath = sdPath.getAbsolutePath();

        } else {
            filePath = JMFActivity.currentMFActivity.getFilesDir().getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Masks the size bits out of screenLayout. LARGE and XLARGE, which compare greater than or
     * equal to LARGE, count as tablets; SMALL, NORMAL and UNDEFINED count as handheld.
     */
    public static int GetSubPlatform() {
        int size = JMFActivity.currentMFActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return SubPlatform.Tablet.getId();
        }

        return SubPlatform.Handheld.getId();
    }

    public static String GetOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String GetOSDisplayVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String GetOEMInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    public static String GetDeviceName() {

        return android.os.Build.MODEL;


    }

    /**
     * Returns at most one address: the Wi-Fi address when Wi-Fi reports one, else the address
     * cached at startup or by an earlier call. It returns an empty array when that cached value is
     * "". Any exception from the Wi-Fi lookup is swallowed, and the cached value is used.
     */
    public static String[] GetIPAddresses() {
        String[] rtn = new String[0];
        try {
            WifiManager wifiManager = (WifiManager) JMFActivity.currentMFActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            // 0 is no Wi-Fi address: the cached one stays.
            if (ipAddress != 0)
                JMFApplication.ipAddress = Formatter.formatIpAddress(ipAddress);
        } catch (Exception e) {

        }
        rtn = new String[]{JMFApplication.ipAddress};
        if (rtn[0].isEmpty()) {
            return new String[0];

        }
        return rtn;
    }

    /**
     * Walks every interface and every address on it, and returns the first non-loopback address of
     * the requested family, or "" when none is found. The order is that of the NetworkInterface
     * enumeration, so on a device with several networks the result depends on it.
     */
    public static String getDeviceIPAddress(boolean useIPv4) {
        try {

            // Iterate all NICs (network interface cards)...
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                NetworkInterface intf = interfaces.nextElement();
                // Iterate all IP addresses assigned to each card...
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {

                        // Uppercased so that IPv6 hex digits come back in capitals; IPv4 text is
                        // unchanged by this.
                        String ipaddress = inetAddress.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ipaddress);
                        if (useIPv4) {
                            if (isIPv4)
                                return ipaddress;
                        } else {
                            // For example, "FE80::1%WLAN0" is returned as "FE80::1".
                            if (!isIPv4) {
                                int delim = ipaddress.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? ipaddress : ipaddress.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is printed and the loops end, so the method falls through to "".
            ex.printStackTrace();
        } // for now eat exceptions

        return "";
    }
    /**
     * Widened from the float set by SetDisplayMetrics; it is -1 before that call.
     */
    public static double GetDeviceDPIX() {
        return xDPI;
    }
    public static float GetFloatDeviceDPIX() {
        return xDPI;
    }

    public static double GetDeviceDPIY() {
        return yDPI;
    }

    /**
     * xDPI times inches, computed in float: half an inch at 320 dpi is 160 pixels. Before
     * SetDisplayMetrics the result is negative.
     */
    public static float GetPixelsFromInchesX(double inches) {
        return xDPI * (float) inches;
    }

    /**
     * The same conversion for the vertical density, but the product is computed in double.
     */
    public static double GetPixelsFromInchesY(double inches) {
        return (yDPI * inches);
    }

    /**
     * A random version-4 UUID in the standard 36-character form: lowercase hex digits and four
     * hyphens.
     */
    public static String CreateGUID() {

        return UUID.randomUUID().toString();
    }

    /**
     * Refreshes memoryInfo through getAvailableMemory; the assignment puts back the same object.
     */
    public static void mem() {
        memoryInfo = JMFApplication.getAvailableMemory();
    }

    /**
     * Takes a 1-based month and subtracts one for Calendar. Every field, milliseconds included, is
     * overwritten, so nothing of the current time survives. The fields are read in the default
     * time zone. The default Calendar is lenient, so out-of-range values roll over: month 13 gives
     * January of the next year, and month 0 gives December of the year before.
     */
    public static Date StringToDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Date d = new Date();

        Calendar c = Calendar.getInstance();

        c.setTime(d);

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND,millisecond);
        return c.getTime();


    }

    static boolean isdst = false;

    public static long GetUTCDate() {
        Calendar cal = Calendar.getInstance();


        // Epoch milliseconds already count from midnight UTC, in any time zone, so they are
        // returned unshifted.
        return cal.getTimeInMillis();
    }

    /**
     * Reads the text as wall-clock time in the device's default zone and writes the same instant
     * as UTC in the same pattern. In a zone two hours ahead of UTC, 10:00:00.000 comes back as
     * 08:00:00.000, and the date part moves too when the shift crosses midnight. Text the pattern
     * cannot read throws a ParseException to the caller.
     */
    public static String LocalToUTC(String local) throws Exception {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sourceFormat.setTimeZone(TimeZone.getDefault());

        Date convertedDate = sourceFormat.parse(local);

        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        destFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return destFormat.format(convertedDate);
    }

    /**
     * The reverse of LocalToUTC: the text is read as UTC and written in the default zone. In that
     * same zone, 08:00:00.000 becomes 10:00:00.000.
     */
    public static String UTCToLocal(String local) throws Exception {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date convertedDate = sourceFormat.parse(local);

        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        destFormat.setTimeZone(TimeZone.getDefault());


        return destFormat.format(convertedDate);
    }


    /**
     * Sends data with PUT when action is 1, and with POST for any other value. Returns a
     * two-element array: [0] is the response body bytes and [1] is the Content-Type. On a failure,
     * [0] holds the error body or the exception message bytes, and [1] is null. A null [1] can
     * also mean the server sent no Content-Type.
     */
    public static Object[] MakeHTTPPostRequest(int action, String urlString, byte[] data, Object headers) {


        HttpURLConnection urlConnection = null;
        Object[] rtnObj = new Object[2];
        try {
            // The headers argument has to be an MFHashMap; any other type fails the cast and ends
            // in the catch below.
            MFHashMap hdrs = (MFHashMap) headers;
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(action == 1 ? "PUT" : "POST");
            urlConnection.setDoOutput(true);

            urlConnection.setDoInput(true);

            // Pops entries until the map is empty, so the request consumes the caller's header
            // map. Each value must be a String.
            while (hdrs.size() > 0) {
                Map.Entry<String, Object> kvPair = hdrs.Pop();
                urlConnection.setRequestProperty(kvPair.getKey(), (String) kvPair.getValue());

            }
            // The body length is declared up front, so exactly data.length bytes must be written;
            // the connection streams them without buffering the whole body.
            urlConnection.setFixedLengthStreamingMode(data.length);

            OutputStream out = urlConnection.getOutputStream();

            if (out != null) {
                out.write(data);
            }

            // Reading the response code makes the connection send the request and wait for the
            // status line before the output stream is closed. The code itself is not kept.
            urlConnection.getResponseCode();

            if (out != null)
                out.close();

        } catch (Exception e) {
            // Failures while connecting or sending return the exception message, encoded with the
            // platform default charset, and skip reading a response.
            rtnObj[0] = e.getLocalizedMessage().getBytes();
            rtnObj[1] = null;
            return rtnObj;
        }

        try {
            BufferedInputStream in = null;
            // HttpURLConnection.getInputStream throws an IOException for an error status such as
            // 404 or 500, which leads to the error-stream branch below.
            try {
                in = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int read = 0;
                int bufSize = 512;
                byte[] buffer = new byte[bufSize];
                while (true) {
                    // Reads in 512-byte chunks into a growable buffer until end of stream; the
                    // buffer's starting size of 50 only sets its first capacity.
                    read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    baf.append(buffer, 0, read);
                }


                rtnObj[0] = baf.toByteArray();

                rtnObj[1] = urlConnection.getContentType();
                in.close();
                in = null;
            } catch (IOException e) {
                if (in != null)
                    in.close();
                // On failure the server's error body is returned without a content type
                in = new BufferedInputStream(urlConnection.getErrorStream());
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int read = 0;
                int bufSize = 512;
                byte[] buffer = new byte[bufSize];
                while (true) {
                    read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    baf.append(buffer, 0, read);
                }

                rtnObj[0] = baf.toByteArray();
                rtnObj[1] = null;
                
            }
        } catch (Exception e) {
            // Any failure while reading either stream, including a missing error stream, ends
            // here, with the exception message bytes in place of a body.
            rtnObj[0] = e.getLocalizedMessage().getBytes();
            rtnObj[1] = null;
        }

        return rtnObj;

    }




    /**
     * Gives the same result shape as MakeHTTPPostRequest: body bytes and Content-Type, or error
     * body or exception message bytes with null. No request method is set, so the connection uses
     * its default, GET. The header map is again consumed.
     */
    public static Object[] MakeHTTPGetRequest(String urlString, Object headers) {
        Object[] rtnObj = new Object[2];
        try {
            MFHashMap hdrs = (MFHashMap) headers;
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            while (hdrs.size() > 0) {
                Map.Entry<String, Object> kvPair = hdrs.Pop();
                urlConnection.setRequestProperty(kvPair.getKey(), (String) kvPair.getValue());
            }

            ByteArrayOutputStream returnData = new ByteArrayOutputStream();
            // Connects, sends the request and waits for the status, so the header loop above must
            // finish first; request properties cannot be set once the connection is made.
            urlConnection.getResponseCode();

            try {

                // For an error status this throws an IOException. The body is then read from the
                // error stream in the catch below, in the same 16 KB chunks and into the same
                // output buffer.
                InputStream in = urlConnection.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                while (true) {
                    int n = in.read(buffer, 0, buffer.length);
                    if (n == -1) {
                        break;
                    }
                    returnData.write(buffer, 0, n);
                }
                rtnObj[0] = returnData.toByteArray();

                rtnObj[1] = urlConnection.getContentType();


                return rtnObj;
            } catch (IOException e) {
                InputStream errorStream = urlConnection.getErrorStream();
                byte[] rtnStream = new byte[16 * 1024];
                while (true) {
                    int n = errorStream.read(rtnStream, 0, rtnStream.length);
                    if (n == -1) {
                        break;
                    }
                    returnData.write(rtnStream, 0, n);
                }

                rtnObj[0] = returnData.toByteArray();
                rtnObj[1] = null;
                return rtnObj;
            }
        } catch (Exception e) {
            // Reached for a bad URL, a failed cast of headers, a failed connection, or a failure
            // while reading the error stream.
            rtnObj[0] = e.getLocalizedMessage().getBytes();
            rtnObj[1] = null;
        }
        return rtnObj;
    }

    /**
     * Fallback patterns that ParseDateTime tries in this order, after the standard formats. The
     * first pattern that parses the whole text wins, so order decides ambiguous input:
     * "MM/dd/yyyy" comes before "dd/MM/yyyy", so text with both fields at 12 or less is read month
     * first. Parsing is lenient, so "MM/dd/yyyy" does not reject a first field above 12 but rolls
     * it into a later year.
     */
    static String[] dateFormats = new String[]{"yyyy-MM-dd", "yyyy-MM-dd kk:mm:ss", "yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd hh:mm:ss aa", "MM/dd/yyyy kk:mm:ss", "MM/dd/yyyy hh:mm:ss", "MM/dd/yyyy hh:mm:ss aa", "MM/dd/yyyy", "M/dd/yyyy", "M/dd/yy", "M/dd/yy kk:mm:ss", "M/dd/yy h:mm:ss", "M/dd/yy h:mm:ss aa", "M/dd/yy h:mm", "M/dd/yy h:mm aa", "M/dd/yyyy kk:mm:ss", "M/dd/yyyy h:mm:ss", "M/dd/yyyy h:mm:ss aa", "M/dd/yyyy h:mm", "M/dd/yyyy h:mm aa", "M-dd-yy kk:mm:ss", "M-dd-yy h:mm", "M-dd-yy h:mm:ss", "M-dd-yy h:mm:ss aa", "M-dd-yy", "M-dd-yy h:mm:ss", "M-dd-yy h:mm:ss aa", "MM-dd-yy", "M-dd-yyyy h:mm:ss", "M-dd-yyyy h:mm:ss aa", "M-dd-yyyy", "yy-MM-dd", "yyyy-MM-dd", "yyyy/MM/dd", "EEE, MM dd, yy",
            "EEE, MM dd, yy h:mm ", "EEE, MM dd, yy h:mm:ss", "yy-MM-dd HH:mm:ss", "EEE, dd MM yy HH:mm:ss zzz", "yy-MM-dd HH:mm:ss", "yy-MM-dd HH:mm:ss'Z'",
            "EEE, MMMM dd, yy h:mm:ss", "MM, yy", "EEE, MM dd, yy h:mm", "h:mm:ss a", "h:mm a",
            "HH:mm:ss", "yy/MM/dd", "dd/MM/yy", "MM-dd-yyyy", "dd-MM-yy", "HH:mm:ss.SSSSSS", "dd-MM-yyyy", "MM/dd/yy", "dd/MM/yyyy", "yyyy-MM-dd hh:mm:ss", "MM/dd/yyyy hh:mm:ss", "MM-dd-yyyy", "MM/dd/yy", "MMM dd, yyyy", "MMM dd yyyy", "yyyy-MM-dd",
            "EEE, MM dd, yyyy", "EEE, MM dd, yyyy h:mm a", "yyyy-MM-dd HH:mm:ss.SSS", "EEE, MM dd, yyyy h:mm:ss",
            "M/dd/yyyy h:mm", "M/dd/yyyy h:mm:ss", "MM dd", "EEE, dd MM yyyy HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "h:mm a", "h:mm:ss a", "yyyy-MM-dd HH:mm:ss", "EEE, MM dd, yyyy h:mm:ss",
            "MM, yyyy", "M/dd/yy"};

    /**
     * Filled in onCreate. ParseDateTime reads it to choose the order of standard formats for a
     * requested letter.
     */
    public static HashMap<String, String[]> defaultDateFormats = new HashMap<String, String[]>();


    /**
     * -1 marks "not set yet"; SetDisplayMetrics writes the real densities in dots per inch.
     */
    public static float xDPI = -1.0f;
    public static float yDPI = -1.0f;

    public static native void PressMenuBarButton(int id);

    public static native JMFMenuBarButton[] GetVisibleMenuBarButtons();

    public static native JMFServerInfo[] GetRegisteredServers();

    public static Typeface font_arial = null;
    public static Typeface font_arial_italic = null;
    public static Typeface font_arial_bold = null;
    public static Typeface font_arial_BoldItalic = null;

    public static Typeface font_OpenSans_Bold = null;
    public static Typeface font_OpenSans_BoldItalic = null;
    public static Typeface font_OpenSans_ExtraBold = null;
    public static Typeface font_OpenSans_ExtraBoldItalic = null;
    public static Typeface font_OpenSans_Italic = null;
    public static Typeface font_OpenSans_Light = null;
    public static Typeface font_OpenSans_LightItalic = null;
    public static Typeface font_OpenSans_Regular = null;
    public static Typeface font_OpenSans_SemiBold = null;
    public static Typeface font_OpenSans_SemiBoldItalic = null;

    public static Typeface font_Roboto_Black = null;
    public static Typeface font_Roboto_BlackItalic = null;
    public static Typeface font_Roboto_Bold = null;
    public static Typeface font_Roboto_BoldItalic = null;
    public static Typeface font_Roboto_Italic = null;
    public static Typeface font_Roboto_Light = null;
    public static Typeface font_Roboto_LightItalic = null;
    public static Typeface font_Roboto_Medium = null;
    public static Typeface font_Roboto_MediumItalic = null;
    public static Typeface font_Roboto_Regular = null;
    public static Typeface font_Roboto_Thin = null;
    public static Typeface font_Roboto_ThinItalic = null;

    public static Typeface font_BoldItalic = null;
    public static Typeface font_Italic = null;
    public static Typeface font_Bold = null;
    public static Typeface font_Normal = null;

    public static Typeface font_TimesNewRoman = null;
    public static Typeface font_TimesNewRoman_Bold = null;
    public static Typeface font_TimesNewRoman_Italic = null;
    public static Typeface font_TimesNewRoman_BoldItalic = null;

    public static Typeface font_CourierNew = null;
    public static Typeface font_CourierNew_Bold = null;
    public static Typeface font_CourierNew_Italic = null;
    public static Typeface font_CourierNew_BoldItalic = null;


    public static HashMap<String, String> typed = new HashMap<String, String>();

    public static native void LogMessage(String message, boolean allowRepeat);

    public static native void LogAndSaveMessage(String message, boolean allowRepeat, boolean save);

    static ActivityManager.MemoryInfo mi = null;
    /**
     * 1 selects external storage in GetDocumentsPath and GetApplicationPath. Any other value, 0 by
     * default, selects the activity's private files folder.
     */
    public static int public_files = 0;

    /**
     * The last known address text, written by onCreate from getDeviceIPAddress and updated by
     * GetIPAddresses; "" means none is known.
     */
    static String ipAddress;


    /**
     * Set by getIntentForPackage: the package manager, and the list of installed applications
     * fetched on each call.
     */
    static PackageManager manager;
    static List<ApplicationInfo> list;

    /**
     * The BCP 47 tag of the default locale, such as "en-US" or "de-DE".
     */
    public static String GetLocale()
    {
        return Locale.getDefault().toLanguageTag();
    }


    /**
     * Chooses a formatter from the format: first the letters and symbols, compared without regard
     * to case, then whether the pattern contains "#", "0" or "D". An empty format, or one matching
     * none of these, gives Double.toString; a null format throws a NullPointerException. Apart
     * from the four currency symbols, the formatters use the default locale's separators, so the
     * examples below assume an English locale.
     */
    public static String FormatDouble(double value, String format) throws NullPointerException
    {
        if(format.isEmpty())
            return Double.toString(value);

        // "C" uses the device locale's currency. "€", "£", "¥" and "₩" pick fixed locales, which
        // also choose the separators and the number of decimals: "€" shows 1234.5 as "1.234,50 €",
        // and "¥" shows no decimals.
        if (format.equalsIgnoreCase("C"))
        {
            // Currency
            DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getCurrencyInstance();
            decimalFormat.setGroupingUsed(true);
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("€"))
            return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(value);
        else if (format.equalsIgnoreCase("£"))
            return NumberFormat.getCurrencyInstance(Locale.UK).format(value);
        else if (format.equalsIgnoreCase("¥"))
            return NumberFormat.getCurrencyInstance(Locale.JAPAN).format(value);
        else if (format.equalsIgnoreCase("₩"))
            return NumberFormat.getCurrencyInstance(Locale.KOREA).format(value);
        else if (format.equalsIgnoreCase("D"))
        {
            // Decimal
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
            // Groups digits and shows up to three unpadded decimals: 1234.5 gives "1,234.5". With
            // no required integer digit, a value below 1 loses its leading zero, so 0.5 gives
            // ".5".
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("E"))
        {
            // Scientific
            DecimalFormat df = new DecimalFormat("0.###E0");
            // One integer digit and up to three decimals in the mantissa: 1500 gives "1.5E3", and
            // 0.00025 gives "2.5E-4".
            return df.format(value);
        }
        else if (format.equalsIgnoreCase("P"))
        {
            // Percentage
            DecimalFormat perFormat = (DecimalFormat)NumberFormat.getPercentInstance();
            // The percent formatter multiplies by 100 and, by default, rounds to whole percent:
            // 0.256 gives "26%".
            return perFormat.format(value);
        }
        else if (format.equalsIgnoreCase("G"))
        {
            // General
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
            // Uses the same pattern as "D", so "G" and "D" give the same text.
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("F")) {
            // Fixed Point
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
            // Shows at least two and at most three decimals: 1234.5 gives "1,234.50", and 0.5
            // gives ".50".
            decimalFormat.setMinimumFractionDigits(2);
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("N"))
        {
            // Thousands separator
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
            // Grouping is already on from the pattern, so this gives the same text as "F".
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setGroupingUsed(true);
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("X"))
            // Hexadecimal
            // Hexadecimal of the whole part, as for an integer: 255.9 gives "ff".
            return String.format("%" + format, (long) value);
        else if (format.contains("#")) {

            // Any other pattern containing "#" is used directly as a DecimalFormat pattern: "#.##"
            // turns 3.14159 into "3.14". An invalid pattern makes the constructor throw
            // IllegalArgumentException to the caller.
            DecimalFormat decimalFormat = new DecimalFormat(format);
            return decimalFormat.format(value);



        }
        else if (format.contains("0")) {

            // Custom format number
            String result = "";

            // Patterns with "0" but no "#": "0.00" turns 3.14159 into "3.14", and "000" turns 7
            // into "007".
            DecimalFormat decimalFormat = new DecimalFormat(format);
            result = decimalFormat.format(value);


            return result;
        }
        else if (format.contains("D")) {
            // Digit place holder
            String formatString = "";

            // Reached only when no branch above matched, so the format has a "D" but no "#" or
            // "0". The digits after the "D" give a count of zeros for a zero-padded pattern: "D5"
            // turns 42.0 into "00042" and 42.6 into "00043". A missing or non-numeric count leaves
            // formatter null, and the result falls back to Double.toString.
            DecimalFormat formatter = null;
            if (format.length() > 1)
            {
                try {

                    String[] lengths = format.split("D");
                    // For "D5" the split gives "" and "5", so five zeros. Text after a second "D"
                    // is ignored, and a negative count throws inside the try.
                    char[] charArray = new char[new Integer(lengths[1])];
                    Arrays.fill(charArray, '0');
                    formatString = String.valueOf(charArray);


                    formatter = new DecimalFormat(formatString);
                }
                catch (Exception ex0)
                {


                }
            }

            if (formatter == null)
                return Double.toString(value);

            return formatter.format(value);
        }
        else
            return Double.toString(value);
    }

    /**
     * Handles the same format letters as FormatDouble, for a long, but in a different order: any
     * format containing "D" is handled before "E", "P", "#" and "0", and there are no
     * fixed-currency symbols. "X" prints in the case given, so 255 gives "FF" for "X" and "ff" for
     * "x", and a negative value gives its 16-digit two's-complement form.
     */
    public static String FormatInteger(long value, String format)
    {
        if(format.isEmpty())
            return Long.toString(value);

        if (format.equalsIgnoreCase("C"))
        {
            // Currency
            NumberFormat decimalFormat = NumberFormat.getCurrencyInstance();
            decimalFormat.setGroupingUsed(true);
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("D"))
        {
            // Decimal
            NumberFormat decimalFormat = new DecimalFormat("###,###.###");
            // "###,###" groups the digits: 1234567 gives "1,234,567".
            return decimalFormat.format(value);
        }
        else if (format.contains("D")) {
            // Digit place holder
            String formatString = "";

            // A "D" followed by a count zero-pads: "D10" turns 42 into "0000000042". Because this
            // branch comes before "#" and "0", a format such as "D#" lands here too. When the
            // count cannot be used, the result is Double.toString of the long, such as "42.0".
            NumberFormat formatter = null;
            if (format.length() > 1)
            {
                try {

                    String[] lengths = format.split("D");
                    char[] charArray = new char[new Integer(lengths[1])];
                    Arrays.fill(charArray, '0');
                    formatString = String.valueOf(charArray);


                    formatter = new DecimalFormat(formatString);
                }
                catch (Exception ex0)
                {


                }
            }

            if (formatter == null)
                return Double.toString(value);

            return formatter.format(value);
        }
        else if (format.equalsIgnoreCase("E"))
        {
            // Scientific
            DecimalFormat df = new DecimalFormat("0.###E0");
            // 1500 gives "1.5E3", as in FormatDouble.
            return df.format(value);
        }
        else if (format.equalsIgnoreCase("P"))
        {
            // Percentage
            NumberFormat perFormat = NumberFormat.getPercentInstance();
            // The percent formatter multiplies by 100: 3 gives "300%".
            return perFormat.format(value);
        }
        else if (format.equalsIgnoreCase("G"))
        {
            // General
            NumberFormat decimalFormat = new DecimalFormat("###,###.###");
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("F")) {
            // Fixed Point
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
            decimalFormat.setMinimumFractionDigits(2);
            // A long has no fraction, so this shows two zeros after the point: 1234 gives
            // "1,234.00".
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("N"))
        {
            // Thousands separator
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setGroupingUsed(true);
            return decimalFormat.format(value);
        }
        else if (format.equalsIgnoreCase("X"))
            // Hexadecimal
            return String.format("%" + format, value);
        else if (format.contains("#")) {

            DecimalFormat decimalFormat = new DecimalFormat(format);
            return decimalFormat.format(value);



        }
        else if (format.contains("0")) {

            // Custom format number
            String result = "";

            DecimalFormat decimalFormat = new DecimalFormat(format);
            result = decimalFormat.format(value);


            return result;
        }
        else
            return Long.toString(value);
    }

    /**
     * Maps the standard single-letter date formats to locale-dependent DateFormat instances, and
     * any other text to a SimpleDateFormat pattern. "" or null gives the locale's default
     * SimpleDateFormat pattern. Letters are compared case-sensitively, so "d" is the short date
     * and "D" the full date.
     */
    private static DateFormat ConvertDotNetFormatToJavaFormat(String format) throws Exception {
        try {


            if (format == null || format.length() == 0) {
                return new SimpleDateFormat();
            } else if (format.contentEquals("g")) {
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            } else if (format.contentEquals("d")) {
                return DateFormat.getDateInstance(DateFormat.SHORT);
            } else if (format.contentEquals("D")) {
                return DateFormat.getDateInstance(DateFormat.FULL);
            } else if (format.contentEquals("t")) {
                return DateFormat.getTimeInstance(DateFormat.SHORT);
            } else if (format.contentEquals("T")) {
                return DateFormat.getTimeInstance(DateFormat.MEDIUM);
            } else if (format.contentEquals("f")) {
                return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
            } else {
                // Rewrites custom patterns: every 't' becomes 'a', so "tt" becomes the AM/PM
                // marker "aa", and "dddd" and "ddd" become the full and short day name. "dddd" is
                // replaced first, because replacing "ddd" first would leave "EEEd". For example,
                // "dddd h:mm tt" becomes "EEEE h:mm aa".
                return new SimpleDateFormat(format.replace('t', 'a').replace("dddd", "EEEE").replace("ddd", "EEE"));
            }
        }
        catch (Exception ex)
        {
            // An invalid pattern's exception is replaced by this message, and the cause is not
            // kept.
            throw new Exception("Could not convert date/time format " + (format == null ? "" : format) + " to Java.");
        }
    }

    /**
     * Builds a Calendar from the current time with the given fields set; the milliseconds stay
     * those of the current time.
     */
    public static Calendar GetCalendar(int year, int month, int day, int hour, int minute, int second)
    {

        // A positive month is taken as 1-based and moved to Calendar's 0-based range, so 12 gives
        // December. 0 and negative values pass through unchanged, so 0 also means January.
        month = month > 0 ? month - 1 : month;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        return cal;
    }

    /**
     * Converts the format first, so an unusable format throws before any field is set. The month
     * shift is the same as in GetCalendar, and here the milliseconds are set as well. The fields
     * are read in the default time zone.
     */
    public static String FormatDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond, String format) throws Exception
    {
        DateFormat javaFormat = ConvertDotNetFormatToJavaFormat(format);

        month = month > 0 ? month - 1 : month;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);

        return javaFormat.format(cal.getTime());
    }

    /**
     * Tries the standard formats listed for format in defaultDateFormats. For any other format it
     * tries the format itself, then "", then every standard letter, and after those every pattern
     * in dateFormats. On the first success it returns year, month, day, 24-hour hour, minute and
     * second joined by "+", with the month written 1-based, so March gives 3. If nothing matches,
     * it returns "Invalid Format".
     */
    public static String ParseDateTime(String text, String format) throws Exception
    {

        // A null format is not found as a key, so it becomes the first entry of the array;
        // ConvertDotNetFormatToJavaFormat then turns it into the default pattern.
        String[] tries = defaultDateFormats.containsKey(format) ? defaultDateFormats.get(format) : new String[]{format, "", "f", "g", "D", "T", "t", "d"};

        if(tries == null)
            return "Invalid Format";

        // One Calendar is reused for every try; each success sets it completely before the result
        // is read.
        Calendar cal = Calendar.getInstance();

        for (String sdf : tries) {
            // This call is outside the try, so a custom format that cannot be converted throws out
            // of ParseDateTime before the fallback patterns are tried.
            DateFormat javaFormat = ConvertDotNetFormatToJavaFormat(sdf);
            try {
                // DateFormat.parse(String) needs a match only at the start of the text, so this
                // first loop can ignore a trailing part: a short date format can accept text that
                // also has a time, and the time fields then come back as 0.
                cal.setTime(javaFormat.parse(text));
                return "" + cal.get(Calendar.YEAR) + "+" + (cal.get(Calendar.MONTH) + 1) + "+" + cal.get(Calendar.DAY_OF_MONTH) + "+" + cal.get(Calendar.HOUR_OF_DAY) + "+" + cal.get(Calendar.MINUTE) + "+" + cal.get(Calendar.SECOND);
            } catch (Exception ex) {

            }
        }

        // try defaults.
        for (String sdf : JMFApplication.dateFormats) {

            SimpleDateFormat javaFormat = new SimpleDateFormat(sdf);

            try {
                // A pattern matches only the whole text, so a date pattern does not drop the time
                // that follows it.
                ParsePosition end = new ParsePosition(0);
                // parse with a ParsePosition returns null instead of throwing when nothing
                // matches; setTime(null) then throws, and the catch moves on to the next pattern.
                cal.setTime(javaFormat.parse(text, end));
                if (end.getIndex() == text.length())
                    return "" + cal.get(Calendar.YEAR) + "+" + (cal.get(Calendar.MONTH) + 1) + "+" + cal.get(Calendar.DAY_OF_MONTH) + "+" + cal.get(Calendar.HOUR_OF_DAY) + "+" + cal.get(Calendar.MINUTE) + "+" + cal.get(Calendar.SECOND);
            } catch (Exception ex) {
            }
        }

        return "Invalid Format";
    }

    /**
     * The text must be a whole decimal int with an optional sign: "42" gives "42", and "+7" and
     * "007" both give "7". "42.0", " 42" and values beyond the int range give "Invalid Format".
     */
    public static String ParseInteger(String text, String format)
    {
        String rtnVal = "Invalid Format";
        try{
            return new Integer(text).toString();

        }
        catch (Exception ex)
        {

        }
        return rtnVal;
    }

    /**
     * The flag parses with US separators, else with the device locale. The flag, a "c" format or a
     * null format also strip the currency symbol first. Parsing reads a leading number, so
     * "12abc" gives 12.0. A locale without a country makes Currency throw, which yields "Invalid
     * Format".
     */
    public static String ParseDouble(String text, String format, boolean en_US_DecimalFormat)
    {
        String rtnVal = "Invalid Format";

        // Both paths turn the parsed Number into a double, so "12" gives "12.0"; any failure
        // leaves "Invalid Format".
        if(!en_US_DecimalFormat && format != null && format.equals("c") == false) {
            try {
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());

                rtnVal = Double.toString(nf.parse(text).doubleValue());

            } catch (Exception ex) {

            }
        }
        else
        {
            try {
                Locale locale = Locale.getDefault();
                // The symbol stripped is that of the default locale even when the flag selects US
                // separators, so on a device set to a euro locale "$" is not removed, and "$12.5"
                // then fails to parse.
                String currencySymbol = Currency.getInstance(locale).getSymbol();

                text = text.replace(currencySymbol, "");

                // With a German default locale and the flag off, "1.234,5" parses as 1234.5; with
                // the flag set, "1,234.5" does.
                NumberFormat nf = NumberFormat.getNumberInstance(en_US_DecimalFormat ? Locale.US : Locale.getDefault());
                rtnVal = Double.toString(nf.parse(text).doubleValue());

            } catch (Exception ex) {

            }
        }


        return rtnVal;
    }

    /**
     * Returns the names, without paths, of the entries in the folder, in the unsorted order
     * File.listFiles gives. An empty folder gives an empty array. When the path is not a readable
     * folder, listFiles returns null, the length access throws, and the result is a one-element
     * array holding "".
     */
    public static String[] GetFiles(String path) {
        String[] rtnList = new String[]{""};
        try {


            File fi = new File(path);

            File[] fileList = fi.listFiles();

            rtnList = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                rtnList[i] = fileList[i].getName();
            }

            return rtnList;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rtnList;
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it. With no such app, startActivity
     * throws ActivityNotFoundException to the caller.
     */
    public static void OpenUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JMFActivity.currentMFActivity.startActivity(i);

    }

    /**
     * Decodes any image format that BitmapFactory supports into a 32-bit ARGB bitmap and
     * re-encodes it as PNG. Empty input gives an empty array. Bytes that cannot be decoded make
     * decodeByteArray return null, the compress call throws, and the still-empty buffer is
     * returned. Running out of memory logs a message and returns null.
     */
    public static byte[] ConvertPictureBytesToPNG( byte[] data) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        if (data.length > 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }catch (java.lang.OutOfMemoryError e) {

                LogAndSaveMessage("Out of Memory",true,true);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return outputStream.toByteArray();


    }

    /**
     * Reads the asset "CLIENT.MFRES" from the APK. The array is sized by available() and filled by
     * one read call. A missing asset gives an empty array after the exception is printed.
     */
    public static byte[] GetResourceFile() {
        byte[] fileContent = new byte[0];
        AssetManager am = JMFActivity.currentMFActivity.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open("CLIENT.MFRES");

            int fileSize = inputStream.available();
            if (fileSize > 0) {
                fileContent = new byte[fileSize];
                inputStream.read(fileContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent;

    }

    /**
     * True only for one exact package name, which OSOpenDocument answers in-process.
     */
    private static boolean isInternalRequest(String packageName)
    {
        if(packageName.equals("com.dornevik.util.launchable"))
            return true;

        return false;
    }

    /**
     * Parses extras of the form "name=value;name=value". The value of the first pair, whatever its
     * name, becomes the call id; later pairs set the command and the "stepname" value. A pair that
     * does not split into exactly two parts is skipped, for example one whose value holds "="; if
     * that is the first pair, no call id is set.
     */
    private static Object[] handleInternalRequest(String extras)
    {
        String command = null;
        String callId = null;
        String propertyId = null;

        if (extras != null && extras.length() > 0) {
            String[] pairs = extras.split(";");
            for (int i = 0; i < pairs.length; i++) {
                String[] nameValuePair = pairs[i].split("=");
                if (nameValuePair.length != 2)
                    continue;

                if (i == 0)
                    callId = nameValuePair[1];
                else if (nameValuePair[0].equals("command"))
                    command = nameValuePair[1];
                else if (nameValuePair[0].equals("stepname"))
                    propertyId = nameValuePair[1];
            }
        }

        // Answers only "getfreememory": the array holds the success type, "0", the call id, the
        // step name, and free memory in bytes as text. Any other command, or no command, returns
        // null.
        if(command != null && command.equals("getfreememory"))
            return new Object[]{AppResponseHandler.ExternalLaunchResponseType.MF_SUCCESS_WITH_DATA.toString(), "0", callId, propertyId, GetVirtualFreeMemory() + ""};

        return null;
    }

    /**
     * Refreshes the static list of installed applications, with their meta-data, then returns the
     * package's launch intent. The intent is null when the package is missing or has no launcher
     * activity.
     */
    public static Intent getIntentForPackage(String packageName)
    {
        manager = JMFActivity.currentMFActivity.getPackageManager();
        // clear() empties the previous list before the field is replaced by a new one.
        if (list != null)
            list.clear();

        list = manager.getInstalledApplications(PackageManager.GET_META_DATA);

        return manager.getLaunchIntentForPackage(packageName);
    }

    // Launches an external application package, or answers an internal request
    public static Object[] OSOpenDocument(String packageName, String extras, boolean wait) throws Exception {

        // The literal package name "com.dornevik.util.launchable" is answered in-process and
        // never launched.
        if(isInternalRequest(packageName))
            return handleInternalRequest(extras);

        // A null intent means the package is not installed or not launchable. The error array
        // below has four entries, with the message last.
        Intent intent = getIntentForPackage(packageName);

        if(intent == null)
        {
            Object[] rtn = new Object[4];
            rtn[0] = AppResponseHandler.ExternalLaunchResponseType.MF_ERROR.toString();
            rtn[1] = "";
            rtn[2] = "";
            rtn[3] = "Package " + packageName + " not found on this device.";
            return rtn;
        }

        // With no extras the app is started without waiting for an answer (the else below).
        if (extras != null && extras.length() > 0) {
            // Uses the same "name=value;" layout as internal requests, but here each pair splits
            // only at its first "=", so values may contain "=". The token "#MF_SEMI_COLON#" in a
            // value is turned back into ";" after the split, because a raw ";" would have ended
            // the pair.
            String[] pairs = extras.split(";");

            String uriType = null;
            String uriData = null;
            // The default flags grant read access to the data URI, reuse a top instance and start
            // in a new task. MF_URIFLAGS replaces all three with its decimal value, for example
            // 268435456 for NEW_TASK alone.
            int  flags  = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;

            String callId = null;

            for (int i = 0; i < pairs.length; i++) {
                String[] nameValuePair = pairs[i].split("=", 2);

                if (nameValuePair.length != 2)
                    continue;

                nameValuePair[1] = nameValuePair[1].replace("#MF_SEMI_COLON#", ";");

                switch (nameValuePair[0])
                {
                    case "MF_URIDATA":

                        uriData = nameValuePair[1];

                        break;
                    case "MF_URITYPE":
                        uriType = nameValuePair[1];

                        break;
                    case "MF_URIFLAGS":

                        try {
                            // A value that is not a decimal int leaves the default flags in place.
                            flags = Integer.parseInt(nameValuePair [1]);
                        }
                        catch (Exception ex0)
                        {

                        }
                        break;

                    default:
                        // Any name other than the three MF_ keys is passed to the launched app as
                        // a String extra under that name.
                        intent.putExtra(nameValuePair[0], nameValuePair[1]);
                        break;
                }
                // The first valid pair's value becomes the call id, even when that pair was an MF_
                // key; with wait set, this id is passed to RegisterAppPackage below.
                if (i == 0)
                    callId = nameValuePair[1];
            }

            // setData clears any type and setType clears any data, so when both are given they
            // must be set together with setDataAndType.
            if (uriData != null && uriType != null)
                intent.setDataAndType(Uri.parse(uriData), uriType);
            else if (uriData != null) {
                intent.setData(Uri.parse(uriData));
            }else if(uriType != null)
                intent.setType(uriType);

            // setFlags replaces any flags the launch intent already had.
            intent.setFlags(flags);

            if(!wait)
                return ExternalApplicationManager.launchIntentNoWait(intent);
            else {

                // Registers the package, intent and call id with the manager, then launches and
                // waits for the response. With wait set but no call id, nothing is launched, and
                // the method returns null below.
                if(callId != null)
                    return ExternalApplicationManager.getInstance().RegisterAppPackage(packageName, intent, callId).launchAppAndWaitForResponse(JMFActivity.currentMFActivity, intent);
            }
        }
        else
            return ExternalApplicationManager.launchIntentNoWait(intent);

        return null;
    }



}
