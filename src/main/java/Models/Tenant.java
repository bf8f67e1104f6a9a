/*
 * Holds a tenant's record and exposes it through IDevice. GetName joins the first and last name
 * with a space, so a null LastName yields text such as "Dana null".
 */
package Models;

import Interfaces.IDevice;

public class Tenant implements IDevice {
    public int PK;
    public String DeviceToken;
    public String Name;
    public String LastName;
    public String Cellolar;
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

    }

    @Override
    public int GetPK() {
        return PK;
    }
}
