/*
 * Parses server JSON into model objects: a building, and lists of tenants, monitors, entrances and
 * house committee members. The current tenant's own details are written through LocalData instead
 * of being returned. Every method catches JSONException and prints it, so malformed input or a
 * missing key never throws to the caller. The caller instead gets whatever was filled in before
 * the failure.
 */
package Utils;

import Models.Building;
import Models.Entrance;
import Models.Monitor;
import Models.Tenant;

import com.seldelio.intercommonitorb.LocalData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    /**
     * Returns a Building even on failure. Fields read before a missing or wrong-typed key keep
     * their parsed values, and later ones stay as the new Building left them. For example, if
     * "maxentrance" is missing, Address, City and MaxApartments are set, while MaxEntrance and
     * MaxGuard are not.
     */
    public static Building GetBuilding(String json) {
        Building building = new Building();
        try {
            JSONObject jo = new JSONObject(json);
            building.Address = jo.getString("address");
            building.City = jo.getString("city");
            building.MaxApartments = jo.getInt("maxappartments");
            building.MaxEntrance = jo.getInt("maxentrance");
            building.MaxGuard = jo.getInt("maxguard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return building;
    }

    /**
     * Expects a top-level JSON array of objects. A failure on any element ends the loop, so
     * tenants parsed before it are returned and the failing one and all after it are dropped.
     * Input that is not an array gives an empty list.
     */
    public static ArrayList<Tenant> getTenants(String json) {
        ArrayList<Tenant> tenants = new ArrayList<Tenant>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Tenant tenant = new Tenant();
                tenant.PK = jo.getInt("id");
                tenant.ApparmentNumber = jo.getInt("appartment");
                tenant.Name = jo.getString("name");
                tenant.LastName = jo.getString("lastname");
                tenant.QBId = jo.getString("qbid");
                tenant.QBPassword = jo.getString("qbpassword");
                tenant.Cellolar = jo.getString("cellular");
                // getInt accepts a number or a numeric string; anything else throws and ends the
                // whole parse.
                tenant.serial = jo.getInt("serial");
                tenants.add(tenant);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tenants;
    }
    /**
     * Same array handling and partial-result behavior as getTenants, without the cellular field.
     */
    public static ArrayList<Monitor> getMonitors(String json) {
        ArrayList<Monitor> monitors = new ArrayList<Monitor>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Monitor monitor = new Monitor();
                monitor.PK = jo.getInt("id");
                monitor.ApparmentNumber = jo.getInt("appartment");
                monitor.Name = jo.getString("name");
                monitor.LastName = jo.getString("lastname");
                monitor.QBId = jo.getString("qbid");
                monitor.QBPassword = jo.getString("qbpassword");
                monitor.serial = jo.getInt("serial");
                monitors.add(monitor);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return monitors;
    }

    public static ArrayList<Entrance> getEntrance(String json) {
        ArrayList<Entrance> entrances = new ArrayList<Entrance>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Entrance entrance = new Entrance();
                entrance.PK = jo.getInt("id");
                entrance.Name = jo.getString("name");
                entrance.QBId = jo.getString("qbid");
                entrance.QBPassword = jo.getString("qbpassword");
                entrance.serial = jo.getInt("serial");
                // issecurity is read with getInt, so the server must send a number such as 0 or 1;
                // a JSON boolean here throws and stops the parse.
                entrance.isSecurity = jo.getInt("issecurity");
                entrances.add(entrance);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entrances;
    }

    /**
     * Fills only id, name and cellular; the other Tenant fields stay as new Tenant() left them.
     */
    public static ArrayList<Tenant> getHouseCommittee(String json) {
        ArrayList<Tenant> tenants = new ArrayList<Tenant>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Tenant tenant = new Tenant();
                tenant.PK = jo.getInt("id");
                tenant.Name = jo.getString("name");
                tenant.Cellolar = jo.getString("cellular");
                tenants.add(tenant);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tenants;
    }

    /**
     * Expects a single JSON object. Each setter runs right after its key is read, so a missing key
     * partway through leaves earlier LocalData values updated and later ones unchanged.
     */
    public static void GetTenantDetails(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            LocalData.SetBuldingNumber(jo.getInt("buildingid"));
            LocalData.SetAppartmentNumber(jo.getInt("apartment"));
            LocalData.SetName(jo.getString("name"));
            LocalData.SetLastName(jo.getString("lastname"));
            LocalData.SetQBId(jo.getString("qbid"));
            LocalData.SetQBPassword(jo.getString("qbpassword"));
            LocalData.SetSerial(jo.getInt("serial"));
            LocalData.SetIsAdmin(jo.getInt("isadmin"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
