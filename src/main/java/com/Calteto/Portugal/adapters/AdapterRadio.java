/*
 * Shows station rows with a logo, name, category and an optional overflow button. Tapping a row
 * hands the whole shown list to playback through Constant.item_radio and asks MainActivity to play
 * that position. The overflow button appears only when a listener has been set. The context must
 * be a MainActivity, because the row click casts it.
 */
package com.Calteto.Portugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.ViewHolder> {

    private Context context;
    // the rows shown; an own copy: callers keep changing the list they passed in
    protected List<ItemRadio> items;
    private OnItemClickListener onItemOverflowClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    public AdapterRadio(Context context, List<ItemRadio> items) {
        this.context = context;
        this.items = new ArrayList<>(items);
    }

    public void setOnItemOverflowClickListener(OnItemClickListener listener) {
        this.onItemOverflowClickListener = listener;
    }

    /**
     * Only the new range is notified: with 10 rows and 5 added, positions 10 to 14 are reported as
     * inserted.
     */
    public void addItems(List<ItemRadio> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;
        TextView category;
        ImageButton overflow;

        public ViewHolder(View v) {
            super(v);
            logo = v.findViewById(R.id.row_logo);
            name = v.findViewById(R.id.row_name);
            category = v.findViewById(R.id.row_category);
            overflow = v.findViewById(R.id.row_overflow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ItemRadio obj = items.get(position);
        holder.name.setText(obj.getRadio_name());
        holder.category.setText(obj.getCategory_name());
        Picasso.with(context).load("http://radio-app.example/pt/upload/" + obj.getRadio_image()).placeholder(R.drawable.ic_artwork).into(holder.logo);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playback list is replaced by exactly the rows shown, filtered ones included.
                // The position passed next therefore indexes the same list that
                // RadioPlayerService's next and previous actions read.
                Constant.item_radio.clear();
                Constant.item_radio.addAll(items);
                ((MainActivity) context).clickPlay(holder.getAdapterPosition(), true);
            }
        });

        // Set on every bind so that a reused holder follows the current listener. Set the listener
        // before rows are bound, or rows already shown keep the button hidden until they are bound
        // again.
        holder.overflow.setVisibility(onItemOverflowClickListener != null ? View.VISIBLE : View.GONE);
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemOverflowClickListener != null) {
                    // getAdapterPosition gives the row's current place rather than the one it had
                    // when bound, so it stays right if rows were inserted or moved since then.
                    onItemOverflowClickListener.onItemClick(v, obj, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
