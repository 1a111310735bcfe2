/*
 * Callback for a dialog's two buttons, passing an int dialogSign with the dialog and button id.
 */
package unnamed;

import android.content.DialogInterface;

public interface DialogClickListener {
    void onPositiveClick(int dialogSign, DialogInterface dialogInterface, int which);
    void onNegativeClick(int dialogSign, DialogInterface dialogInterface, int which);
}
