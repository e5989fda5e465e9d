/*
 * Serves one full-size image per page. instantiateItem creates an ImageView for the resource id at
 * that position, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it. The page count is the
 * length of the resource array.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class TutorialPagerAdapter extends PagerAdapter {
    private Context mContext;
    private Integer[] mList;

    public TutorialPagerAdapter(Context mContext, Integer[] list) {
        this.mContext = mContext;
        mList = list;

    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int res = mList[position];

        ImageView view = new ImageView(mContext);
        view.setImageResource(res);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
