/*
 * Builds a centered dialog from the premission_dialog layout, fills in fixed notice text and
 * button labels in onCreate, and passes the positive choice to an OnSelectedListener. The negative
 * button and a touch outside close the dialog. The positive button only calls setSelectedYes and
 * leaves closing to the listener, so setOnSelectedListener has to be called before the user can
 * tap it.
 */
package com.fennevel.buy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennevel.buy.R;
import com.fennevel.buy.entity.SetInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog extends Dialog {

    private Context mContext;
    private OnSelectedListener mListener;

    private TextView vContent, vNo, vYes;

    private List<SetInfo.WebInfo> listInfo = new ArrayList<>();

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_float_up);
        mContext = context;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the root view's own layout size is not applied; the
        // window attributes set after setContentView decide placement instead.
        View v = LayoutInflater.from(mContext).inflate(R.layout.premission_dialog, null, false);
        vNo = v.findViewById(R.id.no);
        vYes = v.findViewById(R.id.yes);
        vContent = v.findViewById(R.id.content);

        vContent.setText("1、即将跳转淘宝，领取淘宝优惠卷，选中对应的产品（商品图上的产品），使用优惠卷即可0元购物。\n" +
                "2、跳转后会扣除对应的砍价次数，请谨慎选择。选错产品导致扣除砍价次数，本公司不做赔偿。\n" +
                "3、优惠券有时间限制，请仔细查看。领取优惠券未及时购买商品导致优惠券过期无法使用，本公司不做任何赔偿。");
        vNo.setText("暂不领取");
        vYes.setText("知道了,去领取");

        setContentView(v);
        // The attributes object is changed in place after setContentView so the window is centered
        // and only as tall as its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);

        vNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        vYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setSelectedYes();
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    public interface OnSelectedListener {
        public void setSelectedYes();
    }
}
