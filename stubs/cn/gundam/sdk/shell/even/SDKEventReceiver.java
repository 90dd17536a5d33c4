/*
 * Stand-in for the channel SDK (sign-in and billing), which no registry serves: the base of the
 * game's event receiver, whose @Subscribe methods get the SDK's events.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
