/*
 * Robolectric tests of the SQLite helpers: DBTenants keyed by PK, DBHouseCommittee keyed by phone,
 * the lowest-free-serial rule shared by tenants, monitors and entrances, and a check that
 * DBCall.GetAll leaves no cursor open. Each test's first assertions expect empty tables.
 */
package DataBases;

import static org.junit.Assert.*;

import Models.Call;
import Models.Entrance;
import Models.Monitor;
import Models.Tenant;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTenantsAndCommitteeTest {

    /**
     * The Name is derived from pk, so a row replaced by the same PK keeps the name "n" + pk.
     */
    private static Tenant tenant(int pk, int apartment, int serial, String phone) {
        Tenant t = new Tenant();
        t.PK = pk; t.ApparmentNumber = apartment; t.serial = serial; t.Cellolar = phone; t.Name = "n" + pk;
        return t;
    }

    @Test
    public void tenantsKeyedByPkAndCommitteeByPhone() {
        assertEquals(1, DBTenants.GetNextSerial());
        DBTenants.AddOrUpdateIfExist(tenant(1, 5, 1, "050"));
        DBTenants.AddOrUpdateIfExist(tenant(2, 5, 4, "051"));
        DBTenants.AddOrUpdateIfExist(tenant(3, 6, 2, "052"));
        // PK 0 is stored like any other row, but DeleteAll keeps it below.
        DBTenants.AddOrUpdateIfExist(tenant(0, 7, 9, "053"));
        Tenant moved = tenant(2, 6, 2, "054");
        moved.QBId = "qb";
        DBTenants.AddOrUpdateIfExist(moved);   // same PK: replaces the row, adds none

        // Five adds with four distinct PKs.
        assertEquals(4, DBTenants.GetAll().size());
        Tenant got = DBTenants.Get(2);
        assertEquals(Arrays.asList(6, 2, "054", "qb", "n2"),
                Arrays.asList(got.ApparmentNumber, got.serial, got.Cellolar, got.QBId, got.Name));
        assertNull(DBTenants.Get(9));
        // Apartment 5 keeps only PK 1 once PK 2 has moved to apartment 6.
        assertEquals(1, DBTenants.GetNumTenantInAppartment(5));
        assertEquals(2, DBTenants.GetTenantInAppartment(6).size());
        assertEquals(3, DBTenants.GetTanantByPhoneNumber("052").PK);
        // PK 2's old phone is gone after the replace.
        assertNull(DBTenants.GetTanantByPhoneNumber("051"));
        assertEquals(3, DBTenants.GetNextSerial());   // serials {1,2,2,9}: 3 is the lowest free
        assertEquals(1, DBTenants.Remove(3));
        // Remove returns the number of rows deleted: 1, then 0 for a PK that is already gone.
        assertEquals(0, DBTenants.Remove(3));
        assertEquals(3, DBTenants.GetNextSerial());   // {1,2,9}
        DBTenants.DeleteAll();                        // PK > 0 only
        assertEquals(1, DBTenants.GetAll().size());
        assertEquals(0, DBTenants.GetAll().get(0).PK);

        Tenant member = tenant(1, 0, 0, "050");
        DBHouseCommittee.Add(member);
        DBHouseCommittee.Add(member);                 // no duplicate check
        DBHouseCommittee.Add(tenant(0, 0, 0, "059"));
        assertEquals(3, DBHouseCommittee.GetCount());
        assertTrue(DBHouseCommittee.IsCellularExist("050"));
        // Phone matching is exact, so "50" does not find "050".
        assertFalse(DBHouseCommittee.IsCellularExist("50"));
        assertEquals("n1", DBHouseCommittee.Get(1).Name);
        assertNull(DBHouseCommittee.Get(7));
        // Both copies of "050" are removed in one call, hence 2.
        assertEquals(2, DBHouseCommittee.Remove("050"));
        assertEquals(0, DBHouseCommittee.Remove("050"));
        DBHouseCommittee.Add(member);
        // As with tenants, DeleteAll keeps the PK 0 member, whose phone is "059".
        DBHouseCommittee.DeleteAll();
        assertEquals(1, DBHouseCommittee.GetCount());
        assertTrue(DBHouseCommittee.IsCellularExist("059"));
        assertEquals(1, DBTenants.GetAll().size());   // separate tables in the shared file
    }

    @Test
    public void nextFreeSerialPassesOverSharedSerials() {
        for (int pk = 1; pk <= 3; pk++) {             // serials {1,1,2}: 2 is taken, 3 is free
            int serial = pk == 3 ? 2 : 1;
            DBTenants.AddOrUpdateIfExist(tenant(pk, 5, serial, "05" + pk));
            Monitor m = new Monitor();
            m.PK = pk; m.serial = serial;
            DBMonitor.AddOrUpdateIfExist(m);
            Entrance e = new Entrance();
            e.PK = pk; e.serial = serial;
            DBEntrance.AddOrUpdateIfExist(e);
        }
        // Each table passes over serial 2, held by PK 3, and gives 3.
        assertEquals(Arrays.asList(3, 3, 3),
                Arrays.asList(DBTenants.GetNextSerial(), DBMonitor.GetNextSerial(), DBEntrance.GetNextSerial()));
    }

    @Test
    public void callLogClosesItsCursor() {
        List<String> leaks = Collections.synchronizedList(new ArrayList<>());
        // StrictMode reports leaked SQLite objects to the listener, which runs inline and records
        // each message.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> leaks.add(String.valueOf(v.getMessage()))).build());
        DBCall.Add(new Call());
        assertEquals(1, DBCall.GetAll().size());
        for (int i = 0; i < 10; i++) {                // a cursor left open reports itself when finalized
            System.gc();
            System.runFinalization();
        }
        // Restores the default policy so later tests are unaffected.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Only a report that names CALL_TABLE fails the test, and the failure message prints every
        // collected report.
        assertFalse(leaks.toString(), leaks.toString().contains("CALL_TABLE"));
    }
}
