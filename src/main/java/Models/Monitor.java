/*
 * Holds a monitor's record and starts a call to it with the TENANT caller type. It sends the same
 * package-limited ACTION_START_CALL broadcast as Entrance, with the full name and a sec value of
 * 0.
 */
package Models;

import Enums.EnumCallerType;

import Interfaces.IDevice;

import DormeVel.VideoChatManager;

import android.content.Intent;

import com.seldelio.intercommonitorb.App;

public class Monitor implements IDevice {

    public int PK;
    public String DeviceToken;
    public String Name;
    public String LastName;
    public String QBId;
    public String QBPassword;
    public int BuldingNumber;
    public int ApparmentNumber;
    public int serial;

    @Override
    public String GetName() {
        return Name + " " + LastName;
    }

    @Override
    public void MakeCall() {
        VideoChatManager.SetTypeCaller(EnumCallerType.TENANT);
        Intent intent = new Intent("ACTION_START_CALL");
        intent.setPackage(App.GetContext().getPackageName());
        intent.putExtra("QBID", QBId);
        intent.putExtra("QBPASSWORD", QBPassword);

        // Sec is always 0 here, so App.SetSecound receives 0, unlike the 20 or 60 an entrance
        // sets.
        int sec=0;
        intent.putExtra("sec", sec);
        intent.putExtra("name",Name+" "+LastName);
        App.SetSecound(sec);
        App.GetContext().sendBroadcast(intent);
    }

    @Override
    public int GetPK() {
        return PK;
    }
}
