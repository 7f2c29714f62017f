/*
 * Renders one row of the user's wine lists. set_item fills in the name, grape varieties and
 * winery, picks the star, like or dislike checkbox drawable and a matching listener by page type,
 * shows a placeholder image and starts a background task for the thumbnail. onTouchEvent handles
 * touches near the right edge: it flips the checkbox and tells the listener, so the wine is saved
 * to the list or removed from it. On unchecking it also removes the wine from the parent
 * ListView's adapter. The set_item call, the touch handler, the image task and the three listener
 * classes all share the vino field, so each acts on the wine bound last.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvabex.winelike.BL.UserListsManager;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.entities.EntityVino;
import com.dorvabex.winelike.DL.entities.EntityVinoCepa;
import com.dorvabex.winelike.PL.adapters.AdapterMisVinos;
import com.dorvabex.winelike.PL.fragments.FragmentMisVinos;
import com.dorvabex.winelike.R;

public class ListViewItemMisVinos extends LinearLayout
{
    /**
     * Wine bound by the latest set_item call; the listeners read its id when a touch happens, not
     * when they were created.
     */
    EntityVino vino;
    /**
     * Chosen per page type in set_item; the default case leaves whatever listener the row held
     * before.
     */
    CheckedChangedListener checked_changed_listener;

    TextView tv_vino;
    TextView tv_cepa;
    TextView tv_bodega;
    ImageView iv_vino;
    CheckBox cb_estrella;

    public ListViewItemMisVinos(Context context) {
        super(context);

        inflate(context, R.layout.listview_item_mis_vinos, this);

        iv_vino=(ImageView)findViewById(R.id.iv_vino);
        tv_vino=(TextView)findViewById(R.id.tv_vino);
        tv_cepa=(TextView)findViewById(R.id.tv_cepa);
        tv_bodega=(TextView)findViewById(R.id.tv_bodega);
        cb_estrella=(CheckBox) findViewById(R.id.cb_estrella);
    }

    /**
     * Errors anywhere in binding, such as a wine without a winery, are logged and leave the row
     * partly filled instead of being thrown to the adapter.
     */
    public void set_item(EntityVino p_vino, FragmentMisVinos.PAGE_LIST p_page_type, boolean p_starred)
    {
        try
        {
            vino=p_vino;

            cb_estrella.setChecked(p_starred);
            tv_vino.setText(vino.nombre);

            // Joins the variety names with ", ", so varieties A and B give "A, B" and an empty
            // list gives an empty label.
            String cepas="";
            boolean is_first=true;
            for(EntityVinoCepa item:vino.cepas)
            {
                if(is_first)
                    is_first=false;
                else
                    cepas+=", ";

                cepas+=item.nombre;
            }

            tv_cepa.setText(cepas);
            tv_bodega.setText(vino.bodega.nombre);

            // The placeholder is set first so a reused row does not keep the previous wine's
            // picture while the thumbnail loads.
            iv_vino.setImageBitmap(Util.get_image(getContext(),"no_image_vino_gradient.png"));

            switch (p_page_type) {
                case FAVORITOS:
                    cb_estrella.setButtonDrawable(R.drawable.selector_estrella);
                    checked_changed_listener=new add_remove_favoritos();
                break;

                case ME_GUSTA:
                    cb_estrella.setButtonDrawable(R.drawable.selector_me_gusta);
                    checked_changed_listener=new add_remove_me_gusta();
                break;

                case NO_ME_GUSTA:
                    cb_estrella.setButtonDrawable(R.drawable.selector_no_me_gusta);
                    checked_changed_listener=new add_remove_no_me_gusta();
                break;

                default:
                break;
            }

            // Started after vino is assigned, since the task records the wine current at its
            // creation and drops its result if the row was rebound.
            new get_image_task(this.iv_vino).execute(p_vino.image_listado);
        }
        catch (Exception err)
        {
            String err_string=(err==null || err.getMessage()==null)?"ERR NULL":err.getMessage();
            Log.e("ListViewItemMisVinos->set_item->", err_string);
        }
    }

    /**
     * Touches on the rest of the row fall through to the normal handling; inside the checkbox zone
     * every action is consumed but only ACTION_UP toggles.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try
        {
            // The zone is the checkbox width plus the integer resource, measured from the right
            // edge: a 400 px row with a 60 px box and an extension of 20 reacts from x = 320.
            if (event.getX() >= getWidth() - cb_estrella.getWidth() - getContext().getResources().getInteger(R.integer.checkbox_touch_dp_extension))
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (event.getX() >= getWidth() - cb_estrella.getWidth() - getContext().getResources().getInteger(R.integer.checkbox_touch_dp_extension)) {
                            if (cb_estrella.isChecked()) {
                                cb_estrella.setChecked(false);
                                checked_changed_listener.OnCheckedChanged(false);

                                // Needs the parent to be a ListView backed by AdapterMisVinos;
                                // otherwise the cast throws, the error is logged and the event
                                // goes on to super.onTouchEvent.
                                AdapterMisVinos adapter = (AdapterMisVinos) ((ListView) getParent()).getAdapter();
                                adapter.remove(vino);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                cb_estrella.setChecked(true);
                                checked_changed_listener.OnCheckedChanged(true);
                            }
                        }
                    break;
                }

                return true;
            }
        }
        catch (Exception err)
        {
            String err_string=(err==null || err.getMessage()==null)?"ERR NULL":err.getMessage();
            Log.e("ListViewItemMisVinos->onTouchEvent->",err_string);
        }

        return super.onTouchEvent(event);
    }

    class get_image_task extends AsyncTask<String, Void, Bitmap>
    {
        ImageView image_view;
        // The wine the row showed when the load started; a recycled row may show another by the end.
        EntityVino task_vino = vino;

        public get_image_task(ImageView p_view)
        {
            image_view=p_view;
        }

        /**
         * Runs off the main thread; a null result is handled in onPostExecute, which keeps the
         * placeholder.
         */
        protected Bitmap doInBackground(String... param)
        {
            Bitmap bitmap=null;

            try
            {
                if (ListViewItemMisVinos.this.getContext()!=null) {

                    // Thumbnails are looked up under the listing image name with a "thumb_"
                    // prefix, so "a.png" becomes "thumb_a.png".
                    String image_file="thumb_"+param[0];
                    bitmap=Util.get_image(ListViewItemMisVinos.this.getContext(),image_file);
                }

            }
            catch (Exception err)
            {
                String err_string=(err==null || err.getMessage()==null)?"ERR NULL":err.getMessage();
                Log.e("ListViewItemMisVinos->get_image_task->doInBackground",err_string);
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap p_bitmap)
        {
            // A null bitmap means no context or a failed load, so the placeholder stays. A row
            // rebound to another wine meanwhile keeps what it shows.
            if (p_bitmap!=null && task_vino == vino) {
                try {
                    // Runs on the main thread, so the view can be changed here; the thumbnail is
                    // transformed by Util.make_gradient before it replaces the placeholder.
                    ListViewItemMisVinos.this.iv_vino.setImageBitmap(Util.make_gradient(p_bitmap));
                } catch (Exception err) {
                    String err_string = (err == null || err.getMessage() == null) ? "ERR NULL" : err.getMessage();
                    Log.e("ListViewItemMisVinos->get_image_task->onPostExecute", err_string);
                }
            }
        }
    }

    /**
     * Called after the checkbox has changed, with its new state: true saves the wine to the page's
     * list, false removes it.
     */
    public interface CheckedChangedListener{ void OnCheckedChanged(boolean p_checked); }

    /**
     * Favourites handler; each call builds a new UserListsManager and sends SAVE or REMOVE with
     * the wine id bound at that moment.
     */
    class add_remove_favoritos implements CheckedChangedListener
    {
        public void OnCheckedChanged(boolean p_checked)
        {
            if (p_checked) new UserListsManager().add_remove_favoritos(ListViewItemMisVinos.this.getContext(),UserListsManager.LIST_ACTIONS.SAVE,ListViewItemMisVinos.this.vino.id);
            else           new UserListsManager().add_remove_favoritos(ListViewItemMisVinos.this.getContext(),UserListsManager.LIST_ACTIONS.REMOVE,ListViewItemMisVinos.this.vino.id);
        }
    }

    /**
     * Same pattern as add_remove_favoritos, applied to the liked list.
     */
    class add_remove_me_gusta implements CheckedChangedListener
    {
        public void OnCheckedChanged(boolean p_checked)
        {
            if (p_checked) new UserListsManager().add_remove_me_gusta(ListViewItemMisVinos.this.getContext(),UserListsManager.LIST_ACTIONS.SAVE,ListViewItemMisVinos.this.vino.id);
                else           new UserListsManager().add_remove_me_gusta(ListViewItemMisVinos.this.getContext(),UserListsManager.LIST_ACTIONS.REMOVE,ListViewItemMisVinos.this.vino.id);
        }
    }

    /**
     * Same pattern as add_remove_favoritos, applied to the disliked list.
     */
    class add_remove_no_me_gusta implements CheckedChangedListener
    {
        public void OnCheckedChanged(boolean p_checked)
        {
            if (p_checked) new UserListsManager().add_remove_no_me_gusta(ListViewItemMisVinos.this.getContext(),UserListsManager.LIST_ACTIONS.SAVE,ListViewItemMisVinos.this.vino.id);
                else           new UserListsManager().add_remove_no_me_gusta(ListViewItemMisVinos.this.getContext(),UserListsManager.LIST_ACTIONS.REMOVE,ListViewItemMisVinos.this.vino.id);
        }
    }
}
