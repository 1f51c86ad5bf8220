package com.lanronex.amazonfresh.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanronex.amazonfresh.fragments.RioNetworkInfo;
import com.lanronex.amazonfresh.fragments.RioServerClient;
import com.lanronex.amazonfresh.fragments.RioWifiListAdapter;
import com.lanronex.amazonfresh.fragments.RioWifiManager;
import com.lanronex.amazonfresh.fragments.RioWifiSetupFailureFragment;
import com.lanronex.amazonfresh.logging.DashSetupLogSession;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.ui.TextImageTextView;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.amazonfresh.util.SizeUtils;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioRegistrationToken;

import java.util.List;

/**
 * Base class for all of the setup fragments that acts as an abstraction layer for
 * various behaviors amongst all of the fragments.
 */
public abstract class RioSetupFragment extends Fragment {
    // Keys of arguments that can be passed in to RioSetupFragments
    public static final String ARGUMENT_KEY_RIO_NETWORK_ID = "rioNetworkId";
    public static final String ARGUMENT_KEY_TOKEN = "token";
    public static final String ARGUMENT_KEY_RIO_NETWORKS = "networks";
    public static final String ARGUMENT_KEY_NETWORK_NAME = "networkName";
    public static final String ARGUMENT_KEY_NETWORK_PASSWORD = "networkPassword";
    protected static final String DASH_SETUP_LOG_TAG = "DashSetup";
    protected static final int MESSAGE_COLOR_NORMAL = R.color.rio_setup_slide_text_normal;
    protected static final int MESSAGE_COLOR_FADED = R.color.rio_setup_slide_text_faded;
    protected static final int MESSAGE_COLOR_ERROR = R.color.rio_setup_slide_error;
    protected static final int SUCCESS_ICON = R.drawable.rio_check;
    protected static final int ERROR_ICON = R.drawable.error;

    /**
     * Populate the Fragment view from a layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every setup slide shares this one layout, and the helpers below look up its ids through
        // getView(). Inflating with attachToRoot false is required because the FragmentManager
        // attaches the view itself.
        return inflater.inflate(R.layout.rio_wifi_setup_fragment, container, false);
    }

    /**
     * Get the current Wifi manager.
     */
    public RioWifiManager getWifiManager() {
        // The host must be a RioWifiSetupActivity or this cast throws. While the fragment is
        // detached, getActivity() is null.
        RioWifiSetupActivity activity = (RioWifiSetupActivity) getActivity();
        return activity.getWifiManager();
    }

    /**
     * Get the current server client manager.
     */
    public RioServerClient getRioClient() {
        RioWifiSetupActivity activity = (RioWifiSetupActivity) getActivity();
        return activity.getRioClient();
    }

    // return the entire title view (text and image) for this fragment
    protected TextImageTextView getTitleView() {
        // getView() is null before onCreateView and after onDestroyView, so call view helpers only
        // while the view exists.
        return (TextImageTextView) getView().findViewById(R.id.slideTitle);
    }

    // Set the text for the TextImageTextView. Try to handle URLs in the best way possible.
    protected void setTextBlockContents(final String text) {
        final TextImageTextView textBlockView = (TextImageTextView) getView().findViewById(R.id.textBlock);
        if (text != null) {
            // The text is parsed as HTML, and LinkMovementMethod makes any links in it tappable.
            textBlockView.getPreImageTextView().setText(Html.fromHtml(text));
            textBlockView.getPreImageTextView().setMovementMethod(LinkMovementMethod.getInstance());
            textBlockView.getPreImageTextView().setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            textBlockView.setVisibility(View.VISIBLE);
        } else {
            textBlockView.setVisibility(View.GONE);
        }
    }

    protected TextImageTextView getTextBlock() {
        return (TextImageTextView) getView().findViewById(R.id.textBlock);
    }

    protected View getTitleSeparator() {
        return getView().findViewById(R.id.titleSeparator);
    }

    // set the background image of the slide.
    protected void setSlideImage(final int imageId) {
        final ImageView slideImage = (ImageView) getView().findViewById(R.id.slideImage);
        slideImage.setBackgroundResource(imageId);
    }

    /**
     * Set the TextImageTextView title for this fragment
     * @param titleText Plain text of the title
     * @param textSize Text size
     */
    public void setTitle(final String titleText, final float textSize) {
        final TextImageTextView title = getTitleView();
        title.setVisibility(true, false, false); // hide images

        title.setPreImageText(titleText);
        title.getPreImageTextView().setTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_LIGHT));
        title.getPreImageTextView().setTextSize(textSize);
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Set the title using the default small title size.
     */
    public void setTitle(final String titleText) {
        setTitle(titleText, getTextSize(R.dimen.rio_wifi_setup_title_small));
    }

    /**
     * Public general method to be used to set the text block for any slide. Allows slide fragments set it themselves
     * without needing to re-create the TextImageTextView that this is loaded in.
     * @param text the spanned object to display. Use Html.fromHtml() for simplicity.
     */
    public void setTextBlock(Spanned text) {
        final TextImageTextView textBlockView = getTextBlock();
        if (text != null) {
            textBlockView.setVisibility(true, false, false);
            textBlockView.getPreImageTextView().setText(text);
            textBlockView.getPreImageTextView().setTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR));
            textBlockView.getPreImageTextView().setTextSize(getTextSize(R.dimen.rio_wifi_setup_textblock));
            textBlockView.setVisibility(View.VISIBLE);
            textBlockView.setGravity(Gravity.LEFT);
        } else {
            textBlockView.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the font size to set the title textView to
     * @param id is the resId of the dimension
     * @return font size to use
     */
    public float getTextSize(int id) {
        return SizeUtils.getTextSize(getActivity(), id);
    }

    /**
     * When the fragment starts, set the parent activity's referenced to the currently loaded
     * fragment, so it knows where to pass back things like network events.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering in both onStart and onResume is harmless because setActiveFragment only
        // overwrites. Whichever fragment starts or resumes last receives the activity's back and
        // Wi-Fi events.
        setAsActiveFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        setAsActiveFragment();
    }

    protected DashSetupLogSession getLogSession() {
        return ((RioWifiSetupActivity) getActivity()).getLogSession();
    }

    /**
     * Needs to be called by all sub-classing fragments when they want the master highlight to highlight their step as selected.
     */
    public void setStepCount(int pageSelected) {
        RioWifiSetupActivity activity = (RioWifiSetupActivity) getActivity();
        activity.setStepCount(pageSelected);
    }

    /**
     * Register a fragment as the currently active one.
     */
    public void setAsActiveFragment() {
        RioWifiSetupActivity activity = (RioWifiSetupActivity) getActivity();
        activity.setActiveFragment(this);
    }

    /**
     * Individual fragments can subclass this to reimplement the back button for specific pages.
     * @return true if the default back behavior is desired, false if this method handled the back command.
     */
    protected boolean onBackPressed() {
        // The base version returns false, so by default the activity ignores the back press. A
        // slide has to override this and return true to let the activity go back.
        return false;
    }

    /**
     * Reimplement this to add behavior whenever the user switches away from the RIO network.
     * @param autoSwitchedBack - if the WiFi was taken away automatically (false if user did it manually). Useful for logging purposes.
     */
    public void disconnectedFromRioWifi(boolean autoSwitchedBack) {

    }

    // send user back one page
    protected void goBack() {
        // The transaction is opened before the pop, but the detach of this fragment is committed
        // only after the pop has run synchronously. If the back stack is empty, the pop does
        // nothing and only the detach is applied.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        transaction.detach(this);
        transaction.commit();
    }

    /**
     * Injects proper logic into bottom button on the current Fragment.
     * @param actionText text shown on the button.
     * @param actionListener listener that is called when the button is pressed.
     */
    protected void showBottomButton(final String actionText, final View.OnClickListener actionListener) {
        RelativeLayout startButton = (RelativeLayout) getView().findViewById(R.id.actionButtonParent);
        TextView actionButtonTextView = (TextView) startButton.findViewById(R.id.actionButtonText);
        actionButtonTextView.setText(actionText);
        startButton.setVisibility(View.VISIBLE);
        // Each call replaces the previous listener, so the button only ever has one action.
        startButton.setOnClickListener(actionListener);
    }

    protected void hideBottomButton() {
        RelativeLayout startButton = (RelativeLayout) getView().findViewById(R.id.actionButtonParent);
        startButton.setVisibility(View.GONE);
    }

    /**
     * Populate the Network List from a collection of networks.
     *
     * Passes the Rio network id and registration token from the arguments to the list adapter.
     *
     * @param networks List of RioNetworks.
     */
    protected void showNetworkList(DashSetupLogStep logStep, final List<RioNetworkInfo> networks) {
        final ListView networkListView = (ListView) getView().findViewById(R.id.network_list);
        if (networks != null) {
            // The count is taken before "Other.." is appended, so it counts only the real
            // networks. An empty scan still leaves a one-row list.
            int numberOfNetworks = networks.size();

            // add an "Other" option to the end of this list - allows entering the SSID manually.
            networks.add(new RioNetworkInfo("Other..", null, null, null, true));
            // Arguments must be set whenever networks is non-null. A missing network id reads as
            // 0.
            int rioNetworkId = getArguments().getInt(ARGUMENT_KEY_RIO_NETWORK_ID);
            RioRegistrationToken token = (RioRegistrationToken) getArguments().getSerializable(ARGUMENT_KEY_TOKEN);

            networkListView.setVisibility(View.VISIBLE);
            networkListView.setAdapter(new RioWifiListAdapter(logStep, this, networks, rioNetworkId, token));
            networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    // Only one row shows its connect options at a time, so the row opened last is
                    // collapsed before the tapped one is expanded.
                    if (currentOpenWifiNetwork != null) {
                        View differentOne = currentOpenWifiNetwork.findViewById(R.id.connectOptions);
                        if (differentOne != null) {
                            differentOne.setVisibility(View.GONE);
                        }
                    }
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.connectOptions);
                    layout.setVisibility(View.VISIBLE);
                    currentOpenWifiNetwork = view;
                    // This scrolls the tapped row to the top so its expanded options are in view.
                    networkListView.setSelectionFromTop(position, 0);
                }
            });

            // With no scanned networks, the title changes and the list loses its dividers and
            // padding, leaving only the "Other.." entry.
            if (numberOfNetworks == 0) {
                setTitle(getResources().getString(R.string.rio_setup_no_wifi_networks_title));
                networkListView.setDivider(getResources().getDrawable(android.R.color.transparent));
                networkListView.setPadding(0, 0, 0, 0);
            }
        } else {
            // A null list hides the list entirely. onActivityCreated relies on this to start every
            // slide empty.
            networkListView.setVisibility(View.GONE);
        }
    }

    private View currentOpenWifiNetwork;
    public View getCurrentOpenWifiNetwork() {
        return currentOpenWifiNetwork;
    }

    protected void showProgressSpinner() {
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.spinner);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressSpinner() {
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.spinner);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reset the slide to its empty state: no text block, network list, spinner or bottom button.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by this point, so the reset is safe. Subclasses call super first and
        // then fill in their own content.
        setTextBlockContents(null);
        showNetworkList(null, null);
        hideProgressSpinner();
        hideBottomButton();
    }

    /**
     * Inner (non-static) class that uses the fragment's getTextSize and getActivity, so a handle
     * keeps its fragment reachable.
     */
    public class StatusMessageHandle {
        private final View view;

        public StatusMessageHandle(View view) {
            this.view = view;
        }

        public void setMessage(String message, int messageColorId, int linkColorId) {
            setMessage(message, messageColorId);
            TextView textView = (TextView) view.findViewById(R.id.statusText);
            textView.setLinkTextColor(view.getResources().getColor(linkColorId));
        }

        public void setMessage(String message, int colorId) {
            TextView textView = (TextView) view.findViewById(R.id.statusText);
            // The message is HTML. Links stay tappable through LinkMovementMethod, and every
            // message gets the same size and font.
            textView.setText(Html.fromHtml(message));
            textView.setTextColor(view.getResources().getColor(colorId));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextSize(getTextSize(R.dimen.rio_wifi_setup_messages));
            textView.setTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR));
        }

        /**
         * Integer rather than int so that null can mean "no icon", which hides the image.
         */
        public void setIcon(Integer drawableId) {
            ImageView statusImage = (ImageView) view.findViewById(R.id.statusImage);
            if (drawableId == null) {
                statusImage.setVisibility(View.GONE);
            } else {
                statusImage.setImageResource(drawableId);
                statusImage.setVisibility(View.VISIBLE);
            }
        }

        public void setNeutral(String message) {
            setMessage(message, MESSAGE_COLOR_NORMAL);
            setIcon(null);
        }

        public void hide() {
            view.setVisibility(View.GONE);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        public void setSuccess(String message) {
            setMessage(message, MESSAGE_COLOR_FADED);
            setIcon(SUCCESS_ICON);
        }

        public void setError(String message) {
            setMessage(message, MESSAGE_COLOR_ERROR);
            setErrorIcon();
        }
        public void setErrorIcon() {
            setIcon(ERROR_ICON);
        }
    }

    /**
     * Each call appends a new entry below the previous ones. Entries stay until
     * clearStatusMessages removes them all.
     */
    protected StatusMessageHandle newStatusMessage() {
        ViewGroup messageGroup = (ViewGroup) getView().findViewById(R.id.statusMessages);
        // Passing the parent supplies layout params, and attach is false because addView on the
        // next line does the attaching.
        View statusEntry = LayoutInflater.from(getActivity()).inflate(R.layout.rio_wifi_status_message, messageGroup, false);
        messageGroup.addView(statusEntry);
        return new StatusMessageHandle(statusEntry);
    }

    protected void clearStatusMessages() {
        ViewGroup messageGroup = (ViewGroup) getView().findViewById(R.id.statusMessages);
        messageGroup.removeAllViews();
    }

    public void goToErrorPage() {
        goToErrorPage(null);
    }
    public void goToErrorPage(String message) {
        RioWifiSetupFailureFragment failureFragment = new RioWifiSetupFailureFragment();
        failureFragment.setMessage(message);
        // The failure page is not put on the back stack, so popping the stack from it does not
        // return to this fragment.
        pushFragment(failureFragment, false);
    }

    public View.OnClickListener getTryAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        };
    }

    /**
     * Replaces the current fragment with a new Fragment.
     *
     * @param newFragment new Fragment to be displayed.
     */
    public void pushFragment(RioSetupFragment newFragment, boolean addToBackStack) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.rio_wifi_slide_container, newFragment);
        if (addToBackStack) {
            trans.addToBackStack(null);
        }
        trans.commit();
        // Running pending transactions right away means the new fragment is already attached when
        // this returns.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
}
