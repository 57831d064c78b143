/*
 * Shows a list of tickets, one row per ticket with its time and name, backed by a list that
 * setList hands in by reference. setList must run before the list view asks for a count, because
 * ticketList starts out null.
 */
package jp.ne.wi2.psa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.adapter.bean.TicketBean;

public class OptionAreaTicketListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater = null;
    ArrayList<TicketBean> ticketList;

    public OptionAreaTicketListAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if setList has not been called yet, since ticketList is
        // still null.
        return ticketList.size();
    }

    @Override
    public TicketBean getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ticketList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is passed in. Both
        // texts are always overwritten below, so a reused row never keeps the previous ticket's
        // text.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_option_area_ticket_list_row, parent, false);
        }
        TextView timeTv = (TextView)convertView.findViewById(R.id.option_area_ticket_list_row_time);
        timeTv.setText(ticketList.get(position).getTime());

        TextView titleTv = (TextView)convertView.findViewById(R.id.option_area_ticket_list_row_title);
        titleTv.setText(ticketList.get(position).getName());
        return convertView;
    }

    public ArrayList<TicketBean> getList() {
        return ticketList;
    }

    /**
     * Keeps the caller's list as is, with no copy and no notifyDataSetChanged, so the caller must
     * refresh a list that is already on screen.
     */
    public void setList(ArrayList<TicketBean> list) {
        this.ticketList = list;
    }

}
