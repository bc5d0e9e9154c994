/*
 * Shows saved phones by name; the row layout's root must be a TextView, which ArrayAdapter fills
 * and this class then relabels.
 */
package co.pridafen.iotnetswitcher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.PhoneDevice;

import java.util.List;

/**
 * The import list's rows, each a saved device's name.
 */
public class DeviceListAdapter extends ArrayAdapter<PhoneDevice> {

    public DeviceListAdapter(Context context, List<PhoneDevice> devices) {
        super(context, R.layout.simple_list_item, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter first writes the item's toString, the long debug form, and the next line
        // replaces it with the name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
