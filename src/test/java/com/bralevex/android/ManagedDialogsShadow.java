package com.bralevex.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/**
 * Activity.showDialog(id, args) as the platform runs it: onCreateDialog(id, args), then
 * onPrepareDialog(id, dialog, args), then show. Robolectric's own shadow asks the one-argument
 * onCreateDialog(id), which screens overriding only the two-argument form never answer.
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        try {
            Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
            create.setAccessible(true);
            Dialog dialog = (Dialog) create.invoke(real, id, args);
            if (dialog == null) {
                return false;
            }
            Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
            prepare.setAccessible(true);
            prepare.invoke(real, id, dialog, args);
            dialog.show();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
