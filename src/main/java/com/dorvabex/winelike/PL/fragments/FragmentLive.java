/*
 * Shows a feed of tweets matching a configured hashtag, one page at a time, each with a relative
 * age. The first page loads when the enter animation ends, and later pages load from onScroll once
 * the last row is visible. get_tweets_task fetches each page using application-only Twitter auth.
 * It turns each tweet into an EntityLive row with hashtags and mentions coloured, and appends the
 * rows to the adapter on the UI thread. The shared loading flag is set in onPreExecute and cleared
 * in onPostExecute or onCancelled, so scrolling cannot start a second task while one runs. After
 * each fetch, twitter_query moves on to the next page.
 */
package com.dorvabex.winelike.PL.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.entities.EntityLive;
import com.dorvabex.winelike.PL.adapters.AdapterLive;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.PL.views.ListViewItemCategoria;
import com.dorvabex.winelike.R;

import brivaza.winelike.PL.Template;

import java.util.ArrayList;
import java.util.Date;

import twitter4j.HashtagEntity;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.UserMentionEntity;
import twitter4j.conf.ConfigurationBuilder;

public class FragmentLive extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Created empty with each new view and grows as pages are appended, so a rebuilt view starts
	 * from an empty list.
	 */
	AdapterLive adapter;
	/**
	 * Holds the query for the next page. It is built in onCreateView from the hashtag and
	 * page-size resources, then replaced after each search by the result's next query.
	 */
	Query twitter_query;
	/**
	 * True while a get_tweets_task runs. onScroll reads it so that loads never overlap.
	 */
	boolean loading = false;
	
	/**
	 * Millisecond units used by parse_date. A month is counted as 30 days and a year as 365 days.
	 */
	static long SEGUNDO = 1000;
	static long MINUTO = 60*SEGUNDO;
	static long HORA = 60*MINUTO;
	static long DIA = 24*HORA;
	static long MES = 30*DIA;
	static long ANO = 365*DIA;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 ((Template) getActivity()).button_pressed(getClass().getSimpleName());
		
		 LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_lista, container, false);
		 
		 // A header row with the live icon and title is inserted above the list as the layout's
		 // first child.
		 ListViewItemCategoria categoria_item = new ListViewItemCategoria(container.getContext());
		 categoria_item.set_item(R.drawable.icono_live, container.getResources().getString(R.string.live_titulo),
				 container.getResources().getColor(R.color.color_titulo));
		 layout.addView(categoria_item, 0);
		 
		 ListView listview = (ListView)layout.findViewById(R.id.lv_lista);
		 listview.setDivider(getResources().getDrawable(R.drawable.separador_horizontal_1));
		 listview.setDividerHeight(3);
		 listview.setSelector(android.R.color.transparent);
		 listview.setOnScrollListener(this);
		 adapter = new AdapterLive(new ArrayList<EntityLive>());
		 listview.setAdapter(adapter);
		 
		 twitter_query = new Query(getString(R.string.twitter_live_hashtag))
		 					.count(getResources().getInteger(R.integer.twitter_items_per_page));
		 
		 return layout;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Builds a relative age from the largest unit that fits at least once, using integer division.
	 * For example, 90 minutes is 5,400,000 ms, which gives 0 years, 0 months and 0 days, then
	 * 5,400,000 / 3,600,000 = 1 hour, so "1 " is followed by the singular twitter_hora word. Under
	 * one minute, or for a negative elapsed time, every count is 0 or less and only
	 * twitter_instante is appended.
	 */
	private String parse_date(Date p_date) {
		
		String result = getString(R.string.twitter_hace) + " ";
		
		Date date_now = new Date(); 
		long elapsed = date_now.getTime() - p_date.getTime();
		long count;
		
		if ( ( count = elapsed/ANO ) > 0)
		{
			result += count + " ";
			
			if (count == 1)				
				result += getString(R.string.twitter_anio);
			else
				result += getString(R.string.twitter_anios);
		}
		else if ( ( count = elapsed/MES ) > 0)
		{
			result += count + " ";
			
			if (count == 1)				
				result += getString(R.string.twitter_mes);
			else
				result += getString(R.string.twitter_meses);
		}
		else if ( ( count = elapsed/DIA ) > 0)
		{
			result += count + " ";
			
			if (count == 1)				
				result += getString(R.string.twitter_dia);
			else
				result += getString(R.string.twitter_dias);
		}
		else if ( ( count = elapsed/HORA ) > 0)
		{
			result += count + " ";
			
			if (count == 1)				
				result += getString(R.string.twitter_hora);
			else
				result += getString(R.string.twitter_horas);
		}
		else if ( ( count = elapsed/MINUTO ) > 0)
		{
			result += count + " ";
			
			if (count == 1)				
				result += getString(R.string.twitter_minuto);
			else
				result += getString(R.string.twitter_minutos);
		}
		else
		{
			result += getString(R.string.twitter_instante);
		}
		
		return result;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if (!loading)
		{
			// With an empty list, first plus visible equals total (0 == 0), which would pass the
			// end test below. This guard leaves the first page to the animation callback instead.
			if (totalItemCount > 0)
			{
				// load the next page once the end of the list is visible
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
				    Log.i("FragmentLive->onScroll", "totalItemCount=" + totalItemCount + "firstVisibleItem=" + 
				    											firstVisibleItem + "visibleItemCount=" + visibleItemCount);
				    // When a search returns no next query, twitter_query becomes null and reaching
				    // the end loads nothing more.
				    if (twitter_query != null) {
				    	new get_tweets_task().execute();
				    }
				}
			}
		}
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
				
				 // Loads the first page, starting from whatever twitter_query holds at that
				 // moment.
				 new get_tweets_task().execute();
			}
		});
		 
		 return anim;
	}
	
	class get_tweets_task extends AsyncTask<Integer, Void, Void> {
		
		Dialog progress_dialog;
		boolean error = false;
		// The page is gathered here off the UI thread and reaches the adapter in onPostExecute.
		ArrayList<EntityLive> page = new ArrayList<EntityLive>();
		
		@Override
	    protected void onCancelled(Void result) {
	        super.onCancelled(result);
	        
	        progress_dialog.dismiss();
	        
	        if (error && getActivity() != null) {
	        	
	        	DialogError.build(getActivity())
		    	 .set_on_back_pressed_listener(new DialogError.OnBackPressedListener() {
					
					@Override
					public void OnBackPressed() {
						
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}).set_message(getString(R.string.dialog_error_1)).show();
	        }
	        
	        // Cleared so that scrolling to the end can try the load again after a failure or a
	        // user cancel.
	        loading = false;
	    }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Set before the search starts, so onScroll calls made in the meantime do not start
			// another task.
			loading = true;
			
			progress_dialog = Util.get_progress_dialog(getActivity());
	    	progress_dialog.show();
	    	
	    	progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
 					cancel(true);	
				}
			});
		}

		@Override
		protected Void doInBackground(Integer... p_page) {
			
			try {
				
				if (getActivity() != null)
				{
					// Application-only auth: on each run, the consumer key and secret from
					// resources are exchanged for a bearer token before the search.
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setDebugEnabled(true)
					.setApplicationOnlyAuthEnabled(true);

					Twitter twitter = new TwitterFactory(cb.build()).getInstance();
					
					twitter.setOAuthConsumer(getString(R.string.twitter_oauth_consumer_key), getString(R.string.twitter_oauth_consumer_secret));	
					twitter.getOAuth2Token();
					
					QueryResult tweets = twitter.search(twitter_query);
					
					for (twitter4j.Status status : tweets.getTweets()) 
					{
						EntityLive live = new EntityLive();
						
						live.fecha = parse_date(status.getCreatedAt());
						live.nombre = status.getUser().getName();
						
						// The same SpannableString is stored in live.tweet, so the colour spans
						// added below, over each hashtag and mention range, show in the row.
						SpannableString spannableString = new SpannableString(status.getText());
						live.tweet = spannableString;
						for (HashtagEntity key : status.getHashtagEntities()) 
						{
							spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_vino_celeste)),key.getStart(),key.getEnd(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						} 
						for (UserMentionEntity key : status.getUserMentionEntities()) 
						{
							spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_vino_celeste)),key.getStart(),key.getEnd(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						} 
						
						 page.add(live);
					}
					
					// Moves to the following page for the next task. This write happens on the
					// background thread.
					twitter_query = tweets.nextQuery();
				}
			} 
			catch (Exception e) {
				
				Log.e("FragmentLive->get_tweets_task->doInBackground", (e != null && e.getMessage() != null) ? e.getMessage() : "ERR NULL");
				
				error = true;
				
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void p_param) {
			
			// The rows reach the adapter here, on the UI thread, and the list is refreshed.
			for (EntityLive live : page) adapter.add(live);
			// Rows are added on the UI thread and the list is then redrawn, so the adapter is
			// never changed from the background.
			adapter.notifyDataSetChanged();
			
			progress_dialog.dismiss();
			
			loading = false;
		}
	}
}
