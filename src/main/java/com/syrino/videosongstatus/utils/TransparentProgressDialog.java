/*
 * Shows a modal loading overlay in a themed dialog with no title. One constructor shows a fixed
 * image resource at full width and can never be cancelled. The other plays the raw loading GIF
 * through Glide in a square box, and the caller chooses whether it can be cancelled. Both centre
 * the window horizontally before adding their content.
 */
package com.syrino.videosongstatus.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.syrino.videosongstatus.MyApplication;
import com.syrino.videosongstatus.R;

public class TransparentProgressDialog extends Dialog {

    ImageView iv;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context, R.style.TransparentProgressDialog);
        // The attributes are changed and then written back, which centres the dialog horizontally.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        // Back presses and outside taps will not dismiss this version.
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The same params are used for the image inside the layout and for the layout inside the
        // dialog.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iv = new ImageView(context);
        iv.setImageResource(resourceIdOfImage);
        layout.addView(iv, params);
        addContentView(layout, params);
    }

    /**
     * Only calls Dialog.show.
     */
    @Override
    public void show() {
        super.show();
    }

    public TransparentProgressDialog(Context context, boolean isCancel) {
        super(context, R.style.TransparentProgressDialog);
        // The fallback only reaches the views and Glide below; the super call has already received
        // the argument as passed.
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        setCancelable(isCancel);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A square box whose side is the _100sdp dimension converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen._100sdp),
                context.getResources().getDimensionPixelSize(R.dimen._100sdp));
        ImageView imageView = new ImageView(context);

        // Glide loads the raw GIF and animates it in the view.
        Glide.with(context).asGif().load(R.raw.loading).into(imageView);

        layout.addView(imageView, params);
        addContentView(layout, params);
    }
}
