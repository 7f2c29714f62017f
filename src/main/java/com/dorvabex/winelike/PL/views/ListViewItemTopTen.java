/*
 * Shows one top-ten row with its rank, wine name and favourite star, on one of two background
 * colours chosen by the caller. A tap in the star zone at the right edge flips the checkbox and
 * saves or removes the wine in the favourites list through UserListsManager; the row itself stays
 * in the list.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorvabex.winelike.BL.UserListsManager;
import com.dorvabex.winelike.R;

public class ListViewItemTopTen extends LinearLayout
{
    TextViewCustom tv_numero,tv_nombre;
    CheckBox cb_estrella;

    String vino_id;

    public ListViewItemTopTen(Context context) {
        super(context);

        inflate(context, R.layout.listview_item_topten, this);

        tv_numero=(TextViewCustom) findViewById(R.id.tv_numero);
        tv_nombre=(TextViewCustom)findViewById(R.id.tv_nombre);
        cb_estrella=(CheckBox) findViewById(R.id.cb_estrella);
    }

    /**
     * p_primary_background_color picks one of two row colours, letting the adapter stripe rows; a
     * null position makes toString throw, which is logged.
     */
    public void set_item(Integer p_posicion,String p_vino_id,String p_nombre,boolean p_starred,boolean p_primary_background_color)
    {
        try
        {
            vino_id=p_vino_id;

            if (p_primary_background_color==true)
                setBackgroundColor(getContext().getResources().getColor(R.color.color_row_primario));
            else
                setBackgroundColor(getContext().getResources().getColor(R.color.color_row_secundario));

            tv_numero.setText(p_posicion.toString());
            tv_nombre.setText(p_nombre);
            cb_estrella.setChecked(p_starred);
        }
        catch (Exception err)
        {
            String err_string=(err==null || err.getMessage()==null)?"ERR NULL":err.getMessage();
            Log.e("ListViewItemTopTen->set_item->", err_string);
        }
    }

    /**
     * Uses the same right-edge zone as ListViewItemMisVinos: every action inside it is consumed,
     * only ACTION_UP toggles, and touches elsewhere get the normal handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getX() >= getWidth() - cb_estrella.getWidth() - getContext().getResources().getInteger(R.integer.checkbox_touch_dp_extension))
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // vino_id comes from the last set_item; the checkbox is updated first, then
                    // the new state is stored.
                    if (cb_estrella.isChecked()) {
                        cb_estrella.setChecked(false);
                        new UserListsManager().add_remove_favoritos(getContext(), UserListsManager.LIST_ACTIONS.REMOVE, vino_id);
                    }
                    else {
                            cb_estrella.setChecked(true);
                            new UserListsManager().add_remove_favoritos(getContext(), UserListsManager.LIST_ACTIONS.SAVE, vino_id);
                         }
                break;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }
}
