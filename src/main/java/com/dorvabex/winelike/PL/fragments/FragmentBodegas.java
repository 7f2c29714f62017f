package com.dorvabex.winelike.PL.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityBodega;
import com.dorvabex.winelike.PL.adapters.AdapterBodegas;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.PL.views.ListViewItemCategoria;
import com.dorvabex.winelike.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import brivaza.winelike.PL.Template;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentBodegas extends Fragment implements AdapterView.OnItemClickListener
{
    ListView listview;
    AdapterBodegas adapter;

    public interface BodegasListener
    {
        public void OnBodegasItemClick(String p_bodega_id);
    }

    BodegasListener bodegas_listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Pongo en propiedad pressed al boton pinchado
        ((Template)getActivity()).button_pressed(getClass().getSimpleName());

        // R.layout.fragment_lista is shared with FragmentCategoriaVinos; each fragment adds its
        // own header above the list.
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_lista, container, false);
        listview = (ListView)layout.findViewById(R.id.lv_lista);
        listview.setOnItemClickListener(this);

        final ListViewItemCategoria categoria_item = new ListViewItemCategoria(container.getContext());

        categoria_item.set_item(R.drawable.icono_bodegas, container.getResources().getString(R.string.bodegas_titulo), container.getResources().getColor(R.color.color_titulo));

        // Index 0 puts the category header above the ListView.
        layout.addView(categoria_item, 0);

        return layout;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host activity must implement BodegasListener, otherwise this cast throws
        // ClassCastException on attach.
        bodegas_listener = (BodegasListener)activity;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // nextAnim is 0 when the transaction sets no animation, as after a configuration change: a still
        // animation stands in, so the load below still starts when it ends.
        Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new TranslateAnimation(0, 0, 0, 0);

        //Hago que despues q se termine de cargar la animacion de entrada, cargue la lista de bodegas
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The load starts only after the enter animation has ended.
                new get_bodegas_task().execute();
            }
        });

        return anim;
    }

    @Override
    public void onItemClick(AdapterView<?> p_adapter, View p_view, int p_position, long id)
    {
        //Recupero la bodega que se toco
        EntityBodega item = (EntityBodega)p_adapter.getItemAtPosition(p_position);

        // Only the bodega id is passed on; FragmentBodega looks the entity up again in
        // map_bodegas.
        bodegas_listener.OnBodegasItemClick(item.id);
    }

    class get_bodegas_task extends AsyncTask<Void, Void, Void>
    {
        boolean error = false;
        Dialog progress_dialog;

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);

            progress_dialog.dismiss();

            // No list was shown, so the next showing loads it again.
            adapter = null;

            // The error dialog appears only for a failed server call, not when the user cancels
            // the progress dialog.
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

            // Backing out of the progress dialog cancels the task, so onCancelled runs instead of
            // onPostExecute.
            progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog)
                {
                    cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... p_param)
        {
            try
            {
                // The adapter lives as long as the fragment instance. When the view is recreated,
                // for example on returning from the back stack, the existing list is reused
                // without reloading, unless the load failed or was cancelled.
                if(adapter == null)
                {
                    if(getActivity() != null)
                    {
                        adapter = new AdapterBodegas(new ArrayList<EntityBodega>());

                        //Cargo todas las bodegas del servidor siempre y cuando no las haya cargado antes
                        if(Data.get_instance().map_bodegas.isEmpty())
                        {
                            //Recupero los bodegas de este evento desde el servidor a traves de REST
                            String response = HttpConnection.get_instance().get_invoke(getString(R.string.server_url), "bodegas", Data.get_instance().evento_id);

                            // ":ERROR:" marks a failed response from HttpConnection; cancel(true)
                            // leads to the error dialog in onCancelled.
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
                                // map_bodegas is shared with FragmentBodega, so whichever fragment
                                // fills it first decides its content for both.
                                Data.get_instance().map_bodegas.put(item.id, item);
                            }
                        }

                        //Agrego todas las bodegas al adapter
                        for (Map.Entry<String, EntityBodega> item : Data.get_instance().map_bodegas.entrySet())
                        {
                            // The list shows every bodega held in the shared map, in the map's
                            // iteration order.
                            adapter.add(item.getValue());
                        }
                    }
                }
            }
            catch (Exception err)
            {
                Log.e("FragmentBodegas->get_bodegas_task->doInBackground", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");

                // A malformed reply is a failed load too: onCancelled shows the error dialog.
                error = true;
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void p_param)
        {
            try
            {
                if(getActivity() != null)
                {
                    // setAdapter runs here because onPostExecute is on the UI thread, while the
                    // adapter was filled off it.
                    listview.setAdapter(adapter);
                }
            }
            catch (Exception err)
            {
                Log.e("FragmentBodegas->get_bodegas_task->onPostExecute", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");
            }
            finally
            {
                progress_dialog.dismiss();
            }
        }
    }
}
