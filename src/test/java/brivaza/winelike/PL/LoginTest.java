/*
 * Robolectric tests of the Login activity: choosing an event, signing in, falling back after a
 * failed or empty reply, resuming an open session, and signing out from Template. Three helpers
 * drive the screen: open_login builds and settles the activity, pick_event selects a spinner
 * position, and sign_in clicks the auth button and answers the request it started. Assertions read
 * shared preferences, the Data singleton, view visibility, the static active Facebook session and
 * the next activity started. AppHarness resets Data and the active session before each test, but
 * within one test a later Login instance sees what an earlier one stored.
 */
package brivaza.winelike.PL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvabex.winelike.AppHarness;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.R;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppHarness
{
    private Login open_login()
    {
        // setup() takes the activity through create, start and resume; settle then runs the queued
        // AsyncTasks and the main looper, so the event list has arrived from the server before the
        // caller asserts anything.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        settle();
        return login;
    }

    private void pick_event(Login p_login, int p_position)
    {
        ((Spinner) p_login.findViewById(R.id.spinner_eventos)).setSelection(p_position);
        // Settling lets any work the selection triggers, on the looper or in background tasks,
        // finish before the caller checks the stored event.
        settle();
    }

    /** Taps the login button and answers the sign-in request as the sign-in screen would. */
    private void sign_in(Login p_login, String p_fbid, String p_name)
    {
        p_login.findViewById(R.id.authButton).performClick();
        // This pops the request the click just started; passing its intent back to receiveResult
        // lets onActivityResult match it to that request.
        ShadowActivity.IntentForResult request = shadowOf(p_login).getNextStartedActivityForResult();
        Intent result = new Intent();
        if (p_fbid != null) result.putExtra("id", p_fbid).putExtra("name", p_name).putExtra("email", p_fbid + "@example.com").putExtra("birthday", "01/02/1990");
        // RESULT_OK is sent even for the empty result, so the no-profile case is handled on the
        // success path and not as a cancel.
        shadowOf(p_login).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();
    }

    @Test
    public void picking_an_event_stores_it_and_shows_the_login_button()
    {
        Login login = open_login();
        Spinner spinner = (Spinner) login.findViewById(R.id.spinner_eventos);

        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Feria del Malbec", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals("null", ((TextView) spinner.getAdapter().getView(2, null, spinner)).getText().toString());

        // Position 1 holds the event with id "e2"; the choice is written both to shared
        // preferences, under names taken from string resources, and to Data.evento_id.
        pick_event(login, 1);

        assertEquals("e2", login.getSharedPreferences(login.getString(R.string.evento_shared_preferences_name), Context.MODE_PRIVATE)
                .getString(login.getString(R.string.evento_shared_preferences_item_name), null));
        assertEquals("e2", Data.get_instance().evento_id);
        assertEquals(View.VISIBLE, login.findViewById(R.id.authButton).getVisibility());
    }

    @Test
    public void events_failing_show_the_error_dialog()
    {
        // With the server down before the activity exists, the event request itself fails, so no
        // event can be chosen and the auth button stays hidden behind the first error message.
        stop();
        Login login = open_login();

        DialogError dialog = (DialogError) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.dialog_error_1), ((TextView) dialog.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.authButton).getVisibility());
    }

    @Test
    public void signing_in_registers_the_user_and_opens_template()
    {
        Login login = open_login();
        pick_event(login, 1);
        // A stale cached wine entry proves that a sign-in clears map_vinos.
        Data.get_instance().map_vinos.put("old", null);

        // Profile "900" is unknown to the server, so registration creates a new user whose
        // favourites list starts empty.
        sign_in(login, "900", "Nueva Persona");

        assertEquals("Nueva Persona", Data.get_instance().usuario.nombre);
        assertEquals("900", Data.get_instance().usuario.facebook_id);
        assertTrue(Data.get_instance().usuario.list_favoritos.isEmpty());
        assertTrue(Data.get_instance().map_vinos.isEmpty());
        // Login hands over to Template and finishes itself, so Back cannot return to the login
        // screen.
        assertEquals(Template.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The same profile again is the same user
        String id = Data.get_instance().usuario.id;
        // Signing in again with the same profile must yield the same server id, so registration is
        // keyed on the Facebook id and does not create duplicates.
        Login again = open_login();
        sign_in(again, "900", "Nueva Persona");
        assertEquals(id, Data.get_instance().usuario.id);
    }

    @Test
    public void a_result_without_profile_gives_the_picker_back()
    {
        Login login = open_login();
        pick_event(login, 0);

        // A result without a profile must leave the picker and button usable, the session closed
        // and the activity running.
        sign_in(login, null, null);

        assertEquals(View.VISIBLE, login.findViewById(R.id.spinner_eventos).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.authButton).getVisibility());
        assertFalse(Session.getActiveSession().isOpened());
        assertFalse(login.isFinishing());
    }

    @Test
    public void a_failing_or_malformed_registration_shows_the_error_and_back_restores_the_picker() throws Exception
    {
        Login login = open_login();
        pick_event(login, 0);
        // The server goes down only after the events have loaded, so it is the registration call
        // alone that fails.
        stop();

        sign_in(login, "901", "Sin Servidor");

        DialogError dialog = (DialogError) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.spinner_eventos).getVisibility());

        // Back on the error dialog restores the picker and the location row and leaves the session
        // closed, so the user can retry.
        dialog.onBackPressed();

        assertEquals(View.VISIBLE, login.findViewById(R.id.spinner_eventos).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.l_ubicacion).getVisibility());
        assertFalse(Session.getActiveSession().isOpened());

        // A reply that isn't the user fails the same way
        serve_malformed();
        sign_in(login, "901", "Sin Servidor");
        dialog = (DialogError) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertEquals(View.VISIBLE, login.findViewById(R.id.spinner_eventos).getVisibility());
    }

    @Test
    public void an_open_session_with_a_saved_event_goes_straight_to_template()
    {
        Login first = open_login();
        pick_event(first, 0);
        sign_in(first, "100", "Laura Gómez");
        // Clearing the in-memory user forces the next Login to rebuild it from the open session
        // and the saved event.
        Data.get_instance().usuario = null;

        // The session opened by the first sign-in and the event saved in preferences let this
        // Login skip the picker and go straight to Template.
        Login login = open_login();

        assertEquals(View.INVISIBLE, login.findViewById(R.id.spinner_eventos).getVisibility());
        // "u1" is the server's id for the profile signed in with "100".
        assertEquals("u1", Data.get_instance().usuario.id);
        assertEquals(Template.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void salir_clears_the_token_and_shows_the_picker_again()
    {
        Login login = open_login();
        pick_event(login, 0);
        sign_in(login, "100", "Laura Gómez");
        Template template = Robolectric.buildActivity(Template.class).setup().get();
        settle();

        // onSalir takes a null view; it closes the session, starts Login and finishes Template.
        template.onSalir(null);

        assertFalse(Session.getActiveSession().isOpened());
        assertEquals(Login.class.getName(), shadowOf(template).getNextStartedActivity().getComponent().getClassName());
        assertTrue(template.isFinishing());
        // After sign-out a fresh Login shows the picker again and reloads all three events.
        Login again = open_login();
        assertEquals(View.VISIBLE, again.findViewById(R.id.spinner_eventos).getVisibility());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_eventos)).getAdapter().getCount());
    }
}
