/*
 * An AlertDialog made through a Builder. The Builder stores the title, the message and each
 * button's text and listener, and applies them only in create(). Each create() call makes a new
 * dialog from the values held at that moment, and setting a button again replaces its earlier text
 * and listener.
 */
package com.zenmeno.bracelet.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Title, message and up to two buttons, made through its Builder.
 */
public class CustomerDialog extends AlertDialog {

    /**
     * Protected, so outside code obtains one through Builder.create().
     */
    protected CustomerDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            // Theme 0 lets AlertDialog pick the default alert dialog theme from the context.
            this(context, 0);
        }

        /**
         * theme is a theme resource or one of the AlertDialog.THEME_* values.
         */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The text is looked up at once through context.getString; an unknown id throws
            // Resources.NotFoundException here, not in create().
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public CustomerDialog create() {
            CustomerDialog dialog = new CustomerDialog(context, theme);
            // Null title or message values are passed through as they are.
            dialog.setTitle(title);
            dialog.setMessage(message);
            // A button is added only when its text was set. A null listener still gives a button,
            // and clicking it just dismisses the dialog.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
