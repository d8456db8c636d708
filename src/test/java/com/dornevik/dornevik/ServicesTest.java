/*
 * Exercises the services the app's library calls through JMFActivity and JMFApplication: HTTP and
 * HTTPS requests, TLS sockets over a given trust store, launching other apps and waiting for their
 * reply broadcasts, drawing commands rendered to PNG, date and number formats, device information,
 * GPS, screen capture and prompts. start() launches the app before each test, so a screen and
 * JMFActivity.currentMFActivity exist. Calls that block until the main thread acts run on their
 * own executor thread, while await() keeps following the app so the work they wait on can run.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.drawing.JMFDrawCommand;
import com.dornevik.dornevik.drawing.JMFDrawCommandsHandler;
import com.dornevik.dornevik.util.JMFClientLogEntry;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.ExSSLSocketFactory;
import com.dornevik.dornevik.util.SubPlatform;
import com.dornevik.engine.Engine;
import com.dornevik.start.AppStart;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppStart.launch(null, null);
    }

    /** A call the library makes from its own thread, while the app's main looper runs. */
    static <T> T fromLibrary(Callable<T> call) throws Exception {
        // The call runs on a new single-thread executor while await() keeps following the app, so
        // anything it posts to the main looper can run; get() then returns its value, or throws
        // its failure wrapped in an ExecutionException.
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        await(result::isDone);
        return result.get();
    }

    static MFHashMap headers(String name, String value) {
        // An MFHashMap holding the one header a request should send.
        MFHashMap headers = new MFHashMap();
        headers.Add(name, value);
        return headers;
    }

    @Test
    public void httpRequestsGiveCodeTypeAndBody() throws Exception {
        // Port 0 binds a free loopback port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The echo body is the method, the X-Test header and the request body, separated by
            // spaces, so each assertion shows what was sent; a missing header prints as null.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // Any query string makes the reply a 500; the "?fail" request relies on this.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            Object[] raw = JMFActivity.SendSecuredRawServerRequest(url, "state".getBytes(), 5);
            // The raw request's result holds the status code as a string at index 0 and the body
            // bytes at 2; it sends a POST with no X-Test header.
            assertEquals("200", raw[0]);
            assertEquals("POST null state", new String((byte[]) raw[2]));

            Object[] post = JMFApplication.MakeHTTPPostRequest(0, url, "a=1".getBytes(), headers("X-Test", "h1"));
            // MakeHTTPPostRequest returns the body at 0 and the content type at 1; type 0 sends
            // POST and type 1 sends PUT.
            assertEquals("POST h1 a=1", new String((byte[]) post[0]));
            assertEquals("text/plain", post[1]);
            assertEquals("PUT h2 b", new String((byte[]) JMFApplication.MakeHTTPPostRequest(1, url, "b".getBytes(), headers("X-Test", "h2"))[0]));
            Object[] refused = JMFApplication.MakeHTTPPostRequest(0, url + "?fail", "c".getBytes(), headers("X-Test", "h3"));
            // On a 500 the body still comes back, but the content type slot is null.
            assertEquals("POST h3 c", new String((byte[]) refused[0]));
            assertNull(refused[1]);

            Object[] get = JMFApplication.MakeHTTPGetRequest(url, headers("X-Test", "h4"));
            // A GET has no body, so the echo ends with the separating space.
            assertEquals("GET h4 ", new String((byte[]) get[0]));
            assertEquals("text/plain", get[1]);
        } finally {
            server.stop(0);
        }

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes as the try block ends, leaving a port with nothing listening, so
            // the request below is refused.
            closed = socket.getLocalPort();
        }
        Object[] down = JMFApplication.MakeHTTPGetRequest("http://127.0.0.1:" + closed + "/", new MFHashMap());
        // A failed connection puts the error text in the body slot and leaves the type null.
        assertTrue(new String((byte[]) down[0]).contains("refused"));
        assertNull(down[1]);

        HttpClient https = JMFActivity.getHttpsClient(new DefaultHttpClient());
        // The https scheme of the client from getHttpsClient defaults to port 443.
        assertEquals(443, https.getConnectionManager().getSchemeRegistry().getScheme("https").getDefaultPort());
    }

    @Test
    public void httpsSocketsTrustTheGivenStoreAndCheckTheHost() throws Exception {
        File keys = new File(app.getCacheDir(), "server.p12");
        // Uses the running JDK's keytool to create a PKCS12 store with an RSA key pair whose
        // certificate names the host the first socket below uses; the process must exit with 0.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=stock.example", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            serverKeys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server presents that key; null trust managers and a null random take the platform
        // defaults.
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0);
        // The accept loop handshakes every client so the client side runs its check; once the
        // server socket is closed, accept fails and the loop ends by returning.
        Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                try (SSLSocket client = (SSLSocket) server.accept()) {
                    client.startHandshake();
                } catch (IOException refused) {
                    if (server.isClosed()) return null;
                }
            }
        });
        // The store holds the server's certificate alone, as a client that trusts only its server.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store, so the server's certificate is its only entry.
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverKeys.getCertificate("server"));
        ExSSLSocketFactory factory = new ExSSLSocketFactory(trusted);

        try {
            // A socket layered on a tunnel to the server that the certificate names.
            factory.createSocket(new Socket("127.0.0.1", server.getLocalPort()), "stock.example", server.getLocalPort(), true).close();
            try {
                // The same server and certificate under another host name: the factory must reject
                // it with an SSLException.
                factory.createSocket(new Socket("127.0.0.1", server.getLocalPort()), "other.example", server.getLocalPort(), true).close();
                fail("a certificate for another host was taken");
            } catch (SSLException expected) {
                // the host is not the certificate's
            }
        } finally {
            // Closing the server socket ends the accept loop above.
            server.close();
        }
    }

    @Test
    public void externalAppsLaunchAndAnswer() throws Exception {
        String pkg = "com.example.stock";
        install(pkg);

        // Extras are name=value pairs separated by ';'. The value runs from the first '=', so item
        // gets "a=b". #MF_SEMI_COLON# becomes ';' inside a value, and MF_URIDATA becomes the
        // intent's data.
        Object[] started = JMFApplication.OSOpenDocument(pkg, "call=1;item=a=b;note=x#MF_SEMI_COLON#y;MF_URIDATA=content://stock/7", false);
        // The result {"0"} means the app was started; its launch intent is then the last intent
        // sent outside.
        assertArrayEquals(new Object[]{"0"}, started);
        AppStart.follow();
        Intent launch = AppStart.outside.get(AppStart.outside.size() - 1);
        assertEquals("a=b", launch.getStringExtra("item"));
        assertEquals("x;y", launch.getStringExtra("note"));
        assertEquals("content://stock/7", launch.getDataString());
        // With no extras the app starts all the same.
        assertArrayEquals(new Object[]{"0"}, JMFApplication.OSOpenDocument(pkg, "", false));
        AppStart.follow();
        assertEquals(pkg, AppStart.outside.get(AppStart.outside.size() - 1).getPackage());

        // Waiting: the app's error reply becomes the result.
        Future<Object[]> failing = Executors.newSingleThreadExecutor().submit(() -> JMFApplication.OSOpenDocument(pkg, "call=3", true));
        // The launch intent carries MF_RESULT_KEY, the action the reply must be broadcast with.
        await(() -> AppStart.outside.get(AppStart.outside.size() - 1).hasExtra("MF_RESULT_KEY"));
        String key = AppStart.outside.get(AppStart.outside.size() - 1).getStringExtra("MF_RESULT_KEY");
        // A reply with status 2 returns its MF_ERRORMESSAGE at index 3 of the result.
        app.sendBroadcast(new Intent(key).putExtra("MF_RETURN_STATUS", 2).putExtra("MF_ERRORMESSAGE", "out of stock"));
        await(failing::isDone);
        assertEquals("out of stock", failing.get()[3]);
        // The same answer again is late.
        app.sendBroadcast(new Intent(key).putExtra("MF_RETURN_STATUS", 2).putExtra("MF_ERRORMESSAGE", "out of stock"));
        AppStart.follow();
        List<Object[]> logs = ReflectionHelpers.getStaticField(Engine.class, "logs");
        assertTrue(logs.stream().anyMatch(entry -> ((String) entry[1]).startsWith("Received a late broadcast")));

        // OpenUrl sends a VIEW intent with the URL as its data.
        JMFApplication.OpenUrl("https://example.com/help");
        AppStart.follow();
        Intent view = AppStart.outside.get(AppStart.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
    }

    @Test
    public void pageButtonOpensAnotherAppWhoseAnswerFillsTheStep() throws Exception {
        GridTest.open();
        // Not installed: OSOpenDocument's not-found answer goes into the log.
        CurrentAppTest.tapStep("Stock Check");
        // The app is not installed yet, so the step's call ends up in the log; awaitWorker lets it
        // finish before the install.
        Engine.awaitWorker();

        install("com.example.stock");
        CurrentAppTest.tapStep("Stock Check");
        // The launch is sent from the worker, so the outside intents are polled until the latest
        // one carries a result key.
        await(() -> !AppStart.outside.isEmpty() && AppStart.outside.get(AppStart.outside.size() - 1).hasExtra("MF_RESULT_KEY"));
        Intent launch = AppStart.outside.get(AppStart.outside.size() - 1);
        assertEquals("Bolts", launch.getStringExtra("item"));
        // Status 1, with MF_STEPNAME taken from the launch's "step" extra, sends the
        // MF_SUCCESS_WITH_DATA text into that step, which is Remarks.
        app.sendBroadcast(new Intent(launch.getStringExtra("MF_RESULT_KEY")).putExtra("MF_RETURN_STATUS", 1)
                .putExtra("MF_STEPNAME", launch.getStringExtra("step")).putExtra("MF_SUCCESS_WITH_DATA", "12 in stock"));
        await(() -> CurrentAppTest.box("Remarks").getText().toString().equals("12 in stock"));

        // Toolbar button 0 opens the menu and menu button 5 opens the logs; logList is read by
        // reflection to find the not-found entry from the first tap.
        Activity logs = LoginTest.menuButton(toolbar(JMFCurrentAppActivity.currentMFActivity, 0), 5);
        JMFClientLogEntry[] entries = ReflectionHelpers.getField(logs, "logList");
        assertTrue(Arrays.stream(entries).anyMatch(entry -> entry.GetMessage().contains("com.example.stock not found")));
    }

    /** A drawing command as the library packs it: sizes in inches, colours and flags as strings. */
    static Object[] command(int type, double x, double y, double w, double h, int color, String label, int align, Bitmap image, double start, double sweep) {
        // Index 6 is the corner size the drawing test replaces; the image goes in as a Bitmap
        // object and every other value as a string.
        return new Object[]{"" + type, "" + x, "" + y, "" + w, "" + h, "0.02", "40", "" + color, "-1", "" + Color.BLACK, label,
                "Arial", "30", "false", "true", "false", "false", image, "" + align, "0", "" + start, "" + sweep};
    }

    @Test
    public void drawingCommandsDrawIntoThePng() {
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The checked pixels are placed at 160 pixels an inch: the green square at 0.5 inch covers
        // x 80 to 120, the line at 0.5 inch lies on y 80, and the image at 1 inch covers x 160 to
        // 192.
        JMFDrawCommandsHandler handler = new JMFDrawCommandsHandler(200, 200);
        handler.AddDrawingCommand(command(2, 0, 0, 0.25, 0.25, Color.BLUE, null, 0, null, 0, 0));
        handler.AddDrawingCommand(command(3, 0.5, 0, 0.25, 0.25, Color.GREEN, null, 0, null, 0, 0));
        handler.AddDrawingCommand(command(1, 0, 0.5, 1.2, 0, Color.BLACK, null, 0, null, 0, 0));
        handler.AddDrawingCommand(command(4, 1, 0, 0.2, 0.2, Color.WHITE, null, 0, red, 0, 0));
        // Type 5 with a 360-degree sweep fills the whole oval, 40 by 80 pixels starting at y 120,
        // so it covers (20, 160).
        handler.AddDrawingCommand(command(5, 0, 0.75, 0.25, 0.5, Color.MAGENTA, null, 0, null, 0, 360));
        handler.AddDrawingCommand(command(0, 0, 0.6, 1.25, 0.2, Color.BLACK, "IIII", 0, null, 0, 0));
        handler.AddDrawingCommand(command(0, 0, 0.85, 1.25, 0.2, Color.BLACK, "IIII", 1, null, 0, 0));
        // Corners of a tenth of an inch; an image command with no image draws nothing.
        Object[] rounded = command(3, 1, 1, 0.25, 0.25, Color.CYAN, null, 0, null, 0, 0);
        rounded[6] = "0.1";
        // The cyan square covers 160 to 200; with 16-pixel corners, (161, 161) lies outside the
        // rounded corner and stays transparent, while (180, 180) is filled.
        handler.AddDrawingCommand(rounded);
        handler.AddDrawingCommand(command(4, 0, 1, 0.2, 0.2, Color.WHITE, null, 0, null, 0, 0));
        byte[] png = handler.ExecuteDrawingCommands();
        Bitmap drawn = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.BLUE, drawn.getPixel(20, 20));
        assertEquals(Color.GREEN, drawn.getPixel(100, 20));
        assertEquals(Color.BLACK, drawn.getPixel(100, 80));
        assertEquals(Color.RED, drawn.getPixel(165, 15));
        assertEquals(Color.MAGENTA, drawn.getPixel(20, 160));
        assertEquals(Color.CYAN, drawn.getPixel(180, 180));
        assertEquals(0, Color.alpha(drawn.getPixel(161, 161)));
        // Left-aligned text starts at the left, centred text sits around the middle.
        assertTrue(darkColumns(drawn, 96, 2, 40) > 0);
        // The centred line must have ink between x 70 and 130 and none in the first 40 columns.
        assertTrue(darkColumns(drawn, 136, 70, 130) > 0 && darkColumns(drawn, 136, 2, 40) == 0);
        // A second run draws the same.
        assertArrayEquals(png, handler.ExecuteDrawingCommands());

        JMFDrawCommand italic = new JMFDrawCommand();
        // Built from the same field layout, the text font comes out italic and not underlined.
        italic.InitDrawingCommand(command(0, 0, 0, 1, 1, Color.BLACK, "x", 0, null, 0, 0));
        assertTrue(italic.getTextFont().isItalic());
        assertTrue(!italic.getTextFont().isUnderlined());

        Object[] font = {"Arial", "20", "false", "false", "false", "false"};
        // GetTextPixelSize takes the font as a name, a size and four flags, and returns the width
        // at 0 and the height at 1; both are read here through their string forms.
        Object[] small = JMFDrawCommandsHandler.GetTextPixelSize("Hi", font);
        Object[] wide = JMFDrawCommandsHandler.GetTextPixelSize("Hi there", font);
        assertTrue(Double.parseDouble("" + wide[0]) > Double.parseDouble("" + small[0]));
        // The height depends on the font alone, so longer text keeps it while a larger size raises
        // it.
        assertEquals(small[1], wide[1]);
        Object[] big = JMFDrawCommandsHandler.GetTextPixelSize("Hi", new Object[]{"Arial", "40", "false", "false", "false", "false"});
        assertTrue(Double.parseDouble("" + big[1]) > Double.parseDouble("" + small[1]));
    }

    static int darkColumns(Bitmap bitmap, int y, int from, int to) {
        // Counts the columns from 'from' up to but not including 'to' that have any pixel with
        // alpha above 128 in rows y − 8 to y; the break counts each column once. Alpha is used
        // because the PNG's background is transparent.
        int dark = 0;
        for (int x = from; x < to; x++) {
            for (int dy = -8; dy <= 0; dy++) {
                if (Color.alpha(bitmap.getPixel(x, y + dy)) > 128) {
                    dark++;
                    break;
                }
            }
        }
        return dark;
    }

    @Test
    public void datesAndNumbersFormatAndParse() throws Exception {
        // Each standard code is formatted and parsed back; ParseDateTime returns year, month, day,
        // hour, minute and second joined by '+'.
        for (String code : new String[]{"d", "D", "t", "T", "f", "g"}) {
            // The month is 1-based here: 3 means March, as GetCalendar below confirms.
            String formatted = JMFApplication.FormatDateTime(2026, 3, 7, 14, 5, 0, 0, code);
            String[] parsed = JMFApplication.ParseDateTime(formatted, code).split("\\+");
            // t and T carry no date, and d and D carry no time, so only the parts each code holds
            // are compared.
            if (!code.equalsIgnoreCase("t")) {
                assertEquals(code, "2026 3 7", parsed[0] + " " + parsed[1] + " " + parsed[2]);
            }
            if (!code.equals("d") && !code.equals("D")) {
                assertEquals(code, "14 5", parsed[3] + " " + parsed[4]);
            }
        }
        assertEquals("2026-03-07 14:05", JMFApplication.FormatDateTime(2026, 3, 7, 14, 5, 0, 0, "yyyy-MM-dd HH:mm"));
        assertEquals("2026+3+7+14+5+0", JMFApplication.ParseDateTime("2026-03-07 14:05", "yyyy-MM-dd HH:mm"));
        // Text a pattern cannot read gives "Invalid Format" rather than an exception.
        assertEquals("Invalid Format", JMFApplication.ParseDateTime("no date here", "d"));
        // A text that only the default patterns read keeps its time.
        assertEquals("2026+3+7+14+5+9", JMFApplication.ParseDateTime("2026-03-07 14:05:09", ""));

        // At GMT+2, local 12:00 is 10:00 UTC, and the conversion works both ways.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals("2026-03-07 10:00:00.000", JMFApplication.LocalToUTC("2026-03-07 12:00:00.000"));
        assertEquals("2026-03-07 12:00:00.000", JMFApplication.UTCToLocal("2026-03-07 10:00:00.000"));
        // GetUTCDate returns milliseconds, within a minute of the system clock.
        assertTrue(Math.abs(JMFApplication.GetUTCDate() - System.currentTimeMillis()) < 60000);
        Calendar date = Calendar.getInstance();
        // Month 13 rolls over: the 13th month of 2026 is January 2027.
        date.setTime(JMFApplication.StringToDate(2026, 13, 1, 9, 30, 0, 0));
        assertEquals(2027, date.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, date.get(Calendar.MONTH));
        Calendar calendar = JMFApplication.GetCalendar(2026, 3, 7, 14, 5, 9);
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(9, calendar.get(Calendar.SECOND));

        // N groups thousands and keeps two decimals, E writes scientific notation, D5 rounds 42.7
        // to 43 and pads it to five digits, #.## rounds to two places, and x writes 255.9 as the
        // hex of 255.
        assertEquals("1,234.50", JMFApplication.FormatDouble(1234.5, "N"));
        assertEquals("1.5E3", JMFApplication.FormatDouble(1500, "E"));
        assertEquals("00043", JMFApplication.FormatDouble(42.7, "D5"));
        assertEquals("12.35", JMFApplication.FormatDouble(12.345, "#.##"));
        assertEquals("ff", JMFApplication.FormatDouble(255.9, "x"));
        assertEquals("00042", JMFApplication.FormatInteger(42, "D5"));
        assertEquals("-17", JMFApplication.ParseInteger("-17", ""));
        // ParseInteger rejects a grouping comma, while ParseDouble accepts one.
        assertEquals("Invalid Format", JMFApplication.ParseInteger("1,000", ""));
        assertEquals("1234.5", JMFApplication.ParseDouble("1,234.5", "", false));
        assertEquals("Invalid Format", JMFApplication.ParseDouble("abc", "", false));
        // US decimals on a device that writes a decimal comma.
        Locale device = Locale.getDefault();
        // With true as its last argument, ParseDouble reads a '.' decimal point even under a
        // locale that writes a decimal comma; the device locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1234.5", JMFApplication.ParseDouble("1234.5", "", true));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void deviceInfoReportsTheDevice() throws Exception {
        File files = JMFActivity.currentMFActivity.getFilesDir();
        // The documents path and the application path both resolve to the screen's files
        // directory.
        assertEquals(files.getAbsolutePath(), JMFApplication.GetDocumentsPath());
        assertEquals(files.getAbsolutePath(), JMFApplication.GetApplicationPath());
        assertTrue(JMFApplication.GetVirtualTotalMemory() >= JMFApplication.GetVirtualFreeMemory());
        // The battery level comes from the battery broadcast; follow() lets the receiver run
        // before the percentage is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64));
        AppStart.follow();
        assertEquals(64, JMFApplication.GetCurrentBatteryPercentage());
        assertTrue(JMFApplication.GetTotalDiskSpace(files.getPath()) >= JMFApplication.GetFreeDiskSpace(files.getPath()));
        // A path that does not exist reports 0 total space.
        assertEquals(0, JMFApplication.GetTotalDiskSpace("/no/such/path"));
        assertEquals(SubPlatform.Handheld.getId(), JMFApplication.GetSubPlatform());
        assertEquals("Android " + JMFApplication.GetOSVersion(), JMFApplication.GetOSDisplayVersion());
        // The OEM info is the manufacturer followed by the device name.
        assertEquals(android.os.Build.MANUFACTURER + " " + JMFApplication.GetDeviceName(), JMFApplication.GetOEMInfo());
        // With no Wi-Fi address the cached address is kept.
        assertTrue(!Arrays.asList(JMFApplication.GetIPAddresses()).contains("0.0.0.0"));
        assertEquals("en-US", JMFApplication.GetLocale());
        // A GUID is lower-case hex grouped 8-4-4-4-12.
        assertTrue(JMFApplication.CreateGUID().matches("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}"));
        new File(files, "a.txt").createNewFile();
        // The files directory holds only the new file here, and GetFiles lists names without their
        // path.
        assertArrayEquals(new String[]{"a.txt"}, JMFApplication.GetFiles(files.getPath()));

        Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] png = JMFApplication.ConvertPictureBytesToPNG(jpeg.toByteArray());
        // 0x89 followed by 'P' starts the PNG signature, so the JPEG bytes were re-encoded as PNG;
        // empty input gives an empty array.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertEquals(0, JMFApplication.ConvertPictureBytesToPNG(new byte[0]).length);
    }

    @Test
    public void gpsInfoGivesTheFixOrTheFailureStatus() throws Exception {
        // Without location permission, the status field at the end is 3.
        assertTrue(JMFActivity.getGPSInfo().endsWith("/3"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // With a last known GPS fix, the string carries latitude, longitude, accuracy and status
        // 1, and the other fields are -1.0 here; the call goes through fromLibrary because it is
        // made off the main thread.
        assertEquals("52.5/13.4/-1.0/-1.0/-1.0/5.0/-1.0/1", fromLibrary(JMFActivity::getGPSInfo));
        // The screen that asked stops its updates when it goes.
        Activity asked = JMFActivity.currentMFActivity;
        // The screen that asked for the fix is registered for location updates.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(asked));
        // Done on Add Server moves on and destroys that screen, which must remove its location
        // listener.
        ServersTest.addServer(asked, "alpha.example", "80");
        assertTrue(asked.isDestroyed());
        assertTrue(!shadowOf(locations).getLocationUpdateListeners().contains(asked));
    }

    @Test
    public void screenImageIsAPngOfTheScreen() throws Exception {
        // The capture runs off the main thread through fromLibrary; the PNG's width must equal the
        // width of the screen's root view.
        byte[] png = fromLibrary(JMFActivity::GetCurrentScreenImage);
        Bitmap screen = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(root(JMFActivity.currentMFActivity).getRootView().getWidth(), screen.getWidth());
    }

    @Test
    public void promptsReturnTheTappedButton() throws Exception {
        // Each row holds the prompt's button set, the button tapped, and the value showPrompt must
        // return for it.
        int[][] answers = {{0, DialogInterface.BUTTON_POSITIVE, 1}, {1, DialogInterface.BUTTON_NEGATIVE, 2},
                {2, DialogInterface.BUTTON_NEGATIVE, 3}, {2, DialogInterface.BUTTON_POSITIVE, 4}, {2, DialogInterface.BUTTON_NEUTRAL, 5},
                {3, DialogInterface.BUTTON_NEUTRAL, 2}, {4, DialogInterface.BUTTON_NEGATIVE, 7}, {4, DialogInterface.BUTTON_POSITIVE, 6},
                {5, DialogInterface.BUTTON_POSITIVE, 4}};
        for (int[] answer : answers) {
            // showPrompt blocks until a button is tapped, so it runs on its own thread while
            // answer() waits for the dialog and clicks.
            Future<Integer> prompt = Executors.newSingleThreadExecutor().submit(() -> JMFActivity.showPrompt("Title", "Message", answer[0], 0));
            answer(answer[1]);
            await(prompt::isDone);
            assertEquals("buttons " + answer[0], answer[2], (int) prompt.get());
        }
    }
}
