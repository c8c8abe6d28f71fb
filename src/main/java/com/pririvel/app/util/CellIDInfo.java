/*
 * Plain holder for one cell's identifiers, radio type and signal strength.
 */
package com.pririvel.app.util;

class CellIDInfo {
	public int cellId;
	public int locationAreaCode;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String radioType;
	public int signal_strength;
}
