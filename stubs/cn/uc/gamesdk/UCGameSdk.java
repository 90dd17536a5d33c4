/*
 * Stand-in for the channel SDK (sign-in and billing), which no registry serves. It shows no
 * screens: login signs the player in at once with a fresh session id, exit confirms at once, and
 * pay answers unpaid unless a test's own call has set it to pay. Events go to the receiver's
 * @Subscribe methods whose parameters fit: 1 init done, 4 login done (sid), 5 login failed,
 * 7 paid (Bundle), 8 pay not done (message), 14 logout done, 15 exit done, 16 exit cancelled.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();
    /** Session id to account id, for the sessions that are signed in. */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final String accountId = UUID.randomUUID().toString().replace("-", "");
    private SDKEventReceiver receiver;
    private boolean inited;
    private boolean payAnswersPaid;
    private SDKParams lastPay;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        inited = true;
        deliver(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, accountId);
        deliver(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        sessions.values().removeAll(Collections.singleton(accountId));
        deliver(14);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        lastPay = params;
        if (payAnswersPaid) {
            Bundle response = new Bundle();
            response.putString("response", String.valueOf(params.get("cp_order_id")));
            deliver(7, response);
        } else {
            deliver(8, "not paid");
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        deliver(15);
    }

    /** For a test's own call only: whether the next pay sheets are paid. */
    public void setPayAnswersPaid(boolean paid) {
        payAnswersPaid = paid;
    }

    /** The parameters of the last pay sheet. */
    public SDKParams getLastPay() {
        return lastPay;
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!inited) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void deliver(int event, Object... args) {
        if (receiver == null) {
            return;
        }
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && subscribe.event() == event && fits(method.getParameterTypes(), args)) {
                method.setAccessible(true);
                try {
                    method.invoke(receiver, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
