package com.dorvabex.winelike;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import brivaza.winelike.PL.Template;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityUsuario;
import com.dorvabex.winelike.PL.fragments.FragmentCategorias;
import com.dorvabex.winelike.PL.views.DialogError;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Starts the stand-in server for each test and runs the app's AsyncTasks and main looper on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
    protected StubServer server;
    protected HttpServer malformed;
    protected PausedExecutorService background;

    @Before
    public void start_server() throws Exception
    {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        server = StubServer.start();

        Data data = Data.get_instance();
        data.usuario = null;
        data.evento_id = null;
        data.map_bodegas.clear();
        data.map_categorias.clear();
        data.map_vinos.clear();
        data.list_tags.clear();
        Session.setActiveSession(null);
    }

    @After
    public void stop_server()
    {
        stop();
        if (malformed != null) malformed.stop(0);
        background.shutdown();
    }

    protected void stop()
    {
        if (server != null) server.stop();
        server = null;
    }

    /** In the stand-in server's place, one that answers every call with a gateway's error page, which is no JSON. */
    protected void serve_malformed() throws IOException
    {
        stop();
        malformed = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 0);
        malformed.createContext("/", exchange -> {
            byte[] page = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        malformed.start();
    }

    /** Runs background tasks and a second of the main looper, animations included, until both are done. */
    protected void settle()
    {
        for (int i = 0; i < 25; i++)
        {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The server's copy of a user, read as Login reads it. */
    protected static EntityUsuario server_user(String p_fbid)
    {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("fbid", p_fbid);
        String response = HttpConnection.get_instance().post_invoke(RuntimeEnvironment.getApplication().getString(R.string.server_url), "save/user", parameters);
        List<EntityUsuario> users = new Gson().fromJson(response, new TypeToken<List<EntityUsuario>>() {}.getType());
        return users.get(0);
    }

    /** Template as Login leaves it: the user of p_fbid signed in at event e1, home shown. */
    protected Template open_template(String p_fbid)
    {
        Data.get_instance().usuario = server_user(p_fbid);
        Data.get_instance().evento_id = "e1";
        Template template = Robolectric.buildActivity(Template.class).setup().get();
        settle();
        return template;
    }

    /** With the server down, p_open shows the error dialog, and Back from it leaves the screen for home. */
    protected void assert_error_and_back_home(Template p_template, Runnable p_open)
    {
        stop();
        p_open.run();
        settle();

        DialogError dialog = (DialogError) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        settle();
        assertTrue(shown(p_template) instanceof FragmentCategorias);
    }

    protected static Fragment shown(Template p_template)
    {
        return p_template.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected static int bitmap_width(View p_root, int p_id)
    {
        return ((BitmapDrawable) ((ImageView) p_root.findViewById(p_id)).getDrawable()).getBitmap().getWidth();
    }

    protected static String text(View p_root, int p_id)
    {
        return ((TextView) p_root.findViewById(p_id)).getText().toString();
    }

    /** The list's row for p_from, recycled for p_to before its thumbnail came, once every load has ended. */
    protected View recycled_row(ListView p_list, int p_from, int p_to)
    {
        View row = p_list.getAdapter().getView(p_from, null, p_list);
        p_list.getAdapter().getView(p_to, row, p_list);
        settle();
        return row;
    }

    /** A tap at a row's right edge, where its star is. */
    protected void tap_right_edge(View p_row)
    {
        float x = p_row.getWidth() - 1, y = p_row.getHeight() / 2f;
        p_row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        p_row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
