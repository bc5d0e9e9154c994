/*
 * Shows a form for creating or editing one switch: a name, on, off, status and colour addresses,
 * plus a toggle that reveals the colour field. It reads the switch to edit from the static field
 * AdminstratingActivity.kapcsolo when the dialog is built, so that field must be set, or cleared
 * for a new switch, before show is called. On save it packs the fields into a map keyed 1 to 7 and
 * hands it to the hosting activity, which must implement Responser, and then closes.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.Kapcsolo;

import java.util.HashMap;

public class AdministratingDialogFragment extends DialogFragment {
    private final String TAG = "AdminiDialog";
    private EditText etName, etOnAddress, etOffAddress, etColorField, etStatusAddress;
    private Switch switchType;
    private LinearLayout rgbLayout;
    private Kapcsolo kapcsolo=null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog_layout, null);
        builder.setView(v);
        Button btnSave = (Button) v.findViewById(R.id.btnSave);
        etName = (EditText) v.findViewById(R.id.etName);
        etOnAddress = (EditText) v.findViewById(R.id.etOnAddress);
        etOffAddress = (EditText) v.findViewById(R.id.etOffAddress);
        switchType = (Switch) v.findViewById(R.id.switchType);
        rgbLayout = (LinearLayout) v.findViewById(R.id.colorFieldLayout);
        etColorField = (EditText) v.findViewById(R.id.teColorField);
        etStatusAddress = (EditText) v.findViewById(R.id.etStatusAddress);

        // The selection is read once, here, when the dialog is built. A null value means a new
        // switch, so the form opens blank.
        kapcsolo=AdminstratingActivity.kapcsolo;
        if (kapcsolo!=null)
        {
            etName.setText(kapcsolo.getName());
            etOnAddress.setText(kapcsolo.getOnUrl());
            etOffAddress.setText(kapcsolo.getOffUrl());
            etColorField.setText(kapcsolo.getColorUrl());
            etStatusAddress.setText(kapcsolo.getStUrl());
            switchType.setChecked(kapcsolo.isRgb());
            if (kapcsolo.isRgb()) {
                rgbLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the colour row's space in the layout, so the
                // form does not shift when the switch is toggled.
                rgbLayout.setVisibility(View.INVISIBLE);
            }
        }

        switchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchType.isChecked()) {
                    rgbLayout.setVisibility(View.VISIBLE);

                } else {
                    rgbLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are 1 for the name, 2 for the on address, 3 for the off address, and 4 for
                // the rgb flag as "true" or "false". Key 5 is the colour address, 6 is the id of
                // the edited switch or null for a new one, and 7 is the status address.
                // onFinishUserDialog reads the values back by these same numbers.
                HashMap<Integer, String> response = new HashMap<Integer, String>();
                response.put(1, etName.getText().toString());
                response.put(2, etOnAddress.getText().toString());
                response.put(3, etOffAddress.getText().toString());
                response.put(4, String.valueOf(switchType.isChecked()));
                response.put(5, etColorField.getText().toString());
                Log.d(TAG, "Swicth is: " + switchType.isChecked());
                if (kapcsolo!=null) {
                    response.put(6, String.valueOf(kapcsolo.getId()));
                }
                else
                {
                    response.put(6,null);
                }
                response.put(7,etStatusAddress.getText().toString());
                // The cast throws ClassCastException if the host activity does not implement
                // Responser.
                Responser activity = (Responser) getActivity();
                activity.onFinishUserDialog(response);
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Callback for the hosting activity, which receives the numbered form map built by the save
     * button.
     */
    public interface Responser {
        void onFinishUserDialog(HashMap<Integer, String> response);
    }


}
