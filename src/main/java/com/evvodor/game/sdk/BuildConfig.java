package com.evvodor.game.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.evvodor.game.sdk";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 78;
	public static final String VERSION_NAME = "4.8.5";
}
