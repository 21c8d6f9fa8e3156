/*
 * Holds a profile byte array, copied at construction, together with an integer result code;
 * getProfile returns that copy itself.
 */
package com.welnelix.esalgosdkb;

public class Profile {
    private byte[] profile;
    private int resCode;

    public Profile(byte[] profile, int resCode) {
        this.profile = profile.clone();
        this.resCode = resCode;
    }

    public byte[] getProfile() {
        return profile;
    }

    public int getResCode() {
        return resCode;
    }
}
