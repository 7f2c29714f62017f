package com.dorvabex.winelike.PL.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityBodega;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.PL.views.ImageViewRounded;
import com.dorvabex.winelike.PL.views.LayoutMenuBodega;
import com.dorvabex.winelike.PL.views.TextViewCustom;
import com.dorvabex.winelike.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentBodega extends Fragment implements LayoutMenuBodega.MenuBodegaListener
{
    String bodega_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bodega, container, false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The arguments must carry "bodega_id"; it is the key later looked up in
        // Data.get_instance().map_bodegas, so an id absent from that map leaves bodega null in
        // doInBackground.
        bodega_id = getArguments().getString("bodega_id");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // nextAnim is 0 when the transaction sets no animation, as after a configuration change: a still
        // animation stands in, so the load below still starts when it ends.
        Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new TranslateAnimation(0, 0, 0, 0);

        //Hago que despues q se termine de cargar la animacion de entrada, cargue la informacion de la bodega
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The load starts only once the enter animation has finished, and again each time
                // the fragment animates in. By then iv_map has been laid out, so its width and
                // height are known when the map image is requested.
                new get_bodega_task().execute((Void)null);
            }
        });

        return anim;
    }

    @Override
    public void onWebsiteClick(EntityBodega p_bodega)
    {
        // Nothing happens when the bodega has no website; the same rule holds for Twitter below.
        if(p_bodega.url_web != null && !p_bodega.url_web.isEmpty())
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(p_bodega.url_web));
            startActivity(i);
        }
    }

    @Override
    public void onTwitterClick(EntityBodega p_bodega)
    {
        if(p_bodega.url_twitter != null && !p_bodega.url_twitter.isEmpty())
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(p_bodega.url_twitter));
            startActivity(i);
        }
    }

    @Override
    public void onFacebookClick(EntityBodega p_bodega, String p_facebook_id)
    {
        // facebook_id is null when it was neither cached nor returned by the Graph lookup, and
        // then the tap does nothing.
        if(p_facebook_id != null && !p_facebook_id.isEmpty())
        {
            try
            {
                //Chequeo si tengo instalado facebook
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                //Si no se produce una excepcion, es porq si lo tengo instalado
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+ p_facebook_id));
                // getPackageInfo throws NameNotFoundException when the Facebook app is missing.
                // The catch below then only logs it, so without the app the tap has no effect.
                startActivity(i);
            }
            catch (Exception err)
            {
                Log.e("FragmentBodega->onFacebookClick", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");
            }
        }
    }

    class get_bodega_task extends AsyncTask<Void, Void, EntityBodega>
    {
        boolean error = false;
        Dialog progress_dialog;
        String facebook_id;
        Bitmap bitmap_top, bitmap_logo, bitmap_mapa;

        @Override
        protected void onCancelled(EntityBodega result) {
            super.onCancelled(result);

            // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // the progress dialog has to be dismissed here.
            progress_dialog.dismiss();

            // The error dialog appears only for a failed server call. A cancel made by backing out
            // of the progress dialog leaves error false and closes quietly.
            if(error && getActivity() != null)
            {
                DialogError.build(getActivity()).
                        set_on_back_pressed_listener(new DialogError.OnBackPressedListener()
                        {
                            @Override
                            public void OnBackPressed()
                            {
                                //Activo el anterior fragment en el BackStack
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }).
                        set_message(getString(R.string.dialog_error_1)).
                        show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Create a progressdialog
            progress_dialog = Util.get_progress_dialog(getActivity());

            // Show progressdialog
            progress_dialog.show();

            // Cancelling the progress dialog cancels the task with interruption, which routes the
            // end to onCancelled.
            progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    cancel(true);
                }
            });
        }

        @Override
        protected EntityBodega doInBackground(Void... p_param)
        {
            EntityBodega bodega = null;

            try
            {
                // getActivity() is null once the fragment is detached; the task then returns null
                // and builds nothing.
                if(getActivity() != null)
                {
                    //Cargo todas las bodegas del servidor siempre y cuando no las haya cargado antes
                    if(Data.get_instance().map_bodegas.isEmpty())
                    {
                        //Recupero las bodegas del servidor a traves de REST
                        String response = HttpConnection.get_instance().get_invoke(getString(R.string.server_url), "bodegas", "");

                        // ":ERROR:" is the marker HttpConnection puts in a failed response.
                        // cancel(true) marks the task so that onCancelled shows the error dialog.
                        if(response.contains(":ERROR:"))
                        {
                            error = true;
                            cancel(true);
                        }

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<EntityBodega>>() {}.getType();
                        ArrayList<EntityBodega> result = gson.fromJson(response, type);

                        //Guardo todas las bodegas en un map, para luego recuperarlo facilmente
                        for (EntityBodega item : result)
                        {
                            // map_bodegas is shared with FragmentBodegas. Once either fragment has
                            // filled it, neither asks the server again. A repeated id keeps the
                            // last item read.
                            Data.get_instance().map_bodegas.put(item.id, item);
                        }
                    }

                    //Recupero la bodega que corresponde
                    bodega = Data.get_instance().map_bodegas.get(bodega_id);

                    //Bitmap del top
                    bitmap_top = Util.get_image(getActivity(), "thumb_" + bodega.image_baner);

                    //Bitmap de logo
                    bitmap_logo = Util.get_image(getActivity(), "thumb_" + bodega.image_logo);

                    //Nombre de la pagina de facebook, tomado del final de la url
                    // A winery without a Facebook URL has no page, so nothing is looked up.
                    String page_name = bodega.url_facebook != null ? bodega.url_facebook.substring(bodega.url_facebook.lastIndexOf("/") + 1) : null;

                    //busco el id de facebook en la lista local
                    SharedPreferences shared = getActivity().getSharedPreferences(getString(R.string.facebook_id_list_shared_preferences_name), Context.MODE_PRIVATE);
                    // Facebook ids are cached in SharedPreferences keyed by page name; null means
                    // this page has not been resolved yet, or that there is no page to look up.
                    facebook_id = page_name != null ? shared.getString(page_name, null) : null;
                    if(facebook_id == null && page_name != null)
                    {
                        //Si no existe busco el id de facebook a traves del graph api de facebook y lo guardo
                        String facebook_response = HttpConnection.get_instance().get_invoke(getActivity().getString(R.string.facebook_graph_url), page_name, "");

                        // On a failed request or an "error" reply nothing is stored, so the lookup
                        // is tried again on the next visit.
                        if(!facebook_response.contains(":ERROR:"))
                        {
                            JSONObject json = new JSONObject(facebook_response);
                            //Chequeo si no hubo mal pedido al servidor
                            if(!json.has("error"))
                            {
                                facebook_id = json.getString("id");
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString(page_name, facebook_id);
                                // commit() writes synchronously, which is acceptable here because
                                // this runs on the background thread.
                                editor.commit();
                            }
                        }
                    }

                    //Bitmap de la imagen de Google Maps del tamaño de iv_map
                    ImageView iv_map = (ImageView)getActivity().findViewById(R.id.iv_map);
                    // The map bitmap is requested at the pixel size of iv_map, so the image fits
                    // the view without scaling.
                    bitmap_mapa = Util.get_google_map
                            (
                                    getActivity(),
                                    bodega.id,
                                    bodega.latitud,
                                    bodega.longitud,
                                    getString(R.string.google_maps_zoom),
                                    iv_map.getWidth(),
                                    iv_map.getHeight()
                            );
                }
            }
            catch (Exception err)
            {
                Log.e("FragmentBodega->get_bodega_task->doInBackground", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");
                // A failure, such as a malformed reply, is a failed load: onCancelled shows the
                // error dialog instead of an empty screen.
                error = true;
                cancel(true);
                return null;
            }

            return bodega;
        }

        @Override
        protected void onPostExecute(EntityBodega bodega)
        {
            try
            {
                // Both checks are needed: the fragment may have been detached during the load, and
                // bodega is null when it was detached before the load began.
                if(getActivity() != null && bodega != null)
                {
                    RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.fragment_bodega);

                    ImageView iv_bodega_top = (ImageView)layout.findViewById(R.id.iv_bodega_top);
                    ImageView iv_map = (ImageView)layout.findViewById(R.id.iv_map);
                    TextView tv_region = (TextViewCustom)layout.findViewById(R.id.tv_region);
                    TextView tv_descripcion = (TextViewCustom)layout.findViewById(R.id.tv_bodega_descripcion);
                    final ImageViewRounded iv_bodega_icono = new ImageViewRounded(getActivity());

                    final TextViewCustom textview_titulo = new TextViewCustom(getActivity(), null);

                    LinearLayout l_bodega_ubicacion = (LinearLayout)getActivity().findViewById(R.id.l_bodega_ubicacion);

                    tv_region.setText(bodega.zona);

                    tv_descripcion.setText(bodega.descripcion);

                    if(bitmap_top != null)
                    {
                        iv_bodega_top.setImageBitmap(bitmap_top);
                    }

                    if(bitmap_mapa != null)
                    {
                        // The location block is shown only when a map bitmap was obtained.
                        l_bodega_ubicacion.setVisibility(View.VISIBLE);
                        iv_map.setImageBitmap(bitmap_mapa);
                    }

                    /* Menu */
                    final LayoutMenuBodega menu = new LayoutMenuBodega(getActivity(), bodega, facebook_id, FragmentBodega.this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(0, 0, 10, 0);
                    menu.setLayoutParams(params);
                    //Una vez hecho el layout, ubico el menu, el titulo, el icono y la descripcion segun la imagen top
                    menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout()
                        {
                            // The listener is removed on its first call, so the positions below
                            // are set once and not recomputed on every later layout pass.
                            menu.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // The menu is centred on the bottom edge of the top image. For
                            // example, an image 300 px high and a menu 80 px high give a top of
                            // 260.
                            menu.setTop(iv_bodega_top.getHeight() - menu.getHeight()/2);
                            menu.setBottom(menu.getTop() + menu.getBottom());

                            //Pongo debajo del menu al titulo
                            textview_titulo.setTop(menu.getBottom());
                            textview_titulo.setBottom(textview_titulo.getTop() + textview_titulo.getBottom());
                            //Ahora que tengo las posiciones del titulo puedo hacerlo visible
                            textview_titulo.setVisibility(View.VISIBLE);

                            //Pongo al icono sobre el borde inferior del top
                            iv_bodega_icono.setTop(iv_bodega_top.getBottom() - iv_bodega_icono.getHeight() / 3);
                            iv_bodega_icono.setBottom(iv_bodega_icono.getTop() + iv_bodega_icono.getBottom());

                            ScrollView scroll_descripcion = (ScrollView)layout.findViewById(R.id.scroll_bodega_descripcion);

                            //Si el titulo es mas grande que el icono
                            if(textview_titulo.getBottom() > iv_bodega_icono.getBottom())
                            {
                                // The description starts below whichever ends lower, the title or
                                // the icon.
                                scroll_descripcion.setTop(textview_titulo.getBottom());
                            }
                            else
                            {
                                scroll_descripcion.setTop(iv_bodega_icono.getBottom());
                            }
                        }
                    });
                    // The listener fires on the next layout pass. The icon and title below are
                    // added in this same call, so by then they are measured as well.
                    layout.addView(menu);

                    /* Icono de la bodega en el encabezado */
                    iv_bodega_icono.setId(12345);
                    if(bitmap_logo != null)
                    {
                        iv_bodega_icono.setImageBitmap(bitmap_logo);
                    }
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)iv_bodega_icono.getLayoutParams();
                    params1.setMargins(10, 0, 0, 0);
                    iv_bodega_icono.setLayoutParams(params1);
                    // setMaxHeight and setMaxWidth only take effect on an ImageView when
                    // adjustViewBounds is true.
                    iv_bodega_icono.setAdjustViewBounds(true);
                    iv_bodega_icono.setMaxHeight(getResources().getInteger(R.integer.bodeg_icono_max_size));
                    iv_bodega_icono.setMaxWidth(getResources().getInteger(R.integer.bodeg_icono_max_size));
                    iv_bodega_icono.setVisibility(View.VISIBLE);
                    layout.addView(iv_bodega_icono);

                    /* Nombre de la bodega en el encabezado */
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.RIGHT_OF, iv_bodega_icono.getId());
                    params2.setMargins(10, 5, 0, 0);
                    textview_titulo.setTextSize(25);
                    textview_titulo.setMaxLines(2);
                    textview_titulo.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                    textview_titulo.setText(bodega.nombre);
                    textview_titulo.setLayoutParams(params2);
                    // INVISIBLE keeps the title's size in the layout, so its height is available
                    // to the positioning listener before it is shown.
                    textview_titulo.setVisibility(View.INVISIBLE);
                    layout.addView(textview_titulo);
                }
            }
            catch (Exception err)
            {
                Log.e("FragmentBodega->get_bodega_task->onPostExecute", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");
            }
            finally
            {
                // The progress dialog is dismissed on every path, including a null bodega and a
                // failure while building the views.
                progress_dialog.dismiss();
            }
        }
    }
}
