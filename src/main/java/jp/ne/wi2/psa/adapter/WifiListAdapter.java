/*
 * Shows a list of NotificationBean entries in the same row layout as the notice list, filling in
 * time and title. The read marker is always hidden. The arrow appears only when getDefaultLpUrl or
 * getJaLpUrl is not blank. setWifiList keeps the caller's list by reference, and every count and
 * item lookup reads that list.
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
import jp.ne.wi2.psa.adapter.bean.NotificationBean;
import jp.ne.wi2.psa.common.util.StringUtil;

public class WifiListAdapter extends BaseAdapter{
    Context context;
    LayoutInflater layoutInflater = null;

    public WifiListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Held by reference, not copied; null until setWifiList, so getCount throws if it is called
     * first.
     */
    ArrayList<NotificationBean> wifiList;
    
    public void setWifiList(ArrayList<NotificationBean> wifiList) {
        this.wifiList = wifiList;
    }

    public ArrayList<NotificationBean> getWifiList() {
        return this.wifiList;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public NotificationBean getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return wifiList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_notification_list_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.notification_list_row_time)).setText(wifiList.get(position).getTime());
        ((TextView) convertView.findViewById(R.id.notification_list_row_title)).setText(wifiList.get(position).getTitle());
        // The shared layout has a read marker that this adapter never uses; it is reset on every
        // binding because rows are reused.
        convertView.findViewById(R.id.notification_list_row_readed).setVisibility(View.INVISIBLE);
        
        // Either URL being non-blank makes the arrow visible; with both blank it is GONE. Both
        // branches run on each binding, so a recycled row never keeps the old arrow state.
        if(StringUtil.isNotBlank(wifiList.get(position).getDefaultLpUrl())
                ||  StringUtil.isNotBlank(wifiList.get(position).getJaLpUrl())
        ){
            convertView.findViewById(R.id.notification_list_row_arrow).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.notification_list_row_arrow).setVisibility(View.GONE);
        }
        
        return convertView;
    }
}
