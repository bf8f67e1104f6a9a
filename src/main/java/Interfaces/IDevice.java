/*
 * Common view of a callable device: its display name, its primary key and a call trigger.
 */
package Interfaces;

public interface IDevice {
    public String GetName();
    public int GetPK();
    public void MakeCall();
}
