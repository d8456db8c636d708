package com.dornevik.dornevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.Util;

/**
 * Represents data about a server
 */
public class JMFServerInfo
{
    private static Paint urlPaint;
    private String serverId;
    private String displayName;
    private String serverName;
    private String instanceName;
    private int port;
    private Bitmap companyLogo;
    private String displayURL;
    private String lastUserLogin;
    private static Bitmap deleteIcon;

    private static Paint textPaint;

    private static Paint borderPaint;

    private static Paint backgroundPaint;

    private static int mainTextHeight;

    private static int otherTextHeight;

    /**
     * Public and static, it stays 0 until the first JMFServerInfo is constructed. From then on it
     * is round(Util.oneThird + Util.oneSixteenth) for every instance.
     */
    public static int serverInfoHeight;

    /**
     * Creates a new JMFServerInfo object
     * @param serverId The serverId that this could connect to
     * @param displayName The display name associated with the server to show on the system
     * @param serverName The server that this could connect to
     * @param instanceName The instance name associated with the server
     * @param port The port that this could connect to
     * @param displayURL The URL that can be used to get to this server
     */
    public JMFServerInfo(String serverId, String displayName, String serverName, String instanceName, int port,
                         String displayURL) {
        // Leaves companyLogo and lastUserLogin null.
        this(serverId, displayName, serverName, instanceName, port, null, displayURL, null);
    }
    /**
     * Creates a new JMFServerInfo object
     * @param serverId The serverId that this could connect to
     * @param displayName The display name associated with the server to show on the system
     * @param serverName The server that this could connect to
     * @param instanceName The instance name associated with the server
     * @param port The port that this could connect to
     * @param companyLogo The logo that this should display with the name included
     * @param displayURL The URL that can be used to get to this server
     * @param lastUserLogin The last user that logged in to this server
     */
    public JMFServerInfo(String serverId, String displayName, String serverName, String instanceName, int port,
                         Bitmap companyLogo, String displayURL, String lastUserLogin) {
        this.serverId = serverId;
        this.displayName = displayName;
        this.serverName = serverName;
        this.instanceName = instanceName;
        this.port = port;
        this.companyLogo = companyLogo;
        this.displayURL = displayURL;
        this.lastUserLogin = lastUserLogin;
        // Only the first instance builds the shared paints, text heights, row height and delete
        // icon. They come from the device DPI at that time and are never rebuilt.
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.parseColor("#FAFAFA"));

            textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#111111"));
            textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(1.0f / 7.2f));
            textPaint.setFakeBoldText(true);
            textPaint.setTypeface(Typeface.SANS_SERIF);

            JMFServerInfo.urlPaint = new Paint();
            JMFServerInfo.urlPaint.setColor(Util.projectBlue);
            JMFServerInfo.urlPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(1.0f / 9.0f));
            JMFServerInfo.urlPaint.setTypeface(Typeface.SANS_SERIF);

            borderPaint = new Paint();
            borderPaint.setStrokeWidth(Util.oneNinetySixth);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.LTGRAY);

            serverInfoHeight = Math.round(Util.oneThird + Util.oneSixteenth);

            Rect r = new Rect();
            // "Xj_" spans cap height and descenders, so the bounds height serves as the line step
            // for each text row.
            textPaint.getTextBounds("Xj_", 0, 3, r);
            mainTextHeight = r.height();

            JMFServerInfo.urlPaint.getTextBounds("Xj_", 0, 3, r);
            otherTextHeight = r.height();

            // Scaled to fit a Util.oneThird square. DrawServerInfo places it Util.oneThirtySecond
            // in from the right and top.
            JMFServerInfo.deleteIcon = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("clearpic"), Math.round(Util.oneThird), Math.round(Util.oneThird));
        }
    }

    /**
     * Gets the serverId of this server info object
     * @return The serverId of this object
     */
    public String GetServerID() {
        return serverId;
    }

    /**
     * Gets the display name that this would be show in the server listbox
     * @return The display name of this object
     */
    public String GetDisplayName() {
        return displayName;
    }

    /**
     * Gets the server that this server info object can connect to
     * @return The server that this object can connect to
     */
    public String GetServerName() {
        return serverName;
    }

    /**
     * Gets the instance of this server info object
     * @return The instance of this object
     */
    public String GetInstanceName() {
        return instanceName;
    }

    /**
     * Gets the port that this server info object can connect to
     * @return The port that this object can connect to
     */
    public int GetPort() {
        return port;
    }

    /**
     * Gets the company logo that this server info object can display
     * @return The logo that this object can display
     */
    public Bitmap GetCompanyLogo() {
        return companyLogo;
    }

    /**
     * Gets the display URL of this server info object
     * @return The display URL of this object
     */
    public String GetDisplayURL() {
        return displayURL;
    }

    /**
     * Gets the last user login of this server info object
     * @return The last user login of this object
     */
    public String GetLastUserLogin() {
        return lastUserLogin;
    }

    /**
     * Gets the display names of an array of server info objects
     * @param serversArray The array to get the display name array from
     * @return The array of display names from the given server info array
     */
    public static String[] GetDisplayNames(JMFServerInfo[] serversArray) {
        // Results keep the order of serversArray. An empty array gives an empty array; a null
        // array or null element throws NullPointerException.
        String[] displayNames = new String[serversArray.length];

        for (int i = 0; i < displayNames.length; i++) {
            displayNames[i] = serversArray[i].displayName;
        }

        return displayNames;
    }

    /**
     * Draws serverName above displayURL, with the delete icon at the right; displayName and
     * companyLogo are not drawn. Returns the yOffset for the next row.
     */
    public int DrawServerInfo(Canvas canvas, int yOffset, int width) {
        // The background fill covers only from Util.oneThirtySecond to Util.oneHalf across, not
        // the full width.
        canvas.drawRect(Util.oneThirtySecond, yOffset, Util.oneHalf, yOffset + serverInfoHeight, backgroundPaint);
        canvas.drawLine(Util.oneThirtySecond, yOffset + serverInfoHeight, width - Util.oneThirtySecond,
                yOffset + serverInfoHeight, borderPaint);

        // Each baseline steps down by Util.oneThirtySecond plus the text height, so the first line
        // sits one gap below yOffset.
        float textY = Util.oneThirtySecond + yOffset + mainTextHeight;
        canvas.drawText(serverName, Util.oneThirtySecond, textY, textPaint);

        textY += Util.oneThirtySecond + otherTextHeight;
        canvas.drawText(displayURL, Util.oneThirtySecond, textY, JMFServerInfo.urlPaint);

        // x = width - oneThird - oneThirtySecond keeps the icon, at most oneThird wide,
        // Util.oneThirtySecond clear of the right edge.
        canvas.drawBitmap(JMFServerInfo.deleteIcon, width - Util.oneThird - Util.oneThirtySecond,
                yOffset + Util.oneThirtySecond, null);

        // The next row starts after serverInfoHeight plus a rounded Util.oneThirtySecond gap.
        return yOffset + serverInfoHeight + Math.round(Util.oneThirtySecond);
    }
}
