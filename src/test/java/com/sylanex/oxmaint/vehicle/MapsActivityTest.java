package com.sylanex.oxmaint.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.SupportMapFragment;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vehicle map from the home screen. Google Play services do not run here, so the map's
 * callback (the markers) never comes: what runs is the screen with its map fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void homeOpensTheVehicleMap() {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_map).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());

        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        assertNotNull((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map));
    }
}
