/*
 * Robolectric tests of Template navigation and of the custom views and Util helpers it relies on.
 * The footer helper clicks a footer icon and checks both the fragment shown and the highlight on
 * every icon; frames advances the clock and draws the window so the drawer animates. Other tests
 * check the gradient placeholder written at application start, screens reloading after recreation,
 * the advertisement rotation, the header gradient, font loading, the slide animation and the
 * signature hash. Most screens come from open_template, which signs in the server's user "100" at
 * event "e1" with home shown.
 */
package brivaza.winelike.PL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvabex.winelike.AppHarness;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.PL.fragments.FragmentBodegas;
import com.dorvabex.winelike.PL.fragments.FragmentCategorias;
import com.dorvabex.winelike.PL.fragments.FragmentLive;
import com.dorvabex.winelike.PL.fragments.FragmentMisVinos;
import com.dorvabex.winelike.PL.fragments.FragmentTopTen;
import com.dorvabex.winelike.PL.views.ImageViewAdvertisement;
import com.dorvabex.winelike.PL.views.LinearLayoutGradient;
import com.dorvabex.winelike.PL.views.TextViewCustom;
import com.dorvabex.winelike.R;
import com.dorvabex.winelike.WineLike;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

/**
 * Native graphics makes drawn and decoded bitmaps hold real pixels, which the placeholder and
 * header colour checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest extends AppHarness
{
    /**
     * Index order is what footer() expects: 0 home, 1 my wines, 2 top ten, 3 live.
     */
    private static final int[] FOOTER = { R.id.iv_footer_home, R.id.iv_footer_mis_vinos, R.id.iv_footer_top_ten, R.id.iv_footer_live };

    /** Clicks a footer item and checks the screen it shows and that only its icon is highlighted. */
    private Fragment footer(Template p_template, int p_index, Class<?> p_screen)
    {
        p_template.findViewById(FOOTER[p_index]).performClick();
        settle();
        // The shown fragment is the one in R.id.content, so a footer click must replace that
        // container.
        assertTrue(p_screen.isInstance(shown(p_template)));
        for (int i = 0; i < FOOTER.length; i++)
        {
            ImageView icon = (ImageView) p_template.findViewById(FOOTER[i]);
            // The selected icon's background must come from the gradient circle shape; every other
            // icon must have a transparent ColorDrawable, and any other background type makes the
            // cast throw.
            if (i == p_index) assertEquals(R.drawable.shape_gradient_circle, shadowOf(icon.getBackground()).getCreatedFromResId());
            else assertEquals(Color.TRANSPARENT, ((ColorDrawable) icon.getBackground()).getColor());
        }
        // Returning the fragment lets a caller check that a repeated click keeps the same
        // instance.
        return shown(p_template);
    }

    /** DrawerLayout only moves during draw passes. */
    private static void frames(Template p_template)
    {
        View decor = p_template.getWindow().getDecorView();
        // The bitmap is sized from the decor view, which must already be laid out, because
        // createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give about 0.96 s of clock, each followed by a draw, long enough
        // for an open or close to finish.
        for (int i = 0; i < 60; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void the_first_start_writes_the_gradient_placeholder_and_later_starts_only_read_it() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The application object is created before the test body runs, so the placeholder has been
        // written by the time it is read here.
        File file = new File(context.getFilesDir(), "no_image_vino_gradient.png");

        Bitmap placeholder = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The placeholder is 96 px wide: fully opaque in color_titulo at x = 10 and almost
        // transparent (alpha below 0x10) in its last column, x = 95, so it fades from left to
        // right.
        assertEquals(96, placeholder.getWidth());
        assertEquals(0xFF, Color.alpha(placeholder.getPixel(10, 48)));
        assertEquals(context.getResources().getColor(R.color.color_titulo), placeholder.getPixel(10, 48));
        assertTrue(Color.alpha(placeholder.getPixel(95, 48)) < 0x10);

        byte[] written = Files.readAllBytes(file.toPath());
        // After the file is overwritten with three bytes, a second onCreate must leave it alone,
        // which shows an existing file is only read and not rewritten.
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        ((WineLike) context).onCreate();
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
        // The file first written held more than three bytes, so the comparison above cannot pass
        // by chance.
        assertTrue(written.length > 3);
    }

    @Test
    public void the_footer_switches_screens_and_highlights_their_icon()
    {
        Template template = open_template("100");
        assertTrue(shown(template) instanceof FragmentCategorias);

        // Clicking top ten a second time must keep the same fragment instance and not rebuild the
        // screen.
        Fragment top_ten = footer(template, 2, FragmentTopTen.class);
        template.findViewById(R.id.iv_footer_top_ten).performClick();
        settle();
        assertSame(top_ten, shown(template));

        footer(template, 3, FragmentLive.class);
        footer(template, 1, FragmentMisVinos.class);
        footer(template, 0, FragmentCategorias.class);
        // Footer switches replace the content without adding back stack entries.
        assertEquals(0, template.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void after_a_configuration_change_each_screen_loads_again()
    {
        Data.get_instance().usuario = server_user("100");
        Data.get_instance().evento_id = "e1";
        // A controller is kept so that the same activity can be recreated as after a configuration
        // change.
        ActivityController<Template> controller = Robolectric.buildActivity(Template.class).setup();
        settle();

        controller.get().OnTopTenClick(null);
        settle();
        // recreate destroys and rebuilds the activity; the restored fragment must fetch its data
        // again, here giving ten top-ten rows.
        controller.recreate();
        settle();
        assertEquals(10, ((ListView) shown(controller.get()).getView().findViewById(R.id.lv_lista)).getAdapter().getCount());

        controller.get().OnLiveClick(null);
        settle();
        controller.recreate();
        settle();
        // The live screen restored after recreation lists five wines.
        assertEquals(5, ((ListView) shown(controller.get()).getView().findViewById(R.id.lv_lista)).getAdapter().getCount());

        controller.get().OnMisVinosClick(null);
        settle();
        controller.recreate();
        settle();
        ViewPager pager = (ViewPager) shown(controller.get()).getView().findViewById(R.id.pager);
        // Child 0 of the pager is its first page, which for user "100" lists two wines.
        assertEquals(2, ((ListView) pager.getChildAt(0).findViewById(R.id.lv_lista)).getAdapter().getCount());
    }

    @Test
    public void more_opens_and_closes_the_drawer_and_the_drawer_opens_the_wineries_back_returns()
    {
        Template template = open_template("100");
        DrawerLayout drawer_layout = (DrawerLayout) template.findViewById(R.id.drawer_layout);
        View drawer = template.findViewById(R.id.navigation_drawer);
        ViewGroup footer = (ViewGroup) template.findViewById(R.id.footer);
        // The more button is the footer's last child.
        View more = footer.getChildAt(footer.getChildCount() - 1);

        more.performClick();
        // Without draw passes the drawer would not reach its open state before the check.
        frames(template);
        assertTrue(drawer_layout.isDrawerOpen(drawer));
        more.performClick();
        frames(template);
        assertFalse(drawer_layout.isDrawerOpen(drawer));

        more.performClick();
        frames(template);
        ((ViewGroup) drawer).getChildAt(0).performClick();
        settle();
        // More frames let the drawer finish closing after the wineries screen opens.
        frames(template);
        assertTrue(shown(template) instanceof FragmentBodegas);
        assertFalse(drawer_layout.isDrawerOpen(drawer));

        // Back from the wineries screen returns to home.
        template.OnBackClick(null);
        settle();
        assertTrue(shown(template) instanceof FragmentCategorias);
    }

    @Test
    public void the_advertisement_rotates_its_images()
    {
        // The view is built without a parent, and its rotation is already queued on the main
        // looper.
        ImageViewAdvertisement advertisement = new ImageViewAdvertisement(RuntimeEnvironment.getApplication());
        int show_time = advertisement.getResources().getInteger(R.integer.advertisement_show_time);

        // idle runs tasks already due without moving the clock, which shows the first image.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.advertisement1, shadowOf(advertisement.getDrawable()).getCreatedFromResId());
        // Each show_time step moves to the next image, and with two images the sequence is 1, 2,
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(show_time));
        assertEquals(R.drawable.advertisement2, shadowOf(advertisement.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(show_time));
        assertEquals(R.drawable.advertisement1, shadowOf(advertisement.getDrawable()).getCreatedFromResId());

        // Once off its screen it stops
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(advertisement);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) advertisement.getParent()).removeView(advertisement);
        Drawable shown = advertisement.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * show_time));
        assertSame(shown, advertisement.getDrawable());
    }

    @Test
    public void the_header_bar_paints_its_two_colours()
    {
        Template template = open_template("100");
        View header = template.findViewById(R.id.content);
        ViewGroup column = (ViewGroup) header.getParent();
        // The header bar is the first child of the column that also holds the content container.
        LinearLayoutGradient bar = (LinearLayoutGradient) column.getChildAt(0);

        Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));

        // Pixel x = 0 must be the left header colour and the last column the right one, so the
        // gradient spans the whole width; y = 2 is an arbitrary row inside the bar.
        assertEquals(template.getResources().getColor(R.color.color_header_left), picture.getPixel(0, 2));
        assertEquals(template.getResources().getColor(R.color.color_header_right), picture.getPixel(bar.getWidth() - 1, 2));
    }

    @Test
    public void text_views_take_their_font_else_nexa_light()
    {
        Context context = RuntimeEnvironment.getApplication();
        Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);

        // A null attribute set and an explicit nexa_light.otf both end with a typeface other than
        // the default bold.
        TextViewCustom plain = new TextViewCustom(context, null);
        TextViewCustom named = new TextViewCustom(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fontname, "nexa_light.otf").build());
        TextViewCustom missing = new TextViewCustom(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fontname, "missing.otf").build());

        assertNotEquals(bold, plain.getTypeface());
        assertNotEquals(bold, named.getTypeface());
        // A font name that cannot be loaded ends with the default bold typeface.
        assertEquals(bold, missing.getTypeface());
    }

    @Test
    public void slide_animation_plays_up_and_down()
    {
        View view = new View(RuntimeEnvironment.getApplication());

        // UP starts 50 px down, the view's height as set in translation_y, and ends at 0; DOWN
        // runs from 0 to 50.
        Util.slide_animation(view.getContext(), view, Util.SLIDE_OPTIONS.UP);
        assertEquals(50, translation_y(view.getAnimation(), 0), 0.01);
        // 10000 ms is taken as a time after the animation has ended, so the end offset is read.
        assertEquals(0, translation_y(view.getAnimation(), 10000), 0.01);

        Util.slide_animation(view.getContext(), view, Util.SLIDE_OPTIONS.DOWN);
        assertEquals(0, translation_y(view.getAnimation(), 0), 0.01);
        assertEquals(50, translation_y(view.getAnimation(), 10000), 0.01);
    }

    private static float translation_y(Animation p_animation, long p_time)
    {
        // A 100 × 50 view in a 100 × 50 parent means offsets relative to the view's height resolve
        // against 50 px.
        p_animation.initialize(100, 50, 100, 50);
        // Starting at 0 makes p_time the time elapsed since the animation began.
        p_animation.setStartTime(0);
        Transformation transformation = new Transformation();
        p_animation.getTransformation(p_time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_Y is the matrix slot holding the vertical translation.
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void the_hash_is_the_digest_of_the_only_signature() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test set the app's signatures directly.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Signature signature = new Signature(new byte[] { 1, 2, 3, 4 });

        info.signatures = new Signature[] { signature };
        // With exactly one signature the hash is the Base64 of its SHA digest (SHA-1 in Java's
        // naming), using DEFAULT flags, which end the string with a newline.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT), Util.get_hash(context));

        info.signatures = new Signature[] { signature, signature };
        // With two signatures get_hash returns null.
        assertNull(Util.get_hash(context));
    }
}
