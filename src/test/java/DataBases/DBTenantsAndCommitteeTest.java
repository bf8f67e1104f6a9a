package DataBases;

import static org.junit.Assert.*;

import Models.Tenant;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTenantsAndCommitteeTest {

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
        DBTenants.AddOrUpdateIfExist(tenant(0, 7, 9, "053"));
        Tenant moved = tenant(2, 6, 2, "054");
        moved.QBId = "qb";
        DBTenants.AddOrUpdateIfExist(moved);   // same PK: replaces the row, adds none

        assertEquals(4, DBTenants.GetAll().size());
        Tenant got = DBTenants.Get(2);
        assertEquals(Arrays.asList(6, 2, "054", "qb", "n2"),
                Arrays.asList(got.ApparmentNumber, got.serial, got.Cellolar, got.QBId, got.Name));
        assertNull(DBTenants.Get(9));
        assertEquals(1, DBTenants.GetNumTenantInAppartment(5));
        assertEquals(2, DBTenants.GetTenantInAppartment(6).size());
        assertEquals(3, DBTenants.GetTanantByPhoneNumber("052").PK);
        assertNull(DBTenants.GetTanantByPhoneNumber("051"));
        assertEquals(3, DBTenants.GetNextSerial());   // serials {1,2,2,9}: duplicate stops the scan at 3
        assertEquals(1, DBTenants.Remove(3));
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
        assertFalse(DBHouseCommittee.IsCellularExist("50"));
        assertEquals("n1", DBHouseCommittee.Get(1).Name);
        assertNull(DBHouseCommittee.Get(7));
        assertEquals(2, DBHouseCommittee.Remove("050"));
        assertEquals(0, DBHouseCommittee.Remove("050"));
        DBHouseCommittee.Add(member);
        DBHouseCommittee.DeleteAll();
        assertEquals(1, DBHouseCommittee.GetCount());
        assertTrue(DBHouseCommittee.IsCellularExist("059"));
        assertEquals(1, DBTenants.GetAll().size());   // separate tables in the shared file
    }
}
