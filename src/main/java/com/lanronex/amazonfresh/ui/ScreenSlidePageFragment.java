/*
 * Shows one gateway pane as a full-width image page. newInstance copies the pane's image URL,
 * tagline, resource URL and title into the fragment arguments, and onCreateView reads them back to
 * load a resized image and wire a click. A tap shows the tagline as a toast and opens merchandise
 * search results for the pane's resource URL and title.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.activities.SearchResultsActivity;
import com.lanronex.freshclient.GatewayPane;
import com.lanronex.freshclient.R;
import com.github.droidfu.widgets.WebImageView;

public class ScreenSlidePageFragment extends Fragment {
	
	/**
	 * Only their ratio is used: the requested height is screen width times 1440 over 2560.
	 */
	private int IMAGE_WIDTH = 2560;
	private int IMAGE_HEIGHT = 1440;
	
	public static ScreenSlidePageFragment newInstance(GatewayPane pane) {
		ScreenSlidePageFragment f = new ScreenSlidePageFragment();
		Bundle extras = new Bundle();
		// Values go in the arguments bundle so onCreateView can read them whenever the fragment's
		// view is built.
		extras.putString("imageUrl", pane.getImageUrl());
		extras.putString("tagline", pane.getTagline());
		extras.putString("resourceUrl", pane.getResourceUrl());
		extras.putString("title", pane.getTitle());
		f.setArguments(extras);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String image = getArguments().getString("imageUrl");	
		
		final    String    taglineToast = getArguments().getString("tagline");
		final    String    resourceUrl = getArguments().getString("resourceUrl");
		final    String    title = getArguments().getString("title");
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.viewpagersliding, container, false);
		
		WebImageView paneImage = (WebImageView) rootView.findViewById(R.id.imageSlider);
		ViewPager.LayoutParams imageLayoutParams = (ViewPager.LayoutParams) paneImage.getLayoutParams();
		String imageUrl = getResizedImage(image);
		
		paneImage.setImageUrl(imageUrl);
		
		paneImage.setScaleType(ImageView.ScaleType.FIT_XY);
		paneImage.loadImage();
		
		paneImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AFBaseActivity)ScreenSlidePageFragment.this.getActivity()).showToastOnUIThread(taglineToast, Toast.LENGTH_SHORT);
				Intent intent = SearchResultsActivity.createMerchSearchIntent(
						ScreenSlidePageFragment.this.getActivity(), resourceUrl, title);
				ScreenSlidePageFragment.this.getActivity().startActivity(intent);
			}
		});
		return rootView;
	}
	
	// create a url string which will retrieve a version of the image sized to the screen width
	private String getResizedImage(String imageUrl) {
		int widthScreen = this.getResources().getDisplayMetrics().widthPixels;
		// Integer division truncates, so a 1080-pixel-wide screen gives 1440 × 1080 / 2560 =
		// 607.5, which becomes 607.
		int heightScreen = (IMAGE_HEIGHT * widthScreen) / IMAGE_WIDTH;
		
	    // Everything from the last period on is replaced by a suffix carrying the computed size. A
	    // URL with no period makes lastIndexOf return -1, and then substring throws
	    // StringIndexOutOfBoundsException.
	    int indexPeriod = imageUrl.lastIndexOf(".");  
	    imageUrl = imageUrl.substring(0, indexPeriod);
	    String resizeImageSuffix = "._SR" + widthScreen + "," + heightScreen + "_SCLZZZZZZZ_.jpg";
	    return imageUrl.concat(resizeImageSuffix);
	}
}
