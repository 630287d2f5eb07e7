/*
 * Handles the result message of an Alipay payment on the handler's thread. It closes any progress
 * dialog given through setProgress, splits the result string into a status and a memo, and checks
 * the signature with ResultChecker. It then shows a success, failure or sign-error dialog. The
 * callback passed to the constructor runs only when the signature check passes and the status is
 * 9000. setProgress must be called before the message arrives, or no dialog is dismissed.
 */
package com.calvafen.pay.appwall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.util.BaseHelper;
import com.alipay.android.util.ResultChecker;
import com.calvafen.cookie.R;
import com.calvafen.utils.Log;

/**
 * 支付宝支付回调结果handler
 *
 */
public class PayHandler extends Handler {

    private Activity context;

    private ProgressDialog mProgress;

    private Runnable callBack;

    public PayHandler(Activity context, Runnable callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // msg.obj must be a String; any other type throws ClassCastException, which the outer
            // catch swallows after printing the trace.
            String strRet = (String) msg.obj;
            Log.i("com.calvafen.base" + strRet);
            switch (msg.what) {
                // Only what == 1 is handled; every other code goes straight to the base handler.
                case 1: {
                    closeProgress();
                    BaseHelper.log("com.calvafen.base", strRet);

                    try {
                        // 获取交易状态码,具体状态代码请参考文档
                        String tradeStatus = "resultStatus={";
                        // The status is the text between the brace after resultStatus= and the
                        // };memo= marker. For resultStatus={9000};memo={ok};result={...} the start
                        // is the marker index plus 14, the length of resultStatus={, so the
                        // substring is 9000.
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = strRet.indexOf("};memo=");
                        tradeStatus = strRet.substring(imemoStart, imemoEnd);

                        // 先验签通知
                        int resultEnd = strRet.indexOf("};result={");
                        // The memo starts 8 characters past imemoEnd, the length of };memo={, and
                        // ends before };result={, so the example above gives ok. A missing marker
                        // makes substring throw, which drops to the catch below.
                        String memo = strRet.substring(imemoEnd + "};memo={".length(), resultEnd);
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        // A checkSign value of 1 is treated as a failed signature, and the status
                        // is then not examined.
                        if (resultChecker.checkSign() == 1) {
                            BaseHelper.showDialog(context, "提示",
                                    context.getResources().getString(R.string.check_sign_failed),
                                    android.R.drawable.ic_dialog_alert);
                        } else {
                            if (tradeStatus.equals("9000")) {
                                // 判断resultStatus 为非"9000"则代表可能支付失败
                                // "9000"代表支付成功。
                                BaseHelper.showDialog(context, "提示", "支付成功。" + memo, R.drawable.alipay_infoicon);
                                if (callBack != null) {
                                    callBack.run();
                                }
                            } else {
                                // 其他值就可以判断为支付失败。
                                BaseHelper.showDialog(context, "提示", "支付失败。" + memo, R.drawable.alipay_infoicon);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When parsing or the dialog fails, the raw result string is shown
                        // instead, so the user still sees the outcome.
                        BaseHelper.showDialog(context, "提示", strRet, R.drawable.alipay_infoicon);
                    }
                }
                break;
                default:
                    break;
            }

            super.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(ProgressDialog progress) {
        this.mProgress = progress;
    }

    /**
     * Dismisses the dialog once and clears the reference, so a second call, or a call with no
     * dialog set, does nothing.
     */
    public void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
