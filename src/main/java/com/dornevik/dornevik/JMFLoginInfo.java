package com.dornevik.dornevik;

/**
 * Contains data about a login to a running server
 */
public class JMFLoginInfo {
    /**
     * Both fields are set only in the constructor, so an instance never changes after creation.
     * Null is stored as given.
     */
    private String userName;
    private String serverId;
    /**
     * Creates a new JMFLoginInfo object
     * @param userName The user that this data is for
     * @param serverId The server id that this data is for
     */
    public JMFLoginInfo(String userName, String serverId){
        this.userName = userName;
        this.serverId = serverId;
    }

    /**
     * Gets the username of this login info object
     * @return The username of this object
     */
    public String GetUsername() {
        return this.userName;
    }

    /**
     * Gets the serverId of this login info object
     * @return The serverId of this object
     */
    public String GetServerId() {
        return this.serverId;
    }
}
