/*
 * Shows one merchant ParseObject as a fixed three-row RecyclerView: row 0 with icon, name, three
 * scores and a tappable address that opens map navigation, row 1 with an introduction video and up
 * to four licence images, and row 2 with aim, announcement and business hours. Row position picks
 * the view type, the type picks the holder, and the holder class picks the bind method.
 * bindLicense refills the shared licenseImages list in a fixed order, and the licence click
 * listeners turn that order into the start index that openPicture sends to PicActivity along with
 * the whole list.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.im.activity.PicActivity;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.MapNavigator;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.widget.ExpandableTextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.song.videoplayer.DemoQSVideoView;

public class MerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ParseObject merchant;
    LayoutInflater inflater;
    /**
     * View type codes; getItemViewType maps position 0, position 1 and every later position to
     * them in that order.
     */
    final int TYPE_DETAIL = 0;
    final int TYPE_LICENSE = 1;
    final int TYPE_INFO = 2;
    /**
     * Licence image URLs in display order, owned by this adapter: filled by bindLicense and handed
     * whole to the picture viewer, so each index a click passes must match this order.
     */
    List<String> licenseImages = new ArrayList<>();

    public MerchantAdapter(Context context, ParseObject merchant){
        this.context = context;
        this.merchant = merchant;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than detail or licence, TYPE_INFO included, inflates the info row.
        if(type == TYPE_DETAIL) {
            View detail = inflater.inflate(R.layout.item_merchant1, parent, false);
            holder = new MerchantDetailHolder(detail);
        }else if(type == TYPE_LICENSE){
            View license = inflater.inflate(R.layout.item_merchant2, parent, false);
            holder = new MerchantLicenseHolder(license);
        }else{
            View info = inflater.inflate(R.layout.item_merchant3, parent, false);
            holder = new MerchantInfoHolder(info);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Each row is left unbound while merchant is null.
        if(viewholder instanceof MerchantDetailHolder){
            MerchantDetailHolder holder = (MerchantDetailHolder) viewholder;
            if(merchant != null){
                bindDetail(holder,position);
            }
        }else if(viewholder instanceof MerchantLicenseHolder){
            MerchantLicenseHolder holder = (MerchantLicenseHolder) viewholder;
            if(merchant != null) {
                bindLicense(holder, position);
            }
        }else {
            MerchantInfoHolder holder = (MerchantInfoHolder) viewholder;
            if(merchant != null) {
                bindInfo(holder, position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The starting value is replaced in every branch.
        int type = 1;
        if(position==0){
            type = TYPE_DETAIL;
        }else if(position ==1){
            type = TYPE_LICENSE;
        }else {
            type = TYPE_INFO;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Three rows are reported even before a merchant is set; they are created but left unbound
        // until then.
        return 3;
    }

    /**
     * position is unused; every value comes from the merchant object. Scores are shown as bars and
     * as one-decimal text with the "#.0" pattern, so 4 reads "4.0".
     */
    private void bindDetail(MerchantDetailHolder holder,int position){
        String icon = OssUploader.getStyledUrl(merchant.getString("icon"));
        // The icon is reloaded only when the styled URL differs from the one recorded in the
        // view's indexTag tag.
        if(!icon.equals(holder.icon.getTag(R.id.indexTag))) {
            GlideImageLoader.loadRoundedUrl(context, icon, holder.icon);
            holder.icon.setTag(R.id.indexTag, icon);
        }
        final String name = merchant.getString("name");
        holder.name.setText(name);

        DecimalFormat df = new DecimalFormat("#.0");
        // Held final because the address click listener reads it later.
        final ParseGeoPoint location = merchant.getParseGeoPoint("lnglat");

        holder.serveRating.setRating(merchant.getNumber("serverScore").floatValue());
        holder.serveScore.setText(df.format(merchant.getNumber("serverScore").floatValue()));
        holder.ambientRating.setRating(merchant.getNumber("environment").floatValue());
        holder.ambientScore.setText(df.format(merchant.getNumber("environment").floatValue()));
        holder.healthRating.setRating(merchant.getNumber("hygiene").floatValue());
        holder.healthScore.setText(df.format(merchant.getNumber("hygiene").floatValue()));


        String address = merchant.getString("position");
        // A blank address, or no coordinates or a zero longitude or latitude, counts as no address,
        // and then no click listener is attached.
        if(address == null || "".equals(address)||location == null||location.getLongitude()==0||location.getLatitude()==0){
            holder.position.setText("餐厅地址：暂未上传");
        }else{
            holder.position.setText("餐厅地址："+address);
            // The listener is attached only when a real address and non-zero coordinates were
            // found; each click casts context to Activity, so the adapter must be built with an
            // Activity, and the coordinates are passed as strings.
            holder.positionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapNavigator.navigate((Activity) context, String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), name, "", "鸿门宴");
                }
            });
        }


    }

    /**
     * Clearing first keeps repeated binds from appending duplicates; images are then added in the
     * order operating, service, food, hygiene, skipping any that are null or empty, so a licence's
     * index equals the number of present licences before it.
     */
    private void bindLicense(MerchantLicenseHolder holder,int position){
        licenseImages.clear();
        String videoURL = merchant.getString("introduction");
        // The introduction video URL is signed before use, and its thumbnail is fetched only when
        // the cover image's tag holds a different URL. With no video the player is left as it was.
        if (videoURL!=null && videoURL.length() > 0) {
            videoURL = OssUploader.getSignedUrl(videoURL);
            holder.video.setUp(videoURL, "");
            if(!videoURL.equals(holder.video.getCoverImageView().getTag(R.id.indexTag))){
                GlideImageLoader.loadThumbnailUrl(context, videoURL, holder.video.getCoverImageView());
                holder.video.getCoverImageView().setTag(R.id.indexTag,videoURL);
            }
        }
        try {
            // fetchIfNeeded loads store_Infos from the server when its data is not already
            // present; a ParseException from that fetch ends the licence binding in the catch
            // below.
            ParseObject storeInfos = merchant.getParseObject("store_Infos").fetchIfNeeded();
            if(storeInfos!=null){
                String operating_license = storeInfos.getString("operating_license");
                String service_license = storeInfos.getString("service_license");
                String food_license = storeInfos.getString("food_license");
                String hygiene_license =storeInfos.getString("hygiene_license");
                // Copies taken before the URLs are restyled, so the click listeners test whether
                // each earlier licence was present at all.
                final String operating = operating_license;
                final String service = service_license;
                if(operating_license!=null && !operating_license.equals("")){
                    operating_license = OssUploader.getStyledUrl(operating_license);
                    GlideImageLoader.loadRoundedUrl(context, operating_license,  holder.operatingLicense);

                    licenseImages.add(operating_license);
                    holder.operatingLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The operating licence is added first, so its index is 0.
                            openPicture(0);
                        }
                    });
                }
                if(service_license!=null && !service_license.equals("")){
                    service_license = OssUploader.getStyledUrl(service_license);
                    GlideImageLoader.loadRoundedUrl(context, service_license, holder.serviceLicense);

                    licenseImages.add(service_license);
                    holder.serviceLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The service image sits at index 0 when no operating licence was
                            // added, otherwise at 1.
                            if(operating==null || operating.equals("")){
                                openPicture(0);
                            }else{
                                openPicture(1);
                            }
                        }
                    });
                }
                if(food_license!=null && !food_license.equals("")){
                    food_license = OssUploader.getStyledUrl(food_license);
                    GlideImageLoader.loadRoundedUrl(context, food_license, holder.foodLicense);

                    licenseImages.add(food_license);
                    holder.foodLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is the number of earlier licences, each checked for null or
                            // empty: neither present gives 0, both give 2, and one gives 1.
                            if((operating==null || operating.equals("")) && (service==null || service.equals(""))){
                                openPicture(0);
                            }else if(operating != null && !operating.equals("") && service != null && !service.equals("")){
                                openPicture(2);
                            }else{
                                openPicture(1);
                            }
                        }
                    });
                }
                if(hygiene_license!=null && !hygiene_license.equals("")){
                    hygiene_license = OssUploader.getStyledUrl(hygiene_license);
                    GlideImageLoader.loadRoundedUrl(context, hygiene_license,  holder.hygieneLicense);
                    licenseImages.add(hygiene_license);
                    holder.hygieneLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hygiene is added last, so its index is the list size minus one, read
                            // when clicked: for example, operating and food present gives size 3
                            // and index 2.
                            if(licenseImages.size()==1){
                                openPicture(0);
                            }else if(licenseImages.size()==2){
                                openPicture(1);
                            }else if(licenseImages.size()==3){
                                openPicture(2);
                            }else if(licenseImages.size()==4){
                                openPicture(3);
                            }
                        }
                    });
                }
            }
        } catch (ParseException e) {
            // A failed fetch prints the stack trace and binds no licences; the video set above
            // stays.
            e.printStackTrace();
        }
    }

    /**
     * Aim and announcement texts are indented with four tabs and followed by three line breaks; a
     * null value shows a placeholder instead, while an empty string yields only the indentation.
     */
    private void bindInfo(MerchantInfoHolder holder,int position){


        String aim = "";
        if(merchant.getString("aim")==null){
            aim = "\t\t\t\t暂无内容";
        }else{
            aim = "\t\t\t\t"+merchant.getString("aim");
        }
        String publication = "";
        if(merchant.getString("publication")==null){
            publication = "\t\t\t\t暂无公告";
        }else{
            publication = "\t\t\t\t"+merchant.getString("publication");
        }
        holder.aim.setText(aim+"\n\n\n");
        holder.publication.setText(publication+"\n\n\n");

        // businesshours is read as a JSON object with startTime and endTime; a missing object or
        // key raises an exception that the empty catch swallows, leaving the hours text unchanged.
        try {
            JSONObject time = merchant.getJSONObject("businesshours");

            holder.businessHours.setText("丨 营业时间   "+time.getString("startTime")+" - "+time.getString("endTime"));
        }catch (Exception e){

        }


    }

    /**
     * Looks up the detail row's views once per holder so bindDetail can reuse them.
     */
    public class MerchantDetailHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView icon;
        TextView name;
        RatingBar serveRating;
        TextView serveScore;
        RatingBar ambientRating;
        TextView ambientScore;
        RatingBar healthRating;
        TextView healthScore;
        TextView position;
        LinearLayout positionLayout;

        public MerchantDetailHolder(View view) {
            super(view);

            icon = (SelectableRoundedImageView) view.findViewById(R.id.iv_merchant_icon);
            name = (TextView) view.findViewById(R.id.tv_merchant_name);
            serveRating = (RatingBar) view.findViewById(R.id.rating_serve_merchant);
            serveScore = (TextView) view.findViewById(R.id.tv_serve_merchant);
            ambientRating = (RatingBar) view.findViewById(R.id.rating_ambient_merchant);
            ambientScore = (TextView) view.findViewById(R.id.tv_ambient_merchant);
            healthRating = (RatingBar) view.findViewById(R.id.rating_health_merchant);
            healthScore = (TextView) view.findViewById(R.id.tv_health_merchant);
            position = (TextView) view.findViewById(R.id.tv_position_merchant);
            positionLayout = (LinearLayout) view.findViewById(R.id.ll_position_merchant);
        }
    }

    /**
     * Holds the four licence images and the video player of row 1, and wires the player's listener
     * once per holder.
     */
    class MerchantLicenseHolder extends RecyclerView.ViewHolder {
        ImageView operatingLicense;
        ImageView serviceLicense;
        ImageView foodLicense;
        ImageView hygieneLicense;
        DemoQSVideoView video;

        public MerchantLicenseHolder(View view) {
            super(view);
            operatingLicense = (ImageView) view.findViewById(R.id.img_operating_license);
            serviceLicense = (ImageView) view.findViewById(R.id.img_service_license);
            foodLicense = (ImageView) view.findViewById(R.id.img_food_license);
            hygieneLicense = (ImageView) view.findViewById(R.id.img_hygiene_license);
            video = (DemoQSVideoView) view.findViewById(R.id.qs);
            video.setPlayListener(new org.song.videoplayer.PlayListener() {
                @Override
                public void onStatus(int state) {

                }

                @Override
                public void onMode(int state) {

                }

                @Override
                public void onEvent(int event, Integer... ext) {
                    // player event 10: move the dishes list to this item
                    if(event==10){
                        // getLayoutPosition is read when the event arrives, so the scroll target
                        // follows the holder's current row.
                        DishesActivity.dishesScrollHelper.selectPosition(getLayoutPosition());
                    }
                }
            });
            video.isShowWifiDialog = false;
        }
    }

    /**
     * Holds the info row's expandable aim and announcement texts and the business-hours line.
     */
    public class MerchantInfoHolder extends RecyclerView.ViewHolder {
        ExpandableTextView aim;
        ExpandableTextView publication;
        TextView businessHours;
        public MerchantInfoHolder(View view) {
            super(view);

            aim = (ExpandableTextView) view.findViewById(R.id.tv_aim_merchant);
            publication = (ExpandableTextView) view.findViewById(R.id.tv_publication_merchant);
            businessHours = (TextView) view.findViewById(R.id.tv_businesshours_merchant);

        }
    }


    /**
     * Opens PicActivity with the full licenseImages list under "url" and the start index under
     * "currentPosition". The list is passed as Serializable, which works because the field holds
     * an ArrayList. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the viewer out of the recent-tasks list.
     */
    private void openPicture(int position){

        Intent intent = new Intent(context, PicActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("url",(Serializable)licenseImages);
        intent.putExtras(bundle);

        intent.putExtra("currentPosition",position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


}
