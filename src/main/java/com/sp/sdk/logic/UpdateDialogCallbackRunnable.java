/*
 * Reports the update dialog's outcome by passing the listener's getResult value to the listener's
 * UpdateCallback.
 */
package com.sp.sdk.logic;

class UpdateDialogCallbackRunnable  implements Runnable {
    final UpdateDialogDismissListener listener;
    UpdateDialogCallbackRunnable(UpdateDialogDismissListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
      listener.callback.onResult(listener.getResult());
    }
}
