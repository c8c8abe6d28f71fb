/*
 * Payment dialog for one item. It shows the name, description and price from the PayInfoVo set by
 * the caller, then runs a two-step exchange with the server through activityHandler. Tapping a
 * payment method creates an order (CREATE_ORDER). On success, charge pays through Alipay or WeChat
 * and, if payment went through, reports the order (PAY_ORDER). A successful PAY_ORDER reply
 * dismisses the dialog and fires onSuccessListener. setPayInfoVo must be called before the view is
 * created.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.H5PayActivity;
import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.bean.PayInfoVo;
import com.pririvel.app.enums.PayTypeEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MoneyUtil;
import com.pririvel.app.util.MsgUtil;

/**
 * 支付: 显示商品信息, 选择支付宝或微信支付; 向服务器下单, 付款后服务器记下购买, 再回调
 */
public class PayFragment extends DialogFragment {

    /**
     * The item price is in fen, and initView converts it to yuan for display, so 990 fen is shown
     * as 9.9 yuan.
     */
    private PayInfoVo payInfoVo;

    private OnSuccessListener onSuccessListener;

    /**
     * Kept from pay() until charge(), because the order reply arrives later on the handler and
     * does not carry the payment method.
     */
    private PayTypeEnum payType;

    private EventManager eventManager = EventManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pay, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        ((TextView) v.findViewById(R.id.pay_item_name)).setText(payInfoVo.getItemName());
        ((TextView) v.findViewById(R.id.pay_item_desc)).setText(payInfoVo.getItemDesc());
        ((TextView) v.findViewById(R.id.pay_item_price)).setText(getString(R.string.card_purchase_amount,
                MoneyUtil.convertFenToYuan(payInfoVo.getItemPrice())));

        v.findViewById(R.id.pay_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(PayTypeEnum.支付宝);
            }
        });
        v.findViewById(R.id.pay_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(PayTypeEnum.微信);
            }
        });
        v.findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 先向服务器下单 (服务器可拒绝: 卡片已下架、已免费、金额变动), 再付款
     */
    private void pay(PayTypeEnum payType) {
        // The WeChat check runs before any order is created, so a missing WeChat app never leaves
        // an order on the server.
        if (PayTypeEnum.微信.equals(payType) && !App.getWxapi().isWXAppInstalled()) {
            MsgUtil.showToast(getActivity(), ResponseCode.WEIXIN_NOT_INSTALL.getDesc());
            return;
        }
        this.payType = payType;
        // The payment type code is sent along with the order, and the reply comes back as
        // CREATE_ORDER on activityHandler.
        eventManager.createOrder(getActivity(), activityHandler, HandlerMessage.CREATE_ORDER,
                AccessControlManager.getInstance().getLoginUserId(), payInfoVo, payType.getCode());
    }

    /**
     * 通过支付宝或微信付款: 已付款则通知服务器, 否则提示失败
     */
    private void charge(String orderId) {
        boolean paid;
        // Any type other than Alipay is treated as WeChat, the only other choice initView offers.
        if (PayTypeEnum.支付宝.equals(payType)) {
            paid = H5PayActivity.pay(getActivity(), payInfoVo.getItemId(), payInfoVo.getItemPrice());
        } else {
            paid = App.getWxapi().pay(payInfoVo.getItemId(), payInfoVo.getItemPrice());
        }

        // The server is told only after the payment SDK reports success; otherwise a toast is
        // shown and no PAY_ORDER request is made.
        if (paid) {
            eventManager.payOrder(getActivity(), activityHandler, HandlerMessage.PAY_ORDER,
                    AccessControlManager.getInstance().getLoginUserId(), orderId);
        } else {
            MsgUtil.showToast(getActivity(), ResponseCode.PAY_CHARGE_FAIL.getDesc());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ServerResponse response = (ServerResponse) msg.obj;
            // A failed reply from either step only shows the error and leaves the dialog open, so
            // the user can try again.
            if (!response.isSuccess()) {
                MsgUtil.showToast(getActivity(), response.getErrorTip());
            } else if (msg.what == HandlerMessage.CREATE_ORDER) {
                // A successful order reply must carry orderId in its JSON body; that id ties the
                // later PAY_ORDER report to this order.
                charge(response.getBody(JSONObject.class).getString("orderId"));
            } else {
                // 服务器已记下购买
                dismiss();
                // Only a successful PAY_ORDER reaches this branch, and the dialog is dismissed
                // before the listener runs.
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess();
                }
            }
        }
    };

    public void setPayInfoVo(PayInfoVo payInfoVo) {
        this.payInfoVo = payInfoVo;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * What-codes that tell activityHandler which of the two requests a reply answers.
     */
    private class HandlerMessage {
        public static final int CREATE_ORDER = 1;
        public static final int PAY_ORDER = 2;
    }

}
