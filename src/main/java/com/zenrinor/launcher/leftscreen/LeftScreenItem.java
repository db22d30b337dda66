/*
 * Row model for the left screen; type selects the adapter view type.
 */
package com.zenrinor.launcher.leftscreen;

public class LeftScreenItem {
	public int type;
}
