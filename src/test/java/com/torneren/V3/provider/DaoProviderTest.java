/*
 * Writes entities through DevicesDao, AccRecorderDao and FacturerVersionDao and reads them back.
 * Each test checks counts, lookups by id or key, replacement of earlier rows, and field values
 * that need exact storage.
 */
package com.torneren.V3.provider;

import android.content.Context;

import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.model.DeviceEntity;
import com.torneren.V3.provider.dao.AccRecorderDao;
import com.torneren.V3.provider.dao.DevicesDao;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.model.UpdateInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The DAOs write and read through TornerenContentProvider as the manifest registers it, on the
 * tables the bundled SQL script creates.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoProviderTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static DeviceEntity device(int id, String cpu, String vsn, String host) {
        DeviceEntity d = new DeviceEntity();
        d.setDevice_id(id);
        d.setCpu(cpu);
        d.setVsn(vsn);
        d.setHost_device(host);
        return d;
    }

    @Test
    public void devicesReadBackByIdAndHardwareKey() {
        DevicesDao dao = new DevicesDao(context);
        // The second device has no host and a quote in its vsn, testing null handling and quoting
        // in later lookups.
        dao.replaceAll(Arrays.asList(device(5, "c1", "v1", "10.0.0.2"), device(6, "c2", "v'2", null)));

        assertEquals(2, dao.countAll());
        assertEquals("http://10.0.0.2", dao.getHostUrl(5));
        assertNull(dao.getHostUrl(6));
        assertFalse(dao.hasDevice(7));
        // A quote in a value stays part of the value.
        assertEquals(6, dao.findByCpuVsn("sn;c2;mac;v'2").getDevice_id());
        // A key with only three fields finds no device.
        assertNull(dao.findByCpuVsn("sn;c2;mac"));

        // replaceAll drops the two earlier rows rather than adding to them, so the count goes from
        // 2 to 1.
        dao.replaceAll(Arrays.asList(device(7, "c3", "v3", "h")));
        assertEquals(1, dao.countAll());
    }

    @Test
    public void accRecordsAndVersionsRoundTrip() {
        AccRecorderDao recorderDao = new AccRecorderDao(context);
        // The database helper is one per process, so rows of earlier tests may still be there.
        recorderDao.deleteRows(null, null);
        AccRecorderEntity record = new AccRecorderEntity();
        record.setId(3);
        record.setTime(1000L);
        record.setScore(7.5f);
        record.setScore2(2.25f);
        assertTrue(recorderDao.insertAll(Arrays.asList(record)));
        // A null list inserts nothing and returns false.
        assertFalse(recorderDao.insertAll(null));
        List<AccRecorderEntity> read = recorderDao.queryAll();
        assertEquals(1, recorderDao.count());
        assertEquals(3, read.get(0).getId());
        // A delta of 0 requires the floats to come back exactly as stored.
        assertEquals(7.5f, read.get(0).getScore(), 0f);
        assertEquals(2.25f, read.get(0).getScore2(), 0f);

        FacturerVersionDao versionDao = new FacturerVersionDao(context);
        versionDao.deleteRows(null, null);
        FacturerVersionEntity version = new FacturerVersionEntity();
        version.setManufacturer("m");
        version.setModel("x1");
        version.setVsn("vsn1");
        // 1L << 40 is 1099511627776, outside the int range, so reading it back checks that the tag
        // is kept as a 64-bit value.
        version.setLastSyncTag(1L << 40);
        UpdateInfoEntity update = new UpdateInfoEntity();
        update.setVersion_name("2.0");
        version.setUpdateInfo(update);
        assertTrue(versionDao.saveByModel(version));
        version.setVsn("vsn2");
        // Saving again with the same model but vsn2 must update the one row, not add a second.
        assertTrue(versionDao.saveByModel(version));

        assertEquals(1, versionDao.queryAll().size());
        // After the update the old vsn no longer matches any row, and the nested update info
        // survives the round trip.
        assertNull(versionDao.findByVsn("vsn1"));
        FacturerVersionEntity stored = versionDao.findByVsn("vsn2");
        assertEquals(1L << 40, stored.getLastSyncTag());
        assertEquals("2.0", stored.getUpdateInfo().getVersion_name());
    }
}
