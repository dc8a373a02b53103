/*
 * Shows a centered dialog from the same layout as the confirm dialog and, in onCreate, posts a
 * settings request whose reply rewrites the content text. When the reply succeeds, two character
 * ranges of a string resource become colored links that open a web view route with the name and
 * url of the first and second returned entries. The positive button stores a permission flag and
 * closes; the negative button only closes.
 */
package com.fennevel.buy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fennevel.buy.R;
import com.fennevel.buy.entity.SetInfo;
import com.fennevel.buy.net.ResponseCallback;
import com.fennevel.buy.net.ResultData;
import com.fennevel.buy.util.BindEventBus;
import com.fennevel.buy.util.BusinessSPUtil;
import com.fennevel.buy.util.EventBusUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PermissionDialog extends Dialog {

    private Context mContext;
    private OnSelectedListener mListener;

    private TextView vContent, vNo, vYes;

    private List<SetInfo.WebInfo> listInfo = new ArrayList<>();

    public PermissionDialog(Context context) {
        super(context, R.style.dialog_float_up);
        mContext = context;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration depends on the runtime class carrying BindEventBus, so a subclass with that
        // annotation is registered too.
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBusUtils.register(this);
        }

        // The callback writes to vContent, which is only assigned further down in this method, so
        // it relies on the response arriving after onCreate has finished.
        getSettingTask();

        View v = LayoutInflater.from(mContext).inflate(R.layout.premission_dialog, null, false);
        vNo = v.findViewById(R.id.no);
        vYes = v.findViewById(R.id.yes);
        vContent = v.findViewById(R.id.content);

        setContentView(v);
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
                // Only this button writes the flag; the negative button and an outside touch leave
                // the stored value as it was.
                BusinessSPUtil.getInstance(mContext).setPermission("yes");
                dismiss();
            }
        });

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Posts a fixed wxapp_id, the current time in milliseconds as text and the stored login token,
     * then builds the linked text from the reply.
     */
    private void getSettingTask() {
        OkHttpUtils.post().url("https://api.example/index.php?s=/api/zero.setting/index").addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis() + "")
                .addParams("token", BusinessSPUtil.getInstance(mContext).getLoginToken()).build().execute(new ResponseCallback<ResultData<SetInfo>>() {
            @Override
            public void onResponse(ResultData<SetInfo> response, int id) {
                // Both a false error flag and code 1 are required; otherwise the content keeps
                // whatever the layout shows.
                if (!response.error) {
                    if (response.code == 1) {
                        // The click handlers read entries 0 and 1 at tap time, so the returned
                        // list must hold at least two entries.
                        listInfo = response.getData().list;
                        SpannableString spannableString = new SpannableString(mContext.getString(R.string.premission_txt));
                        // Ranges are end-exclusive: 22 to 30 covers 8 characters linked to entry
                        // 0, and 31 to 37 covers 6 characters linked to entry 1; they are tied to
                        // the wording of premission_txt, so editing that string means moving these
                        // offsets.
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ARouter.getInstance().build("/app/Webview")
                                        .withString("web_name", listInfo.get(0).name)
                                        .withString("web_url", listInfo.get(0).url).navigation();
                            }
                        }, 22, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ARouter.getInstance().build("/app/Webview")
                                        .withString("web_name", listInfo.get(1).name)
                                        .withString("web_url", listInfo.get(1).url).navigation();
                            }
                        }, 31, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The color spans reuse the same two ranges so the visible links match the
                        // tappable ones.
                        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.c1BB6FF)), 22, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.c1BB6FF)), 31, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vContent.setText(spannableString);
                        // Without LinkMovementMethod the TextView would not dispatch taps to the
                        // ClickableSpans.
                        vContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures only reach the base callback, so the dialog keeps the layout's text.
                super.onError(call, e, id);
            }
        });
    }


    public interface OnSelectedListener {
        public void setSelected(String option);
    }
}
