/*
 * Exercises the settings screen of the main activity against the stub server. openSettings opens
 * the screen and waits in two stages for its loaded values, and control finds a toggle by its
 * row's text and its own label. The test switches units to kilometres, types a distance, drags the
 * lower age thumb to the start of the bar and saves. It then checks the member record on the
 * server and opens settings again to see the same values. Last, the any-age toggle widens the
 * shown range.
 */
package com.bralevex.android.settings;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.main.MainStart;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Drawer row "settings"; waits until the screen shows its values: the answer to its profile
     * load shows the content and fills the form, and 100 ms later the member's distance.
     */
    static MainActivity openSettings(Member member) {
        // The expected text is the member's stored distance, read before the screen opens.
        String distance = String.valueOf(member.distance);
        MainActivity main = Harness.openMain(member);
        Harness.drawerRow(main, R.string.drawer_settings);
        // The waits search inside contentFrame because the settings views only appear there after
        // the drawer row loads them.
        View screen = main.findViewById(R.id.contentFrame);
        Harness.waitFor(() -> screen.findViewById(R.id.content) != null
                && screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // Moves the looper clock past the 100 ms delay so that the step which fills in the
        // distance can run before the second wait.
        MainStart.idle(Duration.ofMillis(100));
        Harness.waitFor(() -> main.findViewById(R.id.dist_text).getVisibility() == View.VISIBLE
                && distance.equals(((EditText) main.findViewById(R.id.number)).getText().toString()));
        return main;
    }

    /** The control showing exactly {@code label} in the row whose label is {@code row}. */
    static View control(View screen, String row, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
        // The row is taken to be the parent of the first view matching the row text. The label
        // search is then limited to that row, so a matching label in another row is not picked.
        View line = (View) found.get(0).getParent();
        // The same list is reused, so it is emptied before the second search.
        found.clear();
        line.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // If nothing matches, get(0) throws IndexOutOfBoundsException and the test fails there.
        return found.get(0);
    }

    @Test
    public void settingsSavedInKilometresComeBackTheSameOnTheNextStart() {
        StubServer server = Harness.server();
        Member member = server.addMember("set" + System.nanoTime() + "@mail.test", null, "secret1", "Sam");
        member.filled = true;
        member.verified = true;
        member.showOnlyVerified = true;
        member.allAgeRange = false;
        member.minAgeLimit = 30;
        member.maxAgeLimit = 45;

        MainActivity main = openSettings(member);
        EditText number = main.findViewById(R.id.number);
        // No distance is set on this member, so 100 is the stored value shown before the unit
        // changes.
        assertEquals("100", number.getText().toString());
        // With verified set, the verification row is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.verify_layout).getVisibility());

        View content = main.findViewById(R.id.content);
        control(content, "Units", "km").performClick();
        // Switching to km converts the shown value: 100 becomes 161, since 100 × 1.609 is about
        // 160.9, rounded.
        assertEquals("161", number.getText().toString());
        number.setText("1200");
        // The IME done action commits the typed value, and only then does dist_text read 1200 km.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1200 km", ((TextView) main.findViewById(R.id.dist_text)).getText().toString());

        // The lower age thumb dragged to the start of the bar: the youngest age, 18.
        CrystalRangeSeekbar age = main.findViewById(R.id.age_range);
        float y = age.getLeftThumbRect().centerY();
        long t = SystemClock.uptimeMillis();
        // A down event on the thumb's centre followed by an up event at x 0 on the same y moves
        // the thumb to the bar's start in one step, with no move event in between.
        age.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, age.getLeftThumbRect().centerX(), y, 0));
        age.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals("18", ((TextView) main.findViewById(R.id.age_text1)).getText().toString());

        // The right toolbar button saves, and the Saved toast marks the end of the save.
        main.findViewById(R.id.toolbar_actionbar).findViewById(R.id.toolbar_right).performClick();
        Harness.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1200, member.distance);
        // The stored unit code for kilometres is kms, not the label km.
        assertEquals("kms", member.metrics);
        // Only the lower age limit changed, so the upper limit stays 45 and both flags keep their
        // values.
        assertEquals(18, member.minAgeLimit);
        assertEquals(45, member.maxAgeLimit);
        assertTrue(!member.allAgeRange && member.showOnlyVerified);

        // Opening settings a second time reloads the profile, so matching values show that the
        // save reached the server.
        MainActivity again = openSettings(member);
        assertEquals("1200", ((EditText) again.findViewById(R.id.number)).getText().toString());
        assertEquals("1200 km", ((TextView) again.findViewById(R.id.dist_text)).getText().toString());
        assertEquals("18", ((TextView) again.findViewById(R.id.age_text1)).getText().toString());
        assertEquals("45", ((TextView) again.findViewById(R.id.age_text2)).getText().toString());

        // "Any" age on: the range shows all ages, 18 to 65.
        control(again.findViewById(R.id.content), "Any", "On").performClick();
        // With any age on, the upper text shows 65; the lower text is not asserted.
        assertEquals("65", ((TextView) again.findViewById(R.id.age_text2)).getText().toString());
    }
}
