/*
 * Shows a screenshot preview in a borderless, dimmed dialog with cancel and share buttons. The
 * screenshot, listeners and text flag are plain fields, filled by setters and read when the view
 * is built or a button is clicked. So setScreenshot and setShareTextEnabled only take effect if
 * called before onCreateView runs. Share hands the screenshot and a null Uri to the share listener
 * and then dismisses. The dismiss listener is notified from both dismiss() and onCancel.
 */
package com.dl7.player.widgets;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.res.Ids;
import app.player.res.Layouts;
import app.player.res.Styles;

/**
 * 分享对话框
 */
public class ShareDialog extends DialogFragment {

    private ShareListener shareListener;
    private DismissListener dismissListener;
    private Bitmap screenshot;
    private boolean shareTextEnabled = false;

    public interface ShareListener {
        void onShare(Bitmap bitmap, Uri url);
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the layout is inflated into the dialog, so
        // this comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(Styles.AnimateDialog);
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(Layouts.dialog_share, container);

        //设置截图窗口宽高
        ImageView ivScreenshot = (ImageView) view.findViewById(Ids.iv_screenshot_photo);
        ViewGroup.LayoutParams layoutParams = ivScreenshot.getLayoutParams();
        // The preview takes 70% of the screen in each direction; on a 1080 by 1920 display that is
        // 756 by 1344 pixels, with integer division dropping any fraction.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels * 7 / 10;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels * 7 / 10;
        ivScreenshot.setLayoutParams(layoutParams);

        //显示截图
        if (screenshot != null) {
            ivScreenshot.setImageBitmap(screenshot);
        }

        //初始化视图
        View btnShareCancel = view.findViewById(Ids.btn_cancel);
        btnShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView btnShareShare = (TextView) view.findViewById(Ids.btn_share);
        if (shareTextEnabled) {
            // When the flag is false, the button keeps the text from the layout.
            btnShareShare.setText("分享");
        }
        btnShareShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onShare(screenshot, null);
                }
                dismiss();
            }
        });

        return view;
    }

    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setShareTextEnabled(boolean shareTextEnabled) {
        this.shareTextEnabled = shareTextEnabled;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or an outside touch cancels the dialog without going through the overridden
        // dismiss(), so the listener is notified here as well.
        super.onCancel(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
