/*
 * Exercises the Mis vinos screen, a pager of list pages with a menu that follows the selected
 * page. Each test opens the template, enters the screen through open_mis_vinos and finds a page's
 * fragment with tab. The checks cover row contents and thumbnails, the menu and pager staying in
 * step, opening a wine's detail, and removing a wine by unchecking its row both locally and on the
 * server. The last test covers the error path.
 */
package com.dorvabex.winelike.PL.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import brivaza.winelike.PL.Template;

import com.dorvabex.winelike.AppHarness;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.R;

import org.junit.Test;

public class MisVinosTest extends AppHarness
{
    /**
     * Settles before the cast so that shown returns the newly opened fragment.
     */
    private FragmentMisVinos open_mis_vinos(Template p_template)
    {
        p_template.OnMisVinosClick(null);
        settle();
        return (FragmentMisVinos) shown(p_template);
    }

    /**
     * Looks up the child fragment showing p_list. Every non-null child is cast to
     * FragmentMisVinosTab, so a child of another type would throw; null comes back when no page of
     * that kind is present.
     */
    private static FragmentMisVinosTab tab(FragmentMisVinos p_mis_vinos, FragmentMisVinos.PAGE_LIST p_list)
    {
        for (Fragment fragment : p_mis_vinos.getChildFragmentManager().getFragments())
            if (fragment != null && ((FragmentMisVinosTab) fragment).page_list_type == p_list) return (FragmentMisVinosTab) fragment;
        return null;
    }

    @Test
    public void the_menu_and_the_pages_keep_in_step_and_each_page_lists_its_wines()
    {
        Template template = open_template("100");
        FragmentMisVinos mis_vinos = open_mis_vinos(template);
        ViewPager pager = (ViewPager) mis_vinos.getView().findViewById(R.id.pager);

        FragmentMisVinosTab favoritos = tab(mis_vinos, FragmentMisVinos.PAGE_LIST.FAVORITOS);
        assertEquals(2, favoritos.listview.getAdapter().getCount());
        View row = favoritos.listview.getChildAt(1);
        assertEquals("Sol Cabernet", text(row, R.id.tv_vino));
        assertEquals("Cabernet Sauvignon, Merlot", text(row, R.id.tv_cepa));
        assertEquals("Bodega Sol", text(row, R.id.tv_bodega));
        // 64 is the width of a loaded thumbnail, against the 96 of the placeholder seen below, so
        // this row's image came from the server.
        assertEquals(64, bitmap_width(row, R.id.iv_vino));
        assertTrue(((CheckBox) row.findViewById(R.id.cb_estrella)).isChecked());
        // Listing the wines also puts v2 into Data's map_vinos.
        assertTrue(Data.get_instance().map_vinos.containsKey("v2"));

        mis_vinos.menu.findViewById(R.id.tv_me_gusto).performClick();
        settle();
        // Tapping the menu's liked entry moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        settle();
        // The other direction: a page change updates the menu, so the selected entry is opaque and
        // the others drop to half alpha.
        assertEquals(1.0f, mis_vinos.menu.findViewById(R.id.tv_no_me_gusto).getAlpha(), 0);
        assertEquals(0.5f, mis_vinos.menu.findViewById(R.id.tv_me_gusto).getAlpha(), 0);

        // No thumbnail on the server: the placeholder stays
        View no_me_gusta = tab(mis_vinos, FragmentMisVinos.PAGE_LIST.NO_ME_GUSTA).listview.getChildAt(0);
        assertEquals("Valle Chardonnay", text(no_me_gusta, R.id.tv_vino));
        assertEquals(96, bitmap_width(no_me_gusta, R.id.iv_vino));
        // Rows on the disliked page swap the star checkbox's image for the selector_no_me_gusta
        // drawable.
        assertEquals(R.drawable.selector_no_me_gusta, shadowOf(((CheckBox) no_me_gusta.findViewById(R.id.cb_estrella)).getButtonDrawable()).getCreatedFromResId());

        favoritos.listview.performItemClick(row, 1, 0);
        settle();
        // Clicking the row opens a screen whose arguments name the wine clicked.
        assertEquals("v2", shown(template).getArguments().getString("vino_id"));
    }

    @Test
    public void unchecking_a_row_removes_the_wine_from_its_list()
    {
        Template template = open_template("100");
        FragmentMisVinos mis_vinos = open_mis_vinos(template);
        mis_vinos.OnMeGustoClick();
        settle();
        FragmentMisVinosTab me_gusta = tab(mis_vinos, FragmentMisVinos.PAGE_LIST.ME_GUSTA);
        assertEquals(2, me_gusta.listview.getAdapter().getCount());

        // Row 1 holds v3; after the tap it must be gone from the adapter, from Data's user and
        // from the server's copy of user 100, with no settle needed for the adapter count.
        tap_right_edge(me_gusta.listview.getChildAt(1));

        assertEquals(1, me_gusta.listview.getAdapter().getCount());
        assertFalse(Data.get_instance().usuario.list_me_gusta.contains("v3"));
        assertFalse(server_user("100").list_me_gusta.contains("v3"));

        // The detail screen of v3 then shows it as not liked, so it reads the updated list.
        template.OnMisVinosItemClick("v3");
        settle();
        assertFalse(((CheckBox) shown(template).getView().findViewById(R.id.cb_me_gusta)).isChecked());
    }

    @Test
    public void a_row_recycled_before_its_thumbnail_came_keeps_the_new_wine_s_image()
    {
        Template template = open_template("100");
        // Adding v4 to the local favourites before the screen opens gives the list the third row
        // that row 0's view is recycled for.
        Data.get_instance().usuario.list_favoritos.add("v4");
        FragmentMisVinosTab favoritos = tab(open_mis_vinos(template), FragmentMisVinos.PAGE_LIST.FAVORITOS);

        View recycled = recycled_row(favoritos.listview, 0, 2);
        assertEquals("Valle Chardonnay", text(recycled, R.id.tv_vino));
        // Valle Chardonnay has no thumbnail, so a width of 96 means the placeholder stayed and the
        // image fetched for the row's first wine did not land on it afterwards.
        assertEquals(96, bitmap_width(recycled, R.id.iv_vino));
    }

    @Test
    public void a_server_failure_shows_the_error_and_back_leaves_the_screen()
    {
        final Template template = open_template("100");
        assert_error_and_back_home(template, () -> template.OnMisVinosClick(null));
    }
}
