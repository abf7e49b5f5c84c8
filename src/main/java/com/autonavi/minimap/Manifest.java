/*
 * Holds custom Android permission names as string constants, so code can refer to them by field
 * name instead of repeating the literal names.
 */
package com.autonavi.minimap;

public final class Manifest {
	/**
	 * Every field here is a static final String set from a literal, so the compiler inlines the
	 * value into callers, and changing a value means recompiling those callers.
	 */
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.gdjinyinjian.driver.permission.MIPUSH_RECEIVE";

		public static final String C2D_MESSAGE = "com.gdjinyinjian.driver.permission.C2D_MESSAGE";

		public static final String MESSAGE = "com.gdjinyinjian.driver.push.permission.MESSAGE";

		public static final java.lang.String RECV_MESSAGE = "com.gdjinyinjian.driver.permission.RECV_MESSAGE";

		public static final java.lang.String ACCESS_DATA = "com.gdjinyinjian.driver.protected_provider.ACCESS_DATA";

		public static final java.lang.String ACCESS_DATA_SERVICE = "com.gdjinyinjian.driver.permission.ACCESS_DATA_SERVICE";

		public static final java.lang.String INNER_BROADCAST = "com.gdjinyinjian.driver.permission.INNER_BROADCAST";
	}

}
