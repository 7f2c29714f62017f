/*
 * Shows the wines of one category as a list under a header row with the category's glass image,
 * name and colour. onAttach looks up the category in the shared Data map by the "categoria_id"
 * argument and keeps the host activity as the click listener, and onCreateView builds the header
 * from that category. When the enter animation ends, get_vinos_task shows a progress dialog, fills
 * the adapter from the category's wines and binds it to the list. A tapped row goes to the host
 * activity as its EntityCategoriaVino.
 */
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

import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityCategoria;
import com.dorvabex.winelike.DL.entities.EntityCategoriaVino;
import com.dorvabex.winelike.PL.adapters.AdapterCategoriaVinos;
import com.dorvabex.winelike.PL.views.ListViewItemCategoria;
import com.dorvabex.winelike.R;

import java.util.ArrayList;

public class FragmentCategoriaVinos extends Fragment implements AdapterView.OnItemClickListener
{
    ListView listview;
    /**
     * Built once per fragment instance and reused when the view is recreated, so returning from
     * the back stack binds the same list again without rebuilding it.
     */
    AdapterCategoriaVinos adapter;

    public interface CategoriaVinosListener
    {
        public void OnCategoriaVinoClick(EntityCategoriaVino p_vino);
    }

    /**
     * The host activity; onAttach casts it, so an activity that does not implement
     * CategoriaVinosListener fails with ClassCastException on attach.
     */
    CategoriaVinosListener vinos_listener;
    /**
     * Set in onAttach and read by onCreateView, so the argument must name a category already
     * present in map_categorias.
     */
    EntityCategoria categoria;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_lista, container, false);
        listview = (ListView)layout.findViewById(R.id.lv_lista);
        listview.setOnItemClickListener(this);

        final ListViewItemCategoria categoria_item = new ListViewItemCategoria(getActivity());
        categoria_item.set_item(categoria.copa_nombre_imagen, categoria.nombre, categoria.get_color());

        // Index 0 puts the header above the list that the inflated layout already holds.
        layout.addView(categoria_item, 0);

        return layout;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        vinos_listener = (CategoriaVinosListener)activity;
        categoria = Data.get_instance().map_categorias.get(getArguments().getString("categoria_id"));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // nextAnim is 0 when the transaction sets no animation, as after a configuration change: a still
        // animation stands in, so the load below still starts when it ends.
        Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new TranslateAnimation(0, 0, 0, 0);

        //Hago que despues q se termine de cargar la animacion de entrada, cargue la lista de vinos
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The single null argument is ignored by doInBackground.
                new get_vinos_task().execute((Void)null);
            }
        });

        return anim;
    }

    @Override
    public void onItemClick(AdapterView<?> p_adapter, View p_view, int p_position, long id)
    {
        //Recupero el vino que se toco
        EntityCategoriaVino item = (EntityCategoriaVino)p_adapter.getItemAtPosition(p_position);

        //Aviso al listener que se toco un item
        vinos_listener.OnCategoriaVinoClick(item);
    }

    /**
     * Runs at the end of every enter animation; it makes no network call, since the wines come
     * from the category already in memory, but it still shows the progress dialog while it runs.
     */
    class get_vinos_task extends AsyncTask<Void, Void, Void>
    {
        Dialog progress_dialog;

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);

            // onPostExecute does not run for a cancelled task, so the dialog must be dismissed
            // here too; no error dialog is shown in this case.
            progress_dialog.dismiss();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Create a progressdialog
            progress_dialog = Util.get_progress_dialog(getActivity());

            // Show progressdialog
            progress_dialog.show();

            progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling the progress dialog with back cancels the task, which then ends
                    // in onCancelled instead of onPostExecute.
                    cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... p_void)
        {
            try
            {
                // A non-null adapter means the list was already built, so a later run only rebinds
                // it in onPostExecute.
                if(adapter == null)
                {
                    if(getActivity() != null)
                    {
                        adapter = new AdapterCategoriaVinos(new ArrayList<EntityCategoriaVino>());

                        //Agrego los vinos de la categoria al adapter
                        for (EntityCategoriaVino item : categoria.vinos)
                        {
                            // Wines are added in the category's own order; a category with no
                            // wines gives an empty list under the header.
                            adapter.add(item);
                        }
                    }
                }
            }
            catch (Exception err)
            {
                Log.e("FragmentCategoriaVinos->get_vinos_task->doInBackground", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void p_param)
        {
            try
            {
                // The fragment may have been detached while the task ran; the adapter is kept
                // either way for the next showing.
                if(getActivity() != null)
                {
                    listview.setAdapter(adapter);
                }
            }
            catch (Exception err)
            {
                Log.e("FragmentCategoriaVinos->get_vinos_task->onPostExecute", (err != null && err.getMessage() != null)?err.getMessage():"ERR NULL");
            }
            finally
            {
                // In finally so the dialog also closes when binding the adapter throws.
                progress_dialog.dismiss();
            }
        }
    }
}
