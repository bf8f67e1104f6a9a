/*
 * Holds an entrance device's record and starts a call to it by sending a package-limited
 * ACTION_START_CALL broadcast. The broadcast carries the device's QuickBlox credentials, its name
 * and a sec value chosen by isSecurity. The same sec value is also stored through App.SetSecound.
 */
package Models;

import Enums.EnumCallerType;

import Interfaces.IDevice;

import DormeVel.VideoChatManager;

import android.content.Intent;

import com.seldelio.intercommonitorb.App;

public class Entrance implements IDevice{

    public int PK;
    public String DeviceToken;
    public String Name;
    public String QBId;
    public String QBPassword;
    public int BuldingNumber;
    public int serial;
    public int isSecurity;


    @Override
    public String GetName() {
        return Name ;
    }

    @Override
    public void MakeCall() {
        int sec;
        // Only an isSecurity of exactly 0 counts as a plain entrance, which gives ENTRANCE and sec
        // 20; any other value, such as 1 or -1, gives DOORMAN and sec 60.
        if(isSecurity==0) {
            VideoChatManager.SetTypeCaller(EnumCallerType.ENTRANCE);
            sec=20;
        }
        else {
            VideoChatManager.SetTypeCaller(EnumCallerType.DOORMAN);
            sec=60;
        }
        Intent intent = new Intent("ACTION_START_CALL");
        intent.setPackage(App.GetContext().getPackageName());
        intent.putExtra("QBID", QBId);
        intent.putExtra("QBPASSWORD", QBPassword);

        intent.putExtra("sec", sec);
        intent.putExtra("name",Name);
        App.SetSecound(sec);
        App.GetContext().sendBroadcast(intent);
    }

    @Override
    public int GetPK() {
        return PK;
    }
}
