/*
 * Feeds a ListView with car models grouped under section header rows, keyed on each model's
 * section string. addSectionItems duplicates the first model of each run of equal sections.
 * isFirstInSection and getItemViewType treat that earlier copy as the header by comparing a row's
 * section with the row above. getView reuses holders by row type and shows either the section
 * label or the model name in a plain text row. The list is held by reference and refilled in place
 * by its owner.
 */
package com.torneren.V3.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.user.model.CarModel;

import java.util.ArrayList;
import java.util.List;

public class CarModelAdapter extends BaseAdapter {
    private Context context;
    private List<CarModel> models;

    private LayoutInflater inflater;

    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() minus 1.
     */
    private final int TYPE_SECTION = 0;
    private final int TYPE_MODEL = 1;

    public CarModelAdapter(Context context, List<CarModel> data) {
        this.context = context;
        models = data;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Header rows hold a real model, so this check returns -1 for them instead of that model's id;
     * click handlers rely on it to ignore headers.
     */
    public int getModelId(int pos) {
        if (isFirstInSection(pos)) {
            return -1;
        }
        return models.get(pos).getId();
    }

    public String getModelName(int pos) {
        if (isFirstInSection(pos)) {
            return null;
        }
        return models.get(pos).getName();
    }

    /**
     * A row is a header at position 0 or when its section differs from the row above. With
     * sections [X, X, Y, Y], positions 0 and 2 are headers.
     */
    public boolean isFirstInSection(int pos) {
        return pos == 0
                || !models.get(pos).getSection().equals(models.get(pos - 1).getSection());
    }

    /**
     * Returns a new list and leaves data unchanged. For example, [m1(S1), m2(S1), m3(S2)] becomes
     * [m1, m1, m2, m3, m3]. Only neighbours are compared, so models must already be grouped by
     * section.
     */
    public List<CarModel> addSectionItems(List<CarModel> data) {
        List<CarModel> retData = new ArrayList<>();
        CarModel lastModel = null;
        for (CarModel model : data) {
            if (lastModel == null || !model.getSection().equals(lastModel.getSection())) {
                retData.add(model);
            }
            retData.add(model);
            lastModel = model;
        }
        return retData;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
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
     * Uses the same test as isFirstInSection, so a recycled view always matches the row's layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_SECTION;

        if (position != 0
                && models.get(position).getSection()
                .equals(models.get(position - 1).getSection())) {
            type = TYPE_MODEL;
        }

        return type;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        SectionHolder sectionHolder = null;
        ModelHolder modelHolder = null;

        int type = getItemViewType(pos);

        // With no recycled view, inflate the layout for this row type and keep its text view in a
        // holder stored as the tag.
        if (convertView == null) {
            switch (type) {
                case TYPE_SECTION:
                    convertView = inflater.inflate(R.layout.item_car_section, null);
                    sectionHolder = new SectionHolder();
                    sectionHolder.label = (TextView) convertView
                            .findViewById(R.id.tv_text_carSectionItem);
                    convertView.setTag(sectionHolder);
                    break;
                case TYPE_MODEL:
                    convertView = inflater.inflate(R.layout.item_text, null);
                    modelHolder = new ModelHolder();
                    modelHolder.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(modelHolder);
                    break;
            }
        } else {
            // The ListView pools recycled views by type, so the tag is the holder created for this
            // same type.
            switch (type) {
                case TYPE_SECTION:
                    sectionHolder = (SectionHolder) convertView.getTag();
                    break;
                case TYPE_MODEL:
                    modelHolder = (ModelHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_SECTION:
                // The header shows the section string that the fragment stamped onto the model.
                sectionHolder.label.setText(models.get(pos).getSection());
                break;
            case TYPE_MODEL:
                modelHolder.text.setText(models.get(pos).getName());
                break;
        }
        return convertView;
    }

    class SectionHolder {
        TextView label;
    }

    class ModelHolder {
        TextView text;
    }

}
