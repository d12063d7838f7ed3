package com.quararex.ghome.sdk.common;

/**
 * GHome's own error codes and their messages.
 */
public class Constants {
	/** Initialization failed (the app configuration could not be read). */
	public static final int ERROR_INIT_FAILED = -10869610;
	/** A command was given without its params. */
	public static final int ERROR_PARAMS = -10869612;
	/** The command is not supported on this channel. */
	public static final int ERROR_UNSUPPORTED = -10869613;

	public static String getErrorMsg(int code) {
		switch (code) {
		case ERROR_INIT_FAILED:
			return "初始化失败，请稍候再试。";
		case ERROR_PARAMS:
			return "参数错误。";
		case ERROR_UNSUPPORTED:
			return "当前渠道不支持该操作。";
		default:
			return "未知错误(" + code + ")";
		}
	}
}
