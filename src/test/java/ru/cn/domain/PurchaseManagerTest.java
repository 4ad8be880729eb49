package ru.cn.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.Store;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @After
    public void tearDown() {
        Store.clearPurchases();
    }

    @Test
    public void purchasesReadUnpaidUnlessTheStoreRecordsThem() {
        assertFalse(PurchaseManager.isPurchased("channel.5"));
        Context context = RuntimeEnvironment.getApplication();
        PurchaseManager.Init(context);
        assertEquals(context.getPackageName() + ".store", PurchaseManager.externalStoreName());

        assertFalse(PurchaseManager.purchase("channel.5"));
        assertFalse(PurchaseManager.isPurchased("channel.5"));

        Store.recordPurchase("channel.5");
        assertTrue(PurchaseManager.isPurchased("channel.5"));
        assertFalse(PurchaseManager.isPurchased("channel.6"));
    }
}
