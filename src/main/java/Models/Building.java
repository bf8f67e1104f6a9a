/*
 * Every field has a zero or empty-string default, so an unfilled instance contains no nulls.
 */
package Models;

public class Building {
    public int BuildingId=0;
    public int MaxApartments=0;
    public int MaxEntrance=0;
    public String Address="";
    public String City="";
    public int MaxGuard=0;
    public double Lat=0.0;
    public double Lon=0.0;
}
