/*
 * Called by iOSDialogBuilder's buttons with their dialog, so the handler can dismiss it.
 */
package com.Calteto.Portugal.iOSDialog;

public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
