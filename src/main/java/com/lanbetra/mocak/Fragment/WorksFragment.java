/*
 * Shows one work in a swipeable page: its title, author, technique, HTML description and a
 * ViewFlipper of its images with one dot per image. The data comes either from the fragment
 * arguments (when "load" is 0) or from an AsyncConnection request whose JSON result arrives in
 * SuccessLoadData. Both paths fill the text views and then call addImages. addImages builds the
 * image pages and dots, wires up swipe or tap handling, and calls setActivPointer to bring the
 * dots and the per-image caption in line with the displayed child. The fields images, flipper,
 * author and biogram are shared by these steps and read later by click handlers that open the
 * gallery or the biography screen. The host activity must be an ExpositionWorks, since it is cast
 * to that type throughout.
 */
package com.lanbetra.mocak.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.ExpositionActivity.ExpositionAuthorBiogram;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.ExpositionActivity.WorksGallery;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both communication interfaces, so a network result can arrive through
 * either SuccessLoadData overload.
 */
public class WorksFragment extends Fragment implements ConnectionListenerInterface,
		CommunicationListenerInterface {

	/**
	 * Assigned in addImages and read by the tap handlers for the current index; it stays null
	 * until addImages runs.
	 */
	private ViewFlipper flipper;
	private View rootView;
	/**
	 * Per-image JSON objects; index i matches flipper child i and the dot whose view id is i.
	 */
	private JSONArray images;
	/**
	 * Created only when there is more than one image; both touch listeners feed it.
	 */
	private GestureDetector gestureDetector;
	private CustomGestureDetector customGestureDetector;
	/**
	 * Plain-text author name passed to the gallery and biography activities; set on both load
	 * paths.
	 */
	String author;
	/**
	 * Set only on the network path, where it is chosen by the saved language.
	 */
	String biogram;

	/**
	 * The arguments bundle must be present, because it is used without a null check. If "load" is
	 * present and equals 0, the view is filled straight from argument strings. Otherwise, for
	 * example when "load" is missing or is 1, the work is fetched and the view is filled later in
	 * SuccessLoadData.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.works_fragment, null);

		final Bundle arguments = this.getArguments();

		// Data is already in the arguments, so the loader is hidden at once and the activity is
		// told to update its visibility.
		if (arguments.containsKey("load") && arguments.getInt("load") == 0) {
			rootView.findViewById(R.id.fragmentDataLoader).setVisibility(View.INVISIBLE);
			((ExpositionWorks) this.getActivity()).setVisibility();
			TextView title = (TextView) rootView.findViewById(R.id.title_works);
			TextView description = (TextView) rootView.findViewById(R.id.description_text);
			TextView technique = (TextView) rootView.findViewById(R.id.techniq);
			TextView author = (TextView) rootView.findViewById(R.id.author);
			TextView title_photo = (TextView) rootView.findViewById(R.id.title_photo);

			technique.setText(arguments.getString("technique"));
			this.author = arguments.getString("author");
			author.setText(arguments.getString("author"));
			// Uppercased and letter-spaced by 8 through Helpers, then set as spannable text.
			title.setText(Helpers.applyLetterSpacing(arguments.getString("title").toUpperCase(), 8), TextView.BufferType.SPANNABLE);

			Helpers.sendScreenInformation("worksView: " + arguments.getString("title"), this.getActivity().getApplicationContext());
			description.setText(Html.fromHtml(arguments.getString("works_description")));

			Typeface typefaceLeiturasans_grot_1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans_grot_1.otf");
			Typeface typefaceLeiturasans_grot_2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans_grot_2.otf");
			Typeface typefaceLeiturasans_grot_3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans-grot_3.otf");
			Typeface typefaceLeiturasans_grot_4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans-grot_4.otf");

			title.setTypeface(typefaceLeiturasans_grot_1);
			description.setTypeface(typefaceLeiturasans_grot_1);
			technique.setTypeface(typefaceLeiturasans_grot_2);
			title_photo.setTypeface(typefaceLeiturasans_grot_3);
			author.setTypeface(typefaceLeiturasans_grot_3);

			// The bundle is read again at click time; its "description" string is passed on as the
			// biography.
			author.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = WorksFragment.this.getArguments();
					Intent intent = new Intent(WorksFragment.this.getActivity(), ExpositionAuthorBiogram.class);
					intent.putExtra("biogram", bundle.getString("description"));
					intent.putExtra("author", bundle.getString("author"));
					WorksFragment.this.startActivity(intent);
				}
			});

			// "images" holds a JSON array as a string. If parsing fails, the error is printed and
			// no image pages are added.
			try {
				JSONArray imagesArray = new JSONArray(arguments.getString("images"));
				addImages(imagesArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Example: work_id 12 and exp_id 3 give host + work path + "12/3". Bundle.getInt
			// yields 0 for a missing key.
			String url = this.getString(R.string.api_host) + this.getString(R.string.api_get_work_id) + arguments.getInt("work_id") + "/" + arguments.getInt("exp_id");
			Request request = new Request();
			request.setUrl(url);
			request.setCache(true);
			request.setMethod(1);
			request.setType(1);

			AsyncConnection connection = new AsyncConnection();
			// The result comes back through this fragment's SuccessLoadData or ErrorLoadData
			// callbacks.
			connection.setListenerInterface(this);
			connection.setContext(this.getActivity());
			connection.execute(request);
		}

		return rootView;
	}

	/**
	 * Marks as active the dot whose view id equals active; dot ids are their indexes, so callers
	 * pass the displayed child. The caption is then taken from images at the displayed child, not
	 * from active. This overwrites the work-level technique text set earlier. With one image there
	 * are no dots, so the loop does nothing and only the caption is updated.
	 */
	protected void setActivPointer(int active) {
		LinearLayout pointer = (LinearLayout) rootView.findViewById(R.id.flipper_points);
		for (int i = 0; i < pointer.getChildCount(); i++) {
			ImageView pointerElement = (ImageView) pointer.getChildAt(i);
			if (pointerElement.getId() == active) {
				pointerElement.setImageDrawable(getResources().getDrawable(R.drawable.point_active));
			} else {
				pointerElement.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
			}
		}

		try {
			// A missing key in the image object throws here or below; the exception is printed and
			// any later caption updates are skipped.
			JSONObject image = images.getJSONObject(flipper.getDisplayedChild());
			TextView technique = (TextView) rootView.findViewById(R.id.techniq);
			TextView title = (TextView) rootView.findViewById(R.id.title_photo);
			String output = "";

			String technique_text = image.getString("technique");
			// "0" and blank count as absent. Example: technique "oil" and year "1999" give "oil,
			// 1999"; technique "0" and year "1999" give "1999"; if both are absent the text is
			// empty.
			if (!technique_text.trim().equals("0") && !technique_text.trim().equals("")) {
				output = technique_text.trim();
			}

			String year = image.getString("year");
			if (!year.trim().equals("0") && !year.trim().equals("")) {
				if (output.equals("")) {
					output = image.getString("year").trim();
				} else {
					output += ", " + image.getString("year").trim();
				}
			}

			technique.setText(output);
			String title_text =  image.getString("title");
			// The same "0" or blank rule applies to the title; an absent title collapses the view
			// with GONE instead of showing empty text.
			if (!title_text.trim().equals("0") && !title_text.trim().equals("")) {
				title.setVisibility(View.VISIBLE);
				title.setText(title_text.trim());
			}else{
				title.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the slide direction by comparing the target index with the shown one. Example:
	 * showing 1 and asked for 3, the new page slides in from the right; asked for 0, it slides in
	 * from the left.
	 */
	private void setFlipperVisible(int visible) {
		ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
		if (visible > flipper.getDisplayedChild()) {
			flipper.setInAnimation(inFromRightAnimation());
			flipper.setOutAnimation(outToLeftAnimation());
		} else {
			flipper.setInAnimation(inFromLeftAnimation());
			flipper.setOutAnimation(outToRightAnimation());
		}
		flipper.setDisplayedChild(visible);
	}

	/**
	 * Stores the array and builds one flipper page and one dot for each image, then sets up input
	 * handling based on the count. A JSONException from a bad entry propagates to the caller, and
	 * pages added before it remain.
	 */
	private void addImages(JSONArray images) throws JSONException {
		flipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		// Screen width in pixels is passed to the activity and used as the requested image width.
		int width = displaymetrics.widthPixels;

		((ExpositionWorks) getActivity()).setFragmentScreenWidth(width);

		LinearLayout pointer = (LinearLayout) rootView.findViewById(R.id.flipper_points);
		this.images = images;

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);

			View view = inflater.inflate(R.layout.image_view_with_preloader, null);
			UrlImageView imageView = (UrlImageView) view.findViewById(R.id.image_view);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setListener(new LoadEndListener() {
				@Override
				public void imageLoaded(ImageView imageView) {
					View parent = (View) imageView.getParent();
					View preloader = parent.findViewById(R.id.progressBar);
					preloader.setVisibility(View.INVISIBLE);
				}
			});
			// The request asks for the trimmed path at full screen width, with a height of 200 dp
			// converted to pixels by Helpers.dpToPx.
			imageView.setUrl(
					this.getString(R.string.api_host) + this.getString(R.string.image_url) +
					"?file=" + image.getString("path").trim() + "&id=0&w=" + width +
					"&type=local&zc=2&h=" + Helpers.dpToPx(200, getActivity())
			);
			// The index becomes the view id so the page can be matched to its position.
			imageView.setId(i);
			// Tapping an image opens the gallery with every image path and the index of the shown
			// page.
			imageView.setOnClickListener(new View.OnClickListener() {

				                             @Override
				                             public void onClick(View view) {
					                             Intent intent = new Intent(WorksFragment.this.getActivity(), WorksGallery.class);

					                             ArrayList<String> aryList = new ArrayList<String>();
					                             for (int i = 0; i < WorksFragment.this.images.length(); i++) {
						                             try {
							                             aryList.add(WorksFragment.this.images.getJSONObject(i).getString("path").trim());
						                             } catch (JSONException e) {
							                             e.printStackTrace();
						                             }
					                             }

					                             intent.putExtra("images", aryList);
					                             intent.putExtra("currentView", flipper.getDisplayedChild());
					                             intent.putExtra("author", WorksFragment.this.author);
					                             intent.putExtra("title", ((TextView) WorksFragment.this.rootView.findViewById(R.id.title_works)).getText().toString());
					                             WorksFragment.this.getActivity().startActivity(intent);
				                             }

			}
			);
			// Pages are added in array order, so child index equals image index.
			flipper.addView(view);

			ImageView pointerImage = new ImageView(this.getActivity());
			// The flipper starts on child 0, so the first dot starts out active.
			if (i == 0) {
				pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.point_active));
			} else {
				pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
			}
			// The dot id equals the image index; the click handler uses it as the target page.
			pointerImage.setId(i);
			pointerImage.setOnClickListener(new View.OnClickListener() {
				                                @Override
				                                public void onClick(View view) {
					                                int id = view.getId();
					                                setFlipperVisible(id);
					                                // After the switch, the dots and caption are brought
					                                // in line with the new page.
					                                setActivPointer(flipper.getDisplayedChild());
				                                }
			                                }
			);
			// Each dot after the first gets a 16-pixel left margin (raw pixels, not dp) to space
			// the row.
			if (i != 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(16, 0, 0, 0);
				pointerImage.setLayoutParams(lp);
			}

			// Dots are only shown when there are at least two images.
			if (images.length() > 1) {
				pointer.addView(pointerImage);
			}
		}
		// With several images, touches on the overlay go to the gesture detector. On ACTION_DOWN
		// the activity's view pager is disabled and the scroll view stops intercepting, so
		// horizontal swipes flip images instead of pages. On ACTION_UP both are restored.
		if (images.length() > 1) {

			customGestureDetector = new CustomGestureDetector();
			gestureDetector = new GestureDetector(this.getActivity(), customGestureDetector);
			GestureOverlayView gestureOverlayView = (GestureOverlayView) rootView.findViewById(R.id.gestureOverlayView);
			gestureOverlayView.setGestureColor(Color.WHITE);
			gestureOverlayView.setGestureVisible(false);
			gestureOverlayView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						((ExpositionWorks)WorksFragment.this.getActivity()).disableViewPager();
						((ScrollView) WorksFragment.this.rootView.findViewById(R.id.scroll_view)).requestDisallowInterceptTouchEvent(true);
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						((ExpositionWorks)WorksFragment.this.getActivity()).enabledViewPager();
						((ScrollView) WorksFragment.this.rootView.findViewById(R.id.scroll_view)).requestDisallowInterceptTouchEvent(false);
					}
					return WorksFragment.this.gestureDetector.onTouchEvent(motionEvent);
				}
			});
			// The overlay is raised above the flipper and the dots are raised after it, so the
			// dots stay above the overlay.
			gestureOverlayView.bringToFront();
			pointer.bringToFront();
			// Touches that reach the flipper itself go to the same detector.
			flipper.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return WorksFragment.this.gestureDetector.onTouchEvent(motionEvent);
				}
			});
		} else {
			// With zero or one image there are no gestures; a click on the overlay opens the
			// gallery instead.
			GestureOverlayView gestureOverlayView = (GestureOverlayView) rootView.findViewById(R.id.gestureOverlayView);
			gestureOverlayView.setOnClickListener(new View.OnClickListener() {

				                                      @Override
				                                      public void onClick(View view) {
					                                      Intent intent = new Intent(WorksFragment.this.getActivity(), WorksGallery.class);

					                                      ArrayList<String> aryList = new ArrayList<String>();
					                                      for (int i = 0; i < WorksFragment.this.images.length(); i++) {
						                                      try {
							                                      aryList.add(WorksFragment.this.images.getJSONObject(i).getString("path").trim());
						                                      } catch (JSONException e) {
							                                      e.printStackTrace();
						                                      }
					                                      }

					                                      intent.putExtra("images", aryList);
					                                      intent.putExtra("currentView", flipper.getDisplayedChild());
					                                      intent.putExtra("author", WorksFragment.this.author);
					                                      intent.putExtra("title", ((TextView) WorksFragment.this.rootView.findViewById(R.id.title_works)).getText().toString());
					                                      WorksFragment.this.getActivity().startActivity(intent);
				                                      }

			}
			);
		}

		// Sets the caption for the first page, and the first dot when there are several images.
		setActivPointer(flipper.getDisplayedChild());
	}

	/**
	 * Each of the four animations slides horizontally by one full parent width over 250 ms with an
	 * accelerating curve; this one enters from +1 to 0.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, +1.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 0.0f
		);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator()
		);

		return inFromRight;
	}

	/**
	 * Leaves from 0 to -1, pairing with inFromRight for a move to the next page.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 0.0f
		);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator()
		);

		return outtoLeft;
	}

	/**
	 * Enters from -1 to 0, pairing with outToRight for a move back.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 0.0f
		);
		inFromLeft.setDuration(250);
		inFromLeft.setInterpolator(new AccelerateInterpolator()
		);

		return inFromLeft;
	}

	/**
	 * Leaves from 0 to 1.
	 */
	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation
				.RELATIVE_TO_PARENT, 0.0f
		);
		outtoRight.setDuration(250);
		outtoRight.setInterpolator(new AccelerateInterpolator()
		);

		return outtoRight;
	}

	/**
	 * Turns swipes into page changes and taps or long presses into opening the gallery. Thresholds
	 * are compared against raw pixel coordinates and pixels-per-second velocities.
	 */
	private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 50;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling that drifts more than 200 px vertically is not treated as a swipe and is
				// not consumed.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

				final ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
				// Example: a drag from x 300 to x 200 at 500 px/s moves 100 px left, which exceeds
				// both 50 and 100, so the next page is shown. ViewFlipper wraps from the last page
				// to the first.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					flipper.setInAnimation(inFromRightAnimation());
					flipper.setOutAnimation(outToLeftAnimation());
					flipper.showNext();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					flipper.setInAnimation(inFromLeftAnimation());
					flipper.setOutAnimation(outToRightAnimation());
					flipper.showPrevious();
				}
				// Runs even when neither direction qualified, which simply re-applies the current
				// state.
				setActivPointer(flipper.getDisplayedChild());
			} catch (Exception e) {
			}
			// Any exception above is discarded, and the fling is still reported as consumed.
			return true;
		}

		/**
		 * Builds the same gallery intent as the image click handler, with all paths and the
		 * current index.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			Intent intent = new Intent(WorksFragment.this.getActivity(), WorksGallery.class);

			ArrayList<String> aryList = new ArrayList<String>();
			for (int i = 0; i < images.length(); i++) {
				try {
					aryList.add(images.getJSONObject(i).getString("path").trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			intent.putExtra("images", aryList);
			intent.putExtra("currentView", flipper.getDisplayedChild());
			intent.putExtra("author", WorksFragment.this.author);
			intent.putExtra("title", ((TextView) WorksFragment.this.rootView.findViewById(R.id.title_works)).getText().toString());
			WorksFragment.this.getActivity().startActivity(intent);
			return true;
		}

		/**
		 * A long press opens the gallery in the same way as a single tap.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			Intent intent = new Intent(WorksFragment.this.getActivity(), WorksGallery.class);

			ArrayList<String> aryList = new ArrayList<String>();
			for (int i = 0; i < images.length(); i++) {
				try {
					aryList.add(images.getJSONObject(i).getString("path").trim());
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			intent.putExtra("images", aryList);
			intent.putExtra("currentView", flipper.getDisplayedChild());
			intent.putExtra("author", WorksFragment.this.author);
			intent.putExtra("title", ((TextView) WorksFragment.this.rootView.findViewById(R.id.title_works)).getText().toString());
			WorksFragment.this.getActivity().startActivity(intent);
		}
	}

	/**
	 * Acts only when "status" equals "ok". If the fragment has no activity, getActivity returns
	 * null and the first call throws, so the method returns before touching any views. It hands
	 * the exposition to the activity under the "position" argument, fills the texts, picks the
	 * biography by language, and builds the images.
	 */
	@Override
	public void SuccessLoadData(JSONObject jsonResponse) {
		try {
			if (jsonResponse.getString("status").equals("ok")) {
				try {
				((ExpositionWorks) getActivity()).setVisibility();
				} catch (NullPointerException e) {return;}
				rootView.findViewById(R.id.fragmentDataLoader).setVisibility(View.INVISIBLE);
				final Bundle arguments = this.getArguments();
				final JSONObject exposition = jsonResponse.getJSONObject("exposition");
				((ExpositionWorks) this.getActivity()).addNewExposition(arguments.getInt("position"), exposition);

				TextView title = (TextView) rootView.findViewById(R.id.title_works);
				TextView description = (TextView) rootView.findViewById(R.id.description_text);
				TextView technique = (TextView) rootView.findViewById(R.id.techniq);
				TextView author = (TextView) rootView.findViewById(R.id.author);

				technique.setText(exposition.getString("technique"));
				// The author field is the trimmed name and surname joined by a space; the gallery
				// intents read it.
				this.author = exposition.getString("name").trim() + " " + exposition.getString("surname").trim();
				author.setText(exposition.getString("name").trim() + " " + exposition.getString("surname").trim());
				title.setText(Helpers.applyLetterSpacing(exposition.getString("title").toUpperCase().trim(), 8), TextView.BufferType.SPANNABLE);

				Helpers.sendScreenInformation("worksView: " + exposition.getString("title").trim(), this.getActivity().getApplicationContext());
				// The description is read from the key "descritpion" exactly as named and rendered
				// as HTML.
				description.setText(Html.fromHtml(exposition.getString("descritpion")));

				Typeface typefaceLeiturasans_grot_1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans_grot_1.otf");
				Typeface typefaceLeiturasans_grot_2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans_grot_2.otf");
				Typeface typefaceLeiturasans_grot_3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans-grot_3.otf");
				Typeface typefaceLeiturasans_grot_4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans-grot_4.otf");

				SharedPreferences userDetails = this.getActivity().getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
				// The language defaults to "pl"; any other stored value selects the English
				// biography.
				String lang = userDetails.getString("lang", "pl");
				if(lang.equals("pl")){
					biogram = exposition.getString("biogram");
				} else {
					biogram = exposition.getString("biogram_en");
				}

				title.setTypeface(typefaceLeiturasans_grot_1);

				description.setTypeface(typefaceLeiturasans_grot_1);
				technique.setTypeface(typefaceLeiturasans_grot_3);
				author.setTypeface(typefaceLeiturasans_grot_3);

				// The fields are read at click time, so the listener uses the values set just
				// above.
				author.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WorksFragment.this.getActivity(), ExpositionAuthorBiogram.class);
						intent.putExtra("biogram", WorksFragment.this.biogram);
						intent.putExtra("author", WorksFragment.this.author);
						WorksFragment.this.startActivity(intent);
					}
				});

				try {
					// A missing or invalid "images" array is printed and leaves the flipper empty,
					// while the texts stay filled.
					JSONArray imagesArray = exposition.getJSONArray("images");
					addImages(imagesArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures make no change, so the loader view stays visible.
	 */
	@Override
	public void ErrorLoadData(String error) {
	}

	/**
	 * Unwraps the Response and handles it like the JSON overload.
	 */
	@Override
	public void SuccessLoadData(Response jsonResponse) {
		this.SuccessLoadData(jsonResponse.getJsonResponse());
	}

	@Override
	public void ErrorLoadData(Response error) {
	}

	@Override
	public void NoConnection() {

	}
}
