/*
 * Wraps the client's server requests as protected helpers, most of which build a FreshAPICall
 * object for one endpoint and pass it to load. load sends that object's URL, method, arguments and
 * Rio flag through the proxy that AFApplication holds, fills the same object from the JSON reply
 * and returns it. Other helpers post straight to a path and return nothing. A few of those then
 * update local state, such as a Rio list item or the base's delivery window type.
 */
package com.lanronex.freshclient;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.Referrer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * FreshNetworking is a container class that separates the network calls to the server
 * from the basic AmazonFreshBase functions.
 */

public abstract class FreshNetworking {
	/**
	 * Looked up from the application on every call rather than stored, so the helpers share no
	 * instance state.
	 */
	protected FreshClientProxy getClientProxy(){
		return AFApplication.getProxy();
	}

	/**
	 * Returns the same object it was given, now filled by loadFromJSON, and the generic type lets
	 * callers keep their own subtype. Any exception from the proxy request or from loadFromJSON
	 * reaches the caller unchanged.
	 */
	protected <T extends FreshAPICall> T load(T fac){
		// Without a call method there is nothing to send, so this fails before any request is
		// made.
		if (fac.getCallMethod() == null){
			throw new APICallException("Called load on object that was not setup to be loaded");
		}
		JSONObject resp = getClientProxy().request(fac.getCallUrl(), fac.getCallMethod(),
				fac.getArgs(), fac.isRio());
		fac.loadFromJSON(resp);

		return fac;
	}

	/**
	 * The legal, about and faq helpers differ only in the key given to StaticContent, and each
	 * returns that object's content text.
	 */
	protected String getLegal(){
		StaticContent content = load(new StaticContent("legal"));
		return content.content;
	}

	protected String getAbout(){
		StaticContent content = load(new StaticContent("about"));
		return content.content;
	}

	protected String getFaq(){
		StaticContent content = load(new StaticContent("faq"));
		return content.content;
	}

	protected SearchSuggestions getSearchSuggestions() {
		return load(new SearchSuggestions());
	}

	protected DeliverySlots getAvailableSlotsForCart(String addressId){
		return load(new DeliverySlots(null, addressId));
		
	}
	/**
	 * Get a new search result from the server given a SearchRequest.
	 * 
	 * This is a blocking call, so it shouldn't be called from the UI thread.
	 * 
	 * 
	 * @param searchRequest
	 * @return search results
	 */
	protected SearchResult getSearchResult(SearchRequest searchRequest){
		// The loaded result is passed through the request's postSearch, and that return value goes
		// to the caller. The next-page and previous-page helpers below skip this step.
		SearchResult result = load(new SearchResult(searchRequest));
		return searchRequest.postSearch(result);
	}

	protected SearchResult getSearchResultNextPage(SearchResult exitingSearch){
		// The new request is derived from the one stored in the existing result, and a fresh
		// SearchResult is loaded for it.
		SearchRequest sr = exitingSearch.getSearchRequest().nextPage();
		return load(new SearchResult(sr));
	}
	
	protected SearchResult getSearchResultPrevPage(SearchResult exitingSearch){
		SearchRequest sr = exitingSearch.getSearchRequest().prevPage();
		// A null from prevPage means no earlier page exists, so null is returned without any
		// request.
		if (sr == null){
			return null;
		}
		return load(new SearchResult(sr));
	}

	protected PastPurchases getPastPurchasesNextPage(PastPurchases pp){
		// nextPage yields the call object for the following page, and that object is loaded
		// directly. A null means there is none, and no request is made.
		PastPurchases nextPagePP = pp.nextPage();
		if (nextPagePP == null){
			return null;
		}
		return load(nextPagePP);
	}

	protected PastPurchases getPastPurchases(){
		return load(new PastPurchases());
	}

	protected AvailableForAdd getAvailableForAdd(String asin, int requestedQuantity){
		// A FreshAPIException from the server is turned into null, so callers must check the
		// result before using it.
		try {
			return load(new AvailableForAdd(asin, requestedQuantity));
		} catch (FreshAPIException e){
			return null;
		}
	}

	protected QuickList getQuickList(){
		return load(new QuickList());
	}

	protected void updateTip(String orderId, String tipAmount){
		// UpdateTip takes the amount before the order id, the reverse of this method's parameters.
		// The loaded object is discarded.
		load(new UpdateTip(tipAmount, orderId));
    }

	protected Address postNewAddress(String newAddressName,
			String address1,
			String address2,
			String city,
			String state,
			String zipcode,
			String phone){
		return load(new Address(newAddressName, address1, address2, city,
				state, zipcode, phone));
	}

	protected Address updateBuildingType(String addressId, String buildingType, String notes){
		// Uses the three-argument Address constructor, not the seven-argument one used to create
		// an address above.
		return load(new Address(addressId, buildingType, notes));
	}

	protected void updateDefaultAddressId(String addressId){
		load(new CustomerDefault(addressId));
	}

	protected GatewayContent getGatewayContent(){
		return load(new GatewayContent());
	}

	protected PaymentInstrument newPaymentMethod(String billingAddressId, String externalAddressId,
			String cardholderName, String creditCardNumber, String expMonth, String expYear){
		return load(new PaymentInstrument(billingAddressId, externalAddressId, cardholderName,
				creditCardNumber, expMonth, expYear));
	}

	protected void submitProductRequest (String upc, String productName, String brand){
		load(new SubmitProductRequest(upc, productName, brand));
	}

	protected CheckoutResponse checkout(String paymentId){
		// Checks out with no bagging or tote pickup preference and no promo code.
		return checkout(paymentId, null, null, null);
	}

	protected CheckoutResponse checkout(String paymentId, String baggingPref, String totePickupPref,String promoCode){
		return load(new CheckoutResponse(paymentId, baggingPref, totePickupPref, promoCode));
	}

	protected void cancelOrder(Order orderToCancel){
		// Posts directly without a call object, so no response is parsed. The order id is appended
		// to the path.
		getClientProxy().post( "/order/cancel/"+orderToCancel.getOrderId());
	}

	protected void undoEditOrder(){
		getClientProxy().post("/order/undoEdit");
	}

	protected Order editOrder(Order orderToEdit){
		// Sends the same request as openOrderEdit, built from the order id with the true flag.
		return load(new Order(orderToEdit.getOrderId(), true));
	}

	protected Order getOrder(String orderId){
		return load(new Order(orderId));
	}

	protected void setCartAddress(Address newAddress){
		Map<String,String>parms = new HashMap<String, String>(1);
		parms.put("addressId", newAddress.getAddressId());
		getClientProxy().post("/cart/setAddress", parms);
	}

	protected Order getCart(){
		return load(new Order());
	}

	protected Order getOrderPreviewCart() {
		return load(new Order("/cart/orderPreview", "GET"));
	}

	protected Order openOrderEdit(OpenOrder order) {
		return load(new Order(order.getOrderId(), true));
	}

	protected List<OpenOrder> getEditableOrders() {
		return load(new OpenOrderList()).getOpenOrders();
	}

	protected ItemDetail getDetail(String asin, long queryID, Integer searchRank){
		return load(new ItemDetail(asin, queryID, searchRank));
	}

	/**
	 * A Rio list item referrer sends the add through RioAddToCart with its list item id. Any other
	 * referrer, or none, uses CartItem with the false flag. The referrer's tag is passed as the
	 * ref string, and it is null when referrer is null.
	 */
	protected CartItem itemAdjustQuantity(Item item, int newQuantity, long searchQueryId, Referrer referrer, Integer searchRank){
		String refString = null;
	
		if (referrer != null){
			refString = referrer.getTag();
			if (referrer instanceof Referrer.RioListItemReferrer){
				String listItemId = ((Referrer.RioListItemReferrer) referrer).getListItemId();
				return load(new RioAddToCart(listItemId, item.getAsin(), newQuantity,
						searchQueryId, refString, searchRank));
			}
		}
		
		return load(new CartItem(item.getAsin(), newQuantity,
			false, searchQueryId, refString, searchRank));

	}

	public CartItemList getCartItems(){
		return load(new CartItemList("/cart/items"));
	}

	protected CartItemList getOrderMergeConflicts(String orderId){
		return load(new CartItemList("/order/mergeConflicts/"+orderId));
	}

	protected AddressBook getAddressBook(){
		return load(new AddressBook());
	}

	protected void notifyMeWhenInArea(String addressId){
		// The address id goes in the query string of the path rather than in a parameter map.
		getClientProxy().post("/customer/notifyWhenInArea?externalAddressId="+addressId);
	}

	protected void updateCustomQueryRioItem(RioListItem item, String customQuery){
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("itemId", item.getId());
		parms.put("customQuery", customQuery);
		getClientProxy().post("/setQuery", parms, true);
		// The local item changes only after the post returns, so an exception from the post leaves
		// it as it was. markRioItemDone and markRioItemUndone keep the same order.
		item.updateCustomQuery(customQuery);
	}

    
	protected void setDeliverySlot(DeliveryWindow dw, AmazonFreshBase base){
		// The server is updated first. If that load throws, the stored window type stays as it
		// was.
		useDeliveryWindowForCartOrder(dw);
		base.setDeliveryWindowType(dw.getType());
	}

	protected void clearDeliverySlot(AmazonFreshBase base) {
		// The stored window type is cleared only after the server call succeeds.
		getClientProxy().post("/slot/clear");
		base.setDeliveryWindowType(null);
	}

	protected DeliveryWindow getSelectedDeliveryWindowForCart(){
		return getSelectedDeliveryWindowForOrder(null);
	}

	protected DeliveryWindow getSelectedDeliveryWindowForOrder(Order orderForSlot){
		return load(new DeliveryWindow(orderForSlot));
	}

	protected DeliveryWindow useDeliveryWindowForOrder(final DeliveryWindow deliveryWindow, Order orderToUpdate){
		// The external address id is taken from the chosen window itself.
		return load(new DeliveryWindow(deliveryWindow, orderToUpdate, deliveryWindow.getExternalAddressId()));
	}
	protected DeliveryWindow useDeliveryWindowForCartOrder(final DeliveryWindow deliveryWindow){
		return load(new DeliveryWindow(deliveryWindow, null, deliveryWindow.getExternalAddressId()));
	}

	protected void markRioItemDone(RioListItem item){
		getClientProxy().post("/markDone", new APIArgs("itemId", item.getId()), true);
		item.markDone();
	}

	protected void markRioItemUndone(RioListItem item){
		getClientProxy().post("/markUndone", new APIArgs("itemId", item.getId()), true);
		item.markUndone();
	}

	protected RioCustomerInfo getRioCustomerInfo(String keys){
		return load(new RioCustomerInfo(keys));
	}

	protected RioList getRioList(){
		return load(new RioList());
	}

	protected RioMatchResults getRioMatchResults(String itemId, String itemType){
		RioMatchResults results = load(new RioMatchResults(itemId, itemType));
		// Search ranks are written into the results before they are returned.
		results.writeSearchRank();
		return results;
	}

	protected void rioPostLog(String tag, String clientDebugLog){
		load(new RioPostClientDebugLog(tag, 1, clientDebugLog));
	}

	protected RioRegistrationStatus getRioRegistrationStatus(String key){
		return load(new RioRegistrationStatus(key));
	}

	protected RioRegistrationToken getRioRegistrationToken(){
		return load(new RioRegistrationToken());
	}

	protected PrimeStatus getPrimeStatus() {
		return load(new PrimeStatus());
	}

	protected void deleteRioItem(String itemId, ValidRioItemDeleteReason reason){
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("itemId", itemId);
		parms.put("reason", reason.getValue());
		getClientProxy().post("/delete", parms, true);
	}

    protected void deleteItem(String asin){
        getClientProxy().post("/cartItem/remove/" + asin);
    }
	/**
	 * Each constant carries the string that deleteRioItem sends as the reason parameter.
	 */
	public static enum ValidRioItemDeleteReason{
		WRONG_ITEM("wrongItem"),
		ADDED_TO_CART("addedToCart"),
		CLICKX("clickX");
		
		ValidRioItemDeleteReason(String deleteReason){
			this.value = deleteReason;
		}
		private String value;
		
		public String getValue(){
			return value;
		}
	}

	/**
	 * Build.SERIAL exists from API level 9, hence the annotation. The serial and the notification
	 * token are posted together to register this device.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void registerApplication(String notificationToken) {
		Map<String,String>parms = new HashMap<String, String>();

		parms.put("serialNumber", Build.SERIAL);
		parms.put("notificationToken", notificationToken);

		Log.i("AmazonFreshBase", "serialNumber: "+ Build.SERIAL);
		Log.i("AmazonFreshBase", "token: registered");

		getClientProxy().post("/customer/registerApplication", parms);

	}
}
