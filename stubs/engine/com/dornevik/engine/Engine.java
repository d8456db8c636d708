/*
 * Stand-in for the client's native library `abc`, which is not in the project (README, "Stand-ins").
 * It keeps the client's state in memory and answers the Java's native methods from it, through the
 * Robolectric shadows beside this file. It drives the Java side only through the public static
 * calls that the library makes. App definitions come from apps.json and images from images/.
 */
package com.dornevik.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.util.JMFClientLogEntry;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Engine {

    /** A registered server. */
    static class Server {
        String id, displayName, serverName, instanceName, authorization, lastUser;
        int port;

        String url() {
            return "http://" + serverName + ":" + port + "/" + instanceName;
        }

        JMFServerInfo info() {
            String name = displayName.isEmpty() ? serverName : displayName;
            return new JMFServerInfo(id, name, serverName, instanceName, port, null, url(), lastUser);
        }
    }

    /** A running app: its definition, its current page and its steps' values. */
    static class Session {
        String id;
        JSONObject app;
        int page;
        final Map<String, Object> values = new HashMap<String, Object>();
    }

    /** The arguments that the last createClientAndStart got. */
    public static String startArguments;
    static final List<Server> servers = new ArrayList<Server>();
    /** The server logged in to (null when logged off), and the last server used at the login. */
    static Server loggedIn, lastServer;
    /** The library's own worker thread, as it runs prompts and transfers off the main thread. */
    private static Thread worker;
    static final List<Object[]> logs = new ArrayList<Object[]>();
    static final List<Session> sessions = new ArrayList<Session>();
    /** The session on the Current App screen; null when no app runs. */
    static Session current;
    private static JSONObject data;

    /** A new client: Robolectric keeps static state from one test to the next. */
    public static void reset() {
        startArguments = null;
        loggedIn = lastServer = null;
        servers.clear();
        logs.clear();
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
