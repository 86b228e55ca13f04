/*
 * Checks when the paid section opens. Unpaid, tapping it shows an offer dialog of three products
 * plus restore, and the group stays closed; a purchase reported to BillingProcessorManager counts
 * only once a licence key is set in the Settings JSON. isSectionEnabled then decides per language
 * and section number from the free range 91 to 99 and the SKUs stored by IAPItemManager.
 */
package biz.elririx.learnplaylanguages;

import android.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.db.IAPItemManager;
import biz.elririx.learnplaylanguages.db.model.IAPItem;
import biz.elririx.learnplaylanguages.singleton.BillingProcessorManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestCase {

    /**
     * Product ids in the order the offer dialog lists them; the last test shows EUROWE and MULTI
     * each also open Spanish sections.
     */
    private static final String SPA = "biz.elririx.lpl.spa.full";
    private static final String EUROWE = "biz.elririx.lpl.eurowe.full";
    private static final String MULTI = "biz.elririx.lpl.multifull";

    @Test
    public void thePaidSectionStaysClosedWhileUnpaid() {
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        // The buy label shows while nothing is bought.
        assertTrue(screenText(main).contains("Buy the full version"));

        // Row 1 is the paid section; while unpaid, tapping it shows the offer instead of expanding
        // it.
        clickItem(list, 1);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // No Play Store runs, so the store lists no title and price: each product shows its SKU.
        assertEquals(List.of(SPA, EUROWE, MULTI, "Restore purchases"), items(offer));
        shadowOf(offer).clickOnItem(0);
        idle();
        // Choosing a product leaves the group collapsed.
        assertFalse(list.isGroupExpanded(1));

        clickItem(list, 1);
        // Entry 3 is "Restore purchases", which ends in the try-again toast here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());

        // No licence key ships with the app, so no answer counts as bought.
        BillingProcessorManager.getInstance().onProductPurchased(SPA, null);
        idle();
        // The SKU is not stored, so the row still shows the offer instead of opening.
        assertFalse(IAPItemManager.getInstance().hasSku(SPA));
        clickItem(list, 1);
        assertFalse(list.isGroupExpanded(1));
    }

    @Test
    public void aBoughtProductOpensThePaidSection() throws Exception {
        // The test's own licence key, as if the library had checked Play's answer with it.
        Settings.getInstance().androidJSONDictionary.getJSONObject(App.get().getPackageName())
                .put("google_play_license_key", "test-key");
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);

        // With the key in place, the same call stores the purchase; the buy label then goes away.
        BillingProcessorManager.getInstance().onProductPurchased(SPA, null);
        idle();
        assertFalse(screenText(main).contains("Buy the full version"));

        clickItem(list, 1);
        assertTrue(list.isGroupExpanded(1));
        // Once expanded, the paid section's topic names are listed.
        assertTrue(screenText(main).containsAll(List.of("Food", "Directions")));
    }

    @Test
    public void sections91To99AreFreeAndAnyProductOfTheSectionOpensIt() {
        App app = App.get();
        // Sections 91 to 99 are open with nothing bought; 90 and 100, just outside that range, are
        // closed.
        assertTrue(app.isSectionEnabled("Spa", 91) && app.isSectionEnabled("Spa", 99));
        assertFalse(app.isSectionEnabled("Spa", 90) || app.isSectionEnabled("Spa", 100));
        for (String sku : new String[]{EUROWE, MULTI}) {
            // Each SKU is created and then marked failed, so the next one starts with nothing
            // open; a failed item does not count.
            IAPItemManager.getInstance().create(new IAPItem(sku));
            assertTrue(sku, app.isSectionEnabled("Spa", 1));
            IAPItemManager.getInstance().markFailed(sku);
            assertFalse(sku, app.isSectionEnabled("Spa", 1));
        }
        // A French product opens French section 1 but not the Spanish one: the product's language
        // must match.
        IAPItemManager.getInstance().create(new IAPItem("biz.elririx.lpl.fra.full"));
        assertFalse(app.isSectionEnabled("Spa", 1));
        assertTrue(app.isSectionEnabled("Fra", 1));
    }

    /**
     * Collects the toString of each adapter item, which is the text the dialog rows show.
     */
    private static List<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }
}
