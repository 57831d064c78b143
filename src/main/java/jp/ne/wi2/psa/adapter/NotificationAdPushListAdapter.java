/*
 * Binds a list of ad push notices to list rows, showing a new marker, delivery date, title and an
 * image for each row. getView reuses inflated rows through a holder kept as the view tag and
 * resets the image to a placeholder. It then asks setNoticeImage for the picture through a Handler
 * bound to the looper of the thread calling getView. setNoticeImage answers at once when there is
 * no URL or the item already holds a bitmap; otherwise it downloads on a new thread, stores the
 * bitmap on the item and posts it back. setNotificationList must be called before the list asks
 * for its count.
 */
package jp.ne.wi2.psa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.logic.api.ImageDownloadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.marketing.SC2AdPushList;

public class NotificationAdPushListAdapter extends BaseAdapter {
    private static final String LOG_TAG = "NotificationAdPushListAdapter";

    Context context;
    LayoutInflater layoutInflater = null;

    /**
     * Caches a row's child views so a recycled row skips the lookups; noticeId records which
     * notice the row shows now and is checked when an image result arrives.
     */
    private class NoticeViewHolder {
        TextView newTextView;
        TextView dateTextView;
        TextView titleTextView;
        ImageView imageView;
        ImageView arrowImageView;
        String noticeId = "";

        public NoticeViewHolder(View view) {
            newTextView = view.findViewById(R.id.notification_list_row_new);
            dateTextView = view.findViewById(R.id.notification_list_row_time);
            titleTextView = view.findViewById(R.id.notification_list_row_title);
            imageView = view.findViewById(R.id.notification_list_row_image_view);
            arrowImageView = view.findViewById(R.id.notification_list_row_arrow);
        }
    }

    /**
     * Same list object as the one inside the SC2AdPushList given to setNotificationList; null
     * until then, so getCount and getItem throw if the list view queries first.
     */
    private ArrayList<SC2AdPushList.SC2AdPush> notificationList;
    
    public NotificationAdPushListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setNotificationList(SC2AdPushList noticeList) {
        this.notificationList = noticeList.getNoticeList();
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public SC2AdPushList.SC2AdPush getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Notice ids are strings, so a null or non-numeric id makes parseLong throw and the row
        // gets id 0; several rows can then share id 0.
        try {
            return Long.parseLong(notificationList.get(position).getNotice_id());
        } catch (Exception e) {
            Log.e("", e.getMessage());
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder viewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_notification_push_list_row, parent, false);
            viewHolder = new NoticeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoticeViewHolder) convertView.getTag();
        }

        final SC2AdPushList.SC2AdPush noticeVo = getItem(position);

        if (noticeVo.isNew()) {
            viewHolder.newTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newTextView.setVisibility(View.INVISIBLE);
        }

        viewHolder.dateTextView.setText(noticeVo.getDeliverydate());
        viewHolder.titleTextView.setText(noticeVo.getTitle());

        // Show the placeholder before loading so a recycled row does not keep the previous
        // notice's picture while the new one is fetched.
        viewHolder.imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.no_image));
        viewHolder.arrowImageView.setVisibility(View.GONE);
        // Stamp the row with this notice's id before starting the load; the handler compares it
        // with the id of the notice it was created for.
        viewHolder.noticeId = noticeVo.getNotice_id();
        final NoticeViewHolder rowHolder = viewHolder;
        setNoticeImage(noticeVo, new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A slow download may finish after this row was rebound to another notice; the ids
                // then differ and the result is dropped so it cannot overwrite the newer row.
                if (!TextUtils.equals(noticeVo.getNotice_id(), rowHolder.noticeId)) {
                    return;
                }

                // Empty messages carry no obj; they come from an item without a URL or a failed
                // download, and both show the placeholder.
                if(message.obj == null || !(message.obj instanceof Bitmap)) {
                    rowHolder.imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.no_image));
                    return;
                }

                rowHolder.imageView.setImageBitmap((Bitmap) message.obj);
            }
        });

        return convertView;
    }

    private void setNoticeImage(final SC2AdPushList.SC2AdPush noticeVo, final Handler handler) {
        // A null or empty URL needs no download, so an empty message is sent and the row keeps the
        // placeholder.
        if(noticeVo.getImageUrl() == null || noticeVo.getImageUrl().isEmpty()) {
            handler.sendEmptyMessage(0);
            return;
        }

        // A bitmap stored on the item by an earlier download is reused, so rebinding the same
        // notice does not fetch it again.
        if(noticeVo.getImageBitmap() != null) {
            Message message = new Message();
            message.obj = noticeVo.getImageBitmap();
            handler.sendMessage(message);
            return;
        }

        // Each binding of an item that has a URL and no stored bitmap starts its own thread;
        // callbacks reach the row only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiAccessorImpl.getInstance().downloadImage(noticeVo.getImageUrl(),
                        new ImageDownloadCallback(300, 300) {
                            @Override
                            public void onFail(Exception exception) {
                                Log.d(LOG_TAG, "loadImage on fail.");
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onSuccess(Bitmap image) {
                                Log.d(LOG_TAG, "loadImage on success.");
                                // A successful call with a null image sends nothing, so the row
                                // keeps the placeholder set in getView.
                                if(image != null) {
                                    noticeVo.setImageBitmap(image);

                                    Message message = new Message();
                                    message.obj = image;
                                    handler.sendMessage(message);
                                }
                            }
                        });
            }
        }).start();
    }
}
