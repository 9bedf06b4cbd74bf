/*
 * Wraps an Android Dialog with two buttons and text promoting the browser with its supported
 * version, forwarding left, right and back presses to a DoubleButtonListener. The Dialog is built
 * in the constructor, configured with setDismissListener and shown with show(). dismiss() drops
 * the Dialog, so later calls do nothing.
 */
package browser.ext.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cmbrowser.ext.qrcode.R;

/**
 * double button dialog
 */
public class DoubleButtonDialog {

    private boolean cancelable = true;
    private Context context;
    private DoubleButtonListener listener;
    /**
     * Null after dismiss(); every method checks it before use.
     */
    public Dialog dialog = null;

    public interface DoubleButtonListener {

        public void onLeftButtonClick();

        public void onRightButtonClick();

        public void onBackKeyPressed();
    }

    /**
     * @param context  : context
     * @param listener : click listener
     */
    public DoubleButtonDialog(Context context,
                              DoubleButtonListener listener) {
        this.context = context;
        // buildDialog runs before listener is assigned; this works because clickListener, a field
        // initialised before the constructor body, reads listener only at click time.
        buildDialog(context);
        this.listener = listener;
    }

    private void buildDialog(Context context) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.dialog_double_btn_with_header, null);
        TextView content = (TextView) view.findViewById(R.id.dialog_doublebtn_alert_content);
        // support_version is substituted into the description's format string.
        content.setText(String.format(context.getString(R.string.ext_promote_cmb_description)
                , context.getString(R.string.support_version)));

        View rightButton = view.findViewById(R.id.dialog_doublebtn_right);
        rightButton.setOnClickListener(clickListener);

        View leftButton = view.findViewById(R.id.dialog_doublebtn_left);
        leftButton.setOnClickListener(clickListener);

        dialog = new Dialog(context, R.style.ExtDialog);
        dialog.setContentView(view);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share one listener and are told apart by view id; clicks made while no
            // listener is set are ignored.
            switch (v.getId()) {
                case R.id.dialog_doublebtn_left:
                    if (listener != null) {
                        listener.onLeftButtonClick();
                    }
                    break;
                case R.id.dialog_doublebtn_right:
                    if (listener != null) {
                        listener.onRightButtonClick();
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
                    // Back is swallowed only when cancelable is false. Otherwise the listener is
                    // notified, and returning false lets the Dialog cancel itself as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) {
                            listener.onBackKeyPressed();
                        }
                        return false;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even if it is already null, so afterwards isShowing returns false and show does
        // nothing.
        dialog = null;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }
}
