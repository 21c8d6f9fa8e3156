/*
 * Command callback like Operation, but taking a String title instead.
 */
package com.tortador.mr101.num;

public interface OperationBle {
	
	void apply(String title);

}
