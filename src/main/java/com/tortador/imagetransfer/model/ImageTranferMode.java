package com.tortador.imagetransfer.model;

/** 图传模式枚举
 *
 */
public enum ImageTranferMode {

	ACS(0),

	FCS(1),

	RA(2);

	/**
	 * The number stored in preferences. fromValue maps it back to the constant.
	 */
	private int value;

	ImageTranferMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/** 数值转枚举
	 *
	 * @param value
	 * 		数值
	 *
	 * @return 枚举, ACS for unknown values
	 * */
	public static ImageTranferMode fromValue(int value) {
		for (ImageTranferMode mode : values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		return ACS;
	}
}
