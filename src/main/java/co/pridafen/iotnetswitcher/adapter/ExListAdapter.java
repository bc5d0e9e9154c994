/*
 * Expandable list adapter that turns a list of Kapcsolo switches into rows: every switch is a
 * group row, and an RGB switch gets one child row with colour pickers. Tapping a row flips the
 * switch's in-memory state, saves it through MainActivity.updList, swaps the bulb icon and runs a
 * Switcher task with the on or off URL. In the child row, a colour change is stored the same way
 * and sent as the colour URL with six hex digits appended. The list passed in is stored by
 * reference, so changes made here act on the caller's objects.
 */
package co.pridafen.iotnetswitcher.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.activity.MainActivity;
import co.pridafen.iotnetswitcher.async.Switcher;
import co.pridafen.iotnetswitcher.model.Kapcsolo;
import co.pridafen.iotnetswitcher.view.GradientView;

import java.util.List;

public class ExListAdapter extends BaseExpandableListAdapter {
    private final String TAG = "ExListAdapter";
    /**
     * Must be an Activity, because its layout inflater builds every row and it is passed to
     * Switcher and updList.
     */
    private Activity myContext;

    private List<Kapcsolo> list;

    public ExListAdapter(Activity myContext, List<Kapcsolo> list) {
        this.myContext = myContext;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An RGB switch has exactly one child, the colour row; a plain switch has none, so it
        // cannot expand.
        if (list.get(groupPosition).isRgb()) {
            Log.d(TAG, "getChildrenCount: 1");
            return 1;
        } else {
            Log.d(TAG, "getChildrenCount: 0");
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child has no object of its own and returns the group's Kapcsolo; getChildId likewise
        // reuses the group's id.
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return list.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return list.get(groupPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition,boolean isExpanded, View convertView, ViewGroup parent) {
        View row;
        // A new row is inflated on every call and convertView is never reused, so each call starts
        // with fresh views and listeners.
        row = myContext.getLayoutInflater().inflate(R.layout.simple_line_item, parent, false);
        final Kapcsolo kapcsolo = list.get(groupPosition);
        final TextView switchLabel = (TextView) row.findViewById(R.id.switchLabel);
        switchLabel.setText(list.get(groupPosition).getName());
        LinearLayout switchLayout = (LinearLayout) row.findViewById(R.id.switchLayout);

        final ImageButton switchOnOff = (ImageButton) row.findViewById(R.id.imageButton);
        // An RGB switch hides the group's bulb button and gets no click listener here; its on/off
        // control is in the child row.
        if (!kapcsolo.isRgb()) {
            if (kapcsolo.isState()) {
                switchOnOff.setImageResource(R.mipmap.onbulb);
            } else {
                switchOnOff.setImageResource(R.mipmap.offbulb);
            }
            switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State is flipped before saving and sending, so updList and the icon already
                    // see the new value; e.g. a switch that is off becomes true, shows onbulb and
                    // requests getOnUrl.
                    if (kapcsolo.isState()) {
                        kapcsolo.setState(false);
                        MainActivity.updList(kapcsolo, myContext);
                        switchOnOff.setImageResource(R.mipmap.offbulb);
                        new Switcher(myContext).execute(kapcsolo.getOffUrl());
                    } else {
                        kapcsolo.setState(true);
                        MainActivity.updList(kapcsolo, myContext);
                        switchOnOff.setImageResource(R.mipmap.onbulb);
                        new Switcher(myContext).execute(kapcsolo.getOnUrl());
                    }
                }
            });
        } else {
            switchOnOff.setVisibility(View.GONE);
        }
        return row;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row;
        row = myContext.getLayoutInflater().inflate(R.layout.gradient_layout, parent, false);
        final Kapcsolo kapcsolo = list.get(groupPosition);
        final GradientView mTop =(GradientView) row.findViewById(R.id.top);
        final GradientView mBottom =(GradientView) row.findViewById(R.id.bottom);
        final LinearLayout rgbSitchLayout = (LinearLayout) row.findViewById(R.id.rgbSwitchLayout);

        // Links the top view to the bottom one; colour changes are listened for on the bottom view
        // below.
        mTop.setBrightnessGradientView(mBottom);
        final ImageButton onOffSwitch = (ImageButton) row.findViewById(R.id.imageButton2);
        // When the switch is off, both colour views are hidden, so a colour can only be picked
        // while it is on; the click handler below keeps the same rule.
        if (!kapcsolo.isState()) {
            onOffSwitch.setImageResource(R.mipmap.offbulb);
            mTop.setVisibility(View.GONE);
            mBottom.setVisibility(View.GONE);
        } else {
            onOffSwitch.setImageResource(R.mipmap.colorbulb);
            mTop.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.VISIBLE);
        }
        rgbSitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kapcsolo.isState()) {
                    kapcsolo.setState(false);
                    MainActivity.updList(kapcsolo, myContext);
                    onOffSwitch.setImageResource(R.mipmap.offbulb);
                    new Switcher(myContext).execute(kapcsolo.getOffUrl());
                    mTop.setVisibility(View.GONE);
                    mBottom.setVisibility(View.GONE);
                } else {
                    kapcsolo.setState(true);
                    MainActivity.updList(kapcsolo, myContext);
                    onOffSwitch.setImageResource(R.mipmap.colorbulb);
                    new Switcher(myContext).execute(kapcsolo.getOnUrl());
                    mTop.setVisibility(View.VISIBLE);
                    mBottom.setVisibility(View.VISIBLE);
                }

            }
        });
        mBottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView view, int color) {
                kapcsolo.setColor(color);
                MainActivity.updList(kapcsolo, myContext);
                // drop the alpha byte, keep RRGGBB
                String hColor = Integer.toHexString(color).substring(2, 8);

                new Switcher(myContext).execute(kapcsolo.getColorUrl() + hColor);

            }
        });
        // A stored colour of 0 is treated as unset and replaced by the fixed default.
        if (kapcsolo.getColor() != 0) {
            mTop.setColor(kapcsolo.getColor());
        } else {
            mTop.setColor(0xFF394572);
        }
        return row;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
