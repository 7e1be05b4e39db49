/*
 * Dismisses a dialog and catches and logs any exception the dismissal throws, including one from a
 * null dialog.
 */
package com.calvevel.app.dialog;

import android.app.Dialog;
import android.util.Log;

@Deprecated
public class DialogFix
{
    private final static String TAG = "DialogFix";
    public static void dismiss( Dialog inDialog)
    {
        try {

            inDialog.dismiss();

        }
        catch ( Exception ex )
        {
            Log.w( TAG, ex.toString() );
        }
    }
}
