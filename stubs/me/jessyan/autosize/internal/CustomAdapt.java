/* Stand-in for AndroidAutoSize's CustomAdapt: an activity or fragment that implements it names the
 * side (width or height) and the size in dp its layouts are designed for. The stand-in does not
 * rescale the density. */
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
