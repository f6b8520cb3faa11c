/*
 * Feeds the recharge grid: position 0 is a header, positions 1 to n are the n options of a Charges
 * object, and position n+1 is a footer holding the pay button. getItemViewType builds on isHeader
 * and isFooster, and ChargeAct's span lookup uses the same two checks so header and footer fill a
 * whole row. Tapping an option stores its id in the activity's optId and redraws the list so only
 * the matching cell is highlighted. The footer's pay button hands control back to
 * ChargeAct.getOrderData.
 */
package com.dalvadex.shangm.act.my.Charge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.charge.ChargeModel;
import com.dalvadex.shangm.model.charge.Charges;

public class ChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must hold a non-null option list, since every count and position check calls
     * getOpts().size().
     */
    private Charges chargess;
    private ChargeAct act;


    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_FOOSTER = 2;

    public ChargeAdapter(Charges chargess, ChargeAct act)
    {
        this.chargess = chargess;
        this.act = act;
    }


    public boolean isHeader(int position) {
        return position == 0;
    }

    public boolean isFooster(int position) {
        // The footer sits one past the last option: with 4 options, positions 1 to 4 are items and
        // 5 is the footer.
        return position == chargess.getOpts().size()+1;
    }


    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Picks the layout by view type: 0 inflates the header, 2 the footer, anything else an
        // option cell.
        holder = viewType ==  ITEM_VIEW_TYPE_HEADER?
                new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_charge_header, null)):viewType==ITEM_VIEW_TYPE_FOOSTER?
                new FoosterViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.layout_charge_fooster, null)):
                new BodyViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.layout_charge_item, null));
        return holder;
    }
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        if (!isHeader(position)&&!isFooster(position)) {
            // Subtracting one skips the header, so position 1 shows the first option.
            ChargeModel model = chargess.getOpts().get(position -1);
            ((BodyViewHolder) viewHolder).getItem_disp().setText(model.getDisp());
            ((BodyViewHolder) viewHolder).getItem_disp2().setText(model.getDisp2());
            BodyViewHolder holder = ((BodyViewHolder) viewHolder);
            // Selection is decided by comparing ids, not positions, and a recycled holder is
            // recoloured on each bind: white text on the selected background for the chosen
            // option, blue text on the plain background otherwise.
            if (act.optId != null && act.optId.equals(model.getOptId())){
                holder.getLl_item().setBackground(act.getResources().getDrawable(R.drawable.bc_charge_item_select));
                holder.getItem_disp().setTextColor(act.getResources().getColor(R.color.color_ffffff));
                holder.getItem_disp2().setTextColor(act.getResources().getColor(R.color.color_ffffff));
            }else {
                holder.getLl_item().setBackground(act.getResources().getDrawable(R.drawable.bc_charge_item));
                holder.getItem_disp().setTextColor(act.getResources().getColor(R.color.color_29BFFF));
                holder.getItem_disp2().setTextColor(act.getResources().getColor(R.color.color_29BFFF));
            }
            (((BodyViewHolder) viewHolder)).getLl_item().setTag(model);
            (((BodyViewHolder) viewHolder)).getLl_item().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is read from the view's tag rather than from the bind position, so
                    // the listener uses whatever option the cell was last bound to.
                    ChargeModel model= (ChargeModel) view.getTag();
                    // Rebinds every cell so the previous selection loses its highlight and the new
                    // one gains it through the optId check above.
                    notifyDataSetChanged();
                    act.optId = model.getOptId();

                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // Two extra rows for header and footer, so an empty list still shows both.
        return chargess.getOpts().size()+2;
    }

    @Override
    public int getItemViewType(int position) {
        return  isHeader(position)?ITEM_VIEW_TYPE_HEADER:isFooster(position)?ITEM_VIEW_TYPE_FOOSTER:ITEM_VIEW_TYPE_ITEM;
    }


    /**
     * Header row; its text view is exposed, but onBindViewHolder does not fill it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_charge_header;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_charge_header = (TextView)itemView.findViewById(R.id.tv_charge_header);
        }
        public TextView getItem_disp() {
            return tv_charge_header;
        }
    }

    public  class BodyViewHolder extends RecyclerView.ViewHolder{
        private TextView item_disp;
        private TextView item_disp2;
        private LinearLayout ll_item;

        public BodyViewHolder(View itemView) {
            super(itemView);
            item_disp = (TextView)itemView.findViewById(R.id.item_disp);
            item_disp2 = (TextView)itemView.findViewById(R.id.item_disp2);
            ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
        }
        public TextView getItem_disp() {
            return item_disp;
        }
        public TextView getItem_disp2() {
            return item_disp2;
        }
        public LinearLayout getLl_item() {
            return ll_item;
        }
    }

    public class FoosterViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_pay;
        public FoosterViewHolder(View itemView) {
            super(itemView);
            tv_pay = (TextView)itemView.findViewById(R.id.tv_pay);
            // The listener is set once when the holder is created, since the footer has no
            // per-position data to bind.
            tv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    act.getOrderData();
                }
            });
        }
        public TextView getTv_pay() {
            return tv_pay;
        }
    }

}
