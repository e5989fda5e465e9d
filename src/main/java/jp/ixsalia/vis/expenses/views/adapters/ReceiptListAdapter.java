/*
 * Binds receipt image items to grid thumbnail cells, reusing each cell's view holder through the
 * view tag. getView picks the thumbnail source for each item. It uses a bitmap already held on the
 * item if there is one, and otherwise builds an image URL from imageId; for PDF items that URL is
 * first passed through PathUtil.getConvertPdfUri. The holder then sends http strings to
 * ImageLoader's authenticated load and all other strings to its local thumbnail load. The selected
 * flag on each item drives the check mark, and selectReset and selectThumbnailCount rewrite or
 * read that flag across the whole list.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.ixsalia.vis.expenses.ImageLoader;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetReceiptListResponseDto;
import jp.ixsalia.vis.expenses.utils.PathUtil;

public class ReceiptListAdapter extends BaseAdapter {

    private OnItemClickListener onItemClickListener = null;

    public interface OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
        public void onFlickButtonClick(int position, View view);
        public void onChecked(boolean selected);
    }

    private Context context;
    /**
     * Held by reference, not copied: addListData and setListData change this same list, so the
     * caller's list and getListData see every change.
     */
    private ArrayList<GetReceiptListResponseDto.ReceiptImageItem> list;

    public ReceiptListAdapter(Context context, ArrayList<GetReceiptListResponseDto.ReceiptImageItem> list) {
        this.context = context;
        this.list = list;
    }

    public void addListData(ArrayList<GetReceiptListResponseDto.ReceiptImageItem> data) {
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills in place rather than replacing the reference, so a list obtained earlier
     * from getListData stays the live backing list.
     */
    public void setListData(ArrayList<GetReceiptListResponseDto.ReceiptImageItem> data) {
        this.list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<GetReceiptListResponseDto.ReceiptImageItem> getListData() {
        return this.list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ReceiptItemViewHolder holder;

        // A null convertView means no recycled cell is available; the new cell stores its holder
        // as the tag so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_receipt_thumbnail, parent, false);
            holder = new ReceiptItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReceiptItemViewHolder) convertView.getTag();
        }

        GetReceiptListResponseDto.ReceiptImageItem receiptImageItem = list.get(position);

        // A bitmap on the item takes precedence over any network or file load; when it is absent,
        // imageMime must be non-null, since equals is called on it.
        if (null == receiptImageItem.thumbnail) {
            if (receiptImageItem.imageMime.equals("application/pdf")) {
                String url = "https://app.example//api/common/voucherbox/image/" + receiptImageItem.imageId;
                // The converted Uri is passed on as a string, and loadThumbnail decides between
                // remote and local loading by whether that string starts with http.
                Uri uri = PathUtil.getConvertPdfUri(context,Uri.parse(url),true);
                holder.loadThumbnail(uri.toString());
            } else {
                holder.loadThumbnail("https://app.example//api/common/voucherbox/image/" + receiptImageItem.imageId);
            }
        } else {
            holder.setThumbnail(receiptImageItem.thumbnail);
        }
        // Both indicators are set on every bind because a recycled cell still shows the previous
        // item's state.
        holder.showHideCheckMark(receiptImageItem.selected);
        holder.showHideOriginalSaveIcon(receiptImageItem.originalSaveName);
        return convertView;
    }

    private static class ReceiptItemViewHolder {
        private ImageView mThumbnail;
        private ImageView mCheck;
        private ImageView mCheckBg;
        private ImageView mOriginalSaveIcon;

        public ReceiptItemViewHolder(View view) {
            mThumbnail = view.findViewById(R.id.grid_item_receipt_thumbnail_imageview);
            mCheck = view.findViewById(R.id.grid_item_receipt_cheack_mark_imageview);
            mCheckBg = view.findViewById(R.id.grid_item_receipt_cheack_mark_bg);
            mOriginalSaveIcon = view.findViewById(R.id.grid_item_receipt_original_save_icon);
        }

        private void loadThumbnail(String url) {
            // Any string with an http prefix, which includes https, goes through the authenticated
            // loader; everything else is treated as a local path or Uri.
            if (url.startsWith("http")) {
                ImageLoader.getInstance().loadImageAuthen(url, mThumbnail);
            } else {
                ImageLoader.getInstance().loadLocalThumbnail(url, mThumbnail);
            }
        }

        private void setThumbnail(Bitmap thumbnail) {
            mThumbnail.setImageBitmap(thumbnail);
        }

        private void showHideCheckMark(boolean selected) {
            mCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
            mCheckBg.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void showHideOriginalSaveIcon(final String originalSaveName) {
            // The icon is shown only for an exact match with the literal; originalSaveName must
            // not be null.
            mOriginalSaveIcon.setVisibility(originalSaveName.equals("必要") ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Rewrites the flag on every item but does not call notifyDataSetChanged, so cells already on
     * screen keep their check marks until the next redraw.
     */
    public void selectReset(Boolean selected) {
        Iterator<GetReceiptListResponseDto.ReceiptImageItem> i = list.iterator();
        while (i.hasNext()) {
            GetReceiptListResponseDto.ReceiptImageItem item = i.next();
            item.selected = selected;
        }
    }

    /**
     * Counts items whose selected flag is true; for three items flagged true, false, true it
     * returns 2.
     */
    public int selectThumbnailCount() {
        int count = 0;
        for (GetReceiptListResponseDto.ReceiptImageItem item : list)
            if (item.selected) count++;
        return count;
    }
}
