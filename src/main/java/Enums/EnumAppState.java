/*
 * Declares two application states, UNKNOWN and BUSY, with no extra behaviour.
 */
package Enums;

public enum EnumAppState {
	UNKNOWN, BUSY
}
