/*
 * Feeds a ViewPager one page per drawable resource id in the given list. Each page inflates the
 * slider layout, puts its image into the ImageView stretched to fill it, and is removed from the
 * container when the pager destroys it.
 */
package com.mellenix.in.SpotMoney;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mellenix.in.R;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter{
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Integer> IMAGES;

    public SlidingImageAdapter(Context context, ArrayList<Integer> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns, so a view belongs to a key
        // only when the two are the same object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, so that addView below decides where the page goes in the
        // container.
        View imageLayout = inflater.inflate(R.layout.sp_activity_slider, container, false);
        ImageView ima = imageLayout
                .findViewById(R.id.image_slider);
        ima.setImageResource(IMAGES.get(position));
        ima.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
