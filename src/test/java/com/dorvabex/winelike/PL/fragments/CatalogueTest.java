/*
 * Robolectric tests of the catalogue: the categories on home, a category's wines, the wine detail,
 * likes, tags and favourites, sharing to Twitter and the Facebook feed, the top ten, and the error
 * path. Each write goes through the server and is then read back with server_user, so the tests
 * check both the server's copy and the in-memory Data.usuario. list returns the shown fragment's
 * list, open_vino opens a wine detail through the my-wines screen, and click taps a view in the
 * shown fragment and settles so any server call finishes before the asserts.
 */
package com.dorvabex.winelike.PL.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import brivaza.winelike.PL.Template;

import com.dorvabex.winelike.AppHarness;
import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityTag;
import com.dorvabex.winelike.DL.entities.EntityUsuario;
import com.dorvabex.winelike.DL.entities.EntityVino;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.PL.views.ViewTags;
import com.dorvabex.winelike.R;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

public class CatalogueTest extends AppHarness
{
    private static ListView list(Template p_template)
    {
        // Each list screen exposes its rows under R.id.lv_lista.
        return (ListView) shown(p_template).getView().findViewById(R.id.lv_lista);
    }

    private Template open_vino(String p_fbid, String p_vino_id)
    {
        Template template = open_template(p_fbid);
        // The detail is opened as it would be from the my-wines screen.
        template.OnMisVinosItemClick(p_vino_id);
        settle();
        return template;
    }

    private void click(Template p_template, int p_id)
    {
        shown(p_template).getView().findViewById(p_id).performClick();
        settle();
    }

    @Test
    public void categories_list_the_event_and_a_tap_opens_one()
    {
        Template template = open_template("100");
        ListView list = list(template);

        // The event has four categories, and loading them also fills the map_categorias cache.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("Blancos", text(row, R.id.tv_categoria));
        assertEquals(R.drawable.copa_2, shadowOf(((ImageView) row.findViewById(R.id.iv_copa)).getDrawable()).getCreatedFromResId());
        // Each category row takes its background colour from its own data: "#7A1F3D" for the first
        // row and "#B8932A" for "Blancos".
        assertEquals(Color.parseColor("#B8932A"), ((ColorDrawable) row.findViewById(R.id.listview_item_categoria).getBackground()).getColor());
        assertEquals(Color.parseColor("#7A1F3D"), ((ColorDrawable) list.getChildAt(0).findViewById(R.id.listview_item_categoria).getBackground()).getColor());
        assertEquals(4, Data.get_instance().map_categorias.size());

        // Tapping "Blancos" opens FragmentCategoriaVinos with two wines and the category name as
        // its title.
        list.performItemClick(row, 1, 0);
        settle();

        assertTrue(shown(template) instanceof FragmentCategoriaVinos);
        assertEquals("Blancos", text(shown(template).getView(), R.id.tv_categoria));
        ListView blancos = list(template);
        assertEquals(2, blancos.getAdapter().getCount());

        // A row recycled before its thumbnail came shows the new wine's placeholder, not the old thumbnail
        View recycled = recycled_row(blancos, 0, 1);
        assertEquals("Valle Chardonnay", text(recycled, R.id.tv_nombre));
        // 96 px is the gradient placeholder's width, while loaded thumbnails are 64 px, so the
        // recycled row kept the placeholder.
        assertEquals(96, bitmap_width(recycled, R.id.iv_vino));
    }

    @Test
    public void a_failed_home_shows_the_error_and_loads_again_once_the_server_answers() throws Exception
    {
        Data.get_instance().usuario = server_user("100");
        Data.get_instance().evento_id = "e1";
        // Starting with the malformed server makes home's first category load fail as soon as
        // Template opens.
        serve_malformed();
        Template template = Robolectric.buildActivity(Template.class).setup().get();
        settle();
        DialogError dialog = (DialogError) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();

        // The malformed server must release the port before the StubServer can bind it again.
        malformed.stop(0);
        server = StubServer.start();
        // Going to top ten and back to home makes home load again, this time from the running
        // server.
        template.OnTopTenClick(null);
        settle();
        template.OnHomeClick(null);
        settle();
        assertEquals(4, list(template).getAdapter().getCount());
    }

    @Test
    public void category_wines_show_thumbnails_and_stars_and_the_star_saves_the_favourite()
    {
        Template template = open_template("100");
        // The category comes from the cache home filled, keyed by its id "c1".
        template.onCategoriaClick(Data.get_instance().map_categorias.get("c1"));
        settle();
        ListView list = list(template);

        assertEquals(8, list.getAdapter().getCount());
        View first = list.getChildAt(0), third = list.getChildAt(2);
        assertEquals("Sol Malbec", text(first, R.id.tv_nombre));
        // Thumbnails load at 64 px.
        assertEquals(64, bitmap_width(first, R.id.iv_vino));
        // The first wine is already a favourite of user "100", so its star is checked; the third
        // is not.
        assertTrue(((CheckBox) first.findViewById(R.id.cb_estrella)).isChecked());
        assertFalse(((CheckBox) third.findViewById(R.id.cb_estrella)).isChecked());
        assertEquals(template.getResources().getColor(R.color.color_row_primario), ((ColorDrawable) first.getBackground()).getColor());
        // Rows alternate between the primary and secondary row colours.
        assertEquals(template.getResources().getColor(R.color.color_row_secundario), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // tap_right_edge hits the star on the third row, wine "v7", adding it to the favourites
        // both locally and on the server.
        tap_right_edge(third);
        assertTrue(((CheckBox) third.findViewById(R.id.cb_estrella)).isChecked());
        assertTrue(Data.get_instance().usuario.list_favoritos.contains("v7"));
        assertTrue(server_user("100").list_favoritos.contains("v7"));

        // A second tap removes the favourite from both copies.
        tap_right_edge(third);
        assertFalse(Data.get_instance().usuario.list_favoritos.contains("v7"));
        assertFalse(server_user("100").list_favoritos.contains("v7"));

        // Tapping a row opens FragmentVino with its id as the "vino_id" argument.
        list.performItemClick(first, 0, 0);
        settle();
        assertTrue(shown(template) instanceof FragmentVino);
        assertEquals("v1", shown(template).getArguments().getString("vino_id"));
    }

    @Test
    public void wine_detail_shows_every_field_and_the_winery_opens()
    {
        Template template = open_vino("100", "v1");
        View view = shown(template).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.vino_scroll).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_menu).getVisibility());
        assertEquals("Sol Malbec", text(view, R.id.tv_Titulo));
        assertEquals("Malbec", text(view, R.id.tv_vino_cepa));
        assertEquals("Bodega Sol", text(view, R.id.tv_vino_bodega));
        // The winery name is underlined because it is a link to the winery.
        assertTrue((((TextView) view.findViewById(R.id.tv_vino_bodega)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals("Luján de Cuyo", text(view, R.id.tv_vino_region));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_bodega_precio).getVisibility());
        assertEquals("$ 250", text(view, R.id.tv_vino_precio));
        // The wine image loads at 320 px and the flag at 32 px.
        assertEquals(320, bitmap_width(view, R.id.iv_vino));
        assertEquals(32, bitmap_width(view, R.id.iv_vino_bandera));
        assertTrue(((CheckBox) view.findViewById(R.id.cb_favoritos)).isChecked());
        // User "100" already likes v1, so like is checked and dislike is not.
        assertTrue(((CheckBox) view.findViewById(R.id.cb_me_gusta)).isChecked());
        assertFalse(((CheckBox) view.findViewById(R.id.cb_no_me_gusta)).isChecked());

        ViewTags tags = (ViewTags) view.findViewById(R.id.view_tags);
        assertEquals(4, tags.getChildCount());
        // The first tag is one the user has already saved for this wine, so it has the selected
        // background; the second has the plain one.
        assertEquals(R.drawable.rounded_layout_tag_selected, shadowOf(tags.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_layout_tag, shadowOf(tags.getChildAt(1).getBackground()).getCreatedFromResId());

        // As wide as three tags: the fourth wraps alone onto a row of its own, which the view holds
        tags.measure(View.MeasureSpec.makeMeasureSpec(tags.getChildAt(2).getRight(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, tags.getMeasuredWidth(), tags.getMeasuredHeight());
        // The fourth tag starting at or below the third one's bottom shows it wrapped to a new
        // row.
        assertTrue(tags.getChildAt(3).getTop() >= tags.getChildAt(2).getBottom());
        assertTrue(tags.getChildAt(3).getBottom() <= tags.getHeight());

        // Tapping the underlined winery name opens that winery, "b1".
        click(template, R.id.tv_vino_bodega);
        assertTrue(shown(template) instanceof FragmentBodega);
        assertEquals("b1", shown(template).getArguments().getString("bodega_id"));
    }

    @Test
    public void a_wine_without_price_or_winery_hides_those_and_shows_the_rest()
    {
        // The wine is fetched directly, its winery is removed, and it is placed in the map_vinos
        // cache; the winery text then coming out empty shows the detail screen used this cached
        // copy.
        EntityVino vino = new Gson().fromJson(HttpConnection.get_instance().get_invoke(RuntimeEnvironment.getApplication().getString(R.string.server_url), "vino", "v2"), EntityVino.class);
        vino.bodega = null;
        Data.get_instance().map_vinos.put("v2", vino);
        View view = shown(open_vino("100", "v2")).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.vino_scroll).getVisibility());
        assertEquals("Cabernet Sauvignon, Merlot", text(view, R.id.tv_vino_cepa));
        assertEquals("", text(view, R.id.tv_vino_bodega));
        // Without a winery, the winery text is empty and the winery and price row is gone, while
        // the rest of the detail still shows.
        assertEquals(View.GONE, view.findViewById(R.id.layout_bodega_precio).getVisibility());
    }

    @Test
    public void like_and_dislike_exclude_each_other_on_the_server_too()
    {
        Template template = open_vino("100", "v2");

        click(template, R.id.layout_me_gusta);
        // A like is saved on the server.
        assertTrue(server_user("100").list_me_gusta.contains("v2"));

        // Disliking removes the like locally and on the server, and unchecks the like box.
        click(template, R.id.layout_no_me_gusta);
        CheckBox me_gusta = (CheckBox) shown(template).getView().findViewById(R.id.cb_me_gusta);
        assertFalse(me_gusta.isChecked());
        EntityUsuario user = server_user("100");
        assertFalse(user.list_me_gusta.contains("v2"));
        assertTrue(user.list_no_me_gusta.contains("v2"));
        assertFalse(Data.get_instance().usuario.list_me_gusta.contains("v2"));
        assertTrue(Data.get_instance().usuario.list_no_me_gusta.contains("v2"));

        click(template, R.id.layout_guardar_favoritos);
        assertFalse(server_user("100").list_favoritos.contains("v2"));
        assertFalse(Data.get_instance().usuario.list_favoritos.contains("v2"));
    }

    @Test
    public void a_tag_tap_saves_or_removes_it()
    {
        Template template = open_vino("100", "v1");
        ViewTags tags = (ViewTags) shown(template).getView().findViewById(R.id.view_tags);

        tags.getChildAt(1).performClick();
        settle();
        // Tag 1, "Pastas", gets added for v1; the failure message prints the server's tag list.
        assertTrue(server_user("100").list_tag.toString(), has_tag(server_user("100"), "v1", "Pastas"));
        assertTrue(has_tag(Data.get_instance().usuario, "v1", "Pastas"));

        // Tag 0, "Asado", was already saved, so this tap removes it from both copies.
        tags.getChildAt(0).performClick();
        settle();
        assertFalse(has_tag(server_user("100"), "v1", "Asado"));
        assertFalse(has_tag(Data.get_instance().usuario, "v1", "Asado"));
    }

    private static boolean has_tag(EntityUsuario p_user, String p_vino, String p_tag)
    {
        // A tag matches only when both the wine id and the name match.
        for (EntityTag tag : p_user.list_tag)
            if (tag.vino_id.equals(p_vino) && tag.nombre.equals(p_tag)) return true;
        return false;
    }

    @Test
    public void sharing_opens_twitter_and_the_facebook_feed_dialog() throws Exception
    {
        Template template = open_vino("100", "v1");

        click(template, R.id.iv_twitter);
        Intent tweet = null;
        // The Twitter intent can arrive a little after settle, so this polls up to 100 times, 20
        // ms apart (about 2 s), for the next started activity.
        for (int i = 0; i < 100 && tweet == null; i++, Thread.sleep(20)) tweet = shadowOf(template).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith(template.getString(R.string.twitter_intent)));
        // After the twitter_intent prefix, the decoded text is the share message with the wine
        // name, the winery's handle and the hashtag.
        assertEquals("Estoy tomando Sol Malbec de @bodegasol  #vinos", Uri.decode(tweet.getDataString().substring(template.getString(R.string.twitter_intent).length())));

        click(template, R.id.iv_facebook);
        WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        // The post text is read from the first child of the dialog's content view.
        String post = ((TextView) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(post.startsWith("Estoy tomando Sol Malbec de @bodegasol"));
        assertTrue(post.contains(template.getString(R.string.glamout_url)));
        // The post includes the site URL and the wine's thumbnail URL, images_url followed by
        // "thumb_v1.png".
        assertTrue(post.contains(template.getString(R.string.images_url) + "thumb_v1.png"));
    }

    @Test
    public void top_ten_ranks_the_event_wines_by_likes_and_follows_them()
    {
        Template template = open_template("100");
        template.OnTopTenClick(null);
        settle();
        ListView list = list(template);

        // Ten rows ranked by likes, numbered from "1"; the second-ranked wine is a favourite of
        // user "100".
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1", text(list.getChildAt(0), R.id.tv_numero));
        assertEquals("Norte Torrontés", text(list.getChildAt(0), R.id.tv_nombre));
        assertEquals("Sol Malbec", text(list.getChildAt(1), R.id.tv_nombre));
        assertEquals("Norte Malbec", text(list.getChildAt(2), R.id.tv_nombre));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_estrella)).isChecked());

        // The star on the third row makes v8 a favourite on the server.
        tap_right_edge(list.getChildAt(2));
        assertTrue(server_user("100").list_favoritos.contains("v8"));

        Map<String, Object> like = new HashMap<String, Object>();
        like.put("user", "u3");
        like.put("vino", "v8");
        // User "u3" likes v8 directly on the server, outside the app.
        HttpConnection.get_instance().post_invoke(template.getString(R.string.server_url), "save/megusta", like);
        template.OnHomeClick(null);
        settle();
        // Leaving and reopening top ten recomputes the ranking, so the extra like moves v8 from
        // third to second.
        template.OnTopTenClick(null);
        settle();
        assertEquals("Norte Malbec", text(list(template).getChildAt(1), R.id.tv_nombre));
        assertEquals("2", text(list(template).getChildAt(1), R.id.tv_numero));

        // Tapping the first-ranked row opens its detail, wine "v3".
        list(template).performItemClick(list(template).getChildAt(0), 0, 0);
        settle();
        assertEquals("v3", shown(template).getArguments().getString("vino_id"));
    }

    @Test
    public void a_server_failure_or_a_malformed_reply_shows_the_error_and_back_leaves_the_screen() throws Exception
    {
        final Template template = open_template("100");
        // The top ten fails first with the server stopped and then against the malformed server;
        // both times Back returns to home.
        assert_error_and_back_home(template, () -> template.OnTopTenClick(null));

        serve_malformed();
        assert_error_and_back_home(template, () -> template.OnTopTenClick(null));
    }
}
