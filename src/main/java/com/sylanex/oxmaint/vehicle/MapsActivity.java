/*
 * Shows a Google map with one marker for each stored vehicle that has a "lat,long" position.
 * onCreate loads the layout and asks the map fragment for its map asynchronously. onMapReady then
 * reads the vehicle list from VehicleDB, parses each position and status, and adds a titled
 * marker. Vehicles whose position or status cannot be parsed are left off the map.
 */
package com.sylanex.oxmaint.vehicle;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.VehicleDB;

import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_map_activity);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is available; mMap stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        VehicleDB db = new VehicleDB(this);
        List<HVI_VehiclesInv> list = db.getVehicleList();
        String statusArray[] = getResources().getStringArray(R.array.vehicle_status);
        for (int i=0; i < list.size() ; i ++){

            String vehicle_serial = list.get(i).getVehicleSerial();
            String vehicle_name = list.get(i).getVehicleName();
            String status = isNumeric(list.get(i).getStatus());

            String odometer = list.get(i).getOdometer()+" "+ list.get(i).getOdometer_unit();

            String lat_long = list.get(i).getLat_long();
            if (lat_long != null && !lat_long.equals("")) {


                try {
                    // A value such as "12.5,77.3" splits into latitude 12.5 and longitude 77.3;
                    // text without a comma makes parts[1] throw, so that vehicle is skipped.
                    String[] parts = lat_long.split(",");
                    double latitude = Double.parseDouble(parts[0]);
                    double longitude = Double.parseDouble(parts[1]);

                    LatLng sydney = new LatLng(latitude, longitude);
                    // Status codes start at 1, so status "2" shows statusArray[1]; status "0"
                    // gives index -1, which throws before the marker is added.
                    mMap.addMarker(new MarkerOptions().position(sydney)
                            .anchor(0.5f, 0.5f)
                            .snippet(vehicle_name + " - ("+statusArray[Integer.parseInt(status)-1]+") , " + odometer)
                            .title(vehicle_serial)).showInfoWindow();



                    // The camera moves for every marker, so it ends centred on the last vehicle
                    // placed, and zooming out below level 10 is blocked.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
                    float zoomLevel = 10.0f;
                    mMap.setMinZoomPreference(zoomLevel);

                } catch (Exception ex) {
                    // vehicles with malformed coordinates or status are skipped
                }

            }

        }


    }
    /**
     * Returns the parsed integer as a string, so "007" becomes "7"; null, empty or unparseable
     * text such as " 5" or "abc" yields "0".
     */
    public String isNumeric(String str) {
        if (str == null || str.equals("")) {
            return "0";
        }else {

            try {
               int price = Integer.parseInt(str);
               return price+"";
            } catch (NumberFormatException e) {
                return "0";
            }
        }
    }

}
