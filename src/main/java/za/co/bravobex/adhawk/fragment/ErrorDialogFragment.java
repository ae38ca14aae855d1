package za.co.bravobex.adhawk.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows the Play services error dialog handed to setDialog.
 */
public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
