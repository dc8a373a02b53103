/*
 * Feeds a Gallery with images that Glide loads from URLs. Callers must set both the item count and
 * the URL list. getItem and getView index the list with position % mItemNum, so mItemNum must not
 * exceed the list size.
 */
package com.fennevel.buy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery adapter of the detail images. With more than one image the gallery scrolls without end,
 * and a position p shows image p % itemNum.
 */
public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private int mItemNum;
    private List<String> mImageUrlList = new ArrayList<>();

    public ImageAdapter(Context context) {
        mContext = context;
    }

    public void setItemNum(int itemNum) {
        mItemNum = itemNum;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        mImageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        // With 0 or 1 image, the real count is returned, so a single image does not wrap around.
        return mItemNum > 1 ? Integer.MAX_VALUE : mItemNum;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 3 images, position 7 gives 7 % 3 = 1, the second URL.
        return mImageUrlList.get(position % mItemNum);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, so only a new view gets its scale type and layout params.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Glide clears any earlier load into the same view, so a recycled view never shows a stale
        // image.
        Glide.with(mContext).load(mImageUrlList.get(position % mItemNum)).into(imageView);
        return imageView;
    }
}
