/*
 * Runs xUtils HTTP requests on a shared cached thread pool and reports each result to a
 * caller-supplied Android Handler. The request methods first decorate the RequestParams with a
 * form-encoded Content-Type, a cache max age, a connect timeout, the stored access token when
 * present and the fromApp value, then hand a runnable to the pool. Each runnable starts the
 * asynchronous request and parks its pool thread in a Looper loop until the request's onFinished
 * callback quits that looper. Results reach the Handler as message what 0 on success and 1 on
 * error.
 */
package com.dalvadex.shangm.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.RespData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {
    /**
     * Created lazily in getInstance, so the request methods rely on getInstance having run first.
     */
    private static ExecutorService executorService; // 线程池
    private static HttpUtil instance;
    private static final Object LOCKED_OBJECT = new Object();

    /**
     * Both singletons are created under one lock, so concurrent first calls share a single
     * instance and a single pool.
     */
    public static HttpUtil getInstance() {
        HttpUtil util;
        synchronized (LOCKED_OBJECT) {
            if (instance == null) {
                instance = new HttpUtil();
            }
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            util = instance;
        }
        return util;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Values are milliseconds: 1000 * 30 is 30 s of cache age and 1000 * 60 a 60 s connect
     * timeout. The token is read from the database on the calling thread for every request, so a
     * newly saved token is used by the next call; with no stored token access_token is left out.
     */
    public void HttpPost(RequestParams params, Handler handler, RespData respData) {
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        params.setConnectTimeout(1000 * 60);
        DbManager db = x.getDb(MyApp.daoConfig);
        String access_token = LoginDao.getToken(db);
        if (!StringUtils.isEmpty(access_token)){
            params.addBodyParameter("access_token", access_token);
        }
        params.addBodyParameter("fromApp", MyApp.fromApp);
        executorService.execute(new LoadRunnablePost(params, handler, respData));
    }

    /**
     * Same decoration as HttpPost, including the body parameters, before a GET is issued.
     */
    public void HttpGet(RequestParams params, Handler handler, RespData respData) {
        DbManager db = x.getDb(MyApp.daoConfig);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        params.setConnectTimeout(1000*60);
        String access_token = LoginDao.getToken(db);
        if (!StringUtils.isEmpty(access_token)){
            params.addBodyParameter("access_token", access_token);
        }
        params.addBodyParameter("fromApp", MyApp.fromApp);
        executorService.execute(new LoadRunnableGet(params, handler, respData));
    }


    /**
     * Like HttpPost, but the runnable also hands the request's Cancelable to callBack and stores
     * the error message as respData's result on failure.
     */
    public void HttpPost(RequestParams params, Handler handler, RespData respData, HttpCallBack callBack) {
        DbManager db = x.getDb(MyApp.daoConfig);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        params.setConnectTimeout(1000*60);
        String access_token = LoginDao.getToken(db);
        if (!StringUtils.isEmpty(access_token)){
            params.addBodyParameter("access_token", access_token);
        }
        params.addBodyParameter("fromApp", MyApp.fromApp);
        executorService.execute(new LoadRunnablePostCallBack(params, handler, respData, callBack));
    }


    private class LoadRunnablePost implements Runnable {
        RequestParams params;
        Handler handler;
        RespData respData;

        public LoadRunnablePost(RequestParams params, Handler handler, RespData respData) {
            this.params = params;
            this.handler = handler;
            this.respData = respData;
        }

        @Override
        public void run() {
            // Looper.prepare throws if the thread already owns a looper, and cached pool threads
            // are reused, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            final Looper looper = Looper.myLooper();
            // post returns at once; the thread then blocks in Looper.loop below until onFinished
            // quits the looper, so each in-flight request holds one pool thread.
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onCancelled(Callback.CancelledException cex) {

                }

                public void onError(Throwable throwable, boolean arg1) {
                    if (handler != null) {
                        if (respData != null) {
                            respData.setThrowable(throwable);
                            // arg1 and arg2 are fixed at -1; obj is respData carrying the
                            // throwable, or the bare Throwable when no respData was given, so the
                            // handler must check obj's type.
                            handler.obtainMessage(1, -1, -1, respData).sendToTarget();
                        } else
                            handler.obtainMessage(1, -1, -1, throwable).sendToTarget();
                    }
                }

                // Ends Looper.loop once the request completes, letting run return and freeing the
                // pool thread; without this quit the thread would stay in the loop.
                public void onFinished() {
                    looper.quit();
                }

                // Success uses what 0 with respData holding the raw response string, or the string
                // itself as obj when respData is null.
                public void onSuccess(String datas) {
                    if (handler != null) {
                        if (respData != null) {
                            respData.setResultJson(datas);
                            handler.obtainMessage(0, -1, -1, respData).sendToTarget();
                        } else
                            handler.obtainMessage(0, -1, -1, datas).sendToTarget();
                    }
                }
            });
            Looper.loop();
        }
    }

    private class LoadRunnableGet implements Runnable {
        RequestParams params;
        Handler handler;
        RespData respData;

        public LoadRunnableGet(RequestParams params, Handler handler, RespData respData) {
            this.params = params;
            this.handler = handler;
            this.respData = respData;
        }

        @Override
        public void run() {
            // Same thread and looper handling as LoadRunnablePost, with a GET request instead.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            final Looper looper = Looper.myLooper();
            x.http().get(params, new Callback.CommonCallback<String>() {
                public void onCancelled(Callback.CancelledException cex) {

                }

                public void onError(Throwable throwable, boolean arg1) {
                    if (handler != null) {
                        if (respData != null) {
                            respData.setThrowable(throwable);
                            handler.obtainMessage(1, -1, -1, respData).sendToTarget();
                        } else
                            handler.obtainMessage(1, -1, -1, throwable).sendToTarget();
                    }
                }

                public void onFinished() {
                    looper.quit();
                }

                public void onSuccess(String datas) {
                    if (handler != null) {
                        if (respData != null) {
                            respData.setResultJson(datas);
                            handler.obtainMessage(0, -1, -1, respData).sendToTarget();
                        } else
                            handler.obtainMessage(0, -1, -1, datas).sendToTarget();
                    }
                }
            });
            Looper.loop();
        }
    }

    private class LoadRunnablePostCallBack implements Runnable {
        RequestParams params;
        Handler handler;
        RespData respData;
        /**
         * Holds the handle returned by post so it can be given to callBack before the loop starts.
         */
        Callback.Cancelable cancel;
        HttpCallBack callBack;

        public LoadRunnablePostCallBack(RequestParams params, Handler handler, RespData respData, HttpCallBack callBack) {
            this.params = params;
            this.handler = handler;
            this.respData = respData;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            final Looper looper = Looper.myLooper();
            cancel = x.http().post(params, new Callback.CommonCallback<String>() {
                public void onCancelled(Callback.CancelledException cex) {

                }

                public void onError(Throwable throwable, boolean arg1) {
                    if (handler != null) {
                        if (respData != null) {
                            respData.setThrowable(throwable);
                            // Unlike the other runnables, the error text is also stored as the
                            // result JSON, so a handler reading only the result still gets the
                            // message.
                            respData.setResultJson(throwable.getMessage());
                            handler.obtainMessage(1, -1, -1, respData).sendToTarget();
                        } else
                            handler.obtainMessage(1, -1, -1, throwable).sendToTarget();
                    }
                }

                public void onFinished() {
                    looper.quit();
                }

                public void onSuccess(String datas) {
                    if (handler != null) {
                        if (respData != null) {
                            respData.setResultJson(datas);
                            handler.obtainMessage(0, -1, -1, respData).sendToTarget();
                        } else
                            handler.obtainMessage(0, -1, -1, datas).sendToTarget();
                    }
                }
            });
            // Runs on the pool thread after the request has started and before the loop blocks,
            // giving the caller a handle to cancel it.
            if (callBack != null) {
                callBack.getHttp(cancel);
            }
            Looper.loop();
        }
    }

    public interface HttpCallBack {
        void onSuccess(RequestParams params, Handler handler, RespData respData);

        void onFail(RequestParams params, Handler handler, RespData respData);

        /**
         * Receives the Cancelable of a started request from LoadRunnablePostCallBack.
         */
        void getHttp(Callback.Cancelable cancel);
    }

}
