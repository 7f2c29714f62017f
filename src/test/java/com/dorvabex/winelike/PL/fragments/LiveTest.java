/*
 * Drives the live tweet screen from the Template activity: scrolling to the end fetches further
 * pages, and each row carries a relative age, an author name and coloured hashtag and mention
 * spans. A second test covers a failing search. Both tests enter through the template's click
 * handler and call settle after each step, so that posted work reaches the list before the next
 * assertion.
 */
package com.dorvabex.winelike.PL.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import brivaza.winelike.PL.Template;

import com.dorvabex.winelike.AppHarness;
import com.dorvabex.winelike.DL.entities.EntityLive;
import com.dorvabex.winelike.R;

import org.junit.Test;

import java.time.Duration;

public class LiveTest extends AppHarness
{
    @Test
    public void live_pages_through_the_hashtag_tweets_until_none_is_left()
    {
        Template template = open_template("100");
        template.OnLiveClick(null);
        settle();
        FragmentLive live = (FragmentLive) shown(template);
        ListView list = (ListView) live.getView().findViewById(R.id.lv_lista);

        // Pages of 5: scrolling to the end loads the next one, until none is left. A page is fetched
        // off the UI thread and reaches the list only back on it.
        assertEquals(5, live.adapter.getCount());
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        background.runAll();
        // The count is still 5 after the background work alone: the fetched page has run but is
        // not yet applied, and only the following settle applies it.
        assertEquals(5, live.adapter.getCount());
        settle();
        // Expected counts after each scroll: 5 + 5 gives 10, the last page adds one tweet for 11,
        // and a further scroll leaves 11 because no next page remains.
        for (int count : new int[] { 10, 11, 11 })
        {
            assertEquals(count, live.adapter.getCount());
            list.setSelection(live.adapter.getCount() - 1);
            settle();
        }
        // After the last page the fragment holds no query to fetch more with.
        assertNull(live.twitter_query);

        // One age per loaded row, newest first, covering each unit in both its singular and plural
        // wording.
        String[] ages = { "hace un instante", "hace 1 minuto", "hace 25 minutos", "hace 1 hora", "hace 2 horas", "hace 1 día",
                "hace 2 días", "hace 1 mes", "hace 2 meses", "hace 1 año", "hace 2 años" };
        for (int i = 0; i < ages.length; i++)
        {
            assertEquals(ages[i], live.adapter.getItem(i).fecha);
            assertTrue(live.adapter.getItem(i).tweet.toString().contains("#vinos"));
        }

        EntityLive first = live.adapter.getItem(0);
        assertEquals("Ana Pérez", first.nombre);
        int color = template.getResources().getColor(R.color.color_vino_celeste);
        ForegroundColorSpan[] spans = first.tweet.getSpans(0, first.tweet.length(), ForegroundColorSpan.class);
        // The first tweet has one hashtag and one mention, so there are two spans; the mention
        // ends the text, as its span's end shows.
        assertEquals(2, spans.length);
        assertEquals(first.tweet.toString().indexOf("#vinos"), first.tweet.getSpanStart(spans[0]));
        assertEquals(first.tweet.toString().indexOf("@bodegasol"), first.tweet.getSpanStart(spans[1]));
        assertEquals(first.tweet.length(), first.tweet.getSpanEnd(spans[1]));
        assertEquals(color, spans[0].getForegroundColor());

        list.setSelection(0);
        settle();
        assertEquals("Ana Pérez", text(list.getChildAt(0), R.id.tv_nombre));
        assertEquals("hace un instante", text(list.getChildAt(0), R.id.tv_fecha));
        // The rendered row shows the same two spans, so the spanned text itself reaches the view
        // and not only its plain string.
        assertEquals(2, ((Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.tv_tweet)).getText()).getSpans(0, first.tweet.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void a_failing_search_shows_the_error_and_back_leaves_the_screen()
    {
        final Template template = open_template("100");
        assert_error_and_back_home(template, () -> template.OnLiveClick(null));
    }
}
