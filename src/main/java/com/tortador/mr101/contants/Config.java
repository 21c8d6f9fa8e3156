/*
 * Holds a Config class whose nested REPORT enum declares no constants.
 */
package com.tortador.mr101.contants;

public class Config {

    public enum REPORT{
    }

}
