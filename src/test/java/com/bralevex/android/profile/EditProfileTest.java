package com.bralevex.android.profile;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.EditMyProfileActivity;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import android.app.Dialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, edit my profile: an empty name is refused; a saved name and about reach the server and the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emptyNameIsRefusedThenTheEditsAreSavedAndShown() {
        StubServer server = Harness.server();
        Member amy = server.addMember("amy" + System.nanoTime() + "@mail.test", null, "secret1", "Amy");
        amy.filled = true;
        amy.sex = 1;
        amy.birthdate = "1990-05-04";
        ActivityController<MainActivity> controller = Harness.startMain(amy, "secret1");
        MainActivity main = controller.get();
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        drawer.performItemClick(null, 0, 0);
        TextView edit = main.findViewById(R.id.toolbar_right);
        Harness.waitFor(() -> edit.isEnabled() && main.findViewById(R.id.idid) != null);
        edit.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditMyProfileActivity.class.getName(), intent.getComponent().getClassName());
        EditMyProfileActivity editor = Robolectric.buildActivity(EditMyProfileActivity.class, intent).setup().get();
        EditText name = editor.findViewById(R.id.name);
        TextView save = editor.findViewById(R.id.toolbar_right);

        name.setText("");
        save.performClick();
        Harness.waitFor(() -> true);
        assertEquals(editor.getString(R.string.name_empty),
                message(ShadowDialog.getLatestDialog()));
        assertEquals("Amy", server.member(amy.id).name);

        name.setText("Amelia");
        ((EditText) editor.findViewById(R.id.about)).setText("Loves the sea");
        save.performClick();
        Harness.waitFor(editor::isFinishing);
        assertEquals("Amelia", server.member(amy.id).name);
        assertEquals("Loves the sea", server.member(amy.id).about);
        assertEquals("1990-05-04", server.member(amy.id).birthdate);

        controller.pause().resume();
        Harness.waitFor(() -> "Amelia".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        assertEquals("Loves the sea", ((TextView) main.findViewById(R.id.about)).getText().toString());
    }
}
