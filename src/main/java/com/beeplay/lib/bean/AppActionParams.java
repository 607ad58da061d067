/*
 * A plain bean that holds a device id, a game id and a channel id, each with a getter and a setter
 * and no checks. Every field stays null until it is set.
 */
package com.beeplay.lib.bean;

public class AppActionParams {
    String deviceId;//设备号
    String gameId;
    String channelId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
