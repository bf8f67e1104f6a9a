package Interfaces;

import Enums.EnumCallerType;

import android.view.View;

/**
 * Told which device a page stands for when the page is tapped.
 */
public interface IDeviceSelected {
    public void OnSelect(IDevice device, View view, EnumCallerType callerType);
}
