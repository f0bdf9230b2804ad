/*
 * Holds integer constants, each named after its own value, so every name always matches its
 * number. The 27 values run from 2131296256 to 2131296282 with each number used exactly once,
 * though they are not declared in numeric order.
 */
package com.qihoo.express;

public final class ViewResourceIds {
	/**
	 * As static final primitives these are compile-time constants copied into any class that reads
	 * them, so a changed value only takes effect once those classes are recompiled.
	 */
	public static final int resource2131296268 = 2131296268;
	public static final int resource2131296256 = 2131296256;
	public static final int resource2131296257 = 2131296257;
	public static final int resource2131296258 = 2131296258;
	public static final int resource2131296259 = 2131296259;
	public static final int resource2131296261 = 2131296261;
	public static final int resource2131296260 = 2131296260;
	public static final int resource2131296262 = 2131296262;
	public static final int resource2131296263 = 2131296263;
	public static final int resource2131296264 = 2131296264;
	public static final int resource2131296266 = 2131296266;
	public static final int resource2131296265 = 2131296265;
	public static final int resource2131296282 = 2131296282;
	public static final int resource2131296281 = 2131296281;
	public static final int resource2131296280 = 2131296280;
	public static final int resource2131296279 = 2131296279;
	public static final int resource2131296269 = 2131296269;
	public static final int resource2131296270 = 2131296270;
	public static final int resource2131296267 = 2131296267;
	public static final int resource2131296272 = 2131296272;
	public static final int resource2131296271 = 2131296271;
	public static final int resource2131296274 = 2131296274;
	public static final int resource2131296273 = 2131296273;
	public static final int resource2131296278 = 2131296278;
	public static final int resource2131296276 = 2131296276;
	public static final int resource2131296277 = 2131296277;
	public static final int resource2131296275 = 2131296275;
}
