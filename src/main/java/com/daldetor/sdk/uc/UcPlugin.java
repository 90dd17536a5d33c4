/*
 * Connects SdkManager's channel interface to UCGameSdk. initialize registers this object as a
 * lifecycle observer and as SdkManager's channel. onCreate then stores the activity, registers the
 * event receiver and starts SDK initialisation on the UI thread. Login, logout, pay and exit
 * requests from SdkManager are forwarded to UCGameSdk with the stored activity, and their outcomes
 * come back later through the annotated handlers of eventReceiver. A session id from login is
 * checked over HTTP with an MD5-signed request, and the account id from the reply is handed to
 * SdkManager on the Cocos2d-x GL thread.
 */
package com.daldetor.sdk.uc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.daldetor.base.Constants;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.IPlugin;
import com.daldetor.libawbase.LifecycleObserverAdapter;
import com.daldetor.libsdkbase.HttpUtil;
import com.daldetor.libsdkbase.SdkInterface;
import com.daldetor.libsdkbase.SdkManager;
import com.daldetor.libsdkbase.SdkPayData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class UcPlugin extends LifecycleObserverAdapter implements IPlugin,SdkInterface {

    private static String TAG = "UcPlugin";
    /**
     * Set only in onCreate and null until then; the four SDKChannel methods, SDK initialisation
     * and most event handlers pass or use it, so they rely on onCreate having run first.
     */
    private Activity mActivity;
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 15)
        private void onExit(String msg) {
            Log.e("SDK", "退出游戏");
            // Finishes the activity and then ends the process outright, so nothing queued after
            // this handler gets to run.
            mActivity.finish();
            System.exit(0);
            android.os.Process.killProcess(0);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            Log.e("sdk", "sdk登录成功========");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty sid skips server verification and only shows a toast;
                    // SdkManager hears nothing about a login in that case.
                    if (TextUtils.isEmpty(sid)) {
                        SdkManager.getInstance().showToast("离线试玩");
                    } else {
                        // Millisecond timestamp used as the request id, captured on the UI thread
                        // before the worker thread starts.
                        final long id = System.currentTimeMillis();
                        final JSONObject data = new JSONObject();
                        final JSONObject game = new JSONObject();
                        try {
                            data.put("sid", sid);
                            game.put("gameId", Constants.GAME_ID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The signature is the lowercase MD5 hex of "sid=", the sid and the API
                        // key joined with no separator; for sid "abc" the hashed text is "sid=abc"
                        // followed directly by the key.
                        final String str = "sid=" + sid + Constants.API_KEY;
                        final String sign = md5(str);
                        // The verification POST runs on a new thread so the network call stays off
                        // the UI thread.
                        new Thread(new Runnable() {
                            public void run() {
                                JSONObject map = new JSONObject();
                                try {
                                    map.put("id", id);
                                    map.put("data", data);
                                    map.put("game", game);
                                    map.put("sign", sign);
                                    map.put("sid", sid);
                                    Log.e("SDK", "LoginUrl:http://sgsdkaccount.9game.cn/sg/cp/sgaccount.verifySession");
                                    // The body is the serialised map: id, a data object holding
                                    // sid, a game object holding gameId, sign, and sid again at
                                    // top level.
                                    String resultLogin = HttpUtil.sendPost("http://sgsdkaccount.9game.cn/sg/cp/sgaccount.verifySession", map.toString());
                                    Log.e("SDK", "resultLogin:"+resultLogin);
                                    JSONObject resultLoginJson = new JSONObject(resultLogin);
                                    // The account id is read from the reply's data object; a reply
                                    // that is not JSON, or lacks data or accountId, throws
                                    // JSONException and takes the failure branch below.
                                    JSONObject result = resultLoginJson.getJSONObject("data");
                                    final String accountId = result.getString("accountId");
                                    // SdkManager is called on the GL thread: SDKAutoLogin(1)
                                    // first, then SDKLoginSuccess with the verified accountId and
                                    // the sid.
                                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("sdk", "sdk登录开始========");
                                            SdkManager.getInstance().SDKAutoLogin(1);
                                            SdkManager.getInstance().SDKLoginSuccess("", accountId, sid, "","");
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // On any JSONException only SDKAutoLogin(0) is sent, and
                                    // SDKLoginSuccess is never called.
                                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            SdkManager.getInstance().SDKAutoLogin(0);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            });
        }


        @Subscribe(event = 5)
        private void onLoginFailed(final String msg) {
            Log.e("sdk", "sdk登录失败========" + msg);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("sdk", "sdk登录失败========");
                }
            });
        }

        @Subscribe(event = 1)
        private void onInitSucc() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("SDK", "初始化成功");
                }
            });
        }

        @Subscribe(event = 7)
        private void onPaySucc(Bundle res) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("sdk", "sdk支付成功========");
                }
            });
            res.getString("response");
            // Adds result "00" to the received bundle, which then appears in the log line below.
            res.putString("result", "00");
            Log.i("alisdk", "pay succ" + res);
        }

        @Subscribe(event = 8)
        private void onPayFail(String msg) {
            Log.e("sdk", "sdk支付失败========");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Log.i("alisdk", "pay exit");
        }

        @Subscribe(event = 15)
        private void onExitSucc() {
            mActivity.finish();
        }

        @Subscribe(event = 16)
        private void onExitCanceled() {
        }

        @Subscribe(event = 14)
        private void onLogoutSucc() {
            // Passes the logout event straight to SdkManager without switching threads.
            SdkManager.getInstance().SDKLogoutSuccess();
        }
    };

    @Override
    public void initialize() {
        // Observer registration is what routes onCreate and onDestroy to this object, and
        // setSdkChannel makes SdkManager send its channel calls here.
        Cocos2dxActivityWrapper.getContext().addObserver(this);
        SdkManager.getInstance().setSdkChannel(this);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;

        // The receiver is registered before initSdk so that events raised during initialisation
        // already have handlers.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Exceptions from building the parameters or from initSdk are caught and dropped
                // here.
                try {
                    ParamInfo gameParamInfo = new ParamInfo();
                    gameParamInfo.setGameId(Constants.GAME_ID);
                    // Orientation is fixed to portrait regardless of the activity's own setting.
                    gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("gameParams", gameParamInfo);
                    UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }


    @Override
    public void SDKChannelLogin(String ext) {
        try {
            SDKParams sdkParams = new SDKParams();
            // Login is requested with offline_login false; success or failure arrives later
            // through the receiver's handlers, not from this call.
            sdkParams.put("offline_login", false);
            UCGameSdk.defaultSdk().login(mActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SDKChannelLogout() {
        try {
            // Logout passes no parameters; completion arrives through the logout handler, which
            // notifies SdkManager.
            UCGameSdk.defaultSdk().logout(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void SDKChannelPay(SdkPayData payInfo) {
        // The app name is fixed, while product name, amount and the game's own order number come
        // from payInfo; the payment outcome comes back through the receiver.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("app_name", "群友斗地主");
        sdkParams.put("product_name",payInfo.goodsName);
        sdkParams.put("order_amount",payInfo.price);
        sdkParams.put("cp_order_id",payInfo.orderNumber);

        try {
            UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SDKChannelExit() {
        Log.d("sdk", "sdk退出开始");
        try {
            // Exit passes no parameters; a missing activity or uninitialised SDK only prints the
            // exception, so the game keeps running.
            UCGameSdk.defaultSdk().exit(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setId(String id) {

    }

    /**
     * Returns false without doing anything; login is started through SDKChannelLogin instead.
     */
    @Override
    public boolean SDKLogin(String ext) {
        return false;
    }

    @Override
    public boolean SDKLogout() {
        return false;
    }

    @Override
    public boolean SDKPay(String orderId, SdkPayData payInfo) {
        return false;
    }

    /**
     * Returns the MD5 digest of the string's platform-default bytes as 32 lowercase hex
     * characters.
     */
    private static String md5(String str) {
        byte[] digest = null;

        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string when MD5 is unavailable, so the signature would be empty.
            return "";
        }

        StringBuffer hexString = new StringBuffer();
        for (byte aDigest : digest) {
            // Masking with 0xFF turns the signed byte into 0 to 255, and single digits get a
            // leading zero, so byte -1 gives "ff" and byte 10 gives "0a", keeping two characters
            // per byte.
            String hex = Integer.toHexString(0xFF & aDigest);
            if (hex.length() == 1) {
                hexString.append("0");
            }
            hexString.append(hex);
        }

        return hexString.toString();
    }
}
