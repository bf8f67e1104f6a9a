/*
 * Inflates the entrance layout for one device and shows the device's name. On a click, it hands
 * the device, this view and the caller type to whichever listener is set in DeviceSelected.
 */
package Views;

import Enums.EnumCallerType;

import Interfaces.IDevice;
import Interfaces.IDeviceSelected;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelio.intercommonitorb.R;

public class EntranceLayout extends RelativeLayout {
    private IDevice device;
    /**
     * Public and assigned after construction; clicks while it is null are ignored.
     */
    public IDeviceSelected DeviceSelected;
    private EnumCallerType type;

    public EntranceLayout(Context context, IDevice _device, EnumCallerType _type) {
        super(context);
        this.device = _device;
        this.type = _type;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout itself, so the click listener below
        // covers the whole row.
        View view = inflater.inflate(R.layout.layout_entrance, this, true);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(device.GetName());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceSelected != null)
                    DeviceSelected.OnSelect(device, EntranceLayout.this, type);
            }
        });
    }
}
