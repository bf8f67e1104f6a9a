package Enums;

/**
 * Who is on the other side of a call: an entrance panel, a guard post, or another tenant's monitor.
 */
public enum EnumCallerType {
	ENTRANCE, DOORMAN, TENANT
}
