/*
 * Callback that receives an int handleType and a boolean result.
 */
package com.tortador.mr101.control;

public interface ShareUitlHandle {
	void shareResult(int handleType,boolean b);
}
