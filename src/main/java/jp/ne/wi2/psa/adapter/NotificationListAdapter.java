/*
 * Shows notices as list rows with delivery date, title and an unread marker. Rows are recycled
 * without a holder, so every binding looks up the child views again. The list comes from
 * setNotificationList and must be set before the list view asks for its count. The arrow view is
 * hidden for every item.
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
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.service.logic.vo.api.NoticeListVo;

public class NotificationListAdapter extends BaseAdapter{
    Context context;
    LayoutInflater layoutInflater = null;
    int displayType;
    
    public NotificationListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Shares the list held by the NoticeListVo passed in; null until setNotificationList is
     * called.
     */
    private ArrayList<NoticeListVo.NoticeVo> notificationList;
    
    public void setNotificationList(NoticeListVo noticeList) {
        this.notificationList = noticeList.getNoticeList();
    }

    public ArrayList<NoticeListVo.NoticeVo> getNotificationList() {
        return this.notificationList;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public NoticeListVo.NoticeVo getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            // A null or non-numeric notice id makes parseLong throw; the row then reports id 0.
            return Long.parseLong(notificationList.get(position).getNotice_id());
        } catch (Exception e) {
            Log.e("", e.getMessage());
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_notification_list_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.notification_list_row_time)).setText(notificationList.get(position).getDeliverydate());
        ((TextView) convertView.findViewById(R.id.notification_list_row_title)).setText(notificationList.get(position).getTitle());
        
        // A read flag of "0" shows the unread marker, and any other value hides it while keeping
        // its space (INVISIBLE); the flag must not be null, since equals is called on it. Both
        // branches set every view, because a recycled row may carry the last item's state.
        if(notificationList.get(position).getRead_flg().equals("0")){
            convertView.findViewById(R.id.notification_list_row_readed).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.notification_list_row_arrow).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.notification_list_row_readed).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.notification_list_row_arrow).setVisibility(View.GONE);
        }

        return convertView;
    }
}
