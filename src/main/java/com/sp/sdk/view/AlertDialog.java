/*
 * Wraps the platform AlertDialog in a small builder that collects the title, content and positive
 * button. show then builds, displays and wraps the platform dialog, and passes the wrapper to
 * onPositive on a click.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * A one-button message dialog on the platform's AlertDialog; content's int is the text's gravity.
 */
public class AlertDialog {
    private final android.app.AlertDialog mDialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.mDialog = dialog;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public enum DialogAction {
        POSITIVE
    }

    public interface SingleButtonCallback {
        void onClick(AlertDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder mBuilder;
        private int mGravity;
        private String mPositiveText;
        private SingleButtonCallback mOnPositive;

        public Builder(Context context) {
            mBuilder = new android.app.AlertDialog.Builder(context);
        }

        public Builder title(String title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder content(String content, int gravity) {
            mBuilder.setMessage(content);
            mGravity = gravity;
            return this;
        }

        public Builder positiveText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        public AlertDialog show() {
            // The click listener must exist before the wrapper does, so it reads the wrapper from
            // this one-element array, which is filled right after show.
            final AlertDialog[] dialog = new AlertDialog[1];
            mBuilder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // onPositive is optional; the platform dialog closes itself after a button
                    // click either way.
                    if (mOnPositive != null) {
                        mOnPositive.onClick(dialog[0], DialogAction.POSITIVE);
                    }
                }
            });
            // The message view exists only once the dialog is shown, so gravity is applied after
            // this line; if content was never called, mGravity stays 0.
            dialog[0] = new AlertDialog(mBuilder.show());
            ((TextView) dialog[0].mDialog.findViewById(android.R.id.message)).setGravity(mGravity);
            return dialog[0];
        }
    }
}
