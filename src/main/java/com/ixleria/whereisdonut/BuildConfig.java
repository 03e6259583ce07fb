package com.ixleria.whereisdonut;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
