/*
 * Stand-in for the channel SDK, which no registry serves: named parameters of an SDK call.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
