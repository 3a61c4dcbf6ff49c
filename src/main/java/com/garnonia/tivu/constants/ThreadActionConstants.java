/*
 * String action codes; the activity and fragments pass UPDATE_ALL or UPDATE_CHECK to
 * TivuAsyncOps.setThreadAction.
 */
package com.garnonia.tivu.constants;

public class ThreadActionConstants {
	static public String UPDATE_CANALI="update_canali";
	static public String UPDATE_PALINSESTO="update_palinsesto";
	static public String UPDATE_ALL="update_all";
	static public String UPDATE_CHECK="update_check";
}
