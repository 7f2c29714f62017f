/*
 * Robolectric tests of the wineries screens: the list reached from the drawer, a single winery's
 * fields, map and link buttons, and the error path when the server is down or answers with
 * something other than JSON. open_bodega opens a winery by id and returns its root view, child
 * finds a direct child by type, and tap clicks a winery menu button and returns the activity it
 * started. install_facebook registers the Facebook app package, so the Facebook button's behaviour
 * with and without that app can be compared.
 */
package com.dorvabex.winelike.PL.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import brivaza.winelike.PL.Template;

import com.dorvabex.winelike.AppHarness;
import com.dorvabex.winelike.PL.views.LayoutMenuBodega;
import com.dorvabex.winelike.R;

import org.junit.Test;

import java.io.File;

public class BodegasTest extends AppHarness
{
    private ViewGroup open_bodega(Template p_template, String p_bodega_id)
    {
        // Settling lets the winery record and its images load before the root view is returned.
        p_template.OnBodegasItemClick(p_bodega_id);
        settle();
        return (ViewGroup) shown(p_template).getView();
    }

    private static View child(ViewGroup p_layout, Class<?> p_type)
    {
        // Only direct children are searched, and the first match wins; null comes back if none
        // matches.
        for (int i = 0; i < p_layout.getChildCount(); i++)
            if (p_type.isInstance(p_layout.getChildAt(i))) return p_layout.getChildAt(i);
        return null;
    }

    private Intent tap(Template p_template, ViewGroup p_layout, int p_id)
    {
        child(p_layout, LayoutMenuBodega.class).findViewById(p_id).performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only what it started
        // itself, or null if it started nothing.
        return shadowOf(p_template).getNextStartedActivity();
    }

    private static void install_facebook(Context p_context)
    {
        PackageInfo facebook = new PackageInfo();
        // Installing a package under this name makes the app's check for the Facebook app succeed.
        facebook.packageName = "com.facebook.katana";
        shadowOf(p_context.getPackageManager()).installPackage(facebook);
    }

    @Test
    public void the_drawer_lists_the_event_wineries_and_a_tap_opens_one()
    {
        Template template = open_template("100");
        template.onBodegas(null);
        settle();
        ListView list = (ListView) shown(template).getView().findViewById(R.id.lv_lista);

        // The event has three wineries.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bodega Sol", text(list.getChildAt(0), R.id.tv_nombre));
        assertEquals("Viña del Valle", text(list.getChildAt(1), R.id.tv_nombre));
        // The second row takes the secondary row colour, so rows alternate colours.
        assertEquals(template.getResources().getColor(R.color.color_row_secundario), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // Tapping position 1 opens FragmentBodega with the id "b2" passed as its "bodega_id"
        // argument.
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        assertTrue(shown(template) instanceof FragmentBodega);
        assertEquals("b2", shown(template).getArguments().getString("bodega_id"));
    }

    @Test
    public void a_winery_shows_its_fields_its_map_and_opens_its_links()
    {
        Template template = open_template("100");
        ViewGroup layout = open_bodega(template, "b1");

        assertEquals("Luján de Cuyo, Mendoza", text(layout, R.id.tv_region));
        assertEquals("Bodega familiar al pie de la cordillera.", text(layout, R.id.tv_bodega_descripcion));
        assertEquals("Bodega Sol", ((TextView) child(layout, com.dorvabex.winelike.PL.views.TextViewCustom.class)).getText().toString());
        // The top image loads at its 320 px width.
        assertEquals(320, bitmap_width(layout, R.id.iv_bodega_top));

        assertEquals(View.VISIBLE, layout.findViewById(R.id.l_bodega_ubicacion).getVisibility());
        ImageView map = (ImageView) layout.findViewById(R.id.iv_map);
        Bitmap map_bitmap = ((BitmapDrawable) map.getDrawable()).getBitmap();
        assertTrue(map.getWidth() > 0);
        // The map bitmap matches the view's laid-out size in both dimensions.
        assertEquals(map.getWidth(), map_bitmap.getWidth());
        assertEquals(map.getHeight(), map_bitmap.getHeight());
        // The map is also written to the files directory under the winery id, here "b1.jpg".
        assertTrue(new File(template.getFilesDir(), "b1.jpg").exists());

        assertEquals("http://bodegasol.example/", tap(template, layout, R.id.iv_bodega_menu_website).getDataString());
        assertEquals("https://twitter.com/bodegasol", tap(template, layout, R.id.iv_bodega_menu_twitter).getDataString());
        // Without the Facebook app installed the button starts nothing.
        assertNull(tap(template, layout, R.id.iv_bodega_menu_facebook));
        install_facebook(template);
        Intent facebook = tap(template, layout, R.id.iv_bodega_menu_facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("fb://profile/1001", facebook.getDataString());
        assertEquals("1001", template.getSharedPreferences(template.getString(R.string.facebook_id_list_shared_preferences_name), Context.MODE_PRIVATE).getString("bodegasol", null));
    }

    @Test
    public void empty_links_and_unknown_pages_do_nothing_and_a_known_page_id_is_not_looked_up_again()
    {
        Template template = open_template("100");
        install_facebook(template);
        // A page id for "fincanorte" saved beforehand is the value the b3 button must use.
        template.getSharedPreferences(template.getString(R.string.facebook_id_list_shared_preferences_name), Context.MODE_PRIVATE)
                .edit().putString("fincanorte", "4242").commit();

        ViewGroup valle = open_bodega(template, "b2");
        // Winery b2's website and Facebook links are empty, so those taps start nothing.
        assertNull(tap(template, valle, R.id.iv_bodega_menu_website));
        assertNull(tap(template, valle, R.id.iv_bodega_menu_facebook));

        ViewGroup norte = open_bodega(template, "b3");
        assertNull(tap(template, norte, R.id.iv_bodega_menu_twitter));
        // The button for b3 opens the profile id saved above.
        assertEquals("fb://profile/4242", tap(template, norte, R.id.iv_bodega_menu_facebook).getDataString());

        // No Facebook URL at all: the winery still shows
        ViewGroup alta = open_bodega(template, "b4");
        assertEquals("Valle del Maipo", text(alta, R.id.tv_region));
        assertNull(tap(template, alta, R.id.iv_bodega_menu_facebook));
    }

    @Test
    public void a_server_failure_or_a_malformed_reply_shows_the_error_and_back_leaves_the_screen() throws Exception
    {
        final Template template = open_template("100");
        // Each check stops the server, runs the action, and expects the error dialog, with Back
        // returning to home.
        assert_error_and_back_home(template, () -> template.onBodegas(null));

        // With the malformed server up, the server field is null, so the stop() inside the helper
        // leaves this server running for the next two checks.
        serve_malformed();
        assert_error_and_back_home(template, () -> template.onBodegas(null));
        assert_error_and_back_home(template, () -> template.OnBodegasItemClick("b1"));
    }
}
