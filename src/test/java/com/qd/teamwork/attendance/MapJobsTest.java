/*
 * Exercises location messages in alice's chat with bob. A location that bob's client (Peer) sends
 * shows as a bubble that opens QDGaodeInfoActivity; the chat's location picker returns a chosen
 * place that the chat sends back to bob. Each test starts the harness and logs in itself, and
 * tearDown only stops it. Device fixes and reverse-geocode answers are passed straight into the
 * activities' listeners. Activities started by clicks are built by hand from the intents that
 * Robolectric's shadows record. bubble and shows search a view tree for a clickable view that
 * holds a given text.
 */
package com.qd.teamwork.attendance;

import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDChatActivity;
import com.qd.teamwork.activity.QDGaodeInfoActivity;
import com.qd.teamwork.activity.QDGaodeLocationActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.UUID;

/**
 * Maps from the chat: a received location opens the map screen; the location
 * picker started from the chat's "+" panel hands the chosen place back to the chat, which sends it.
 * The device's fix and AMap's reverse-geocode answer are set by the test (the AMap web service is not
 * stood in); the map is AMap's served 2D map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MapJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private static QDPersonChatActivity openChat() {
        // Opens the person chat with bob; the avatar is left empty.
        Intent intent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        return Robolectric.buildActivity(QDPersonChatActivity.class, intent).setup().get();
    }

    private static int indexOf(QDChatActivity screen, String type) {
        // Searches from the newest message backwards, so it returns the last message of that type,
        // or -1 if there is none.
        for (int i = screen.chatAdapter.getCount() - 1; i >= 0; i--) {
            if (type.equals(screen.chatAdapter.getItem(i).getType())) return i;
        }
        return -1;
    }

    /** The first view under v with a click listener that holds a text view showing text. */
    private static View bubble(View v, String text) {
        // The search is depth-first and checks the parent before its children, so an outer
        // clickable container that holds the text is chosen over an inner one.
        if (v.hasOnClickListeners() && shows(v, text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = bubble(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // A TextView matches on its exact text; other leaf views never match.
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Bob sends a location; tapping its bubble in alice's chat opens the map on it; the Gaode app navigates there. */
    @Test
    public void receivedLocationOpensTheMap() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        PackageInfo gaode = new PackageInfo();
        // Installing a package with the Gaode app's name makes the navigation menu offer that app.
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        // bob logs in as a second client, so the message arrives at alice through the server.
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = openChat();
        JsonObject place = new JsonObject();
        place.addProperty("title", "People's Square");
        place.addProperty("addr", "Huangpu, Shanghai");
        place.addProperty("latitude", "31.2304");
        place.addProperty("longitude", "121.4737");
        place.addProperty("url", "");
        // The message is addressed to alice with type "location", and the place object is its
        // content.
        JsonObject msg = new JsonObject();
        msg.addProperty("msgid", UUID.randomUUID().toString());
        JsonArray to = new JsonArray();
        JsonObject alice = new JsonObject();
        alice.addProperty("id", "alice");
        alice.addProperty("name", "");
        to.add(alice);
        msg.add("to", to);
        msg.addProperty("type", "location");
        msg.addProperty("subject", "[Location]");
        msg.addProperty("text", "");
        msg.addProperty("flag", 0);
        msg.add("content", place);
        msg.addProperty("extdata", "");
        bob.request(601, msg.toString());
        // Idles the main looper until the location message appears in alice's chat adapter.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return indexOf(screen, "location") >= 0; });

        // The row is rendered off screen, and the test climbs from its title up to the first
        // ancestor with a click listener, which is the bubble.
        View row = screen.chatAdapter.getView(indexOf(screen, "location"), null, screen.chatList);
        View bubble = row.findViewById(R.id.tv_title);
        while (!bubble.hasOnClickListeners()) bubble = (View) bubble.getParent();
        assertEquals("Huangpu, Shanghai", ((TextView) bubble.findViewById(R.id.tv_desc)).getText().toString());
        bubble.performClick();
        // The tap only queues the map screen's intent; the test builds the activity from it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDGaodeInfoActivity.class.getName(), intent.getComponent().getClassName());
        QDGaodeInfoActivity map = Robolectric.buildActivity(QDGaodeInfoActivity.class, intent).setup().get();
        assertEquals("People's Square", map.simpleInfoView.getText().toString());
        assertEquals("Huangpu, Shanghai", map.detailInfoView.getText().toString());
        assertEquals(31.2304, map.latitude, 1e-9);
        assertEquals(121.4737, map.longitude, 1e-9);
        // The map camera is centred on the received latitude, within 1e-5.
        assertEquals(31.2304, map.map.getCameraPosition().target.latitude, 1e-5);

        // navigate: the menu lists the installed Gaode app, which is opened on the place
        map.findViewById(R.id.iv_navi).performClick();
        assertTrue(map.bottomDialog.showing);
        // The menu item is found by the Gaode label's text, and its clickable container is tapped.
        bubble(map.bottomDialog.itemContainer, map.getString(R.string.gaode_map)).performClick();
        Intent navi = shadowOf(map).getNextStartedActivity();
        // If the assertion fails, its message shows the actual navigation URI.
        assertTrue(navi.getDataString(), navi.getDataString().startsWith("androidamap://viewMap?sourceApplication=workpro&poiname=People's Square&lat=31.2304&lon=121.4737"));
        bob.close();
    }

    /** The chat's picker centres on the device's fix, lists the nearby places, and the one picked is sent to bob. */
    @Test
    public void pickedLocationIsSentFromTheChat() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = openChat();
        // The "+" button opens the function panel, which holds the location entry.
        screen.funcIcon.performClick();
        screen.findViewById(R.id.tv_func_location).performClick();
        // The picker is started for a result; its intent is kept so the result can be passed back
        // later.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(QDGaodeLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        QDGaodeLocationActivity picker = Robolectric.buildActivity(QDGaodeLocationActivity.class, started.intent).setup().get();
        assertTrue(picker.locationClient != null && picker.geocodeSearch != null);

        // the device's one-shot fix
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Delivering the one-shot fix recentres the map on it.
        picker.locationListener.onLocationChanged(fix);
        assertEquals(31.2304, picker.map.getCameraPosition().target.latitude, 1e-5);

        // what AMap's reverse geocode answers for the fix (200 m, "all")
        RegeocodeAddress address = new RegeocodeAddress();
        address.setPois(Arrays.asList(
                new PoiItem("p1", new LatLonPoint(31.2304, 121.4737), "People's Square", "Huangpu, Shanghai"),
                new PoiItem("p2", new LatLonPoint(31.2320, 121.4750), "Shanghai Museum", "201 Renmin Ave")));
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(31.2304, 121.4737), 200, GeocodeSearch.AMAP);
        // The reverse geocode answers successfully with two places, and both are listed.
        picker.geocodeListener.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
        assertEquals(2, picker.poiListView.getAdapter().getCount());

        // Position 1 is the second place, so the camera moves to 31.2320.
        picker.poiListView.performItemClick(null, 1, 1);
        assertEquals(31.2320, picker.map.getCameraPosition().target.latitude, 1e-5);
        // The title bar's right button confirms the choice and finishes the picker with its
        // result.
        picker.tvTitleRight.performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the chat, which does not happen on its
        // own here.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The wait ends once the chat's latest location message reaches status 1.
        waitFor(() -> {
            int i = indexOf(screen, "location");
            return i >= 0 && screen.chatAdapter.getItem(i).getStatus() == 1;
        });
        JsonArray got = bob.receivePerson();
        // The last message bob received carries the picked place.
        JsonObject content = got.get(got.size() - 1).getAsJsonObject().getAsJsonObject("content");
        assertEquals("Shanghai Museum", content.get("title").getAsString());
        assertEquals("201 Renmin Ave", content.get("addr").getAsString());
        // The double 31.2320 is written as "31.232", because the trailing zero is dropped.
        assertEquals("31.232", content.get("latitude").getAsString());
        bob.close();
    }
}
