package com.bribevan.artist.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevan.artist.R;

/**
 * Builds the app's dialogs on the given activity. Each dialog has no title bar and a transparent
 * window, so the layout's own background shows.
 */
public class MyDialog {

    /**
     * Every dialog belongs to this activity's window, so it can be shown only while the activity
     * is alive.
     */
    Activity activity;

    public MyDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * A dialog with the given layout, not shown yet.
     */
    public Dialog getMyDialog(int layout) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Shows the no-internet dialog. The caller sets the listener of its txtRetry.
     */
    public Dialog getNoInternetDialog() {
        Dialog dialog = getMyDialog(R.layout.dialog_no_internet);
        // Already shown when returned. The caller wires txtRetry afterwards.
        dialog.show();
        return dialog;
    }

    /**
     * Shows the loading dialog; only code can dismiss it.
     */
    public Dialog showLoadingDialog() {
        Dialog dialog = getMyDialog(R.layout.dialog_loading);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a message with an icon and a title. txtOk dismisses it unless the caller sets its own
     * listener on it.
     */
    public Dialog showMyDialog(int drawable, String title, String message) {
        final Dialog dialog = getMyDialog(R.layout.dialog_my_message);
        ImageView imgDialog = dialog.findViewById(R.id.imgDialog);
        TextView txtDialogTitle = dialog.findViewById(R.id.txtDialogTitle);
        TextView txtDialogMessage = dialog.findViewById(R.id.txtDialogMessage);
        TextView txtOk = dialog.findViewById(R.id.txtOk);
        imgDialog.setImageResource(drawable);
        txtDialogTitle.setText(title);
        txtDialogMessage.setText(message);
        // This is the default. A view keeps one click listener, so a caller's setOnClickListener
        // on txtOk replaces it.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
