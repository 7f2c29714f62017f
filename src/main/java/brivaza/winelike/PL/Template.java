/*
 * Main screen that swaps fragments in R.id.content and holds a side drawer. The category list is
 * added first and sits under every back-stack entry. The fragment listener callbacks push detail
 * screens (category wines, a wine, a winery) onto the back stack, passing ids in argument bundles.
 * The footer and drawer handlers switch section: unless that section's fragment is already
 * visible, they pop the whole back stack back to the category list and push the section fragment.
 * Fragments are tagged with their full class name so findFragmentByTag can tell which section is
 * showing. button_pressed highlights the footer icon that matches a fragment's simple class name.
 */
package brivaza.winelike.PL;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvabex.winelike.DL.entities.EntityCategoria;
import com.dorvabex.winelike.DL.entities.EntityCategoriaVino;
import com.dorvabex.winelike.DL.entities.EntityTopTen;
import com.dorvabex.winelike.PL.fragments.FragmentBodega;
import com.dorvabex.winelike.PL.fragments.FragmentBodegas;
import com.dorvabex.winelike.PL.fragments.FragmentCategoriaVinos;
import com.dorvabex.winelike.PL.fragments.FragmentCategorias;
import com.dorvabex.winelike.PL.fragments.FragmentLive;
import com.dorvabex.winelike.PL.fragments.FragmentMisVinos;
import com.dorvabex.winelike.PL.fragments.FragmentMisVinosTab;
import com.dorvabex.winelike.PL.fragments.FragmentTopTen;
import com.dorvabex.winelike.PL.fragments.FragmentVino;
import com.dorvabex.winelike.R;
import com.facebook.Session;

public class Template extends FragmentActivity implements FragmentCategorias.CategoriasListener, FragmentCategoriaVinos.CategoriaVinosListener, FragmentBodegas.BodegasListener, FragmentTopTen.TopTenListener, FragmentMisVinosTab.MisVinosTabListener
{
	/**
	 * Drawer that holds R.id.navigation_drawer; OnMoreClick and onBodegas open and close it.
	 */
	private DrawerLayout mDrawerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_template);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// On recreation the FragmentManager restores its fragments itself, so the first list is
		// added only on a fresh start to avoid a duplicate.
		if (savedInstanceState == null)
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.content, new FragmentCategorias(), FragmentCategorias.class.getName())
			.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
			.commit();
	}

	@Override
	public void onCategoriaClick(EntityCategoria p_param)
	{
		FragmentCategoriaVinos fragment_categoria_vinos = new FragmentCategoriaVinos();

		Bundle bundle = new Bundle();
		// The category id travels in the arguments under "categoria_id", the key
		// FragmentCategoriaVinos reads.
		bundle.putString("categoria_id", p_param.id);
		fragment_categoria_vinos.setArguments(bundle);

		getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
		.replace(R.id.content, fragment_categoria_vinos, FragmentCategoriaVinos.class.getName())
		.addToBackStack(null)
		.commit();
	}
	
	@Override
	public void OnCategoriaVinoClick(EntityCategoriaVino p_param) 
	{
		FragmentVino fragment_vino = new FragmentVino();
		
		Bundle bundle = new Bundle();
		bundle.putString("vino_id", p_param.id);
		fragment_vino.setArguments(bundle);
		
		getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
		.replace(R.id.content, fragment_vino, FragmentVino.class.getName())
		.addToBackStack(null)
		.commit();
	}
	
	public void OnHomeClick(View o)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentCategorias.class.getName());
		
		// Popping every entry inclusively leaves only the category list, which was added without a
		// back-stack entry. Example: list, category wines, wine pops two entries and shows the
		// list.
		if (fragment == null || !fragment.isVisible())
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public void OnMisVinosClick(View o)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentMisVinos.class.getName());
		
		// The section is rebuilt only if its tagged fragment is missing or hidden, so a second tap
		// on the active section does nothing.
		if (fragment == null || !fragment.isVisible())
		{
			// Clears any detail chain first, so the section sits one entry above the category list
			// and Back returns there.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
			.replace(R.id.content, new FragmentMisVinos(), FragmentMisVinos.class.getName())
			.addToBackStack(null)
			.commit();
		}
	}
	
	public void OnTopTenClick(View o)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTopTen.class.getName());
		
		if (fragment == null || !fragment.isVisible())
		{
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
			.replace(R.id.content, new FragmentTopTen(), FragmentTopTen.class.getName())
			.addToBackStack(null)
			.commit();
		}
	}
	
	public void OnLiveClick(View o)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentLive.class.getName());
		
		if (fragment == null || !fragment.isVisible())
		{
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
			.replace(R.id.content, new FragmentLive(), FragmentLive.class.getName())
			.addToBackStack(null)
			.commit();
		}
	}
	
	public void OnMoreClick(View o)
	{
		// Toggles the drawer: one tap opens it, the next closes it.
		if (mDrawerLayout.isDrawerOpen(findViewById(R.id.navigation_drawer))) mDrawerLayout.closeDrawers();
		else mDrawerLayout.openDrawer(findViewById(R.id.navigation_drawer));
	}
	
	public void OnBackClick(View o)
	{
		// The on-screen back button behaves like the device key: it pops one back-stack entry, or
		// finishes the activity at the category list.
		onBackPressed();
	}
	
	public void onBodegas(View o)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentBodegas.class.getName());
		
		if (fragment == null || !fragment.isVisible())
		{
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
			.replace(R.id.content, new FragmentBodegas(), FragmentBodegas.class.getName())
			.addToBackStack(null)
			.commit();
		}
		
		// Closes the drawer, since this handler is reached from an item in it.
		mDrawerLayout.closeDrawers();
	}
	
	public void onSalir(View o)
	{
		// Clearing the token before starting Login makes its onCreate find no open session, so the
		// event picker is shown instead of an automatic login.
		Session.getActiveSession().closeAndClearTokenInformation();
		
		Intent i = new Intent(this, Login.class);
		startActivity(i);
		// Finishing Template keeps Back in Login from returning to the signed-out screen.
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void OnBodegasItemClick(String p_bodega_id)
	{
		FragmentBodega bodega_fragment = new FragmentBodega();

		Bundle bundle = new Bundle();
		bundle.putString("bodega_id", p_bodega_id);
		bodega_fragment.setArguments(bundle);

		getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
		.replace(R.id.content, bodega_fragment)
		.addToBackStack("BODEGAS")
		.commit();
	}
	
	@Override
	public void OnTopTenItemClick(EntityTopTen p_param)
	{
		FragmentVino fragment_vino = new FragmentVino();
		
		Bundle bundle = new Bundle();
		bundle.putString("vino_id", p_param.id);
		fragment_vino.setArguments(bundle);
		
		getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
		.replace(R.id.content, fragment_vino, FragmentVino.class.getName())
		.addToBackStack(null)
		.commit();
	}
	
	@Override
	public void OnMisVinosItemClick(String p_vino_id)
	{
		FragmentVino fragment_vino = new FragmentVino();
		
		Bundle bundle = new Bundle();
		bundle.putString("vino_id", p_vino_id);
		fragment_vino.setArguments(bundle);
		
		getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left, R.animator.slide_from_left, R.animator.slide_to_right)
		.replace(R.id.content, fragment_vino, FragmentVino.class.getName())
		.addToBackStack(null)
		.commit();
	}
	
	/**
	 * Resets every footer child to a transparent background, then highlights the icon that matches
	 * the given simple class name. Example: "FragmentTopTen" puts the gradient circle on
	 * iv_footer_top_ten. A winery-list name or any name not matched leaves every icon cleared.
	 */
	public void button_pressed(String p_fragment_name)
	{
		LinearLayout l_footer = (LinearLayout) findViewById(R.id.footer);
		
		for (int i = 0; i < l_footer.getChildCount(); i++)
		{
			View view = l_footer.getChildAt(i);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Compares simple names such as "FragmentCategorias", not the full class names used as
		// fragment tags.
		if (p_fragment_name.equals(FragmentCategorias.class.getSimpleName()))
			findViewById(R.id.iv_footer_home).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gradient_circle));
		else if (p_fragment_name.equals(FragmentMisVinos.class.getSimpleName()))
			findViewById(R.id.iv_footer_mis_vinos).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gradient_circle));
		else if (p_fragment_name.equals(FragmentTopTen.class.getSimpleName()))
			findViewById(R.id.iv_footer_top_ten).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gradient_circle));
		else if (p_fragment_name.equals(FragmentLive.class.getSimpleName()))
			findViewById(R.id.iv_footer_live).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gradient_circle));
		else if (p_fragment_name.equals(FragmentBodegas.class.getSimpleName()))
			findViewById(R.id.iv_footer_home).setBackgroundColor(Color.TRANSPARENT);
	}
}
