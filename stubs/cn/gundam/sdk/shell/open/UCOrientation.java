/*
 * Stand-in for the channel SDK, which no registry serves: the orientation of the SDK's screens.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
