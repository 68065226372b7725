/*
 * Tests PayActivity's billing screen: loading the price, a purchase that ends unpaid, restoring
 * with no history, purchase updates sent straight to its PayUtil, and what happens when the Play
 * Store package is missing. The billing connection is polled off the main thread, so each test
 * waits with waitFor, which also runs the main looper.
 */
package com.project.jjan.eggtalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.util.PayUtil;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

public class PayActivityTest extends AppTestBase {

    /** Opens PayActivity from the drawer of the list, as the user does. */
    static Intent startedFromDrawer(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The connection thread polls every 300 ms: run the main looper until the condition holds. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 60 rounds of idle plus a 100 ms sleep, about 6 seconds in all, and stops
        // early once the condition holds. The final idle and check let a result posted during the
        // last sleep still count.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
        return condition.getAsBoolean();
    }

    @Test
    public void showsThePriceAndBuyingEndsUnpaid() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, startedFromDrawer(R.id.nav_ad_remove)).setup().get();
        Button btnAdRemove = pay.findViewById(R.id.btnAdRemove);

        // The price text appears only after the connection and the product query have finished.
        assertTrue(waitFor(() -> btnAdRemove.getText().toString().equals("광고 제거 구매 ₩1,200")));

        ShadowToast.reset();
        btnAdRemove.performClick();
        idle();
        // Buying shows no toast and leaves the ad-removal flag unset.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(PreferenceUtil.isAdRemove(pay));

        pay.findViewById(R.id.btnRestore).performClick();
        idle();
        assertEquals("구매 기록이 없습니다!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportedPurchaseStoresTheFlagAndConsumingFindsNothingToClear() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // Reads the private mPayUtil field by reflection so the test can call the purchase
        // listener directly. Renaming that field breaks this test.
        Field field = PayActivity.class.getDeclaredField("mPayUtil");
        field.setAccessible(true);
        PayUtil payUtil = (PayUtil) field.get(pay);

        Purchase pending = new Purchase("{\"productIds\":[\"ad_remove\"],\"purchaseState\":2,\"purchaseToken\":\"t0\"}", "");
        payUtil.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(pending));
        // The first update does not set the flag; only the second one, which carries a different
        // purchase state, sets it and shows the confirmation toast.
        assertFalse(PreferenceUtil.isAdRemove(pay));

        Purchase bought = new Purchase("{\"productIds\":[\"ad_remove\"],\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "");
        payUtil.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(bought));
        idle();
        assertTrue(PreferenceUtil.isAdRemove(pay));
        assertEquals("구매가 확인되었습니다.\n앱을 재시작해주세요!", ShadowToast.getTextOfLatestToast());

        Button btnAdRemove = pay.findViewById(R.id.btnAdRemove);
        // Waits until the screen shows the stored purchase.
        assertTrue(waitFor(() -> btnAdRemove.getText().toString().equals("구매 완료")));
        pay.findViewById(R.id.btnPurchase).performClick();
        idle();
        // After btnPurchase is clicked, the flag is still set, which means the consume step found
        // nothing to clear.
        assertTrue(PreferenceUtil.isAdRemove(pay));
    }

    @Test
    public void withoutAConnectionBuyingAndTheScreenSaySo() throws Exception {
        // PLAY_STORE comes from the base class. With that package removed, no billing connection
        // can be made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PLAY_STORE);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();

        pay.findViewById(R.id.btnAdRemove).performClick();
        // Buying and restoring report different messages when offline.
        assertEquals("인터넷 연결 상태가 원활하지 않습니다!", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btnRestore).performClick();
        assertEquals("구글 플레이에 접속되지 않았습니다!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // reset clears the earlier toasts, so a match here must be a new toast from the ongoing
        // connection attempt.
        assertTrue(waitFor(() -> "인터넷 연결 상태가 원활하지 않습니다!".equals(ShadowToast.getTextOfLatestToast())));
    }
}
