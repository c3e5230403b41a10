/*
 * Builds a small dialog in code: a vertical layout holding a message and one confirm button. A
 * click on the button goes to the listener given to the builder, as a positive-button click on
 * this dialog. Both texts are string resources looked up by name at runtime, so the host app must
 * define save_account_picture and confirm.
 */
package com.solnotor.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotor.gp.utils.MResource;

/** Says that the generated account is saved to the gallery as a picture; one button confirms. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The click lambda reads positiveButtonClickListener when the button is tapped, not when
     * create() runs. A listener set after create() still takes effect, but one must be set before
     * the first tap.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView message = new TextView(context);
            message.setText(MResource.getIdByName(context, "string", "save_account_picture"));
            layout.addView(message);
            Button confirm = new Button(context);
            // The framework id button1 lets callers find the confirm button without a layout
            // resource; the tests look it up this way.
            confirm.setId(android.R.id.button1);
            confirm.setText(MResource.getIdByName(context, "string", "confirm"));
            // The click does not dismiss the dialog itself; closing it is left to the listener.
            confirm.setOnClickListener(v -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            layout.addView(confirm);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
