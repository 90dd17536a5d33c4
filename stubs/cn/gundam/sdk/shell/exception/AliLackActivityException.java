/*
 * Stand-in for the channel SDK, which no registry serves: thrown when a call has no activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
