/*
 * Feeds a ListView with car brands grouped under first-letter header rows. addSectionItems turns a
 * flat brand list into one where the first brand of each run with the same first letter appears
 * twice. isFirstInSection and getItemViewType then treat the earlier copy as the header, because
 * both compare a row's letter with the row above. getView builds or reuses a holder for each row
 * type and fills in either the letter or the logo and name. The list passed to the constructor is
 * held by reference, so its owner changes it in place and then calls notifyDataSetChanged.
 */
package com.torneren.V3.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.user.model.CarBrand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CarBrandAdapter extends BaseAdapter {
    private Context context;
    private List<CarBrand> brands;

    private LayoutInflater inflater;
    /**
     * Shared by every brand row. A background colour is shown while loading, on failure and for an
     * empty URI. Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel
     * instead of four.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() minus 1,
     * so 0 and 1.
     */
    private final int TYPE_SECTION = 0;
    private final int TYPE_BRAND = 1;

    public CarBrandAdapter(Context context, List<CarBrand> data) {
        this.context = context;
        this.brands = data;

        inflater = LayoutInflater.from(context);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.torneren_image_bg)
                .showImageOnFail(R.color.torneren_image_bg)
                .showImageForEmptyUri(R.color.torneren_image_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns -1 for header rows so click handlers can tell them from brands. A header row holds a
     * real brand object, so without this check it would report that brand's id.
     */
    public int getBrandId(int pos) {
        if (isFirstInSection(pos)) {
            return -1;
        }
        return brands.get(pos).getId();
    }

    public String getBrandName(int pos) {
        if (isFirstInSection(pos)) {
            return null;
        }
        return brands.get(pos).getName();
    }

    /**
     * A row is a header when it is at position 0 or its first letter differs from the row above.
     * With [Audi, Audi, BMW, BMW], positions 0 and 2 are headers and 1 and 3 are brands.
     */
    public boolean isFirstInSection(int pos) {
        return pos == 0
                || !brands.get(pos).getBfirstletter().equals(brands.get(pos - 1).getBfirstletter());
    }

    /**
     * Builds a new list and leaves data unchanged; empty input gives an empty list. For example,
     * [Audi(A), BMW(B), Buick(B)] becomes [Audi, Audi, BMW, BMW, Buick]. Letters are compared only
     * with the previous brand, so the input must already be grouped by letter, or the same letter
     * gets several headers.
     */
    public List<CarBrand> addSectionItems(List<CarBrand> data) {
        List<CarBrand> retData = new ArrayList<>();
        CarBrand lastBrand = null;
        for (CarBrand brand : data) {
            if (lastBrand == null || !brand.getBfirstletter().equals(lastBrand.getBfirstletter())) {
                retData.add(brand);
            }
            retData.add(brand);
            lastBrand = brand;
        }
        return retData;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int i) {
        return brands.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Uses the same test as isFirstInSection, so header rows get TYPE_SECTION and the ListView
     * only hands back a recycled view of the matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_SECTION;

        if (position != 0
                && brands.get(position).getBfirstletter()
                .equals(brands.get(position - 1).getBfirstletter())) {
            type = TYPE_BRAND;
        }

        return type;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        SectionHolder sectionHolder = null;
        BrandHolder brandHolder = null;

        int type = getItemViewType(pos);

        // With no recycled view, inflate the layout for this row type and keep its child views in
        // a holder stored as the view's tag.
        if (convertView == null) {
            switch (type) {
                case TYPE_SECTION:
                    convertView = inflater.inflate(R.layout.item_car_section, null);
                    sectionHolder = new SectionHolder();
                    sectionHolder.label = (TextView) convertView
                            .findViewById(R.id.tv_text_carSectionItem);
                    convertView.setTag(sectionHolder);
                    break;
                case TYPE_BRAND:
                    convertView = inflater.inflate(R.layout.item_car_brand, null);
                    brandHolder = new BrandHolder();
                    brandHolder.logo = (ImageView) convertView.findViewById(R.id.icon_brand_car);
                    brandHolder.name = (TextView) convertView
                            .findViewById(R.id.text_brand_car);
                    convertView.setTag(brandHolder);
                    break;
            }
        } else {
            // A recycled view always comes from rows of the same type, because the ListView pools
            // views by getItemViewType, so the tag cast matches.
            switch (type) {
                case TYPE_SECTION:
                    sectionHolder = (SectionHolder) convertView.getTag();
                    break;
                case TYPE_BRAND:
                    brandHolder = (BrandHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_SECTION:
                sectionHolder.label.setText(brands.get(pos).getBfirstletter());
                break;
            case TYPE_BRAND:
                // Loads the logo URL asynchronously into the possibly reused ImageView, using the
                // shared options.
                ImageLoader.getInstance().displayImage(brands.get(pos).getLogo(),
                        brandHolder.logo, imageOptions);
                brandHolder.name.setText(brands.get(pos).getName());
                break;
        }
        return convertView;
    }

    class SectionHolder {
        TextView label;
    }

    class BrandHolder {
        ImageView logo;
        TextView name;
    }

}
