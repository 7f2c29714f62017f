/*
 * A three-item menu bar that switches the "my wines" page between the favourites, liked and
 * disliked lists. Each click highlights the tapped item, dims the other two and calls the matching
 * method of the registered listener. With no listener set, clicks do nothing at all, not even the
 * highlight.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvabex.winelike.R;

public class ViewMenuMisVinos extends LinearLayout
{
    TextViewCustom tv_favoritos,tv_me_gusto,tv_no_me_gusto;

    /**
     * Can be called at any time after construction, since the click handlers read the field on
     * each click.
     */
    public void SetOnMenuMisVinosItemClickListener(MenuMisVinosItemClickListener p_menu_item_click_listener)
    { menu_item_click_listener=p_menu_item_click_listener; }

    private MenuMisVinosItemClickListener menu_item_click_listener;

    public ViewMenuMisVinos(Context context) {
        super(context);

        inflate(context, R.layout.view_menu_mis_vinos, this);

        tv_favoritos=(TextViewCustom) findViewById(R.id.tv_favoritos);
        tv_me_gusto=(TextViewCustom) findViewById(R.id.tv_me_gusto);
        tv_no_me_gusto=(TextViewCustom) findViewById(R.id.tv_no_me_gusto);

        tv_favoritos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (menu_item_click_listener != null)
                {
                    // The highlight changes before the listener runs, so the listener sees the
                    // menu already switched.
                    change_menu(0);
                    menu_item_click_listener.OnFavoritosClick();
                }
            }
        });

        tv_me_gusto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menu_item_click_listener != null)
                {
                    change_menu(1);
                    menu_item_click_listener.OnMeGustoClick();
                }
            }
        });

        tv_no_me_gusto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menu_item_click_listener != null)
                {
                    change_menu(2);
                    menu_item_click_listener.OnNoMeGustoClick();
                }
            }
        });
    }

    /**
     * Positions 0, 1 and 2 map to favourites, liked and disliked; the chosen item gets full
     * opacity and the others half, and any other value changes nothing. Being public, it can set
     * the selection without a click or a listener call.
     */
    public void change_menu(int p_position)
    {
        switch(p_position)
        {
            case 0:
                tv_favoritos.setAlpha(1.0f);
                tv_me_gusto.setAlpha(0.5f);
                tv_no_me_gusto.setAlpha(0.5f);
            break;

            case 1:
                tv_favoritos.setAlpha(0.5f);
                tv_me_gusto.setAlpha(1.0f);
                tv_no_me_gusto.setAlpha(0.5f);
            break;

            case 2:
                tv_favoritos.setAlpha(0.5f);
                tv_me_gusto.setAlpha(0.5f);
                tv_no_me_gusto.setAlpha(1.0f);
            break;
        }
    }

    /**
     * One method per menu item, each called after change_menu when its item is clicked.
     */
    public interface MenuMisVinosItemClickListener
    {
        void OnFavoritosClick();
        void OnMeGustoClick();
        void OnNoMeGustoClick();
    }
}
