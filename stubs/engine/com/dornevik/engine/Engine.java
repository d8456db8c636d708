/*
 * Stand-in for the client's native library `abc`, which is not in the project (README, "Stand-ins").
 * It keeps the client's state in memory and answers the Java's native methods from it, through the
 * Robolectric shadows beside this file. It drives the Java side only through the public static
 * calls that the library makes. App definitions come from apps.json and images from images/.
 */
package com.dornevik.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.controls.JMFColumn;
import com.dornevik.dornevik.devicemanager.JMFDeviceBase;
import com.dornevik.dornevik.devicemanager.JMFPanasonicFZN1Driver;
import com.dornevik.dornevik.devicemanager.JMFSonimXP7700Driver;
import com.dornevik.dornevik.devicemanager.JMFZebraBarcodeDriver;
import com.dornevik.dornevik.util.JMFClientLogEntry;
import com.dornevik.dornevik.util.MFHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Engine {

    /** A registered server. */
    static class Server {
        String id, displayName, serverName, instanceName, lastUser;
        int port;

        String url() {
            return "http://" + serverName + ":" + port + "/" + instanceName;
        }

        JMFServerInfo info() {
            String name = displayName.isEmpty() ? serverName : displayName;
            return new JMFServerInfo(id, name, serverName, instanceName, port, null, url(), lastUser);
        }
    }

    /** A running app: its definition, its current page, its current step and its steps' values. */
    static class Session {
        String id, currentStep;
        JSONObject app;
        int page, revision;
        final Map<String, String> values = new HashMap<String, String>();
        /** What the drivers gave the link steps: {type, bytes, extension, file name}. */
        final Map<String, Object[]> files = new HashMap<String, Object[]>();
        /** Each grid's rows (row 0 the heading), as the client keeps them. */
        final Map<String, Grid> grids = new HashMap<String, Grid>();

        Grid grid(String name) {
            Grid grid = grids.get(name);
            if (grid == null) {
                grid = new Grid();
                JSONArray rows = step(name).optJSONArray("Rows");
                for (int r = 0; r < rows.length(); r++) {
                    String[] cells = new String[rows.optJSONArray(r).length()];
                    for (int c = 0; c < cells.length; c++) cells[c] = rows.optJSONArray(r).optString(c);
                    grid.rows.add(cells);
                }
                grids.put(name, grid);
            }
            return grid;
        }

        JSONArray controls() {
            return app.optJSONArray("pages").optJSONObject(page).optJSONArray("Controls");
        }

        /** A step of the current page, group boxes' children included; null if there is none. */
        JSONObject step(String name) {
            for (JSONObject step : steps(controls(), new ArrayList<JSONObject>())) {
                if (step.optString("Step Name").equals(name)) return step;
            }
            return null;
        }

        /** The step's value as the client keeps it: what was stored, else the data's default. */
        String value(String name) {
            JSONObject step = step(name);
            return values.containsKey(name) ? values.get(name) : step == null ? "" : step.optString("Value");
        }
    }

    /** A grid's data: its rows (row 0 the heading), current row, sort and revision. */
    static class Grid {
        final List<String[]> rows = new ArrayList<String[]>();
        int currentRow = 1, sortColumn, revision;
    }

    /** The arguments that the last createClientAndStart got. */
    public static String startArguments;
    /** The hardware scanner driver that fits the device, once an app has started. */
    static JMFDeviceBase scanner;
    static final List<Server> servers = new ArrayList<Server>();
    /** The server logged in to (null when logged off), and the last server used at the login. */
    static Server loggedIn, lastServer;
    /** The library's own worker thread, as it runs prompts and transfers off the main thread. */
    private static Thread worker;
    /** Released by JMFActivity.releasePrompt when a driverLaunch activity has answered. */
    static final Semaphore released = new Semaphore(0);
    static final List<Object[]> logs = new ArrayList<Object[]>();
    static final List<Session> sessions = new ArrayList<Session>();
    /** Conversations by their counterpart: messages {from, body, date, local, read}. */
    private static Map<String, List<Object[]>> conversations;
    /** The session on the Current App screen; null when no app runs. */
    static Session current;
    private static JSONObject data;

    /** A new client: Robolectric keeps static state from one test to the next. */
    public static void reset() {
        startArguments = null;
        scanner = null;
        loggedIn = lastServer = null;
        servers.clear();
        logs.clear();
        conversations = null;
        resetData();
    }

    /** apps.json: the apps, their pages and the messenger's users. */
    static JSONObject data() {
        try {
            if (data == null) data = new JSONObject(new String(read("apps.json"), "UTF-8"));
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] read(String resource) throws Exception {
        try (InputStream in = Engine.class.getClassLoader().getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** The placeholder image served under exactly the name the Java asks for; null if none. */
    static Bitmap image(String name) {
        try {
            byte[] png = read("images/" + name);
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** The client's database: running apps and their values. */
    static void resetData() {
        sessions.clear();
        current = null;
    }

    /** Creates the scanner driver that fits the device (each refuses any other device). */
    static void attachScanner() {
        for (Class<?> type : new Class<?>[]{JMFZebraBarcodeDriver.class, JMFPanasonicFZN1Driver.class, JMFSonimXP7700Driver.class}) {
            if (scanner != null) return;
            try {
                scanner = (JMFDeviceBase) type.getConstructor(String.class).newInstance("scanner");
            } catch (Exception notThisDevice) {
                // the next driver may fit
            }
        }
    }

    /** The messenger's conversations, the data file's to begin with. */
    static Map<String, List<Object[]>> conversations() {
        if (conversations == null) {
            conversations = new LinkedHashMap<String, List<Object[]>>();
            JSONArray list = data().optJSONArray("conversations");
            for (int i = 0; i < list.length(); i++) {
                List<Object[]> messages = new ArrayList<Object[]>();
                JSONArray given = list.optJSONObject(i).optJSONArray("messages");
                for (int m = 0; m < given.length(); m++) {
                    JSONObject message = given.optJSONObject(m);
                    messages.add(new Object[]{message.optString("from"), message.optString("body"), message.optString("date"), false, false});
                }
                conversations.put(list.optJSONObject(i).optString("to"), messages);
            }
        }
        return conversations;
    }

    static JSONObject app(String id) {
        JSONArray apps = data().optJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.optJSONObject(i).optString("id").equals(id)) return apps.optJSONObject(i);
        }
        return null;
    }

    static Session session(String id) {
        for (Session session : sessions) {
            if (session.id.equals(id)) return session;
        }
        return null;
    }

    /** The controls in page order, each group box followed by its children. */
    static List<JSONObject> steps(JSONArray controls, List<JSONObject> into) {
        for (int i = 0; controls != null && i < controls.length(); i++) {
            JSONObject control = controls.optJSONObject(i);
            into.add(control);
            steps(control.optJSONArray("Children"), into);
        }
        return into;
    }

    /** The page as GetControls hands it over: the data's keys over the defaults, with each step's value. */
    static MFHashMap page(Session session) throws JSONException {
        JSONObject page = session.app.optJSONArray("pages").optJSONObject(session.page);
        MFHashMap map = new MFHashMap();
        for (Iterator<String> keys = page.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("Controls")) map.Add(key, convert(key, page.get(key)));
        }
        map.Add("Image", (Object) null);
        map.Add("Session ID", session.id);
        map.Add("Page View ID", session.id + "/" + session.page);
        map.Add("Current Step", session.currentStep == null ? "" : session.currentStep);
        map.Add("Controls", controls(session, page.optJSONArray("Controls")));
        return map;
    }

    static Object[] controls(Session session, JSONArray controls) throws JSONException {
        Object[] maps = new Object[controls.length()];
        for (int i = 0; i < maps.length; i++) maps[i] = control(session, controls.optJSONObject(i));
        return maps;
    }

    /** The control's keys over the defaults of its type. */
    static JSONObject defaults(JSONObject control) {
        try {
            JSONObject merged = new JSONObject();
            for (JSONObject source : new JSONObject[]{data().optJSONObject("defaults").optJSONObject(control.optString("Control Type")), control}) {
                for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, source.get(key));
                }
            }
            return merged;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static MFHashMap control(Session session, JSONObject control) throws JSONException {
        MFHashMap map = new MFHashMap();
        JSONObject source = defaults(control);
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("Children")) map.Add(key, controls(session, source.getJSONArray(key)));
            else if (key.equals("Columns")) map.Add(key, columns(source.getJSONArray(key)));
            else if (!key.equals("Rows")) map.Add(key, convert(key, source.get(key)));
        }
        if (control.has("Rows")) {
            Grid grid = session.grid(control.optString("Step Name"));
            map.Add("Total Rows", grid.rows.size() - 1);
            map.Add("Current Row", grid.currentRow);
            map.Add("Data Revision", grid.revision);
        }
        if (control.has("Step Name")) map.Add("Value", session.value(control.optString("Step Name")));
        return map;
    }

    static JMFColumn[] columns(JSONArray given) throws JSONException {
        JMFColumn[] columns = new JMFColumn[given.length()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new JMFColumn();
            JSONObject column = given.getJSONObject(i);
            for (Iterator<String> keys = column.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = column.get(key);
                if (value instanceof Integer) columns[i].Add(key, (int) (Integer) value);
                else if (value instanceof Boolean) columns[i].Add(key, (boolean) (Boolean) value);
                else columns[i].Add(key, value);
            }
        }
        return columns;
    }

    /** Colours ("#AARRGGBB") become ints, image names Bitmaps, arrays Object[]. */
    static Object convert(String key, Object value) throws JSONException {
        if (value instanceof JSONArray) {
            Object[] array = new Object[((JSONArray) value).length()];
            for (int i = 0; i < array.length; i++) array[i] = convert(key, ((JSONArray) value).get(i));
            return array;
        }
        if (key.startsWith("Image")) return image((String) value);
        if (value instanceof String && ((String) value).startsWith("#")) return Color.parseColor((String) value);
        return value;
    }

    static Server server(String id) {
        for (Server server : servers) {
            if (server.id.equals(id)) return server;
        }
        return null;
    }

    /** Runs work on the library's worker thread, as the library does with prompts and transfers. */
    static void background(Runnable work) {
        worker = new Thread(work, "abc-worker");
        worker.start();
    }

    /**
     * Starts a driver activity through JMFActivity.driverLaunch and waits, on the worker thread,
     * until its answer calls releasePrompt; false when nothing answered.
     */
    static boolean launch(int driverType) {
        released.drainPermits();
        JMFActivity.driverLaunch(driverType);
        try {
            return released.tryAcquire(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Waits for the work that the library started on its worker thread. */
    public static void awaitWorker() throws InterruptedException {
        if (worker != null) worker.join(10000);
    }

    static void log(String message, boolean warning) {
        logs.add(new Object[]{new Date(), message, warning});
    }

    static JMFClientLogEntry[] logEntries() {
        JMFClientLogEntry[] entries = new JMFClientLogEntry[logs.size()];
        for (int i = 0; i < entries.length; i++) {
            Object[] log = logs.get(i);
            entries[i] = new JMFClientLogEntry((Date) log[0], (String) log[1], (Boolean) log[2]);
        }
        return entries;
    }

    static JMFServerInfo[] serverInfos() {
        JMFServerInfo[] infos = new JMFServerInfo[servers.size()];
        for (int i = 0; i < infos.length; i++) infos[i] = servers.get(i).info();
        return infos;
    }
}
