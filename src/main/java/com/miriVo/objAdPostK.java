/*
 * Carries one ad's data as string fields, a string list and a nested banner object, and lets
 * Android pass it between components as a Parcelable. writeToParcel flattens the fields into the
 * Parcel in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The two must change together, because Parcel values carry no names and a
 * mismatch shifts every later field.
 */
package com.miriVo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class objAdPostK implements Parcelable {
    /**
     * Each field starts as an empty string, except youlike, which starts at "0". A new object's
     * getters therefore return no null, but values read back from a Parcel can be null if null was
     * written.
     */
    String adv_id = "", user_id = "", country_ids = "", title = "", description = "", images = "", video = "", category_id = "",
            sub_cat_id = "", price = "", ad_type = "", type_of_post = "", ad_status = "", ad_created_date = "",
            youlike = "0", user_email = "", user_mobile = "", post_by_fname = "", post_by_lname = "", ad_created_date_new = "";

    String category_name_en = "",
            category_name_ar = "",
            category_name_en_sub = "",
            category_name_ar_sub = "";
    /**
     * Starts as an empty list, so callers can add to it at once. The getter hands out this same
     * list, so a caller's changes show up in the object.
     */
    ArrayList<String> Bid_data = new ArrayList<>();

    public objAdPostK() {
    }

    public ArrayList<String> getBid_data() {
        return Bid_data;
    }

    public void setBid_data(ArrayList<String> bid_data) {
        // Stores the caller's list itself, so later edits through either reference affect both.
        Bid_data = bid_data;
    }

    public String getCategory_name_en() {
        return category_name_en;
    }

    public void setCategory_name_en(String category_name_en) {
        this.category_name_en = category_name_en;
    }

    public String getCategory_name_ar() {
        return category_name_ar;
    }

    public void setCategory_name_ar(String category_name_ar) {
        this.category_name_ar = category_name_ar;
    }

    public String getCategory_name_en_sub() {
        return category_name_en_sub;
    }

    public void setCategory_name_en_sub(String category_name_en_sub) {
        this.category_name_en_sub = category_name_en_sub;
    }

    public String getCategory_name_ar_sub() {
        return category_name_ar_sub;
    }

    public void setCategory_name_ar_sub(String category_name_ar_sub) {
        this.category_name_ar_sub = category_name_ar_sub;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCountry_ids() {
        return country_ids;
    }

    public void setCountry_ids(String country_ids) {
        this.country_ids = country_ids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getSub_cat_id() {
        return sub_cat_id;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getType_of_post() {
        return type_of_post;
    }

    public void setType_of_post(String type_of_post) {
        this.type_of_post = type_of_post;
    }

    public String getAd_status() {
        return ad_status;
    }

    public void setAd_status(String ad_status) {
        this.ad_status = ad_status;
    }

    public String getAd_created_date() {
        return ad_created_date;
    }

    public void setAd_created_date(String ad_created_date) {
        this.ad_created_date = ad_created_date;
    }

    public String getYoulike() {
        return youlike;
    }

    public void setYoulike(String youlike) {
        this.youlike = youlike;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getPost_by_fname() {
        return post_by_fname;
    }

    public void setPost_by_fname(String post_by_fname) {
        this.post_by_fname = post_by_fname;
    }

    public String getPost_by_lname() {
        return post_by_lname;
    }

    public void setPost_by_lname(String post_by_lname) {
        this.post_by_lname = post_by_lname;
    }

    /**
     * Field initialisers run before any constructor body, so the Parcel constructor can assign
     * this object's four fields without a null check.
     */
    objBannerK objListBanner = new objBannerK();

    public objBannerK getObjListBanner() {
        return objListBanner;
    }

    public void setObjListBanner(objBannerK objListBanner) {
        this.objListBanner = objListBanner;
    }

    public String getAd_created_date_new() {
        return ad_created_date_new;
    }

    public void setAd_created_date_new(String ad_created_date_new) {
        this.ad_created_date_new = ad_created_date_new;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: the twenty ad strings, the four
     * category names, the bid list, then the four banner fields. Adding, removing or moving a read
     * here without the same change there makes every later read take the wrong value.
     */
    protected objAdPostK(Parcel in) {
        adv_id = in.readString();
        user_id = in.readString();
        country_ids = in.readString();
        title = in.readString();
        description = in.readString();
        images = in.readString();
        video = in.readString();
        category_id = in.readString();
        sub_cat_id = in.readString();
        price = in.readString();
        ad_type = in.readString();
        type_of_post = in.readString();
        ad_status = in.readString();
        ad_created_date = in.readString();
        youlike = in.readString();
        user_email = in.readString();
        user_mobile = in.readString();
        post_by_fname = in.readString();
        post_by_lname = in.readString();
        ad_created_date_new = in.readString();
        category_name_en = in.readString();
        category_name_ar = in.readString();
        category_name_en_sub = in.readString();
        category_name_ar_sub = in.readString();
        // createStringArrayList builds a new list. If null was written, it returns null and
        // replaces the empty default.
        Bid_data = in.createStringArrayList();
        objListBanner.b_id = in.readString();
        objListBanner.banner_image = in.readString();
        objListBanner.click_url = in.readString();
        objListBanner.phone = in.readString();
    }

    /**
     * Lets Android rebuild objects from a Parcel. newArray returns an array of the given size
     * whose slots are all null.
     */
    public static final Creator<objAdPostK> CREATOR = new Creator<objAdPostK>() {
        @Override
        public objAdPostK createFromParcel(Parcel in) {
            return new objAdPostK(in);
        }

        @Override
        public objAdPostK[] newArray(int size) {
            return new objAdPostK[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adv_id);
        dest.writeString(user_id);
        dest.writeString(country_ids);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(images);
        dest.writeString(video);
        dest.writeString(category_id);
        dest.writeString(sub_cat_id);
        dest.writeString(price);
        dest.writeString(ad_type);
        dest.writeString(type_of_post);
        dest.writeString(ad_status);
        dest.writeString(ad_created_date);
        dest.writeString(youlike);
        dest.writeString(user_email);
        dest.writeString(user_mobile);
        dest.writeString(post_by_fname);
        dest.writeString(post_by_lname);
        dest.writeString(ad_created_date_new);
        dest.writeString(category_name_en);
        dest.writeString(category_name_ar);
        dest.writeString(category_name_en_sub);
        dest.writeString(category_name_ar_sub);
        // writeStringList writes the size and then the strings, and createStringArrayList reads
        // them back as one unit.
        dest.writeStringList(Bid_data);
        dest.writeString(objListBanner.b_id);
        dest.writeString(objListBanner.banner_image);
        dest.writeString(objListBanner.click_url);
        dest.writeString(objListBanner.phone);
    }
}
