/*
 * Command callback taking one int argument, implemented by each AsrControllerEnum constant.
 */
package com.tortador.mr101.num;

public interface Operation {
	
	void apply(int arg);

}
