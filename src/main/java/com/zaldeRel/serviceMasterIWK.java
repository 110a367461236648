/*
 * Builds request URLs for the backend by string concatenation. Each getter appends an endpoint
 * script name to urlPreMAIN and, where it takes arguments, a query string built from them in a
 * fixed key order. Several endpoints also have a parameterless overload that returns the bare
 * endpoint. Folder prefixes for icons, ad photos, videos, offers and banners are built from
 * urlPreBASE instead, and urlPreMAIN is that same base followed by API_NEW/.
 */
package com.zaldeRel;

public class serviceMasterIWK{

	public static String slash = "/";
	/**
	 * Sent as device_type in every login URL; for example, getLoginURL("5551234") yields
	 * urlPreMAIN + "get_user_login.php?mobile_no=5551234&device_type=android".
	 */
	public static String device_type = "android";


	/**
	 * Values go into the query exactly as passed; nothing here encodes them.
	 */
	public static String getLoginURL(String name) {

		return urlPreMAIN + "" + urlLogin + "?mobile_no=" + name
				+"&device_type="+device_type;
	}

	public static String getRegistrationURL(String mobile_no,String user_type) {

		return urlPreMAIN + "" + urlRegistration
				+ "?mobile_no=" + mobile_no+ "&user_type=" + user_type ;
	}

	/**
	 * In this query, email comes before mobile_no.
	 */
	public static String getForgotURL(String email,String mobile_no) {

		return urlPreMAIN + "" + urlForgot + "?email="
				+ email + "&mobile_no=" + mobile_no;
	}
	public static String getCountryURL() {

		return urlPreMAIN + "" + urlGetCountry;
	}

	public static String getCategoryURL() {

		return urlPreMAIN + "" + urlGetCategory;
	}

	public static String getAddAdPostURL() {

		return urlPreMAIN + "" + urlAddAd;
	}


	/**
	 * The three-argument form yields get_favorite.php?user_id=..&country_id=..&my_timezone=..; the
	 * overload below returns the same script with no query string.
	 */
	public static String getFavoListURL(String user_id,String country_id,String my_timezone) {

		return urlPreMAIN + "" + urlGetFavo + "?user_id=" +user_id+"&country_id="+country_id+"&my_timezone="+my_timezone ;
	}
	public static String getFavoListURL() {

		return urlPreMAIN + "" + urlGetFavo ;
	}

	public static String getFavUnfavURL(String user_id,String advs_id) {

		return urlPreMAIN + "" + urlFavUnfav + "?user_id=" +user_id+"&advs_id="+advs_id ;
	}

	public static String getNotiOnOffURL(String user_id,String current_status) {

		return urlPreMAIN + "" + urlNotiOnOff + "?user_id=" +user_id+"&current_status="+current_status ;
	}
	public static String getMakeOfferURL(String user_id,String advs_id,String amount_bids) {

		return urlPreMAIN + "" + urlMakeOffer + "?user_id=" +user_id+"&advs_id="+advs_id+"&amount_bids="+amount_bids ;
	}

	/**
	 * Six keys are appended in this order: user_id, country_id, type_of_post, category_id,
	 * sub_cat_id, my_timezone. For example, ("1","2","3","4","5","6") gives
	 * get_post_data.php?user_id=1&country_id=2&type_of_post=3&category_id=4&sub_cat_id=5&my_timezone=6.
	 */
	public static String getPostURL(String user_id,String country_id,String type_of_post,String category_id,String sub_cat_id,String my_timezone) {

		return urlPreMAIN + "" + urlGetPost + "?user_id=" +user_id+"&country_id="+country_id+"&type_of_post="+type_of_post+"&category_id="+category_id+"&sub_cat_id="+sub_cat_id+"&my_timezone="+my_timezone ;
	}
	public static String getPostURL() {

		return urlPreMAIN + "" + urlGetPost ;
	}

	/**
	 * The user key here is id, not user_id.
	 */
	public static String getVerificationURL(String id, String verification_code) {

		return urlPreMAIN + "" + urlVerification + "?id=" +id+"&verification_code="+verification_code ;
	}

	
	public static String getBannerURL(String country_id, String banner_type, String cat_id, String sub_cat_id) {

		return urlPreMAIN + "" + urlGetBanner + "?country_id=" +country_id+"&banner_type="+banner_type+"&cat_id="+cat_id+"&sub_cat_id="+sub_cat_id ;
	}

	public static String getPostAuctionURL(String user_id,String country_id,String my_timezone) {

		return urlPreMAIN + "" + urlGetPostAuction + "?user_id=" +user_id+"&country_id="+country_id+"&my_timezone="+my_timezone ;
	}
	public static String getPostAuctionURL() {

		return urlPreMAIN + "" + urlGetPostAuction ;
	}

	public static String getOfferURL(String country_id) {

		return urlPreMAIN + "" + urlOffer + "?country_id=" +country_id ;
	}


	/**
	 * The reporter goes under your_id and the ad under advs_ids.
	 */
	public static String getReportAbuseURL(String your_id,String advs_ids,String reason) {

		return urlPreMAIN + "" + urlReportAbuse + "?your_id=" +your_id+"&advs_ids="+advs_ids+"&reason="+reason ;
	}

	public static String getMyAdsURL(String user_id,String my_timezone) {

		return urlPreMAIN + "" + urlMyAds + "?user_id=" +user_id+"&my_timezone="+my_timezone ;
	}
	public static String getMyAdsURL() {

		return urlPreMAIN + "" + urlMyAds ;
	}

	public static String getAuctionBidURL(String advs_id) {

		return urlPreMAIN + "" + urlGetAuctionBid + "?advs_id=" +advs_id ;
	}

	public static String getEditURL(String mobile_no,String user_id) {

		return urlPreMAIN + "" + urlEdit + "?mobile_no="+mobile_no+"&user_id="+user_id ;
	}

	/**
	 * Delete names the ad key adv_id, while the favorite and offer URLs use advs_id; each script
	 * expects its own key.
	 */
	public static String getDeleteURL(String user_id,String adv_id) {

		return urlPreMAIN + "" + urlDeleteAd + "?user_id=" +user_id+"&adv_id="+adv_id ;
	}

	public static String getUpdateAdPostURL() {

		return urlPreMAIN + "" + urlUpdateAd;
	}

	public static String getLogoutURL(String login_user_id,String token) {

		return urlPreMAIN + "" + urlLogOut + "?login_user_id=" +login_user_id+"&token="+token ;
	}

	public static String getCheckCreditURL(String user_id) {

		return urlPreMAIN + "" +urlCheckCredit+ "?user_id=" +user_id ;
	}
	
	public static String getPlanURL() {
		
		return urlPreMAIN + "" +urlGetPlan;
    }

	public static String getUserHistoryURL(String user_id) {

		return urlPreMAIN + "" +urlGetUserHistory+ "?user_id=" +user_id ;
	}
	public static String getPostUserHistoryURL() {

		return urlPreMAIN + "" +urlGetUserHistory;
	}

	/**
	 * urlConfirmPay includes a Payment/ subfolder, so this URL sits one level deeper than the
	 * others.
	 */
	public static String getConfirmPayURL() {

		return urlPreMAIN + ""+urlConfirmPay;
	}


	public static final String GetChatList ="chat_details_product.php";
	public static final String GetChatHistry = "chat_details.php";
	public static final String SendMessage = "insert_chat_data.php";
	/**
	 * AddCount already ends in ?adv_id=, so the ad id is appended directly: AddCount + "42" gives
	 * update_count.php?adv_id=42.
	 */
	public static final String AddCount ="update_count.php?adv_id=";

	/**
	 * For example, getChatList("7") gives urlPreMAIN + "chat_details_product.php?user_id=7".
	 */
	public static String getChatList(String u_id) {

		return urlPreMAIN + GetChatList +"?user_id="+u_id;
	}


	public static String getChatHistory(String from_user_id,String to_user_id,String adv_id) {

		return urlPreMAIN + GetChatHistry +"?from_user_id="+from_user_id+"&to_user_id="+to_user_id+"&adv_id="+adv_id;
	}


	/**
	 * Only sender, receiver and ad id go into this query; the message text is not part of the URL.
	 */
	public static String getMessageUrl(String from_user_id,String to_user_id,String adv_id) {

		return urlPreMAIN + serviceMasterIWK.SendMessage+"?from_user_id="+from_user_id+"&to_user_id="+to_user_id+"&adv_id="+adv_id;

	}

	public static String getSearchUrl() {

		return urlPreMAIN + urlSearch ;

	}


	public static final String urlLogin = "get_user_login.php";
	public static final String urlRegistration = "new_register.php";
	public static final String urlForgot = "forgot_password.php";
	public static final String urlGetCountry = "get_country.php";
	public static final String urlGetCategory = "get_category.php";
	public static final String urlGetPost = "get_post_data.php";
	public static final String urlAddAd = "add_advertisement.php";
	public static final String urlGetFavo = "get_favorite.php";
	public static final String urlFavUnfav = "favorite_user_post.php";
	public static final String urlNotiOnOff = "notification_status_change.php";
	public static final String urlMakeOffer = "insertauctionbid.php";
	public static final String urlVerification = "update_activedata.php";
	public static final String urlGetBanner = "get_banner.php";
	public static final String urlGetPostAuction = "get_auction_post_data.php";
	public static final String urlOffer = "get_offers.php";
	public static final String urlReportAbuse = "report_abuse.php";
	public static final String urlMyAds = "my_get_post_data.php";
	public static final String urlDeleteAd = "delete_adv.php";
	public static final String urlUpdateAd = "update_advertisement.php";
	public static final String urlGetAuctionBid = "get_auctionbid.php";
	public static final String urlEdit = "user_profile_update.php";
	public static final String urlLogOut = "logout.php";
	public static final String urlCheckCredit = "check_credit.php";
	public static final String urlGetPlan = "get_plan.php";
	public static final String urlGetUserHistory = "get_user_buy_history.php";
	public static final String urlConfirmPay= "Payment/confirm.php";
	public static final String urlSearch = "get_search_post_data.php";




	/**
	 * API root; every endpoint getter begins with it.
	 */
	public static final String urlPreMAIN = "http://classifieds.example/market/market/API_NEW/";
	/**
	 * Root for static files. Each urlPre folder below ends in a slash, so a file name can be
	 * appended directly.
	 */
	public static final String urlPreBASE = "http://classifieds.example/market/market/";

	public static final String urlPreSubCatIcon = urlPreBASE+ "subcategory_icon/";
	public static final String urlPreLeafSubCatIcon = urlPreBASE+ "leaf_subcategory_icon/";
	public static final String urlPreCatIcon = urlPreBASE+ "category_icon/";
	public static final String urlPreAdPhotoBig=urlPreBASE+ "advertisement_photo/big/";
	public static final String urlPreAdPhotoSmall=urlPreBASE+  "advertisement_photo/small/";
    public static final String urlPreAdVideo =urlPreBASE+ "advertisement_video/";



	public static final String urlPreOffers = urlPreBASE+  "offers_images/";
	public static final String urlPreBottemBanner = urlPreBASE+ "bottembanner/";
	public static final String urlPreHomeBanner = urlPreBASE+"homebanner/";
	
	
}
