/*
 * Plain holder of a version string and a count, starting at "0.0" and zero.
 */
package io.evdezo.pebbletracesdk.event;

public class VersionInfo {
    public String version = "0.0";
    public int count = 0;
}
