package com.sylanex.oxmaint.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIn;

/** The parts picker over parts the web portal put on the backend. */
@RunWith(RobolectricTestRunner.class)
public class PartsListTest {
    private static final String TABLE = "HVI_Parts";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Test
    public void selectModeReturnsTheTappedPartsIdWith302() throws Exception {
        StandIn.clearTable(TABLE);
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        StandIn.putRow(TABLE, Map.of("user_email", "me@fleet.example", "part_number", "P-100",
                "item_name", "Oil filter", "quantity", "4", "unit", "Pcs", "created_date", "01-Dec-2026 08:00 AM"));
        String beltId = StandIn.putRow(TABLE, Map.of("user_email", "me@fleet.example", "part_number", "P-200",
                "item_name", "Fan belt", "quantity", "2", "unit", "Pcs", "created_date", "02-Dec-2026 08:00 AM"))
                .get("id").getAsString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartsList.class).putExtra("select", "select");
        PartsList activity = Robolectric.buildActivity(PartsList.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ScreenWait.until("the pulled parts", () -> list.getAdapter().getCount() == 2);
        assertEquals("P-200 · Fan belt", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        assertEquals("2 · Pcs", ((Map<?, ?>) list.getAdapter().getItem(0)).get("detail"));

        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertEquals(302, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("id");
        assertEquals(beltId, id);
        assertEquals("Fan belt", new PartsDB(activity).getPartsByID(id).getItem_name());
    }
}
