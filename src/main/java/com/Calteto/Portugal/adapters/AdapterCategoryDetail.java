/*
 * Adds text filtering on top of AdapterRadio's rows. performFiltering builds the list of matches,
 * and publishResults swaps it into items and redraws every row. Each search starts again from
 * radioList, so both narrowing and widening the text work from the full list.
 */
package com.Calteto.Portugal.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.Calteto.Portugal.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

/**
 * The station rows of a category. It works on the fragment's own list (the fragment changes it and then calls
 * notifyDataSetChanged); the rows shown are that list or, after getFilter(), the stations whose name holds the text.
 */
public class AdapterCategoryDetail extends AdapterRadio implements Filterable {

    private final List<ItemRadio> radioList;

    public AdapterCategoryDetail(Context context, List<ItemRadio> radioList) {
        super(context, radioList);
        this.radioList = radioList;
        // Overwrites the copy made by AdapterRadio's constructor, so items is the caller's list
        // itself and addItems also grows that list.
        items = radioList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchText = charSequence == null ? "" : charSequence.toString().toLowerCase();
                List<ItemRadio> result = radioList;
                // Null or empty text returns radioList itself, not a copy. Otherwise the match
                // ignores case, so "norte" keeps a station named "Radio Norte".
                if (!searchText.isEmpty()) {
                    result = new ArrayList<>();
                    for (ItemRadio item : radioList) {
                        if (item.getRadio_name().toLowerCase().contains(searchText)) {
                            result.add(item);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                items = (List<ItemRadio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
