package com.tortador.mr101.model;

/**
 * A saved Wi-Fi network: name (SSID without quotes), password and cipher type as WifiHandle codes
 * it (1 open, 2 WEP, 3 WPA/WPA2, 0 counts as WPA). Equality is identity, so a list removes the very
 * bean it was given.
 */
public class WifiBean {

    private String name;
    private String password;
    private int type;

    public WifiBean(String name, String password, int type) {
        this.name = name;
        this.password = password;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The password is left out of the text, which is only written to the log.
        return "WifiBean{name=" + name + ", type=" + type + "}";
    }
}
