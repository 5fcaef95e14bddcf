package com.duanqu.qupai.bean;

/**
 * Where and as whom MqttHelper connects: the broker's address and port from the live's answer,
 * the client id, and the user's uid and token as user name and password.
 */
public class MqttConnectionForm {

    /** Seconds to wait for the connect. */
    private static final int DEFAULT_TIME_OUT = 30;
    /** Seconds between keep-alive pings. */
    private static final int DEFAULT_KEEP_ALIVE = 60;

    private String serverIp;
    private int port;
    private String clientId;
    private String username;
    private String password;
    private boolean cleanSession;
    private int timeOut = DEFAULT_TIME_OUT;
    private int keepAlive = DEFAULT_KEEP_ALIVE;

    public MqttConnectionForm(String serverIp, int port, String clientId, String username, String password) {
        this.serverIp = serverIp;
        this.port = port;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getPort() {
        return port;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public int getKeepAlive() {
        return keepAlive;
    }
}
