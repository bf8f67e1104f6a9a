/*
 * Checks how JsonConverter reads building, tenant and house-committee JSON. Fields are read in
 * order, and a bad value stops the reading. The list readers keep only the elements parsed before
 * the first element that fails.
 */
package Utils;

import static org.junit.Assert.*;

import Models.Building;
import Models.Tenant;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {

    @Test
    public void readersKeepWhatParsedBeforeABadElement() {
        Building b = JsonConverter.GetBuilding(
                "{address:'Herzl 1',city:'Haifa',maxappartments:20,maxentrance:2,maxguard:1}");
        assertEquals(Arrays.asList("Herzl 1", "Haifa", 20, 2, 1),
                Arrays.asList(b.Address, b.City, b.MaxApartments, b.MaxEntrance, b.MaxGuard));
        // maxappartments holds 'x', so reading stops there. The city read before it is kept, while
        // MaxApartments and MaxEntrance stay 0, even though maxentrance is valid and comes later.
        b = JsonConverter.GetBuilding("{address:'Herzl 1',city:'Haifa',maxappartments:'x',maxentrance:2}");
        assertEquals(Arrays.asList("Haifa", 0, 0), Arrays.asList(b.City, b.MaxApartments, b.MaxEntrance));

        String good = "{id:7,appartment:12,name:'Dan',lastname:'Levi',qbid:'q7',qbpassword:'p7',cellular:'050',serial:3}";
        // The middle element has only an id, so parsing stops at it. The list holds just the first
        // tenant, and the complete third one is never read.
        ArrayList<Tenant> tenants = JsonConverter.getTenants("[" + good + ",{id:8}," + good + "]");
        assertEquals(1, tenants.size());
        Tenant t = tenants.get(0);
        assertEquals(Arrays.asList(7, 12, "Dan", "Levi", "q7", "p7", "050", 3),
                Arrays.asList(t.PK, t.ApparmentNumber, t.Name, t.LastName, t.QBId, t.QBPassword, t.Cellolar, t.serial));
        // An object where an array is expected gives an empty list, not an exception.
        assertTrue(JsonConverter.getTenants("{}").isEmpty());

        ArrayList<Tenant> committee = JsonConverter.getHouseCommittee(
                "[{id:1,name:'A',cellular:'051'},{id:2,name:'B',cellular:'052'},{id:3,name:'C'},{id:4,name:'D',cellular:'054'}]");
        // The third member has no cellular, so the list ends after the first two and the fourth,
        // though complete, is dropped.
        assertEquals(2, committee.size());
        t = committee.get(1);
        assertEquals(Arrays.asList(2, "B", "052"), Arrays.asList(t.PK, t.Name, t.Cellolar));
    }
}
