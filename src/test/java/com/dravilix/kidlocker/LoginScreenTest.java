/*
 * Drives the four-digit login screen under Robolectric by clicking keypad buttons by their text.
 * It covers the first-run flow, where the PIN is entered twice and then confirmed through a
 * dialog, the mismatch and start-over paths, and unlocking, failing, clearing and cancelling
 * against a saved PIN. The saved value goes into shared preferences before each activity is built,
 * and the main looper is drained after every key and dialog click so the dialogs and screen
 * changes are in place before the next step.
 */
package com.dravilix.kidlocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravilix.kidlocker.utilities.PrefresUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private LoginScreen activity;

    private void start(String savedPassword) {
        // Written before build so the screen reads it on create; the first-run tests pass an empty
        // value and get the create prompt.
        PrefresUtility.updateSharedPreference(RuntimeEnvironment.getApplication(), "password", savedPassword);
        activity = Robolectric.buildActivity(LoginScreen.class).setup().get();
    }

    /** Clicks the button labelled with each key in turn, as a person taps the keypad. */
    private void press(String... labels) {
        for (String label : labels) {
            ArrayList<View> views = new ArrayList<View>();
            // findViewsWithText matches parts of the text and ignores case, so the exact equals
            // check below picks only the key whose whole label is this one.
            activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
            for (View view : views) {
                if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                    view.performClick();
                }
            }
            // Runs the work posted by the click, such as a dialog or a title change, before the
            // next key.
            shadowOf(getMainLooper()).idle();
        }
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    private void clickDialog(int which) {
        // Clicks the button of the newest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String nextScreen() {
        // Gives the class of the next queued activity start, or throws if none is queued.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstPinIsEnteredTwiceThenSaved() {
        start("");
        assertEquals("Create a 4-digit password", title());
        press("1", "2", "3", "4");
        assertEquals("Re-enter password", title());
        press("1", "2", "3", "4");
        // Positive is Save in UiUtility.passwordMsgDialog; the PIN is stored and the landing
        // screen opens.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", PrefresUtility.getSharedPreference(activity, "password", ""));
        assertEquals(LandingScreen.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void negativeButtonOfSaveDialogStartsOver() {
        start("");
        // Eight digits give the first entry and the confirmation in one go, leading to the save
        // dialog.
        press("1", "2", "3", "4", "1", "2", "3", "4");
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Create a 4-digit password", title());
        assertEquals("", PrefresUtility.getSharedPreference(activity, "password", ""));
        // After starting over, four new digits again count as the first entry.
        press("5", "6", "7", "8");
        assertEquals("Re-enter password", title());
    }

    @Test
    public void mismatchedSecondEntryKeepsTheFirst() {
        start("");
        // 1243 differs from 1234, so the mismatch dialog shows; entering 1234 next confirms and
        // saves, so the first entry was kept.
        press("1", "2", "3", "4", "1", "2", "4", "3");
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The two passwords do not match.", shadowOf(mismatch).getMessage().toString());
        press("1", "2", "3", "4");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", PrefresUtility.getSharedPreference(activity, "password", ""));
    }

    @Test
    public void savedPinUnlocks() {
        start("1234");
        assertEquals("Enter your password", title());
        press("1", "2", "3", "4");
        assertEquals(LandingScreen.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinWarnsAndClearsTheSlots() {
        start("1234");
        press("9", "9", "9", "9");
        assertEquals("Incorrect password!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The last slot is empty again after the wrong PIN.
        assertEquals("", ((Button) activity.findViewById(R.id.button_pass_4)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_password).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearEmptiesTheSlotsAndCancelCloses() {
        start("1234");
        // Two digits and then Clear empties the slots, so the four digits that follow form a fresh
        // full PIN.
        press("1", "2", "Clear");
        assertEquals("", ((Button) activity.findViewById(R.id.button_pass_1)).getText().toString());
        press("1", "2", "3", "4");
        assertEquals(LandingScreen.class.getName(), nextScreen());
        // A second start replaces the activity field, so Cancel acts on a new screen.
        start("1234");
        press("Cancel");
        assertTrue(activity.isFinishing());
    }
}
