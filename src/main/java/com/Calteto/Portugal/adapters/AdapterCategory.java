/*
 * Lists the categories straight from the server's JSON array, one row per element, and reports the
 * id and name of a tapped row to the listener given at construction. Rows read the array by
 * position, so getItemCount and binding always agree with its length.
 */
package com.Calteto.Portugal.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {

    private JSONArray categories;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String category_id, String category_name);
    }

    public AdapterCategory(JSONArray categories, OnItemClickListener listener) {
        this.categories = categories;
        this.onItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.row_category_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // optJSONObject and optString do not throw, so a missing "category_name" key shows as an
        // empty string.
        final JSONObject obj = categories.optJSONObject(position);
        holder.name.setText(obj.optString("category_name"));
        // A new click listener is set on every bind because holders are reused for other
        // positions; it captures this row's object.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(obj.optString("category_id"), obj.optString("category_name"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.length();
    }
}
