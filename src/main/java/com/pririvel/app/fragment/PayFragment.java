package com.pririvel.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayActivity;
import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.bean.PayInfoVo;
import com.pririvel.app.enums.PayTypeEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.util.MoneyUtil;
import com.pririvel.app.util.MsgUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 支付: 显示商品信息, 选择支付宝或微信支付, 支付成功后回调
 */
public class PayFragment extends DialogFragment {

    private PayInfoVo payInfoVo;

    private OnSuccessListener onSuccessListener;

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
     * 通过支付宝或微信付款: 已付款则关闭并回调, 否则提示失败
     */
    private void pay(PayTypeEnum payType) {
        boolean paid;
        if (PayTypeEnum.支付宝.equals(payType)) {
            paid = H5PayActivity.pay(getActivity(), payInfoVo.getItemId(), payInfoVo.getItemPrice());
        } else {
            IWXAPI wxapi = App.getWxapi();
            if (!wxapi.isWXAppInstalled()) {
                MsgUtil.showToast(getActivity(), ResponseCode.WEIXIN_NOT_INSTALL.getDesc());
                return;
            }
            paid = wxapi.pay(payInfoVo.getItemId(), payInfoVo.getItemPrice());
        }

        if (paid) {
            dismiss();
            if (onSuccessListener != null) {
                onSuccessListener.onSuccess();
            }
        } else {
            MsgUtil.showToast(getActivity(), ResponseCode.PAY_CHARGE_FAIL.getDesc());
        }
    }

    public void setPayInfoVo(PayInfoVo payInfoVo) {
        this.payInfoVo = payInfoVo;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public interface OnSuccessListener {
        void onSuccess();
    }

}
