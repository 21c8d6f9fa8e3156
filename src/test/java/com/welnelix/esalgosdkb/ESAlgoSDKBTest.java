package com.welnelix.esalgosdkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The Java side of the algorithm library; the native side is ShadowESAlgoSDKB. */
@RunWith(RobolectricTestRunner.class)
public class ESAlgoSDKBTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unreadableProfileIsNotTakenAsAnEmptyOne() {
        ESAlgoSDKB.init(tmp.getRoot().getPath());
        assertTrue(new File(tmp.getRoot(), "u1_b.bin").mkdir()); // there, but it cannot be read
        ESAlgoSDKB algo = new ESAlgoSDKB();
        algo.startAlgorithm("u1");
        assertEquals(-1, algo.getAttention()); // no profile loaded
    }
}
