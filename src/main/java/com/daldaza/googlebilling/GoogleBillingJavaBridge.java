/*
 * Static bridge between the script side and the GoogleBillingComponent registered with the
 * activity's component manager. Public calls from script are forwarded to the UI thread, with the
 * component looked up at call time; when no component is registered they do nothing. Results
 * return through the package-private OnJs methods, which switch to the GL thread and dispatch a
 * "pay-js-events" event whose map carries componId "100", an event name and a value.
 */
package com.daldaza.googlebilling;

import android.util.Log;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingJavaBridge {
    /**
     * The tag is taken from GoogleBillingComponent, not from this class.
     */
    private static final String TAG = GoogleBillingComponent.class.getSimpleName();
    private static final String COMPON_ID = "100";
    /**
     * The value -1 means no consume has happened since the last recharge. consume increments it
     * before use, and recharge resets it.
     */
    public static int comsumeDelayCount = -1;

    // 连续调用时每次消耗依次多延迟2秒
    public static void consume(final String sku){
        Log.d(TAG,"java bridge consume");
        // The delay is count*2000+50 ms: after a recharge the first consume waits 50 ms, the
        // second 2050 ms and the third 4050 ms. Only recharge resets the counter, so the delays
        // keep growing until the next recharge.
        ++comsumeDelayCount;
        Log.d(TAG,"java bridge consume comsumeDelayCount:" + comsumeDelayCount);
        final GoogleBillingComponent compon = getCompon();
        if(compon != null){
            ActivityBase.getContext().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    compon.consume(sku);
                }
            },comsumeDelayCount * 2 * 1000 + 50);
        }
    }

    /**
     * The event name is exactly "comsume"; script listeners have to match that spelling.
     */
    static void consumeOnJs(final String value){
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent("comsume", value);
            }
        });
    }

    static void deliveryOnJs(final String value){
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent("delivery",value);
            }
        });
    }

    /**
     * Dispatches on the current thread; the OnJs wrappers call it from the GL thread. Does nothing
     * when no billing component is registered.
     */
    static void dispatchEvent(String name,String value){
        final Component compon = getCompon();
        if(compon != null){
            Map<String,Object> dict = new HashMap();
            dict.put("componId", GoogleBillingJavaBridge.COMPON_ID);
            dict.put("name", name);
            dict.put("value", value);

            compon.dispatchEvent("pay-js-events",dict);
        }
    }


    public static void dispose(){
        final GoogleBillingComponent compon = getCompon();
        if(compon != null){
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.dipose();
                }
            });
        }
    }

    /**
     * Returns the first registered GoogleBillingComponent, or null when there is no activity
     * context or no such component.
     */
    private static GoogleBillingComponent getCompon() {
        if(ActivityBase.getContext() != null){
            List<Component> components = ActivityBase.getContext().getComponentManager().findComponent(GoogleBillingComponent.class);
            if (components != null && components.size() > 0) {
                return (GoogleBillingComponent) components.get(0);
            }
        }

        return null;
    }

    /**
     * Answers on the caller's thread with the string "true" or "false", and returns "false" when
     * no component exists.
     */
    public static String isSetuped() {
        GoogleBillingComponent compon = getCompon();
        if(compon != null){
            return  String.valueOf(compon.isSetuped());
        }
        return String.valueOf(false);
    }

    public static String isSupported() {
        GoogleBillingComponent compon = getCompon();
        if(compon != null){
            return  String.valueOf(compon.isSupported());
        }
        return String.valueOf(false);
    }

    static void loadGoodsOnJs(final String value){
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent("loadGoods",value);
            }
        });
    }

    public static void loadingGoods(final String goods){

        Log.d(TAG,"java bridge loading goods");
        final GoogleBillingComponent compon = getCompon();
        if(compon != null){
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.loadingGoods(goods);
                }
            });
        }
    }


    /**
     * Resetting the counter makes the consumes that follow this recharge start again at a 50 ms
     * delay.
     */
    public static void recharge(final String skuData){
        comsumeDelayCount = -1;

        final GoogleBillingComponent compon = getCompon();
        if(compon != null){
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.recharge(skuData);
                }
            });
        }
    }

    static void rechargeOnJs(final String value){
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent("recharge",value);
            }
        });
    }

    /**
     * A failure event has value "failed" plus errCode and err, with err converted to a string. The
     * try covers only posting the runnable; an exception thrown inside it later on the GL thread
     * is not caught here.
     */
    static void rechargeOnJsFailed(final String errCode,final int err){

        try {
            ActivityBase.getContext().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    final Component compon = getCompon();
                    if(compon != null){
                        Map<String,Object> dict = new HashMap();
                        dict.put("componId", GoogleBillingJavaBridge.COMPON_ID);
                        dict.put("name", "recharge");
                        dict.put("value", "failed");
                        dict.put("errCode", errCode);
                        dict.put("err", String.valueOf(err));
                        compon.dispatchEvent("pay-js-events",dict);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    static void setupOnJs(final String value){
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {


                Log.d(TAG,"callback setup 2");
                dispatchEvent("setup",value);
            }
        });
    }

    public static void startSetup(){
        Log.d(TAG,"java bridge startSetup");
        final GoogleBillingComponent compon = getCompon();
        if(compon != null){
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.startSetup();
                }
            });
        }
    }
}
