/*
 * Hosts three swipeable pages under a ViewMenuMisVinos menu and keeps the menu and the pager in
 * step both ways: a swipe updates the menu, and a menu click moves the pager to the matching page.
 * The pager adapter is created once, when the enter animation ends, and is reused when the view is
 * rebuilt. Each page is a FragmentMisVinosTab whose arguments carry a PAGE_LIST value under
 * "page_list" that tells it which list to show.
 */
package com.dorvabex.winelike.PL.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dorvabex.winelike.PL.views.ViewMenuMisVinos;
import com.dorvabex.winelike.R;

import brivaza.winelike.PL.Template;

public class FragmentMisVinos extends Fragment implements ViewPager.OnPageChangeListener, ViewMenuMisVinos.MenuMisVinosItemClickListener
{
	ViewMenuMisVinos menu;
	ViewPager pager;
	ScreenSlidePagerAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ 
		 ((Template) getActivity()).button_pressed(getClass().getSimpleName());
		
		 LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_mis_vinos, container, false);
		 
		 menu = new ViewMenuMisVinos(container.getContext());
		 // Starts on page 0 to match the pager's initial item.
		 menu.change_menu(0);
		 menu.SetOnMenuMisVinosItemClickListener(this);
		 layout.addView(menu, 0);
		 pager = (ViewPager)layout.findViewById(R.id.pager);
		 pager.setOnPageChangeListener(this);
		 
		 return layout;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

		// nextAnim is 0 when the transaction sets no animation, as after a configuration change: a still
		// animation stands in, so the load below still starts when it ends.
		Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new TranslateAnimation(0, 0, 0, 0);
		 
		 anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {		
				
				// Uses the child fragment manager because the pages are fragments nested in this
				// one. The adapter outlives the view and is reattached when the view is recreated.
				if (adapter == null) adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
			    
		        ViewPager pager = (ViewPager)getActivity().findViewById(R.id.pager);
		        pager.setAdapter(adapter);
			}
		});
		 
		 return anim;
	}
	
	/* ######################################## MÉTODOS INTERFACE ONPAGECHANGELISTENER ################################*/
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Called when a page becomes selected after a swipe or a setCurrentItem call, so the menu
	 * shows the current page.
	 */
	@Override
	public void onPageSelected(int p_page_number) {
		
		menu.change_menu(p_page_number);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/* ########################################### MÉTODOS INTERFACE MENUMISVINOSITEMCLICK ################################*/
	@Override
	public void OnFavoritosClick() {

		// Indices 0, 1 and 2 follow the order of the cases in getItem.
		pager.setCurrentItem(0, true);
	}

	@Override
	public void OnMeGustoClick() {
		
		pager.setCurrentItem(1, true);
	}

	@Override
	public void OnNoMeGustoClick() {

		pager.setCurrentItem(2, true);
	}
	
	public enum PAGE_LIST{
		FAVORITOS, ME_GUSTA, NO_ME_GUSTA;
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns a new tab fragment on each call. FragmentStatePagerAdapter destroys pages as
            // they move away and recreates them from saved state.
            FragmentMisVinosTab frag = new FragmentMisVinosTab();
            Bundle b = new Bundle();
            
            switch (position) 
			{
				case 0:
					b.putSerializable("page_list", PAGE_LIST.FAVORITOS);
					break;
					
				case 1:
					b.putSerializable("page_list", PAGE_LIST.ME_GUSTA);
					break;
					
				case 2:
					b.putSerializable("page_list", PAGE_LIST.NO_ME_GUSTA);
					break;

				// Not reached while getCount returns 3. In that case the tab would get an empty
				// Bundle.
				default:
					break;
			}
            
            frag.setArguments(b);
            
            return frag;
        }

        @Override
        public int getCount()
        {
            // Must stay in step with the cases in getItem and the three menu callbacks.
            return 3;
        }
    }
}
