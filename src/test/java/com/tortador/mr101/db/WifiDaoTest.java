/*
 * Robolectric test that saves two networks to the WifiDao singleton, reads them back and deletes
 * one, counting from the rows already there.
 */
package com.tortador.mr101.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortador.mr101.model.WifiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDaoTest {

    @Test
    public void savesFindsAndDeletesANetwork() {
        WifiDao dao = WifiDao.getInstance(RuntimeEnvironment.getApplication());
        // WifiDao is a process-wide singleton: other tests' rows may already be there.
        int before = dao.getAll().size();
        // The name must be absent at the start; otherwise the find after add would pass without
        // proving anything.
        assertFalse(dao.find("Drone-AP"));

        dao.add(new WifiBean("Drone-AP", "secret12", 3));
        dao.add(new WifiBean("Home", "homepass", 2));
        assertTrue(dao.find("Drone-AP"));
        List<WifiBean> all = dao.getAll();
        assertEquals(before + 2, all.size());
        // getAll is expected in insertion order, so the first new row sits at index before.
        WifiBean saved = all.get(before);
        assertEquals("Drone-AP", saved.getName());
        assertEquals("secret12", saved.getPassword());
        assertEquals(3, saved.getType());

        // Deleting by name must remove only that row and leave Home.
        dao.delete("Drone-AP");
        assertFalse(dao.find("Drone-AP"));
        assertEquals(before + 1, dao.getAll().size());
        assertTrue(dao.find("Home"));
    }
}
