// Stand-in for AndroidAutoSize (not served by Maven Central): marks a screen whose density is left
// as the system's instead of being adapted to the design size.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
