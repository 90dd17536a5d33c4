/*
 * Stand-in for the channel SDK, which no registry serves: thrown when a call comes before initSdk.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
