/*
 * A centered chooser that offers three third-party map apps for a stored coordinate. Each option
 * first checks whether that app is installed, opens it at latLng if so, and otherwise shows a
 * toast. The dialog is dismissed after every tap. The layout is built in every constructor, so the
 * views exist right after construction. setLatLng should be called before the dialog is shown,
 * because taps read the field at click time.
 */
package com.lormetra.dwdhm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.help.OpenOtherMapHelp;
import com.lormetra.dwdhm.util.DensityUtil;

/**
 * 地图地理位置选项框
 */
public class MapTipsDialog extends Dialog implements View.OnClickListener {

    private OnClickListener onClickListener;

    private Context context;

    /**
     * Target position handed to whichever map app the user picks; it is null until setLatLng is
     * called.
     */
    private LatLng latLng;
    TextView tvTencent;
    TextView tvAmap;
    TextView tvBaidu;

    public MapTipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        init();
    }

    public MapTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    protected MapTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_map_tips);
        // Unlike the button taps, an outside tap closes the dialog without opening any map.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        // lp is only non-null when a window exists, so window cannot be null in this block.
        if (lp != null) {
            // Fixed 280dp width, converted to pixels; the height wraps the content.
            lp.width = DensityUtil.dp2px(280f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//自适应
            window.setAttributes(lp);
        }
        tvTencent = findViewById(R.id.tvTencent);
        tvAmap = findViewById(R.id.tvAmap);
        tvBaidu = findViewById(R.id.tvBaidu);
        tvTencent.setOnClickListener(this);
        tvAmap.setOnClickListener(this);
        tvBaidu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTencent:
                if(OpenOtherMapHelp.isTencentAvilible(context)){
                    OpenOtherMapHelp.openTencentMap(context,latLng,"");

                }else{
                    Toast.makeText(context,"未安装腾讯地图",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvAmap:
                if(OpenOtherMapHelp.isAmapAvilible(context)){
                    OpenOtherMapHelp.openAmapMap(context,latLng);
                }else{
                    Toast.makeText(context,"未安装高德地图",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvBaidu:
                if(OpenOtherMapHelp.isBaiduAvilible(context)){
                    OpenOtherMapHelp.openBaiduMap(context,latLng);
                }else{
                    Toast.makeText(context,"未安装百度地图",Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs after every branch, including the not-installed toast, so one tap always closes the
        // chooser.
        dismiss();
    }

    public MapTipsDialog setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public MapTipsDialog setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public interface OnClickListener {
        void onOk();
        void onCancel();
    }
}
