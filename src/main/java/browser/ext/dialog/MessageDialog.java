/*
 * Builds a single-button Android Dialog with an icon, title, subtitle and button text, which
 * callers fill through setters before calling show(). A button press goes to a
 * MessageDialogListener. dismiss() drops the Dialog, after which show and setDismissListener do
 * nothing.
 */
package browser.ext.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cmbrowser.ext.qrcode.R;

/**
 * single button message dialog
 */
public class MessageDialog {

    private boolean cancelable = true;
    private Context context;
    private MessageDialogListener listener;
    /**
     * Null after dismiss().
     */
    public Dialog dialog = null;
    /**
     * These view references are captured once in buildDialog, and the setters write to them
     * directly.
     */
    private TextView buttonView;
    private ImageView icon;
    private TextView titleView;
    private TextView subtitleView;

    public interface MessageDialogListener {

        public void onButtonClick();
    }

    /**
     * @param context  : context
     * @param listener : click listener
     */
    public MessageDialog(Context context,
                         MessageDialogListener listener) {
        this.context = context;
        buildDialog(context);
        // Assigned after buildDialog; clickListener reads it only when the button is clicked.
        this.listener = listener;
    }

    private void buildDialog(Context context) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.dialog_message, null);
        icon = (ImageView) view.findViewById(R.id.dialog_icon);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        subtitleView = (TextView) view.findViewById(R.id.dialog_subtitle);

        // The single button reuses the dialog_doublebtn_left id, which clickListener matches on.
        buttonView = (TextView) view.findViewById(R.id.dialog_doublebtn_left);
        buttonView.setOnClickListener(clickListener);


        dialog = new Dialog(context, R.style.ExtDialog);
        dialog.setContentView(view);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_doublebtn_left:
                    if (listener != null) {
                        listener.onButtonClick();
                    }
                    break;
            }
        }
    };

    public void show() {
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed only when cancelable is false; otherwise returning false
                    // leaves the Dialog's default back handling in place.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                        return true;
                    }
                    return false;
                }
            });

            dialog.show();
        }
    }

    public void setIcon(int resId) {
        // Takes a drawable resource id.
        icon.setImageResource(resId);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setButtonText(String text) {
        buttonView.setText(text);
    }

    public void setTitleAndSubtitle(String title, String subtitle){
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Like DoubleButtonDialog, it clears the reference so that later show and
        // setDismissListener calls are skipped.
        dialog = null;
    }
}
